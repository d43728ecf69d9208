package jjn.android.animation;

/**
 * Implementations may return values below 0 or above 1, as the anticipate and overshoot
 * interpolators do.
 */
public interface TimeInterpolator
{
    /**
     * Maps a time to a value based on some time curve.
     *
     * @param input a value between 0 and 1 (corresponding to 0% to 100% of the time of the animation)
     * @return a float value that shows what animate value should be based on input
     * (0 corresponds to start value and 1 corresponds to the end value).
     */
    public float getInterpolation(float input);
}
