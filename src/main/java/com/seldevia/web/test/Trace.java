/*
 * Adds test-framework trace switches, all off by default, to the common trace flags.
 */
package com.seldevia.web.test;

public class Trace extends com.seldevia.web.common.Trace
{
    public static boolean TESTCASE = false;
    public static boolean TESTSTEP = false;
    public static boolean TESTRECORDER = false;
}
