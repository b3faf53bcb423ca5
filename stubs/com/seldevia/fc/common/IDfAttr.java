// Stand-in for the repository client library: the description of an attribute (the same as the client package's).
package com.seldevia.fc.common;

public interface IDfAttr extends com.seldevia.fc.client.IDfAttr
{
}
