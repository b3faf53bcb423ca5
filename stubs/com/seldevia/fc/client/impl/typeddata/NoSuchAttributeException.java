// Stand-in for the repository client library: the cause of the failure when an attribute does not exist on an object.
package com.seldevia.fc.client.impl.typeddata;

public class NoSuchAttributeException extends Exception
{
    public NoSuchAttributeException(String attrName)
    {
        super("No attribute " + attrName);
    }
}
