/*
 * Unchecked exception for property values the adapter cannot use; its four constructors pass the
 * message and cause straight to RuntimeException, so callers need not declare it.
 */
package jjn.android.animation;

/**
 * Exception thrown when property values adapter finds an invalid property.
 */
public final class InvalidPropertyValuesDefinitionException extends RuntimeException
{
    /**
     * Fixed serialization id, so instances deserialize while this value is unchanged.
     */
    private static final long serialVersionUID = 8306214427776556759L;

    public InvalidPropertyValuesDefinitionException()
    {
        super();
    }

    public InvalidPropertyValuesDefinitionException(String detailMessage)
    {
        super(detailMessage);
    }

    public InvalidPropertyValuesDefinitionException(Throwable throwable)
    {
        super(throwable);
    }

    public InvalidPropertyValuesDefinitionException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
