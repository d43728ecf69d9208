/*
 * Maps animation progress onto a half cosine wave, so motion starts slowly, is fastest at the
 * midpoint and slows to a stop.
 */
package jjn.android.animation;

import android.content.Context;
import android.util.AttributeSet;

public class AccelerateDeccelerateTimeInterpolator implements TimeInterpolator
{
    public AccelerateDeccelerateTimeInterpolator()
    {
    }
    
    /**
     * Accepts the Context and AttributeSet but reads neither, so it behaves like the no-argument
     * constructor.
     */
    public AccelerateDeccelerateTimeInterpolator(Context context, AttributeSet attributeSet)
    {
    }
    
    @Override
    public float getInterpolation(float input)
    {
        // Example: input 0 gives cos(π)/2 + 0.5 = 0, input 0.5 gives cos(1.5π)/2 + 0.5 = 0.5, and
        // input 1 gives cos(2π)/2 + 0.5 = 1.
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
