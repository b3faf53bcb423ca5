// Stand-in for the content-transfer framework: the server's communication manager; it hands out the sessions of
// the client runtimes that connected to this web session.
package com.seldevia.ucf.server.transport;

import com.seldevia.ucf.common.UCFException;

public interface ICommManager
{
    /** The session of the client runtime with the id (as the runtime reported it when it connected). */
    IServerSession getSession(String uid) throws UCFException;

    void release(IServerSession session);
}
