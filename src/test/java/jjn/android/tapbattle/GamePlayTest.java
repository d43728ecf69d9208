/*
 * Each test starts a Host.Play before it and closes it after. It then drives the running game
 * through its view with taps, flings and back presses, waiting for the expected screen to appear.
 * Where exact times matter, a test holds the game's lock, which keeps the loop waiting so only
 * play.fastForward adds time. Otherwise it waits on the loop through Host.waitFor. Screen states,
 * models and renderers are read straight from their fields.
 */
package jjn.android.tapbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Theme swipes, the countdown, the battle, the results, the rate prompt, back, pause and losing the
 * surface, each played through the activity's game view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {
    /**
     * Set to null by a test whose game hung, so close skips it.
     */
    private Host.Play play;

    @Before
    public void launch() {
        play = new Host.Play();
    }

    @After
    public void close() {
        if (play != null) {
            play.close();
        }
    }

    @Test
    public void themeSwipeMovesThatPlayersThemeSkippingTheOthers() {
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        Player p1 = countdown.mModel.getPlayer1(), p2 = countdown.mModel.getPlayer2();

        // The lower half belongs to player 1; a fling of +120 steps its theme forward.
        play.fling(play.width / 4, play.height * 3 / 4, 120);
        assertEquals(Theme.Green, p1.getTheme());
        // Setting the theme also sets the player's color to that theme's color resource.
        assertEquals(play.activity.getColor(R.color.game_green), p1.getColor());

        // The upper half belongs to player 2, and a negative fling steps back.
        play.fling(play.width * 3 / 4, play.height / 4, -120);
        assertEquals(Theme.Orange, p2.getTheme());

        // Orange is player 2's, so player 1 goes on to Red.
        play.fling(play.width / 4, play.height * 3 / 4, 120);
        assertEquals(Theme.Red, p1.getTheme());
    }

    @Test
    public void tapCountsDownToTheBattle() {
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        // The time between countdown steps, read from the same resource the game uses.
        int interval = play.integer(R.integer.countdown_interval);

        // The game loop waits meanwhile, so only these steps add time.
        synchronized (play.game()) {
            // A tap starts a waiting countdown at its full step count.
            play.tap(play.width / 2, play.height / 4);
            assertEquals(BaseScreen.STATE_RUNNING, countdown.mState);
            assertEquals(play.integer(R.integer.countdown_steps), countdown.mModel.getCurrentStep());
            // Each fast-forward of one interval lowers the step by one; the assertions show three
            // steps: 3, 2, 1, 0.
            play.fastForward(interval);
            assertEquals(2, countdown.mModel.getCurrentStep());
            play.fastForward(interval);
            assertEquals(1, countdown.mModel.getCurrentStep());
            play.fastForward(interval);
            assertEquals(0, countdown.mModel.getCurrentStep());
            // At step 0 the renderer is already moving to the battle; the screen changes once the
            // lock is released and the loop runs.
            assertTrue(countdown.mRenderer.isTransitionRunning());
        }

        BattleScreen battle = play.waitForScreen(BattleScreen.class);
        // The battle takes over the same Player objects the countdown had.
        assertSame(countdown.mModel.getPlayer1(), battle.mModel.getPlayer1());
    }

    @Test
    public void backDuringTheCountdownWaitsForATapAgainAndWhileWaitingFinishes() {
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        play.tap(play.width / 2, play.height / 4);
        // Half a second in, the countdown is running.
        play.fastForward(500);

        // Back while running stops the countdown and sets it waiting, and the activity stays open;
        // a second back while idle finishes the activity.
        play.activity.onBackPressed();
        assertEquals(BaseScreen.STATE_IDLE, countdown.mState);
        assertFalse(countdown.mModel.isRunning());
        assertFalse(play.activity.isFinishing());

        play.activity.onBackPressed();
        assertTrue(play.activity.isFinishing());
    }

    @Test
    public void battleScoresTapsAndEndsInTheResults() throws Exception {
        BattleScreen battle = play.startBattle();
        Player p1 = battle.mModel.getPlayer1(), p2 = battle.mModel.getPlayer2();
        // mSoundPool is private, so it is read by reflection to check which sounds were played.
        Field soundPool = BattleScreen.class.getDeclaredField("mSoundPool");
        soundPool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) soundPool.get(battle));

        // The game loop waits, so the number pops at its full size and only these steps add time.
        synchronized (play.game()) {
            // Three quarters down is in player 1's lower half.
            play.tap(play.width / 3, play.height * 3 / 4);
            // A zero step adds no time, so player 1's excitement is still at its full 1 when read.
            play.fastForward(0);
            assertEquals(1f, p1.getExcitacion(), 0f);
            assertEquals(1, p1.getScore());
            assertEquals(0, p2.getScore());
            // The first tap is worth 1 point.
            assertEquals(1, p1.getTaps().get(0).value);
            assertTrue(sounds.wasResourcePlayed(R.raw.laser_3));
            // The tap and explosion frames are of the opponent's theme.
            assertFrames(R.drawable.tap_lightning_red0001, 10, p1.getTapDrawable());
            assertFrames(R.drawable.tap_explosion_red0001, 8, p1.getExplosionDrawable());
            assertFrames(R.drawable.tap_lightning_blue0001, 10, p2.getTapDrawable());

            play.tap(play.width / 3, play.height / 4);
            assertEquals(1, p2.getScore());
            assertTrue(sounds.wasResourcePlayed(R.raw.laser_4));

            // Brings the battle to exactly half its duration, whatever time has already passed;
            // the other half then ends it.
            int duration = play.integer(R.integer.battle_duration);
            play.fastForward(duration / 2 - battle.mModel.getCurrentTime());
            assertEquals(0.5f, battle.mModel.getProgress(), 1e-6f);
            // The buzzer sounds only when time is up.
            assertFalse(sounds.wasResourcePlayed(R.raw.buzzer));
            play.fastForward(duration / 2);
            assertTrue(battle.mModel.isTimeUp());
            assertTrue(sounds.wasResourcePlayed(R.raw.buzzer));
        }

        ResultsScreen results = play.waitForScreen(ResultsScreen.class);
        // One tap each makes a tie.
        assertEquals(Result.WINNER_NO_ONE, results.mModel.getResult());
        Host.waitFor(() -> !results.mRenderer.isTransitionRunning());
        // Both drawnTexts calls, with true and with false, must show the tie line with score 1 and
        // the restart tip.
        List<String> tie = List.of(play.activity.getString(R.string.tie, 1), play.activity.getString(R.string.tap_to_start_over));
        assertEquals(tie, play.drawnTexts(true));
        assertEquals(tie, play.drawnTexts(false));
    }

    /**
     * Checks the frame count and, through Robolectric's drawable shadow, that the first frame was
     * made from the given resource.
     */
    private static void assertFrames(int firstFrame, int count, Drawable[] frames) {
        assertEquals(count, frames.length);
        assertEquals(firstFrame, shadowOf(frames[0]).getCreatedFromResId());
    }

    @Test
    public void backDuringTheBattleReturnsToAWaitingCountdown() {
        BattleScreen battle = play.startBattle();
        // Scoring a point first lets the check below show that the score went back to 0.
        play.tap(play.width / 2, play.height * 3 / 4);

        play.activity.onBackPressed();
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        assertSame(battle.mModel.getPlayer1(), countdown.mModel.getPlayer1());
        assertSame(battle.mModel.getPlayer2(), countdown.mModel.getPlayer2());
        assertEquals(BaseScreen.STATE_IDLE, countdown.mState);
        assertEquals(0, countdown.mModel.getPlayer1().getScore());
        assertFalse(play.activity.isFinishing());
    }

    @Test
    public void resultsIgnoreTapsWhileFrozenThenGoOnToACountdownThatStartsByItself() {
        play.startBattle();
        // Three taps for player 2 in the upper half, then one for player 1.
        for (int i = 0; i < 3; i++) {
            play.tap(play.width / 2, play.height / 4);
        }
        play.tap(play.width / 2, play.height * 3 / 4);
        // The game loop stands still once the results show, so only these steps add to their time.
        play.surface.hold = () -> play.view.getInputProcessor() instanceof ResultsScreen;
        // Runs the whole battle at once so time is up.
        play.fastForward(play.integer(R.integer.battle_duration));
        ResultsScreen results = play.waitForScreen(ResultsScreen.class);

        Result result = results.mModel;
        assertEquals(Result.WINNER_PLAYER_2, result.getResult());
        assertEquals(3, result.getWinner().getScore());
        assertEquals(1, result.getLoser().getScore());

        // A tap right after the results appear is ignored while the screen is frozen; 2000 ms
        // later it is idle.
        play.tap(play.width / 2, play.height * 3 / 4);
        assertEquals(ResultsScreen.STATE_FROZEN, results.mState);
        play.fastForward(2000);
        assertEquals(BaseScreen.STATE_IDLE, results.mState);

        Host.waitFor(() -> !results.mRenderer.isTransitionRunning());
        String tip = play.activity.getString(R.string.tap_to_start_over);
        // Player 1 lost, so the true call shows the loser line with 1, and the false call shows
        // the winner line with 3, the leaderboard and submit buttons, and the tip.
        assertEquals(List.of(play.activity.getString(R.string.loser, 1), tip), play.drawnTexts(true));
        assertEquals(List.of(play.activity.getString(R.string.winner, 3), play.activity.getString(R.string.show_leaderboards),
                play.activity.getString(R.string.submit_score), tip), play.drawnTexts(false));

        // Lets the loop run again so the next tap can move on to a countdown.
        play.surface.hold = null;
        play.tap(play.width / 2, play.height * 3 / 4);
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        // A countdown reached from the results starts running at once, without waiting for a tap.
        assertEquals(BaseScreen.STATE_RUNNING, countdown.mState);
    }

    @Test
    public void ratePromptDueAfterItsIntervalTakesItsButtonsAndATapElsewhere() {
        // The same preferences file in which the game keeps its battle count and has_rated.
        SharedPreferences preferences = play.activity.getSharedPreferences("jjn.android.tapbattle", Context.MODE_PRIVATE);
        RatingRenderer renderer = ratePrompt(preferences);

        // find returns the corner of the button's area, where whitePixels starts scanning.
        int[] rateNow = play.find(renderer::hitsRateNowButton);
        assertTrue("the button shows its word", whitePixels(rateNow, renderer::hitsRateNowButton) > 0);
        // The button words are shrunk to fit their buttons, never drawn past their 16 dp.
        List<String> words = List.of(play.activity.getString(R.string.rate_now),
                play.activity.getString(R.string.rate_later), play.activity.getString(R.string.never_rate));
        float density = play.activity.getResources().getDisplayMetrics().density;
        for (Host.Drawn drawn : play.drawnTexts()) {
            // Only the three button words are limited; other texts may be larger. Drawn sizes are
            // in pixels, hence the density.
            assertTrue(drawn.text(), !words.contains(drawn.text()) || drawn.size() <= 16 * density);
        }
        play.tapText(play.activity.getString(R.string.rate_now));
        Intent intent = shadowOf(play.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=jjn.android.tapbattle"), intent.getData());
        // Rating stores has_rated, so the prompt is no longer due.
        assertFalse(play.game().shouldDisplayRateNotification());

        // Removing has_rated shows that never rate turns the prompt off by itself.
        preferences.edit().remove("has_rated").commit();
        play.tapText(play.activity.getString(R.string.never_rate));
        assertFalse(play.game().shouldDisplayRateNotification());

        preferences.edit().remove("has_rated").commit();
        // Rate later closes the prompt, leaving a waiting countdown.
        play.tapText(play.activity.getString(R.string.rate_later));
        assertEquals(BaseScreen.STATE_IDLE, play.waitForScreen(CountdownScreen.class).mState);

        // Due again after the next interval.
        ratePrompt(preferences);
        // A tap at y = 2, near the top edge and away from the buttons, also dismisses the prompt.
        play.tap(play.width / 2, 2);
        assertEquals(BaseScreen.STATE_IDLE, play.waitForScreen(CountdownScreen.class).mState);
    }

    /** Plays the last battle of the rate prompt's interval: the prompt, once it takes taps. */
    private RatingRenderer ratePrompt(SharedPreferences preferences) {
        // One battle short of the interval, so the next battle is the one that brings the prompt.
        preferences.edit().putInt("number_of_battles", play.integer(R.integer.rate_popup_interval) - 1).commit();
        play.playRound(2, 1);
        // A tap on the results goes on to the prompt instead of a countdown.
        play.tap(play.width / 2, play.height / 4);
        RatingRenderer renderer = (RatingRenderer) play.waitForScreen(RatingScreen.class).mRenderer;
        // Waits for the prompt's transition to end, so that taps reach its buttons.
        Host.waitFor(() -> !renderer.isTransitionRunning());
        return renderer;
    }

    /** The white pixels that the game has drawn on the button, right and down from its corner. */
    private int whitePixels(int[] corner, Host.HitTest button) {
        int white = 0;
        // Scans rows down and columns right while the hit test holds, covering the button from its
        // corner.
        for (int y = corner[1]; button.hits(corner[0], y); y++) {
            for (int x = corner[0]; button.hits(x, y); x++) {
                if (play.surface.pixel(x, y) == Color.WHITE) {
                    white++;
                }
            }
        }
        return white;
    }

    @Test
    public void pauseAndSurfaceLossStopTheLoopOnTheSameScreen() throws Exception {
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);

        // Pause must stop the frames, and resume must start them again.
        play.controller.pause();
        assertTrue(framesStopped());
        play.controller.resume();
        assertFalse(framesStopped());

        // Losing and regaining the surface must do the same, and keep the same screen as the
        // view's input processor.
        play.surface.destroy();
        assertTrue(framesStopped());
        play.surface.create();
        assertFalse(framesStopped());
        assertSame(countdown, play.game().getScreen());
        assertSame(countdown, play.view.getInputProcessor());

        // The surface goes while the thread is inside a frame, held until the destroy waits for it.
        Thread destroy = new Thread(play.surface::destroy);
        // The loop is held inside a frame until the destroy thread is blocked waiting; the destroy
        // must still return once the frame is let go.
        play.surface.hold = () -> destroy.getState() != Thread.State.WAITING;
        // Destroy only once the loop is actually inside the held frame.
        Host.waitFor(() -> play.surface.holding);
        destroy.start();
        // If it takes more than five seconds, the game counts as hung.
        destroy.join(5000);
        if (destroy.isAlive()) {
            play = null; // a hung game can't be closed
            fail("losing the surface hung the game");
        }
        play.surface.hold = null;
        play.surface.create();

        // A pause adds no time: the first frame after it counts from the resume.
        play.tap(play.width / 2, play.height / 4);
        play.controller.pause();
        // A second of real time passes while paused.
        Thread.sleep(1000);
        long paused;
        // The lock keeps the loop from changing the time while it is read.
        synchronized (play.game()) {
            paused = countdown.mModel.getCurrentTime();
        }
        play.controller.resume();
        int frames = play.surface.frames;
        // A few frames after the resume, so time has moved on again.
        Host.waitFor(() -> play.surface.frames > frames + 2);
        synchronized (play.game()) {
            // A gap under 500 ms shows that the paused second was not counted.
            assertTrue(countdown.mModel.getCurrentTime() - paused < 500);
        }
    }

    /** Whether no frame is drawn in 200 ms, after one that may be under way. */
    private boolean framesStopped() throws InterruptedException {
        // The first sleep lets a frame already under way finish before counting starts.
        Thread.sleep(50);
        int frames = play.surface.frames;
        Thread.sleep(200);
        return play.surface.frames == frames;
    }
}
