// Stand-in for the portal server's utility API: thrown when the portal's user store cannot be reached.
package com.ibm.wps.util;

public class DataBackendException extends Exception
{
    public DataBackendException()
    {
        super();
    }

    public DataBackendException(String message)
    {
        super(message);
    }
}
