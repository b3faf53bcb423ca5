package com.seldevia.web.contentxfer;

/**
 * A base class that extends <i>java.lang.Exception</i>.
 */
public class ContentTransferException extends Exception
{
    /**
     * Constructs ContentTransferException object with a descriptive string.
     * @param message a descriptive string.
     */
    public ContentTransferException(String message)
    {
        // Checked exception; callers must handle or declare it.
        super(message);
    }

    /**
     * Constructs ContentTransferException rapping a generic exception.
     */
    public ContentTransferException(Throwable t)
    {
        // The message becomes the cause's toString.
        super(t);
    }
}
