// Stand-in for the repository client library: capabilities of content transfer.
package com.seldevia.fc.client.acs;

public interface IDfContentTransferCapability
{
    public static final int ASYNCHRONOUS_WRITE = 1;
    public static final int SYNCHRONOUS_WRITE = 2;
}
