// Stand-in for the imaging services library: the exception of the page modification module.
package com.seldevia.services.imaging.pagemodification;

public class PageModificationException extends Exception
{
    public PageModificationException(String message)
    {
        super(message);
    }

    public PageModificationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
