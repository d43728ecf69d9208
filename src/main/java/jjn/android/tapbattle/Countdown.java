/*
 * Counts down over numSteps intervals of stepInterval milliseconds. Elapsed time becomes a
 * progress value that starts at 0 and grows without an upper limit. The step starts at numSteps
 * and falls toward 0. reset restores the starting values, and isRunning reports whether any time
 * has been added since then.
 */
package jjn.android.tapbattle;

public class Countdown extends BaseModel {
    private final int mNumSteps;
    private final long mStepInterval;
    private final float mProgressPerMilisecond;

    private long mCurrentTime;
    private int mCurrentStep;
    private float mProgress;

    public Countdown(int numSteps, long stepInterval) {
        // Creates two new default players for a countdown shown without existing ones.
        this(new Player(), new Player(), numSteps, stepInterval);
    }

    public Countdown(Player p1, Player p2, int numSteps, long stepInterval) {
        super(p1, p2);

        mNumSteps = numSteps;
        mStepInterval = stepInterval;
        // For 3 steps of 1000 ms this is 1/3000 per millisecond, so progress reaches 1 after 3000
        // ms.
        mProgressPerMilisecond = (1.0f / mStepInterval) / mNumSteps;
        mCurrentStep = mNumSteps;
    }

    public void reset() {
        mCurrentTime = 0;
        mCurrentStep = mNumSteps;
        mProgress = 0.0f;
    }

    public long getCurrentTime() {
        return mCurrentTime;
    }

    public void updateCurrentTime(long dt) {
        mCurrentTime += dt;
        mProgress = mCurrentTime * mProgressPerMilisecond;
        // Rounds up, so with 3 steps and progress 0.5 the step is ceil(1.5) = 2. It reaches 0 once
        // progress hits 1 and stays there, so a long frame cannot step past it.
        mCurrentStep = Math.max(0, (int) Math.ceil(mNumSteps * (1.0f - mProgress)));
    }

    public int getNumSteps() {
        return mNumSteps;
    }

    public int getCurrentStep() {
        return mCurrentStep;
    }

    public float getProgress() {
        return mProgress;
    }

    public boolean isRunning() {
        // True as soon as positive time has been added; reset makes it false again.
        return mCurrentTime > 0;
    }
}
