package com.seldevia.web.applet.ucfinvoker;

public class ResidentLaunchRuntime extends LaunchRuntime
{

    /**
     * Delegates to connect and compose the id, but returns only the bare session id, and then
     * resets the connection so each call reconnects.
     */
    public String getUcfSessionId()
    {
        m_delegate.getUcfSessionId();
        return retrievetUcfSessionId();
    }

    public String getUcfSessionId(String requestKey)
    {
        m_delegate.getUcfSessionId(requestKey);
        return retrievetUcfSessionId();
    }

    /**
     * Retrieve the UCF session id of the current connection and then
     * reset the delegate's connected state.
     */
    private String retrievetUcfSessionId()
    {
        // holder for the ucf session id
        String ucfSessId = m_delegate.m_ucfSessionId;

        // Resetting makes the next request obtain a fresh UID from the runtime.
        m_delegate.resetRuntimeConnectedState();

        return nullCheck(ucfSessId);
    }

    /**
     * @return the id, or an empty string when there is none (no runtime connected)
     */
    private String nullCheck(String ucfSessId)
    {
        return (ucfSessId != null) ? ucfSessId : "";
    }

    public void start()
    {
        super.start();
        // The result is discarded; only the read itself happens here.
        m_delegate.readClientCookie();
    }

}
