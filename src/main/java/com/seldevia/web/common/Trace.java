package com.seldevia.web.common;

/**
 * Trace flags for the common web services, and the tracing methods shared by the trace classes
 * of the other packages, which extend this one. A flag is switched on through the trace
 * properties (see com.seldevia.debug.Trace).
 */
public class Trace extends com.seldevia.debug.Trace
{
    /** Locale resolution and changes. */
    public static boolean LOCALESERVICE = false;

    /** Session state and session synchronisation. */
    public static boolean SESSIONSTATE = false;

    /** Branding and theme resolution. */
    public static boolean BRANDINGSERVICE = false;

    /** Auto-complete suggestions. */
    public static boolean AUTOCOMPLETESERVICE = false;

    /** Client network location lookups. */
    public static boolean CLIENTNETWORKLOCATION = false;

    /** Collaboration service. */
    public static boolean COLLABORATIONSERVICE = false;

    /** Hot keys service. */
    public static boolean HOTKEYSSERVICE = false;

    /** Cookies written and read by the cookie jar. */
    public static boolean COOKIE = false;

    /** Breadcrumb service. */
    public static boolean BREADCRUMBSERVICE = false;

    /** Failover (session replication) handling. */
    public static boolean FAILOVER = false;

    /** Detailed failover diagnostics, such as sizes of replicated attributes. */
    public static boolean FAILOVER_DIAGNOSTICS = false;

    /** Clustered operation. */
    public static boolean CLUSTERING = false;

    /** Search and saved searches. */
    public static boolean SEARCH = false;

    /** Presets. */
    public static boolean PRESET = false;

    /** Records manager features. */
    public static boolean RECORDSMANAGER = false;

    /** Imaging services. */
    public static boolean IMAGINGSERVICE = false;

    /** Tracing switched off for the current thread by setTracingEnabled(false). */
    private static final ThreadLocal s_disabled = new ThreadLocal();

    /**
     * Traces a message followed by a value.
     */
    public static void println(String message, String value)
    {
        println(message + value);
    }

    /**
     * Logs an error.
     */
    public static void error(String message, Throwable e)
    {
        error(Trace.class, message, e);
    }

    /**
     * Logs a fatal error.
     */
    public static void fatal(String message, Throwable e)
    {
        fatal(Trace.class, message, e);
    }

    /**
     * @return false while tracing is switched off for the current thread
     */
    public static boolean isTracingEnabled()
    {
        return s_disabled.get() == null;
    }

    /**
     * Switches tracing off or back on for the current thread.
     */
    public static void setTracingEnabled(boolean enabled)
    {
        if (enabled)
        {
            s_disabled.set(null);
            resumeTracing();
        }
        else
        {
            s_disabled.set(Boolean.TRUE);
            suspendTracing();
        }
    }
}
