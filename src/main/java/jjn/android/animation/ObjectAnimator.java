package jjn.android.animation;

import android.os.Looper;

/**
 * ObjectAnimator is objects property value animator. It will animate properties of the target object
 * using values taken from a source properties object.
 * <br /><br />
 * By default ObjectAnimator uses ReflectionPropertyValuesAdapter for getting, setting and creating property values.
 * Also you can write your own PropertyValuesAdapter and inject it via constructor or setter.
 */
public class ObjectAnimator extends ValueAnimator
{
    /** Source of property values info */
    protected PropertyValuesAdapter mAdapter;

    /** Source */
    protected Object mRawProperties;
    
    protected Object mTarget;
    
    /** Should property values by refreshed when animator starts */
    private boolean mRefreshValuesOnStart;
    
    /**
     * Create animation of target properties with default PropertyValuesAdapter: ReflectionPropertyValuesAdapter
     * 
     * @param target      animator target
     * @param properties  source object that contains all neccessary animation values
     */
    public ObjectAnimator(Object target, Object properties)
    {
        this(target, properties, new ReflectionPropertyValuesAdapter());
    }
    
    /**
     * Create animation of target properties with default PropertyValuesAdapter (ReflectionPropertyValuesAdapter)
     * and specified Looper
     * 
     * @param target      animator target
     * @param properties  source object that contains all neccessary animation values
     * @param looper      looper on which animation will be running
     */
    public ObjectAnimator(Object target, Object properties, Looper looper)
    {
        this(target, properties, new ReflectionPropertyValuesAdapter(), looper);
    }
    
    /**
     * Create animation of target properties.
     * 
     * @param target      animator target
     * @param properties  source object that contains all neccessary animation values
     * @param adapter     adapter that will be used to get and set properties values
     */
    public ObjectAnimator(Object target, Object properties, PropertyValuesAdapter adapter)
    {
        // Order matters. The adapter must exist before values are built, and the target is passed
        // to the adapter when they are. mRawProperties is still null here, so setAdapter builds
        // nothing yet.
        super();
        setAdapter(adapter);
        setTarget(target);
        setPropertyValues(properties);
    }

    /**
     * Create animation of target properties with specified looper.
     * 
     * @param target      animator target
     * @param properties  source object that contains all neccessary animation values
     * @param adapter     adapter that will be used to get and set properties values
     * @param looper      looper on which animation will be running
     */
    public ObjectAnimator(Object target, Object properties, PropertyValuesAdapter adapter, Looper looper)
    {
        // Same order as above: adapter, then target, then values.
        super(looper);
        setAdapter(adapter);
        setTarget(target);
        setPropertyValues(properties);
    }
    
    @Override
    protected void frame(long animationTime, long frameTime)
    {
        // Listeners run before this frame's values reach the target, so they see the previous
        // frame's state.
        super.frame(animationTime, frameTime);
        
        PropertyValues[] properties = getPropertyValues();
        float interpolationValue = getInterpolationValue();
        
        for(PropertyValues property : properties)
        {
            // Every property is given the same interpolated progress.
            property.animateValue(interpolationValue);
        }
        
        // Runs on the animator's looper thread, so the target is written from that thread.
        mAdapter.setPropertyValues(mTarget, properties);
    }
    
    @Override
    public void start()
    {
        // Rebuilds values from the stored source before starting. With
        // ReflectionPropertyValuesAdapter, scalar start values are read from the target, so the
        // animation starts from the target's current state.
        if(mRefreshValuesOnStart && mRawProperties != null)
        {
            setPropertyValues(mAdapter.getPropertyValues(mRawProperties, mTarget));
        }

        super.start();
    }

    /**
     * Get adapter for properties values. Adapter is used in processes of getting property values from
     * source object and setting property values to target object.
     * 
     * @return properties values adapter
     */
    public PropertyValuesAdapter getAdapter()
    {
        return mAdapter;
    }

    /**
     * Set adapter for properties values. Adapter is used in processes of getting property values from
     * source object and setting property values to target object.
     * 
     * @param adapter new property values adapter
     */
    public void setAdapter(PropertyValuesAdapter adapter)
    {
        if(adapter == null)
        {
            throw new NullPointerException("Adapter can't be null");
        }
        
        mAdapter = adapter;
        
        // Switching adapters rebuilds the values from the stored source.
        if(mRawProperties != null)
        {
            setPropertyValues(mAdapter.getPropertyValues(mRawProperties, mTarget));
        }
    }

    /**
     * Get animation target.
     * 
     * @return animation target
     */
    public Object getTarget()
    {
        return mTarget;
    }

    /**
     * Set animation target.
     * 
     * @param target target of animation
     */
    public void setTarget(Object target)
    {
        if(target == null)
        {
            throw new NullPointerException("Animator target can't be null");
        }
        
        // Values already built against the previous target are kept until setPropertyValues is
        // called or a refresh happens on start.
        mTarget = target;
    }

    /**
     * Set source object of property values and create property values from it using the adapter.
     * 
     * @param properties source object that contains all neccessary animation values
     */
    public void setPropertyValues(Object properties)
    {
        if(properties == null)
        {
            throw new NullPointerException("Animator properties can't be null");
        }
        
        // Stored so that setAdapter and refresh-on-start can rebuild the values later.
        mRawProperties = properties;
        setPropertyValues(mAdapter.getPropertyValues(properties, mTarget));
    }

    /**
     * @return true if property values will be refreshed when animation starts
     */
    public boolean getRefreshPropertyValues()
    {
        return mRefreshValuesOnStart;
    }

    /**
     * Set if property values will be refreshed when animation starts
     * 
     * @param refreshPropertyValues true to refresh property values when animation starts
     */
    public void setRefreshPropertyValues(boolean refreshPropertyValues)
    {
        // False by default, so values are built only by setPropertyValues and setAdapter.
        mRefreshValuesOnStart = refreshPropertyValues;
    }
}
