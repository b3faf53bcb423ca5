// Stand-in for the forms engine: failure of the forms engine.
package com.seldevia.xforms.engine;

public class XFormsProcessorException extends Exception
{
    public XFormsProcessorException(String message)
    {
        super(message);
    }

    public XFormsProcessorException(Throwable cause)
    {
        super(cause);
    }

    public XFormsProcessorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
