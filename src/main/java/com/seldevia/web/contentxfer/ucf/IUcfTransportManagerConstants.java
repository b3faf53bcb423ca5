package com.seldevia.web.contentxfer.ucf;

/**
 * Values shared by the UCF transport manager, the session init listener and
 * the launch applet.
 */
public interface IUcfTransportManagerConstants
{
    /** Launcher mode: each launch starts a new client runtime process. */
    public static final int LAUNCHER_MODE_NEW_PROCESS = 1;

    /** Launcher mode: launches share one client runtime process. */
    public static final int LAUNCHER_MODE_SHARED_PROCESS = 2;

    /** Request parameter carrying the client runtime id. */
    public static final String CLIENT_ID_PARAM = "__dmfUcfClientId";

    /** Request parameter carrying the request key of the page the client was launched from. */
    public static final String CLIENT_REQUEST_KEY_PARAM = "__dmfUcfClientReqKey";

    /** Request parameter carrying the client launcher cookie. */
    public static final String CLIENT_COOKIE_PARAM = "_clientUcfCookie";
}
