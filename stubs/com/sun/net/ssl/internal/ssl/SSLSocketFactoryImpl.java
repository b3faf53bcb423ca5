// Stand-in for the old SSL extension's socket factory internals: only the check that a socket the
// factory made is usable.
package com.sun.net.ssl.internal.ssl;

import java.io.IOException;
import java.net.Socket;

public class SSLSocketFactoryImpl
{
    /** Fails when the factory gave no socket or an unconnected one. */
    public static void checkCreate(Socket socket) throws IOException
    {
        if (socket == null)
            throw new IOException("The SSL socket factory did not create a socket");
        if (!socket.isConnected())
            throw new IOException("The SSL socket is not connected");
    }
}
