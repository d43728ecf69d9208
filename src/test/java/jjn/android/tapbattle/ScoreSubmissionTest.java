/*
 * Plays a round through Host.Play until the results show, then checks the winner's submit form,
 * its answers and the leaderboards button against an HTTP server on the port of the submit URL.
 * Each test gets a fresh activity in launch, and close stops any server the test started before it
 * destroys the surface. The server is either the class ScoreServer, loaded by reflection, or one
 * built inline with the JDK's HttpServer that always answers 500. The outcome of a submit is read
 * from the latest toast and from the visibility of the form's views.
 */
package jjn.android.tapbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The winner's buttons on the results, the submit form and SubmitScoreTask against
 * the score server's stand-in (stubs/ScoreServer.java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreSubmissionTest {
    private Host.Play play;
    private HttpServer server;

    @Before
    public void launch() {
        play = new Host.Play();
    }

    @After
    public void close() {
        if (server != null) {
            server.stop(0);
        }
        play.close();
    }

    /**
     * The server must listen where the app sends its requests, so its port is taken from the
     * submit URL resource.
     */
    private int port() {
        return Uri.parse(play.activity.getString(R.string.submit_score_url)).getPort();
    }

    private void startScoreServer() throws Exception {
        // ScoreServer is in the default package, which a named package can't import, so its static
        // start(int) is called by reflection with a null receiver; the returned HttpServer is kept
        // so close can stop it.
        server = (HttpServer) Class.forName("ScoreServer").getMethod("start", int.class).invoke(null, port());
    }

    /** Plays a round, then hits the winner's submit-score button: the form, once it shows. */
    private SubmitScoreScreen openForm(int lower, int upper) {
        ResultsScreen results = play.playRound(lower, upper);
        // find scans the screen on a 4 px grid for the first point that the renderer's
        // submit-button hit test accepts, so the tap lands on the button wherever it is laid out.
        int[] submit = play.find(((ResultsRenderer) results.mRenderer)::hitsSubmitScoreButton);
        play.tap(submit[0], submit[1]);
        SubmitScoreScreen form = play.waitForScreen(SubmitScoreScreen.class);
        // The form is a view in the activity's layout, apart from the drawn screen, so its
        // visibility is waited on separately.
        Host.waitFor(() -> form().getVisibility() == View.VISIBLE);
        return form;
    }

    private View form() {
        return play.activity.findViewById(R.id.submit_score);
    }

    private void submit(String name) {
        ((EditText) play.activity.findViewById(R.id.submit_score_name)).setText(name);
        // Resetting first means the wait below can only end on a toast from this click, not on one
        // left from an earlier submit.
        ShadowToast.reset();
        play.activity.findViewById(R.id.submit_score_button).performClick();
        // waitFor keeps running the main looper, so whatever the click posts back there gets its
        // turn to show a toast.
        Host.waitFor(() -> ShadowToast.shownToastCount() > 0);
    }

    private String leaderboards() throws IOException {
        // This is a real HTTP request, so it only works while the score server is up.
        HttpURLConnection connection = (HttpURLConnection) new URL(play.activity.getString(R.string.leaderboards_url)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void submittedScoreReachesTheServerThenACountdownFollows() throws Exception {
        startScoreServer();
        // 3 taps in the lower half against 1 in the upper makes player 1 the winner with 3, and
        // the form's taps text must show that count.
        openForm(3, 1);
        TextView taps = play.activity.findViewById(R.id.submit_score_taps);
        assertEquals(play.activity.getString(R.string.winner, 3), taps.getText().toString());

        submit("Ann");
        assertEquals(play.activity.getString(R.string.score_saved), ShadowToast.getTextOfLatestToast());
        // After the save, the leaderboards hold exactly one line: the name, a space and the score.
        assertEquals("Ann 3\n", leaderboards());

        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        assertEquals(BaseScreen.STATE_IDLE, countdown.mState);
        assertEquals(View.GONE, form().getVisibility());
    }

    @Test
    public void blankNameNoConnectionOrAnotherAnswerKeepTheForm() throws Exception {
        // Player 1 wins 2 to 0, and no server is started yet, so nothing listens on the port.
        SubmitScoreScreen screen = openForm(2, 0);

        // A name of only spaces counts as blank and gets the invalid_name toast.
        submit("  ");
        assertEquals(play.activity.getString(R.string.invalid_name), ShadowToast.getTextOfLatestToast());

        // With nothing listening, the submit fails with no_connection; the form stays up and the
        // submit_score_saving view is gone again.
        submit("Ann");
        assertEquals(play.activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form().getVisibility());
        assertEquals(View.GONE, play.activity.findViewById(R.id.submit_score_saving).getVisibility());

        // A server that answers 500 with no body (length -1) brings the submit_error toast, and
        // the game keeps the same form screen.
        server = HttpServer.create(new InetSocketAddress("localhost", port()), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        submit("Ann");
        assertEquals(play.activity.getString(R.string.submit_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, form().getVisibility());
        assertEquals(screen, play.game().getScreen());
    }

    @Test
    public void playerTwosFormIsTurnedAndCancelGoesOnToACountdown() {
        // 1 to 3 makes player 2, in the upper half, the winner, so the form asks for reverse
        // portrait; cancel brings back portrait.
        openForm(1, 3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, play.activity.getRequestedOrientation());

        play.activity.findViewById(R.id.submit_score_cancel_button).performClick();
        play.waitForScreen(CountdownScreen.class);
        assertEquals(View.GONE, form().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.activity.getRequestedOrientation());
    }

    @Test
    public void showLeaderboardsOpensTheLeaderboardsPage() {
        // 0 to 2: player 2 wins, and the button the hit test finds lies in the upper half, player
        // 2's side.
        ResultsScreen results = play.playRound(0, 2);
        int[] show = play.find(((ResultsRenderer) results.mRenderer)::hitsShowLeaderboardsButton);
        assertTrue(show[1] < play.height / 2);
        play.tap(show[0], show[1]);

        // The tap starts a VIEW intent on the leaderboards URL, while the game stays on the
        // results screen.
        Intent intent = shadowOf(play.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(play.activity.getString(R.string.leaderboards_url)), intent.getData());
        assertEquals(results, play.game().getScreen());
    }
}
