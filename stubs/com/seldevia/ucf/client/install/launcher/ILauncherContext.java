// Stand-in for the content-transfer client launcher: how the client runtime connects back to the server.
package com.seldevia.ucf.client.install.launcher;

public interface ILauncherContext
{
    int getProcessMode();

    void setFileName(String fileName);

    void setServerHostAppPath(String path);

    void setConnectionType(String type);

    void setIsSuspend(boolean suspend);

    void setHttpHeader(String name, String value);

    void setCookie(String cookie);

    /** The session id the runtime got when it connected ("-1" or empty when it did not). */
    String getUID();

    void setUID(String uid);
}
