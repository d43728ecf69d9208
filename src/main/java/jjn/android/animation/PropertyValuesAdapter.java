package jjn.android.animation;

/**
 * Adapter for supplying ObjectAnimator with all information about what (and how) is animated.
 * Implement this interface with you own power ;)
 */
public interface PropertyValuesAdapter
{
    /**
     * Create properties values array.
     * 
     * @param  rawProperties source object, implementation dependent
     * @param  target        target of animation (may be needed when creating values array)
     * @return               array of properties
     */
    public PropertyValues[] getPropertyValues(Object rawProperties, Object target);
    
    /**
     * Set values of properties.
     * 
     * @param target     target of animation
     * @param properties current animated properties
     */
    public void setPropertyValues(Object target, PropertyValues[] properties);
}
