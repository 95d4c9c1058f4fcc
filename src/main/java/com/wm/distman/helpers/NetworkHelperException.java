package com.wm.distman.helpers;

/**
 * <p>network helper exceptions
 */
public class NetworkHelperException extends Exception
{
    /**
     * <p>constructor with no message given
     */
    public NetworkHelperException()
    {
        super();
    }

    /**
     * <p>constructor with a message
     *
     * @param message is the exception message
     */
    public NetworkHelperException(String message)
    {
        super(message);
    }

    /**
     * <p>constructor with an error code and a message
     *
     * @param error is the error code of the exception
     * @param message is the exception message
     */
    public NetworkHelperException(int error, String message)
    {
        super(message);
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
}
