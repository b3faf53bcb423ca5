package com.seldevia.web.util;

/**
 * Adds a trace flag to the common trace class, inherited through this subclass.
 */
public class Trace extends com.seldevia.web.common.Trace
{
    /**
     * Trace flag for zip archiving.
     */
    public static boolean ZIPARCHIVE;

    /**
     * Trace flag for trusted domain checks.
     */
    public static boolean TRUSTEDDOMAIN;
}
