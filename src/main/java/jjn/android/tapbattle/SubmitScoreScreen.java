/*
 * Hosts the name-entry form for the winner's score over a SubmitScoreRenderer background. The form
 * belongs to the activity's layout. addSubmitForm fills in and shows it on the UI thread when the
 * screen is attached or resumed, and removeSubmitForm hides it and the keyboard on pause, detach,
 * cancel or a saved score. Submitting runs a SubmitScoreTask. Cancel or a 201 response sets
 * STATE_FINISHING, and update moves on to a countdown once the exit transition ends. When player 2
 * won, the orientation is reversed and the renderer is turned 180 degrees.
 */
package jjn.android.tapbattle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import jjn.android.games.Game;

public class SubmitScoreScreen extends BaseScreen<Result> {

  public SubmitScoreScreen(Context context, Player player1, Player player2) {
    mModel = new Result(player1, player2);
    mRenderer = new SubmitScoreRenderer(context, mModel);
  }

  @Override
  public void onAttached(Game game) {
    super.onAttached(game);
    mRenderer.transitionIn();
    addSubmitForm(game);
  }

  @Override
  public void onDetached(Game game) {
    super.onDetached(game);
    // Puts back the portrait orientation that addSubmitForm reverses when player 2 won.
    game.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    removeSubmitForm(game);
  }

  @Override
  public void onPause(Game game) {
    super.onPause(game);
    // The form is hidden on pause, and onResume builds it again with fresh listeners and a new
    // task.
    removeSubmitForm(game);
  }

  @Override
  public void onResume(Game game) {
    super.onResume(game);
    addSubmitForm(game);
  }
  
  private void addSubmitForm(final Game game) {
    final Activity activity = game.getActivity();
    final View screen = activity.findViewById(R.id.submit_score);
    
    final Player submitter = mModel.getWinner();
    final Theme theme = submitter.getTheme();
    // The theme colour is used for both button texts.
    final int color = activity.getResources().getColor(theme.getColorResid());
    
    // player 2 sits on the opposite side, so flip the screen for them
    if (mModel.getResult() == Result.WINNER_PLAYER_2) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      mRenderer.setScreenRotation(180);
    }

    // All widget changes happen in this Runnable, on the UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        final Button submit = screen.findViewById(R.id.submit_score_button);
        final Button cancel = screen.findViewById(R.id.submit_score_cancel_button);
        TextView taps = screen.findViewById(R.id.submit_score_taps);
        final EditText name = screen.findViewById(R.id.submit_score_name);
        final View savingText = screen.findViewById(R.id.submit_score_saving);
        // The same winner text as the results screen, showing the winner's score.
        String tapsString = activity.getResources().getString(R.string.winner, submitter.getScore());
        
        submit.setTextColor(color);
        cancel.setTextColor(color);
        name.setText(submitter.getName());
        taps.setText(tapsString);
        
        // Each call creates a new task, because an AsyncTask instance can run only once. After a
        // failed attempt, addSubmitForm gives the submit button a fresh task.
        final SubmitScoreTask task = new SubmitScoreTask(activity) {
          @Override
          protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            savingText.setVisibility(View.GONE);
            // 404 is reported as no connection and 201 as success. Any other code is a general
            // error, and the form stays open, rebuilt with a new task for another try.
            if (result != HttpURLConnection.HTTP_CREATED) addSubmitForm(game);
            if (result == HttpURLConnection.HTTP_NOT_FOUND) {
              Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_LONG).show();
            } else if (result != HttpURLConnection.HTTP_CREATED) {
              Toast.makeText(activity, R.string.submit_error, Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(activity, R.string.score_saved, Toast.LENGTH_LONG).show();
              // Success and cancel both go through STATE_FINISHING, so the countdown waits for the
              // exit transition.
              mState = STATE_FINISHING;
              mRenderer.transitionOut();
              removeSubmitForm(game);
            }
          }
        };
        
        submit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clicks are ignored while a submission is in flight.
            if (task.getStatus() == AsyncTask.Status.RUNNING) return;
            String nameString = name.getText().toString().trim();
            // A blank or spaces-only name is rejected with a toast, and nothing is sent.
            if (nameString.length() == 0) {
              Toast.makeText(activity, R.string.invalid_name, Toast.LENGTH_SHORT).show();
            } else {
              // The name is stored on the player before sending, so the next form built for this
              // player shows it prefilled.
              submitter.setName(nameString);
              savingText.setVisibility(View.VISIBLE);
              task.execute(submitter);
            }
          }
        });
        
        cancel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mState = STATE_FINISHING;
            mRenderer.transitionOut();
            removeSubmitForm(game);
          }
        });
        
        name.requestFocus();
        screen.setVisibility(View.VISIBLE);
      }
    });
  }
  
  private void removeSubmitForm(final Game game) {
    final Activity activity = game.getActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View screen = activity.findViewById(R.id.submit_score);
        EditText name = activity.findViewById(R.id.submit_score_name);
      
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
        // The keyboard is closed through the name field's window token before the form is hidden.
        imm.hideSoftInputFromWindow(name.getWindowToken(), 0); 
  
        screen.setVisibility(View.GONE);
      }
    });
  }

  @Override
  protected void update(long dt) {
    // Finishing waits for the exit transition to end before the countdown replaces this screen.
    if (mState == STATE_FINISHING) {
      if (!mRenderer.isTransitionRunning())
        mState = STATE_FINISHED;
    }

    if (mState == STATE_FINISHED) {
      CountdownScreen newScreen = new CountdownScreen(mGame.getActivity(), mModel.getPlayer1(), mModel.getPlayer2());
      mGame.setScreen(newScreen);
    }
  }
}
