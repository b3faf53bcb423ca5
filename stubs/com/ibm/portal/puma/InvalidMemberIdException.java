// Stand-in for the portal server's user management API: thrown when a portal user's attributes cannot be read.
package com.ibm.portal.puma;

public class InvalidMemberIdException extends Exception
{
    public InvalidMemberIdException()
    {
        super();
    }

    public InvalidMemberIdException(String message)
    {
        super(message);
    }
}
