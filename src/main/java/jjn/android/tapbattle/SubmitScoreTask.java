/*
 * Runs on a background thread as an AsyncTask. The URL is read from a string resource when the
 * task is built. doInBackground encodes the first player into a form body, posts it and yields the
 * response code, which AsyncTask hands on as the task's result.
 */
package jjn.android.tapbattle;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a player's name and score to the score server and returns the HTTP status of the answer,
 * or 404 when no connection can be made.
 */
public class SubmitScoreTask extends AsyncTask<Player, Void, Integer> {
  private final String mUrl;

  /**
   * Only the URL string is kept, not the activity, so the background work needs no Context.
   */
  public SubmitScoreTask(Activity activity) {
    mUrl = activity.getString(R.string.submit_score_url);
  }

  @Override
  protected Integer doInBackground(Player... players) {
    // At least one player must be passed; any after the first are ignored.
    Player player = players[0];
    HttpURLConnection connection = null;
    try {
      // The name is URL-encoded so an '&' or '=' in it can't split the form. The body is turned
      // into bytes first, so its exact length is known before sending.
      byte[] form = ("name=" + URLEncoder.encode(player.getName(), "UTF-8")
          + "&score=" + player.getScore()).getBytes("UTF-8");
      connection = (HttpURLConnection) new URL(mUrl).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Sends a Content-Length of form.length and streams the body without buffering it; exactly
      // that many bytes must then be written.
      connection.setFixedLengthStreamingMode(form.length);
      OutputStream out = connection.getOutputStream();
      out.write(form);
      out.close();
      // Reading the response code completes the request; error statuses are returned as they are.
      return connection.getResponseCode();
    } catch (IOException e) {
      // A malformed URL, no network or a failed write all end here as 404.
      return HttpURLConnection.HTTP_NOT_FOUND;
    } finally {
      // connection is still null when the URL or openConnection failed.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
