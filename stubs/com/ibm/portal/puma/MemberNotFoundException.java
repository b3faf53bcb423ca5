// Stand-in for the portal server's user management API: thrown when a portal user's attributes cannot be read.
package com.ibm.portal.puma;

public class MemberNotFoundException extends Exception
{
    public MemberNotFoundException()
    {
        super();
    }

    public MemberNotFoundException(String message)
    {
        super(message);
    }
}
