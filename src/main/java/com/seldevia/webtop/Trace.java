/*
 * Holds static trace switches, all off by default, that gate diagnostic output.
 */
package com.seldevia.webtop;

public class Trace extends com.seldevia.web.common.Trace {
    public static boolean APPCONTEXT = false;
    
    /** Trace flag for messaging */
    public static boolean MESSAGING = false;    
}
