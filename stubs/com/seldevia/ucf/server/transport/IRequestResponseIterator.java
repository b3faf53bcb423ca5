// Stand-in for the content-transfer framework: the responses of an executed batch of requests, in order.
package com.seldevia.ucf.server.transport;

public interface IRequestResponseIterator
{
    boolean hasNext();

    IRequestResponsePair next();
}
