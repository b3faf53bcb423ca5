// Stand-in for the repository client library: the basic attributes of a virtual document node's object.
package com.seldevia.fc.common;

public interface IDfBasicAttributes
{
    public IDfId getObjectId();

    public String getObjectName();

    public String getObjectType();

    public String getContentType();

    public String getCompoundArchitecture();

    public boolean getIsLocked();

    public boolean getIsLockedByCurrentUser();

    public int getVStamp();
}
