/*
 * Checks the rules directly on models and screens built from a Robolectric activity, without a
 * running game loop. The theme swipe test is the one exception, as it plays through Host.Play.
 * Countdown and Battle are given time as increments through updateCurrentTime. The rate prompt
 * counter lives in the app's shared preferences and grows only when a battle screen is set.
 */
package jjn.android.tapbattle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules that play rests on: the models, the rate counter, the halves, the theme
 * swipe and back in the countdown and the battle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class GameRulesTest {

    /**
     * setTheme takes a Context because the player's color comes from a theme resource.
     */
    private static Player player(Context context, Theme theme) {
        Player player = new Player();
        player.setTheme(context, theme);
        return player;
    }

    @Test
    public void countdownIsIdleUntilTimePassesAndItsStepRoundsUp() {
        // Three steps of 1000 ms each, 3000 ms in all.
        Countdown countdown = new Countdown(new Player(), new Player(), 3, 1000);
        // Time is added, not set: 0 leaves the countdown idle, and the next call brings it to 500
        // ms.
        countdown.updateCurrentTime(0);
        assertFalse(countdown.isRunning());
        countdown.updateCurrentTime(500);
        assertTrue(countdown.isRunning());
        // At 500 ms, 2500 of 3000 ms remain; 2.5 steps rounds up to 3.
        assertEquals(3, countdown.getCurrentStep());
        countdown.updateCurrentTime(2499);
        // At 2999 ms only 1 ms remains, which still rounds up to step 1; one more ms reaches 0.
        assertEquals(1, countdown.getCurrentStep());
        countdown.updateCurrentTime(1);
        assertEquals(0, countdown.getCurrentStep());
    }

    @Test
    public void battleIsUpAtItsDuration() {
        Battle battle = new Battle(1000);
        // 999 of 1000 ms is progress 0.999 and not yet up; adding 1 ms reaches the duration
        // exactly, which already counts as up.
        battle.updateCurrentTime(999);
        assertFalse(battle.isTimeUp());
        assertEquals(0.999f, battle.getProgress(), 1e-6f);
        battle.updateCurrentTime(1);
        assertTrue(battle.isTimeUp());
    }

    @Test
    public void ratePromptComesAfterTheInitialIntervalThenEveryIntervalUntilNeverRate() {
        TapBattleActivity activity = Robolectric.buildActivity(TapBattleActivity.class).setup().get();
        // Used here only to set screens and read the rate counter.
        TapBattleGame game = new TapBattleGame(activity, activity.findViewById(R.id.battle));
        Player p1 = player(activity, Theme.Blue), p2 = player(activity, Theme.Red);
        BattleScreen battle = new BattleScreen(activity, p1, p2);
        int interval = activity.getResources().getInteger(R.integer.rate_popup_interval);
        int initial = activity.getResources().getInteger(R.integer.rate_popup_initial_interval);

        // initial - 1 battles leave the prompt not yet due.
        for (int i = 1; i < initial; i++) {
            game.setScreen(battle);
            assertFalse(game.shouldDisplayRateNotification());
        }
        game.setScreen(new CountdownScreen(activity, p1, p2));
        assertFalse("only a battle counts", game.shouldDisplayRateNotification());
        game.setScreen(battle);
        // The initial-th battle makes it due, and from then on every interval-th battle does.
        assertTrue(game.shouldDisplayRateNotification());
        for (int i = 1; i < interval; i++) {
            game.setScreen(battle);
            assertFalse(game.shouldDisplayRateNotification());
        }
        game.setScreen(battle);
        assertTrue(game.shouldDisplayRateNotification());

        game.neverRate();
        assertFalse(game.shouldDisplayRateNotification());
        for (int i = 0; i < interval; i++) {
            game.setScreen(battle);
            assertFalse(game.shouldDisplayRateNotification());
        }

        // A stored value of the wrong type counts as no value: the prompt is due.
        SharedPreferences preferences = activity.getSharedPreferences("jjn.android.tapbattle", Context.MODE_PRIVATE);
        // clear also drops has_rated, so only the count's type is tested.
        preferences.edit().clear().putString("number_of_battles", "three").commit();
        assertTrue(game.shouldDisplayRateNotification());
    }

    @Test
    public void eachPlayerOwnsHisHalfAndTapsAreMappedIntoIt() {
        TapBattleActivity activity = Robolectric.buildActivity(TapBattleActivity.class).setup().get();
        Player p1 = player(activity, Theme.Blue), p2 = player(activity, Theme.Red);
        BattleScreen battle = new BattleScreen(activity, p1, p2);
        // A 320 × 400 surface split at y = 200: player 1 takes the lower half and player 2 the
        // upper.
        battle.onResize(320, 400);

        assertEquals(new Rect(0, 200, 320, 400), p1.getBounds());
        assertEquals(new Rect(0, 0, 320, 200), p2.getBounds());

        // Lifting a finger scores for whichever half holds the point.
        battle.onTouchUp(100, 300, 0, null);
        battle.onTouchUp(100, 50, 0, null);
        Tap tap = p1.getTaps().get(0);
        // Player 1's point moves into its half's coordinates: (100, 300) less the top 200 gives
        // (100, 100).
        assertEquals(100, tap.x);
        assertEquals(100, tap.y);
        // Player 2's half is turned to face the other side.
        tap = p2.getTaps().get(0);
        // (100, 50) turned half a circle within the 320 × 200 half gives (320 - 100, 200 - 50) =
        // (220, 150).
        assertEquals(220, tap.x);
        assertEquals(150, tap.y);

        // A finger lifted outside both halves scores for no one.
        battle.onTouchUp(320, 300, 0, null);
        // x = 320 and y = 400 lie on the right and bottom edges, which are outside both halves.
        battle.onTouchUp(100, 400, 0, null);
        assertEquals(1, p1.getScore());
        assertEquals(1, p2.getScore());
    }

    @Test
    public void themeSwipeWrapsBothWaysAndSkipsTheOtherPlayersTheme() {
        Host.Play play = new Host.Play();
        CountdownScreen countdown = play.waitForScreen(CountdownScreen.class);
        Player p1 = countdown.mModel.getPlayer1(), p2 = countdown.mModel.getPlayer2();
        // Three quarters and one quarter of the height land in player 1's and player 2's halves.
        int lower = play.height * 3 / 4, upper = play.height / 4;

        // A backward fling and then a forward one come back to Blue, so Yellow sits just before
        // Blue.
        play.fling(200, lower, -120);
        assertEquals(Theme.Yellow, p1.getTheme());
        play.fling(100, lower, 120);
        assertEquals(Theme.Blue, p1.getTheme());

        play.fling(100, upper, 120);
        assertEquals(Theme.Yellow, p2.getTheme());
        play.fling(100, upper, 120);
        // Player 1 holds Blue, so player 2 passes over it in both directions.
        assertEquals("skips Blue", Theme.Green, p2.getTheme());
        play.fling(200, upper, -120);
        assertEquals("skips Blue", Theme.Yellow, p2.getTheme());
        play.close();
    }

    @Test
    public void backIsLeftToTheActivityOutsideTheCountdownAndTheBattle() {
        TapBattleActivity activity = Robolectric.buildActivity(TapBattleActivity.class).setup().get();
        Player p1 = player(activity, Theme.Blue), p2 = player(activity, Theme.Red);

        CountdownScreen countdown = new CountdownScreen(activity, p1, p2);
        // An idle countdown leaves back to the activity by returning false.
        assertFalse(countdown.onBackPressed());
        // The state field is set directly; a finishing countdown and a finished battle also leave
        // back to the activity.
        countdown.mState = BaseScreen.STATE_FINISHING;
        assertFalse(countdown.onBackPressed());

        BattleScreen battle = new BattleScreen(activity, p1, p2);
        battle.mState = BaseScreen.STATE_FINISHED;
        assertFalse(battle.onBackPressed());
    }
}
