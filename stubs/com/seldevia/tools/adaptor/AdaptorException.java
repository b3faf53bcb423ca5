// Stand-in for the forms-engine tool library: failure of a data adaptor (a data source of forms).
package com.seldevia.tools.adaptor;

public class AdaptorException extends Exception
{
    public AdaptorException(String message)
    {
        super(message);
    }

    public AdaptorException(Throwable cause)
    {
        super(cause);
    }

    public AdaptorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
