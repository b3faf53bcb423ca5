// Stand-in for the content-transfer client launcher: a launched client runtime.
package com.seldevia.ucf.client.install.launcher;

public interface IUCFRuntime
{
    /** Has the runtime connect to the server; on success the launcher context holds the session id. */
    void initConnection();
}
