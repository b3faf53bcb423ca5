/*
 * Static trace switches for content transfer areas, all off by default.
 */
package com.seldevia.web.contentxfer;

/**
 * Trace flags for content transfer.
 */
public class Trace extends com.seldevia.web.common.Trace
{
    /**
     * Public and non-final, so they can be set at runtime.
     */
    public static boolean GETCONTENT       = false;
    public static boolean UCF_MANAGER      = false;
    public static boolean HTTP_MANAGER     = false;
    public static boolean ACS              = false;
    public static boolean IRM              = false;
    public static boolean EMFIMPORT         = false;

}
