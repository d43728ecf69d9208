package jjn.android.animation;

/**
 * Time interpolator that flings forward, overshoots the last value and comes back.
 */
public class OvershootTimeInterpolator implements TimeInterpolator
{
    private final float mTension;
    
    public OvershootTimeInterpolator()
    {
        mTension = 2.0f;
    }
    
    public OvershootTimeInterpolator(float tension) 
    {
        mTension = tension;
    }
    
    @Override
    public float getInterpolation(float t)
    {
        // _b(t) = t * t * ((tension + 1) * t + tension)
        // o(t) = _b(t-1) + 1
        t -= 1.0f;
        // Gives 0 at t = 0 and 1 at t = 1. With tension 2 it peaks near 1.13 around t = 5/9.
        return t * t * ((mTension + 1) * t + mTension) + 1.0f;
    
    }
}
