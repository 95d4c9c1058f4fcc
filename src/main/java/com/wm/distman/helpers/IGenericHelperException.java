package com.wm.distman.helpers;

/**
 * <p>generic helper exceptions API that store an error string and the 
 * corresponding native error code</p>
 */
public interface IGenericHelperException
{
    /**
     *  <p> return the native error code of the last method called</p>
     *  @return the native error code
     */
    public int getErrorCode();

    /**
     *  <p> set the native error code
     *  @param error is the native error code
     */
    public void setErrorCode(int error);

    /**
     *  <p> return the native error string of the last method called</p>
     *  @return the native error string
     */
    public String getErrorString();
    
    /**
     *  <p> set the native error string
     *  @param description is the description of the error to store
     */
    public void setErrorString(String description);

    /**
     *  <p> return the native error string from the error code</p>
     *  @param error is the error code
     *  @return the native error string
     */
    public String errorCodeToType(int error);
}
