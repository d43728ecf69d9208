/*
 * Model of a timed battle between two players, tracking elapsed time and its fraction of the
 * duration; reset zeroes both the time and the scores.
 */
package jjn.android.tapbattle;

public class Battle extends BaseModel {
    private long mCurrentTime;
    private float mProgress;

    private final long mDuration;

    public Battle(long duration) {
        this(new Player(), new Player(), duration);
    }

    public Battle(Player p1, Player p2, long duration) {
        super(p1, p2);
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public void updateCurrentTime(long dt) {
        mCurrentTime += dt;
        // With a duration of 30000 and 15000 elapsed, progress is 0.5. Time is not capped, so
        // progress can exceed 1, and a duration of zero gives infinity or NaN.
        mProgress = mCurrentTime / (float)mDuration;
    }

    public float getProgress() {
        return mProgress;
    }

    public void reset() {
        mCurrentTime = 0;
        mProgress = 0;
        mPlayer1.setScore(0);
        mPlayer2.setScore(0);
    }

    public boolean isTimeUp() {
        return mCurrentTime >= mDuration;
    }
}
