// Stand-in for the imaging services library: the exception of the page access service.
package com.seldevia.services.imaging.pageaccess;

public class PageAccessException extends Exception
{
    public PageAccessException(String message)
    {
        super(message);
    }

    public PageAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
