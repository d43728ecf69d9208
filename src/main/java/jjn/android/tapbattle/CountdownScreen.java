/*
 * Screen shown before each battle. It stays idle until a single tap, unless it was built with
 * autostart. Each frame then advances the Countdown, and when the step reaches 0 it starts the
 * exit transition. Once the transition ends, it replaces itself with a BattleScreen for the same
 * players. Every step change resets both players' timers, so the text pulses once per number.
 * Touches go through a GestureDetector: horizontal flings in a player's area cycle that player's
 * theme, skipping the other player's.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Arrays;

import jjn.android.games.Game;

/**
 * STATE_IDLE waits for a tap, STATE_RUNNING counts down, STATE_FINISHING waits for the exit
 * transition, and STATE_FINISHED moves to the battle.
 */
public class CountdownScreen extends BaseScreen<Countdown> implements GestureDetector.OnGestureListener {
    /**
     * The array order is the order flings cycle through.
     */
    private final Theme[] mThemes = {Theme.Blue, Theme.Green, Theme.Orange, Theme.Red, Theme.Yellow};

    private final long mCountdownAnimationDuration;
    private final GestureDetector mGestureDetector;

    private int mPlayer1ThemeIndex, mPlayer2ThemeIndex;

    public CountdownScreen(Context context, Player p1, Player p2) {
        this(context, p1, p2, false);
    }

    public CountdownScreen(Context context, Player p1, Player p2, boolean autostart) {
        mCountdownAnimationDuration = context.getResources().getInteger(R.integer.countdown_animation_duration);
        // The handler ties the detector's delayed messages to the main looper, whichever thread
        // builds the screen.
        mGestureDetector = new GestureDetector(context, this, new Handler(context.getMainLooper()));
        mGestureDetector.setIsLongpressEnabled(false);

        p1.setExcitacion(0.0f);
        p2.setExcitacion(0.0f);

        p1.setScore(0);
        p2.setScore(0);

        int numSteps = context.getResources().getInteger(R.integer.countdown_steps);
        int interval = context.getResources()
                .getInteger(R.integer.countdown_interval);
        mModel = new Countdown(p1, p2, numSteps, interval);

        mRenderer = new CountdownRenderer(context, mModel);

        // players default theme colors
        mPlayer1ThemeIndex = Arrays.asList(mThemes).indexOf(mModel.getPlayer1().getTheme());
        mPlayer2ThemeIndex = Arrays.asList(mThemes).indexOf(mModel.getPlayer2().getTheme());

        // start the countdown right away, without waiting for a tap
        if (autostart) {
            mState = STATE_RUNNING;
        }
    }

    @Override
    public void onAttached(Game game) {
        super.onAttached(game);
        // Each attach replays the entry transition.
        mRenderer.transitionIn();
    }

    @Override
    protected void update(long dt) {
        // FINISHING becomes FINISHED only once the exit transition ends, and the same call then
        // switches to the battle.
        if (mState == STATE_FINISHING && !mRenderer.isTransitionRunning()) {
            mState = STATE_FINISHED;
        }

        if (mState == STATE_FINISHED) {
            // jump to next screen
            BattleScreen battleScreen = new BattleScreen(mGame.getActivity(), mModel.getPlayer1(), mModel.getPlayer2());
            mGame.setScreen(battleScreen);
        } else if (mState == STATE_RUNNING) {
            int previousStep = mModel.getCurrentStep();

            mModel.updateCurrentTime(dt);

            int currentStep = mModel.getCurrentStep();

            // Reaching step 0 starts the exit, and the rest of this frame still updates
            // excitation.
            if (currentStep == 0) {
                mState = STATE_FINISHING;
                mRenderer.transitionOut();
            }

            // A new number resets both timers, so excitation restarts near 1; with a 400 ms
            // duration and dt 16 it becomes 0.96.
            if (previousStep != currentStep) {
                mModel.getPlayer1().setLastChanged(0);
                mModel.getPlayer2().setLastChanged(0);
            }

            Player player1 = mModel.getPlayer1();
            player1.setLastChanged(player1.getLastChanged() + dt);
            float e = Math.max(0.0f, 1.0f - ((float) player1.getLastChanged()) / mCountdownAnimationDuration);
            player1.setExcitacion(e);

            Player player2 = mModel.getPlayer2();
            player2.setLastChanged(player2.getLastChanged() + dt);
            e = Math.max(0.0f, 1.0f - ((float) player2.getLastChanged()) / mCountdownAnimationDuration);
            player2.setExcitacion(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is passed to the detector and reported as consumed.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        if (mState == STATE_RUNNING) {
            // Back while counting stops the countdown: it rewinds the model, clears excitation and
            // replays the entry transition, and the screen goes back to waiting for a tap. In
            // other states back is not handled.
            mModel.reset();

            mModel.getPlayer1().setExcitacion(0.0f);
            mModel.getPlayer2().setExcitacion(0.0f);

            mRenderer.transitionIn();

            mState = STATE_IDLE;
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may be null; the position comes from whichever is present, at its action
        // index.
        if (e1 != null || e2 != null) {
            if (e1 == null) {
                e1 = e2;
            }

            int i = e1.getActionIndex();

            int x = (int) e1.getX(i);
            int y = (int) e1.getY(i);

            int d = 0; // direction
            // A fling with no horizontal velocity leaves d at 0 and reapplies the current theme.
            if (velocityX > 0) {
                d = +1; // right
            } else if (velocityX < 0) {
                d = -1; // left
            }

            if (mModel.getPlayer1().getBounds().contains(x, y)) {
                // Adding the length before the modulo keeps the index non-negative: index 0 with d
                // −1 gives 4, and index 4 with d +1 gives 0.
                mPlayer1ThemeIndex = (mPlayer1ThemeIndex + d + mThemes.length) % mThemes.length;
                // avoid repeteated colors
                if (mPlayer1ThemeIndex == mPlayer2ThemeIndex) {
                    mPlayer1ThemeIndex = (mPlayer1ThemeIndex + d + mThemes.length) % mThemes.length;
                }
                mModel.getPlayer1().setTheme(mGame.getActivity(), mThemes[mPlayer1ThemeIndex]);
            } else if (mModel.getPlayer2().getBounds().contains(x, y)) {
                mPlayer2ThemeIndex = (mPlayer2ThemeIndex + d + mThemes.length) % mThemes.length;
                // avoid repeteated colors
                if (mPlayer1ThemeIndex == mPlayer2ThemeIndex) {
                    mPlayer2ThemeIndex = (mPlayer2ThemeIndex + d + mThemes.length) % mThemes.length;
                }
                mModel.getPlayer2().setTheme(mGame.getActivity(), mThemes[mPlayer2ThemeIndex]);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        ;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        ;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean handled = false;

        switch (mState) {
            // Only an idle screen starts on a single tap; in other states the tap is not handled.
            case STATE_IDLE:
                mState = STATE_RUNNING;
                handled = true;
                break;
        }

        return handled;
    }
}
