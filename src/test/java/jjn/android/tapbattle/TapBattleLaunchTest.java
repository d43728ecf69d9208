/*
 * Launches the activity and plays one round as two players would, checking each stage in turn: the
 * launch settings (portrait, the fullscreen flag, a hidden form), the countdown's colours and
 * prompts in each half, the countdown's steps after a tap, a battle of 7 taps against 4 and the
 * result. Each stage prints what it saw before its asserts, so a failing run still shows what the
 * screen held.
 */
package jjn.android.tapbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the game launched as TapBattleActivity, then one round
 * played as two players would, printing what it shows at each step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TapBattleLaunchTest {

    @Test
    public void launchAndPlayOneRound() {
        Host.Play play = new Host.Play();
        TapBattleActivity activity = play.activity;
        int w = play.width, h = play.height;

        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        Player p1 = countdown.mModel.getPlayer1(), p2 = countdown.mModel.getPlayer2();
        // The window counts as fullscreen when FLAG_FULLSCREEN is set among its layout flags.
        boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        System.out.println("Launched " + w + "x" + h + ", portrait: "
                + (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                + ", fullscreen: " + fullscreen
                + ", submit form shown: " + (activity.findViewById(R.id.submit_score).getVisibility() == View.VISIBLE));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(fullscreen);
        assertEquals(View.GONE, activity.findViewById(R.id.submit_score).getVisibility());

        // More than five posted frames means the surface's bitmap holds drawn frames. The pixel at
        // (2, h - 2) lies in the lower half and the one at (2, 2) in the upper, so each gives one
        // player's background colour.
        Host.waitFor(() -> play.surface.frames > 5);
        int lower = play.surface.pixel(2, h - 2), upper = play.surface.pixel(2, 2);
        System.out.printf("CountdownScreen: player 1 (lower half) %s #%06X, player 2 (upper half) %s #%06X%n",
                p1.getTheme(), lower & 0xFFFFFF, p2.getTheme(), upper & 0xFFFFFF);
        // The drawn texts are only read once the screen's transition has ended.
        Host.waitFor(() -> !countdown.mRenderer.isTransitionRunning());
        List<String> lowerTexts = play.drawnTexts(true), upperTexts = play.drawnTexts(false);
        System.out.println("  draws " + lowerTexts + " in the lower half, " + upperTexts + " in the upper");
        // Both halves must draw the same two prompts, in this order.
        List<String> prompt = List.of(activity.getString(R.string.tap_to_start), activity.getString(R.string.change_theme_tip));
        assertEquals(prompt, lowerTexts);
        assertEquals(prompt, upperTexts);
        assertEquals(Theme.valueOf(activity.getString(R.string.player1_theme)), p1.getTheme());
        assertEquals(Theme.valueOf(activity.getString(R.string.player2_theme)), p2.getTheme());
        assertEquals(activity.getColor(p1.getTheme().getColorResid()), lower);
        assertEquals(activity.getColor(p2.getTheme().getColorResid()), upper);
        assertFalse(countdown.mModel.isRunning());

        // A tap in the lower half starts the countdown.
        play.tap(w / 2, h * 3 / 4);
        List<Integer> steps = new ArrayList<>();
        // Each poll also samples the current step and records it only when it differs from the
        // last one recorded, so steps holds the sequence seen while the countdown runs, up to the
        // battle screen being attached.
        Host.waitFor(() -> {
            int step = countdown.mModel.getCurrentStep();
            if (countdown.mModel.isRunning() && (steps.isEmpty() || steps.get(steps.size() - 1) != step)) {
                steps.add(step);
            }
            return play.view.getInputProcessor() instanceof BattleScreen;
        });
        System.out.println("Tap: the countdown shows " + steps + " (0 is \"" + activity.getString(R.string.tap) + "\")");
        // The last step seen before the battle starts must be 0.
        assertEquals(0, (int) steps.get(steps.size() - 1));

        BattleScreen battle = play.waitForScreen(BattleScreen.class);
        // The 7 taps run from y = h/2 + 40 to h/2 + 160, all in the lower half; the 4 that follow
        // run from y = h/2 - 40 to h/2 - 130, all in the upper half.
        for (int i = 0; i < 7; i++) {
            play.tap(20 + i * 30, h / 2 + 40 + i * 20);
        }
        for (int i = 0; i < 4; i++) {
            play.tap(w - 20 - i * 40, h / 2 - 40 - i * 30);
        }
        System.out.println("BattleScreen: 7 taps in the lower half, 4 in the upper: "
                + p1.getScore() + " to " + p2.getScore());
        assertEquals(7, p1.getScore());
        assertEquals(BaseScreen.STATE_RUNNING, p2.getScore());

        // No fastForward here: waitForScreen keeps the device clock running until the battle's
        // time is up and the results attach.
        ResultsScreen results = play.waitForScreen(ResultsScreen.class);
        Result result = results.mModel;
        System.out.println("Time up after " + battle.mModel.getCurrentTime() + " ms. ResultsScreen: player "
                + result.getResult() + " wins: \"" + activity.getString(R.string.winner, result.getWinner().getScore())
                + "\", player " + (result.getLoser() == p1 ? 1 : 2) + ": \""
                + activity.getString(R.string.loser, result.getLoser().getScore()) + "\"");
        // 7 against 4 makes player 1 the winner.
        assertEquals(Result.WINNER_PLAYER_1, result.getResult());
        assertEquals(7, result.getWinner().getScore());
        play.close();
    }
}
