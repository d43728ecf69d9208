/*
 * Maps progress t to t raised to the power 2·factor, so the change starts slowly and speeds up.
 */
package jjn.android.animation;

/**
 * Interpolator using power of time. Default power is 2.
 */
public class AccelerateTimeInterpolator implements TimeInterpolator
{
    private float mFactor;
    private double mDoubleFactor;
    
    public AccelerateTimeInterpolator()
    {
        mFactor = 1.0f;
        mDoubleFactor = 2.0;        
    }

    public AccelerateTimeInterpolator(float factor)
    {
        mFactor = factor;
        // The exponent is twice the factor, so a factor of 1.5 gives t³, and t = 0.5 maps to
        // 0.125.
        mDoubleFactor = 2.0 * factor;
    }

    @Override
    public float getInterpolation(float input)
    {
        // A factor of exactly 1 means an exponent of 2, so the plain product gives the same result
        // without a Math.pow call.
        if(mFactor == 1.0f)
        {
            return input * input;
        }
        else
        {
            return (float) Math.pow(input, mDoubleFactor);
        }
    }

}
