/*
 * Extends the shared Trace class with a static XFORMS flag.
 */
package com.seldevia.web.formext.control.xforms;

public class Trace extends com.seldevia.web.common.Trace {
    /**
     * Defaults to false until assigned.
     */
    public static boolean XFORMS;
}
