/*
 * Maps progress t to t²((s+1)t − s), which dips below 0 before rising to 1.
 */
package jjn.android.animation;

/**
 * Time interpolator that starts backward and then flings forward.
 */
public class AnticipateTimeInterpolator implements TimeInterpolator
{
    private final float mTension;
    
    public AnticipateTimeInterpolator()
    {
        mTension = 2.0f;
    }
    
    public AnticipateTimeInterpolator(float tension) 
    {
        mTension = tension;
    }
    
    @Override
    public float getInterpolation(float t)
    {
        // With tension 2, t = 0.5 gives 0.25·(1.5 − 2) = −0.125, the value crosses 0 again at t =
        // 2/3, and t = 1 gives 1.
        return t * t * ((mTension + 1) * t - mTension);
    }
}
