package com.seldevia.nls;

/**
 *  Tracing flags for the NlsResourceXXX classes.  These constants are
 *  referenced with a 'Trace.' prefix.
 */
public class Trace extends com.seldevia.web.common.Trace {
    /**
     * When true, constructMissingResourceString writes each missing key to the trace output.
     */
    public static boolean RESOURCE_CLASS = false;

}
