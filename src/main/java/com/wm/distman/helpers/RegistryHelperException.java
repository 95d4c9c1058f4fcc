package com.wm.distman.helpers;

/**
 * <p>registry helper exceptions
 */
public class RegistryHelperException extends Exception
{
    /**
     * <p>constructor with no message given
     */
    public RegistryHelperException()
    {
        super();
    }

    /**
     * <p>constructor with a message
     *
     * @param message is the exception message
     */
    public RegistryHelperException(String message)
    {
        super(message);
    }

    /**
     * <p>constructor with an error code and a message
     *
     * @param error is the error code of the exception
     * @param message is the exception message
     */
    public RegistryHelperException(int error, String message)
    {
        super(message);
        // The other two constructors leave error at 0, so getError returns 0 whenever no code was
        // supplied.
        this.error = error;
    }

    /**
     * <p>retrieve the error code
     *
     * @return the error code
     */
    public int getError()
    {
        return error;
    }

    /*
     * member variables
     */
    private int error = 0;

    /*
     * constants
     */
    public static final int VALUE_NOT_FOUND = 2;
    /**
     * Compare getError results against these constants with equality.
     */
    public static final int ACCESS_DENIED = 5;
    /**
     * This value lies far above the small codes 2 and 5, so it never collides with them.
     */
    public static final int WRONG_TYPE = 0x70000001;
}
