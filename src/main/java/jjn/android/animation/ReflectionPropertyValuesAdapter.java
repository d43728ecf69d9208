package jjn.android.animation;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reflection based PropertyValuesAdapter. Uses public fields and get/set methods to get and set values.
 */
public class ReflectionPropertyValuesAdapter implements PropertyValuesAdapter
{
    private static final String TAG = "ReflectionPropertyValuesAdapter";

    /**
     * Public fields and setters of the target class, keyed by property name. Rebuilt when the
     * target class changes.
     */
    private HashMap<String, Field> mFields;
    private HashMap<String, Method> mMethods;
    private Class<?> mTargetClass;
    
    /**
     * False by default: failing lookups are logged or skipped instead of thrown.
     */
    private boolean mThrowOnInvalidProperty;
    
    /**
     * Get property value from given object with support for public Field and get methods.
     * 
     * @param property name of property
     * @param object   object with property
     * @return value of property
     */
    protected Object getPropertyValue(String property, Object object)
    {
        Object value = null;
        // A public field is tried before a getX getter. If both fail, the error is logged and null
        // is returned.
        Class<?> objectClass = object.getClass();
        
        try
        {
            Field valueField = objectClass.getField(property);
            value = valueField.get(object);
        }
        catch(Exception e)
        {                    
            String methodName =  "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
            try
            {
                Method valueMethod = objectClass.getMethod(methodName);
                value = valueMethod.invoke(object);
            }
            catch(Exception ee)
            {
                Log.e(TAG, "Error getting value of property " + methodName);
            }
        }
        
        return value;
    }
    
    /**
     * Set property value from given object with support for public Field and methods set.
     * 
     * @param property name of property
     * @param target   object in which property will be set
     * @param value    new property value
     */
    protected void setPropertyValue(String property, Object target, Object value)
    {
        try
        {
            // A public field takes precedence over a setter of the same name.
            if(mFields.containsKey(property))
            {
                Field field = mFields.get(property);
                field.set(target, toType(field.getType(), value));
            }
            else if(mMethods.containsKey(property))
            {
                Method method = mMethods.get(property);
                method.invoke(target, toType(method.getParameterTypes()[0], value));
            }
            else if(mThrowOnInvalidProperty)
            {
                throw new InvalidPropertyValuesDefinitionException("Invalid property: " + property);
            }
        }
        catch(Exception e)
        {
            // Reflection failures are swallowed unless throwing is enabled.
            if(mThrowOnInvalidProperty)
            {
                throw new InvalidPropertyValuesDefinitionException(e);
            }
        }
    }

    /**
     * An int field or setter takes the animated value as the nearest whole number.
     */
    private static Object toType(Class<?> type, Object value)
    {
        if((type.equals(int.class) || type.equals(Integer.class)) && value instanceof Float)
        {
            return Math.round((Float)value);
        }
        return value;
    }
    
    private static int[] unbox(Integer[] boxed)
    {
        int[] values = new int[boxed.length];
        for(int i = 0; i < boxed.length; i++)
        {
            values[i] = boxed[i];
        }
        return values;
    }
    
    private static float[] unbox(Float[] boxed)
    {
        float[] values = new float[boxed.length];
        for(int i = 0; i < boxed.length; i++)
        {
            values[i] = boxed[i];
        }
        return values;
    }
    
    /**
     * Create PropertyValues object for given property name and object.
     * 
     * @param property   name of property
     * @param properties object with all properties
     * @param defaults   object with default values (may be null)
     * @return           PropertyValues object
     */
    protected PropertyValues getSinglePropertyValues(String property, Object properties, Object defaults)
    {
        PropertyValues value;
        
        Object objectValue = getPropertyValue(property, properties);
        // A null value means the property is skipped, not animated.
        if(objectValue == null)
        {
            Log.e(TAG, "Value of property " + property + " is null");
            value = null;
        }
        else
        {
            Class<?> objectValueClass = objectValue.getClass();
            
            if(objectValueClass.equals(int[].class) || objectValueClass.equals(Integer[].class))
            {
                value = new IntegerPropertyValues(property, objectValue instanceof int[] ? (int[])objectValue : unbox((Integer[])objectValue));
            }
            else if(objectValueClass.equals(Integer.class))
            {
                // The source value is the end value and the start value is read from defaults
                // under the same name, or 0 if defaults is null. A source x of 100 and a defaults
                // x of 20 animate 20 to 100. defaults must expose that property, because unboxing
                // a missing value throws.
                int defaultValue = defaults == null ? 0 : (Integer)getPropertyValue(property, defaults);
                value = new IntegerPropertyValues(property, defaultValue, (Integer)objectValue);
            }
            else if(objectValueClass.equals(Float[].class) || objectValueClass.equals(float[].class))
            {
                value = new FloatPropertyValues(property, objectValue instanceof float[] ? (float[])objectValue : unbox((Float[])objectValue));
            }
            else if(objectValueClass.equals(Float.class))
            {
                // Same rule as for Integer: the source value is the end and defaults supplies the
                // start, or 0 when defaults is null.
                float defaultValue = defaults == null ? 0f : (Float)getPropertyValue(property, defaults);
                value = new FloatPropertyValues(property, defaultValue, (Float)objectValue);
            }
            else
            {
                // Types other than Integer and Float values or arrays either throw or are dropped
                // by returning null.
                if(mThrowOnInvalidProperty)
                {
                    Log.e(TAG, "Found unknown property " + property);
                    throw new InvalidPropertyValuesDefinitionException("Invalid property " + property + ": " + objectValue);
                }
                else
                {
                    value = null;
                }
            }                
        }
        
        return value;
    }
    
    /**
     * A setter named setWidth is stored under width. For setters sharing a name, the last one
     * returned by getMethods wins.
     */
    protected void setTarget(Object target)
    {
        mTargetClass = target.getClass();
        
        Field[] fields = mTargetClass.getFields();
        Method[] methods = mTargetClass.getMethods();
        
        mFields = new HashMap<String, Field>();
        mMethods = new HashMap<String, Method>();
        
        for(Field field : fields)
        {
            mFields.put(field.getName(), field);
        }
        
        for(Method method : methods)
        {
            String methodName = method.getName();
            
            // A method named just set (as on Rect or PointF) names no property.
            if(methodName.startsWith("set") && methodName.length() > 3)
            {
                methodName = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
                mMethods.put(methodName, method);
            }
        }
    }

    /**
     * The second argument supplies start values for scalar properties. ObjectAnimator passes its
     * target here. Getters are scanned before public fields.
     */
    @Override
    public PropertyValues[] getPropertyValues(Object rawProperties, Object defaults)
    {
        // fetch list of public fields and methods of the source object
        Field[] fields = rawProperties.getClass().getFields();        
        Method[] methods = rawProperties.getClass().getMethods();        
        
        ArrayList<PropertyValues> values = new ArrayList<PropertyValues>();
        PropertyValues value = null;
        
        for(Method method : methods)
        {
            String methodName = method.getName();
            
            // getClass is Object's, not a property of the source, and a bare get names none.
            if(methodName.startsWith("get") && methodName.length() > 3 && !methodName.equals("getClass"))
            {
                // getWidth becomes width, matching the key format used for setters.
                methodName = methodName.substring(3, 4).toLowerCase() + methodName.substring(4);
                
                value = getSinglePropertyValues(methodName, rawProperties, defaults);
                if(value != null)
                {
                    values.add(value);
                }
            }
        }
        
        for(Field f : fields)
        {
            String fieldName = f.getName();
            
            value = getSinglePropertyValues(fieldName, rawProperties, defaults);
            if(value != null)
            {
                values.add(value);
            }
        }
    
        PropertyValues[] valuesArray = new PropertyValues[values.size()];
        
        return values.toArray(valuesArray);
    }

    @Override
    public void setPropertyValues(Object target, PropertyValues[] properties)
    {
        if(target == null)
        {
            throw new NullPointerException("Target can't be null");
        }
        
        if(properties == null)
        {
            throw new NullPointerException("PropertyValues can't be null");
        }

        // Caches are rebuilt whenever the target's class changes, so a subclass gets its own
        // fields and setters.
        if(!target.getClass().equals(mTargetClass))
        {
            setTarget(target);
        }
        
        for(PropertyValues value : properties)
        {
            // Both Integer and Float properties pass a boxed Float here; toType rounds it for int
            // fields and setters.
            setPropertyValue(value.getName(), target, value.getValue());
        }
    }

    /**
     * Check if adapter will throw exception when it get/set invalid property.
     * 
     * @return true if adapter will throw exception when it get/set invalid property
     */
    public boolean getThrowOnInvalidProperty()
    {
        return mThrowOnInvalidProperty;
    }

    /**
     * Set if adapter will throw exception when it get/set invalid property.
     * 
     * @param throwOnInvalidProperty true if adapter will throw exception when it get/set invalid property
     */
    public void setThrowOnInvalidProperty(boolean throwOnInvalidProperty)
    {
        this.mThrowOnInvalidProperty = throwOnInvalidProperty;
    }
}
