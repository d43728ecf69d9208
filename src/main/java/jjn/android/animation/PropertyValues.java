package jjn.android.animation;

/**
 * Holder of properties data and animation method.
 */
public abstract class PropertyValues
{
    /**
     * Used by the adapter to find the target's field or setter of the same name. Never null.
     */
    private String mName;
    
    /**
     * Rejects a null name through setName.
     */
    public PropertyValues(String name)
    {
        setName(name);        
    }
    
    /**
     * @return propery name
     */
    public String getName()
    {
        return mName;
    }
    
    /**
     * Set property name
     * 
     * @param name property name
     */
    public void setName(String name)
    {
        if(name == null)
        {
            throw new NullPointerException("Property name can't be null");
        }
        
        mName = name;
    }
    
    /**
     * Compute animated value for given animation progress.
     * 
     * @param progress interpolated animation progress
     */
    public abstract void animateValue(float progress);

    /**
     * Get animated current value.
     * 
     * @return animated value
     */
    public abstract Object getValue();

    /**
     * Get property values, start value is always first.
     * 
     * @return property values.
     */
    public abstract Object getValues();

    /**
     * Set new property values (for values expected is int[] or float[]). 
     * 
     * @param values new properties values 
     */
    public abstract void setValues(Object values);
}
