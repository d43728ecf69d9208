package jjn.android.animation;

import android.os.Looper;

/**
 * Animates its property values over a duration. Each frame the elapsed part of the duration goes
 * through the time interpolator, the values are animated to the result, and then the listeners are
 * told. The frame that reaches the full duration ends the animation.
 */
public class ValueAnimator extends Animator
{
    private long mDuration;
    /** Linear until another interpolator is set. */
    private TimeInterpolator mTimeInterpolator = new TimeInterpolator()
    {
        @Override
        public float getInterpolation(float input)
        {
            return input;
        }
    };
    private PropertyValues[] mPropertyValues = new PropertyValues[0];
    private float mInterpolationValue;

    public ValueAnimator()
    {
        super();
    }

    public ValueAnimator(Looper looper)
    {
        super(looper);
    }

    @Override
    protected void frame(long animationTime, long frameTime)
    {
        // A zero duration finishes on the first frame.
        float progress = mDuration > 0 ? Math.min(1f, animationTime / (float) mDuration) : 1f;
        mInterpolationValue = mTimeInterpolator.getInterpolation(progress);

        for(PropertyValues property : mPropertyValues)
        {
            property.animateValue(mInterpolationValue);
        }

        super.frame(animationTime, frameTime);

        if(progress >= 1f)
        {
            end();
        }
    }

    @Override
    public long getDuration()
    {
        return mDuration;
    }

    @Override
    public void setDuration(long duration)
    {
        mDuration = duration;
    }

    public void setTimeInterpolator(TimeInterpolator timeInterpolator)
    {
        mTimeInterpolator = timeInterpolator;
    }

    public PropertyValues[] getPropertyValues()
    {
        return mPropertyValues;
    }

    public void setPropertyValues(PropertyValues[] propertyValues)
    {
        mPropertyValues = propertyValues;
    }

    /**
     * @return the interpolated progress of the current frame
     */
    public float getInterpolationValue()
    {
        return mInterpolationValue;
    }

    /**
     * @return the current animated value of the first property values
     */
    public Object getValue()
    {
        return mPropertyValues[0].getValue();
    }
}
