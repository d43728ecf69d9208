package jjn.android.animation;

/**
 * Integer property values of animation.
 * If only one value (initial value) has been provided (in constructor) than animation will not happen.
 * <br /><br />
 * If only two values has been provided than then first value should contain initial value of property, 
 * and the second value should contain final value of property. Animation change progress of property
 * from initialValue to finalValue.
 */
public class IntegerPropertyValues extends PropertyValues
{
    /**
     * Only the first two entries are used. Any further values are ignored.
     */
    private int[] mValues;
    /**
     * Stored as float, so intermediate values keep their fraction and getValue returns a Float,
     * not an Integer.
     */
    private float mAnimatedValue;
    
    /**
     * Create IntegerPropertyValues object with name and one or two integer values.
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
    public IntegerPropertyValues(String name, int... values)
    {
        super(name);
        
        if(values == null || values.length == 0)
        {
            throw new IllegalArgumentException("You have to specify at least one property value");
        }
        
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
            // From 0 to 5 at progress 0.5 this gives 2.5. The difference is taken in int
            // arithmetic before being scaled.
            mAnimatedValue = mValues[0] + (mValues[1] - mValues[0]) * progress;
        }
    }
    
    @Override
    public Object getValue()
    {
        return mAnimatedValue;
    }

    @Override
    public int[] getValues()
    {
        return mValues;
    }

    @Override
    public void setValues(Object value)
    {
        if(value == null || !(value instanceof int[]))
        {
            throw new IllegalArgumentException("You have to specify corrent integer values");
        }
        
        int[] temp = (int[])value;
        if(temp.length == 0)
        {
            throw new IllegalArgumentException("You have to specify at least one value");
        }

        // The animated value is not recomputed until the next animateValue call.
        mValues = temp;
    }

}
