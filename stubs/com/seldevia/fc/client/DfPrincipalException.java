// Stand-in for the repository client library: no credentials could be had for a principal.
package com.seldevia.fc.client;


public class DfPrincipalException extends DfServiceException
{
    public DfPrincipalException()
    {
        super();
    }

    public DfPrincipalException(String message)
    {
        super(message);
    }

    public DfPrincipalException(String messageId, String message)
    {
        super(messageId, message);
    }

    public DfPrincipalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
