// Stand-in for the registry key exception of another vendor's Java VM: thrown by the in-memory RegKey.
package com.ms.lang;

public class RegKeyException extends Exception
{
    public RegKeyException(String message)
    {
        super(message);
    }
}
