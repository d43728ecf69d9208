/*
 * Runs the timed battle frame by frame: render first calls update and then draws. While running,
 * update advances the battle clock, and at time-up it plays the buzzer, notes the time and starts
 * the renderer's exit transition. It moves to the results only after that transition ends and more
 * than a second has passed. Touch-ups inside a player's bounds add a tap and play that player's
 * sound. updatePlayer decays excitation and ages taps under the list lock that BattleRenderer also
 * takes.
 */
package jjn.android.tapbattle;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import jjn.android.games.Game;

/**
 * Runs the timed battle. STATE_RUNNING means playing and STATE_FINISHED means time is up, waiting
 * to show results.
 */
public class BattleScreen extends BaseScreen<Battle> {
    private final List<Tap> mTmpTaps = new ArrayList<>();
    private final SoundPool mSoundPool;
    private final int mPlayer1Sound, mPlayer2Sound, mBuzzerSound;
    private final long mTapAnimationDuration, mPlayerExcitationDuration;
    private long mPlayedBuzzerAt;

    public BattleScreen(Context context, Player p1, Player p2) {
        mTapAnimationDuration = context.getResources().getInteger(R.integer.tap_animation_duration);
        mPlayerExcitationDuration = context.getResources().getInteger(R.integer.player_excitation_duration);

        // One pool with up to 20 simultaneous streams holds both laser sounds and the buzzer.
        mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        mPlayer1Sound = mSoundPool.load(context, R.raw.laser_3, 1);
        mPlayer2Sound = mSoundPool.load(context, R.raw.laser_4, 1);
        mBuzzerSound = mSoundPool.load(context, R.raw.buzzer, 1);

        p1.setExcitacion(0.0f);
        p2.setExcitacion(0.0f);

        p1.setScore(0);
        p2.setScore(0);

        int duration = context.getResources().getInteger(R.integer.battle_duration);
        mModel = new Battle(p1, p2, duration);

        mRenderer = new BattleRenderer(context, mModel);

        // running
        mState = STATE_RUNNING;
    }

    @Override
    public void onDetached(Game game) {
        super.onDetached(game);
        mSoundPool.release();
    }

    @Override
    public void render(Canvas canvas, long dt)
    {
        update(dt);

        mRenderer.render(canvas);
    }

    /**
     * The finished check comes before the running branch, so the frame that reaches time-up never
     * leaves the screen at once; it waits for the transition and the one-second gap after the
     * buzzer.
     */
    @Override
    protected void update(long dt) {
        // jump to next screen
        if (mState == STATE_FINISHED
                && !mRenderer.isTransitionRunning()
                && System.currentTimeMillis() - mPlayedBuzzerAt > 1000) {
            Player p1 = mModel.getPlayer1();
            Player p2 = mModel.getPlayer2();
            mGame.setScreen(new ResultsScreen(mGame.getActivity(), p1, p2));
        }

        if (mState == STATE_RUNNING) {
            mModel.updateCurrentTime(dt);

            if (mModel.isTimeUp()) {
                mState = STATE_FINISHED;
                // The buzzer plays at priority 1, above the taps' 0, so it wins if the pool's
                // stream limit is reached.
                mSoundPool.play(mBuzzerSound, 1.0f, 1.0f, 1, 0, 1.0f);
                mPlayedBuzzerAt = System.currentTimeMillis();
                mRenderer.transitionOut();
            }
        }

        // animate players
        updatePlayer(mModel.getPlayer1(), dt);
        // Both players are updated in every state, so taps still on screen finish their animation
        // after time is up; only the excitation decay is limited to running.
        updatePlayer(mModel.getPlayer2(), dt);
    }

    @Override
    public boolean onTouchUp(int x, int y, int pointerIndex, MotionEvent event) {
        // Taps are only accepted while running, but the event is reported as handled in every
        // state.
        switch (mState) {
            case STATE_RUNNING:
                // Player 1 is tested first, so a point inside both bounds scores for player 1.
                if (mModel.getPlayer1().getBounds().contains(x, y)) {
                    mModel.getPlayer1().addTap(x, y);
                    mSoundPool.play(mPlayer1Sound, 1.0f, 1.0f, 0, 0, 1.0f);
                } else if (mModel.getPlayer2().getBounds().contains(x, y)) {
                    mModel.getPlayer2().addTap(x, y);
                    mSoundPool.play(mPlayer2Sound, 1.0f, 1.0f, 0, 0, 1.0f);
                }
                break;
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mState == STATE_RUNNING) {
            // Back during the battle discards it and returns to a fresh countdown with the same
            // players; once finished, back is not handled.
            mGame.setScreen(new CountdownScreen(mGame.getActivity(), mModel.getPlayer1(), mModel.getPlayer2()));
            handled = true;
        }
        return handled;
    }

    private void updatePlayer(Player player, long dt) {
        if (mState == STATE_RUNNING) {
            player.setLastChanged(player.getLastChanged() + dt);
            // With a 500 ms excitation duration and 125 ms since the last change, excitation is 1
            // − 0.25 = 0.75; it stops at 0.
            float e = Math.max(0.0f, 1.0f - ((float) player.getLastChanged()) / mPlayerExcitationDuration);
            player.setExcitacion(e);
        }

        List<Tap> playerTaps = player.getTaps();
        // synchronize subset to avoid ConcurrentModificationException
        synchronized (playerTaps) {
            mTmpTaps.clear();

            @SuppressWarnings("ConstantConditions")
            final float p = ((float) dt) / mTapAnimationDuration;

            for (Tap tap : playerTaps) {
                tap.progress += p;
                if (tap.progress > 1.0f) {
                    mTmpTaps.add(tap);
                }
            }

            // Expired taps are collected first and removed after the loop, because removing during
            // the for-each would throw; the reused list avoids allocating each frame.
            playerTaps.removeAll(mTmpTaps);
        }
    }
}
