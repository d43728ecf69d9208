package jjn.android.animation;

/**
 * Float property values of animation.
 * If only one value (initial value) has been provided (in constructor) than animation will not happen.
 * <br /><br />
 * If only two values has been provided than then first value should contain initial value of property, 
 * and the second value should contain final value of property. Animation change progress of property
 * from initialValue to finalValue.
 */
public class FloatPropertyValues extends PropertyValues
{
    /**
     * Only the first two entries are used. Any further values are ignored.
     */
    private float[] mValues;
    private float mAnimatedValue;
    
    /**
     * Create FloatPropertyValues object with name and one or two float values.
     * If only one value (initial value) has been provided (in constructor) than animation will not happen.
     * <br /><br />
     * If only two values has been provided than then first value should contain initial value of property, 
     * and the second value should contain final value of property. Animation change progress of property
     * from initialValue to finalValue.
     * 
     * @param name   name of property
     * @param values initial value and optional final value
     * 
     * @throws IllegalArgumentException if you didn't provide at least one value.
     */
    public FloatPropertyValues(String name, float... values)
    {
        super(name);
        
        if(values == null || values.length == 0)
        {
            throw new IllegalArgumentException("You have to specify at least one property value");
        }
        
        // Keeps the caller's array itself, so later changes to that array affect the animation.
        mValues = values;
        // Sets the start value so getValue is valid before the first frame.
        animateValue(0f);
    }
    
    @Override
    public void animateValue(float progress)
    {
        if(mValues.length == 1)
        {
            mAnimatedValue = mValues[0]; 
        }
        else
        {
            // From 10 to 20 at progress 0.25 this gives 12.5. Progress outside 0..1 from
            // overshooting interpolators gives values outside the range.
            mAnimatedValue = mValues[0] + (mValues[1] - mValues[0]) * progress;
        }
    }
    
    @Override
    public Object getValue()
    {
        // Returns a boxed Float.
        return mAnimatedValue;
    }

    @Override
    public float[] getValues()
    {
        return mValues;
    }

    @Override
    public void setValues(Object value)
    {
        if(value == null || !(value instanceof float[]))
        {
            throw new IllegalArgumentException("You have to specify corrent integer values");
        }
        
        float[] temp = (float[])value;
        if(temp.length == 0)
        {
            throw new IllegalArgumentException("You have to specify at least one value");
        }

        // The animated value is not recomputed until the next animateValue call.
        mValues = temp;
    }
}
