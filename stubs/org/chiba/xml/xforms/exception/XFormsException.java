// Stand-in for the open-source XForms engine (Chiba): its checked error.
package org.chiba.xml.xforms.exception;

public class XFormsException extends Exception
{
    public XFormsException(String message)
    {
        super(message);
    }

    public XFormsException(Throwable cause)
    {
        super(cause);
    }

    public XFormsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
