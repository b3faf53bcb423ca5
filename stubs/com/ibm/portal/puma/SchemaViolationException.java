// Stand-in for the portal server's user management API: thrown when a portal user's attributes cannot be read.
package com.ibm.portal.puma;

public class SchemaViolationException extends Exception
{
    public SchemaViolationException()
    {
        super();
    }

    public SchemaViolationException(String message)
    {
        super(message);
    }
}
