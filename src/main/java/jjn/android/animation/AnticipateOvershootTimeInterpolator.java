package jjn.android.animation;

/**
 * Time interpolator that goes backward first, then overshoots the target and comes back to it.
 */
public class AnticipateOvershootTimeInterpolator implements TimeInterpolator
{
    private final float mTension;

    public AnticipateOvershootTimeInterpolator()
    {
        // The default tension 2 is scaled by 1.5, giving 3.
        mTension = 1.5f * 2.0f;
    }

    public AnticipateOvershootTimeInterpolator(float tension)
    {
        mTension = tension * 1.5f;
    }

    /**
     * a(1) is 1 and o(0) is 0 for any s, so both halves meet at 0.5 when t is 0.5.
     */
    private static float a(float t, float s)
    {
        return t * t * ((1 + s) * t - s);
    }

    private static float o(float t, float s)
    {
        return t * t * ((1 + s) * t + s);
    }

    @Override
    public float getInterpolation(float t)
    {
        if (t < 0.5f)
        {
            // first half: anticipation curve, t mapped from [0, 0.5) to [0, 1)
            return 0.5f * a(t * 2.0f, mTension);
        }
        else
        {
            // second half: overshoot curve, t mapped from [0.5, 1] to [-1, 0]
            return 0.5f * (o(t * 2.0f - 2.0f, mTension) + 2.0f);
        }
    }
}
