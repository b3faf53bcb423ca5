/*
 * Keeps the detected Mac OS name as a session-state attribute, read and written through static
 * methods. The detector tag stores one of the two name constants here. A null attribute means
 * detection has not happened yet in this session.
 */
package com.seldevia.web.form.control.clientdetect;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;

/**
 * Control that keeps the detected Mac OS name in the session state.
 */
public class MacClientDetector extends Control {
    public static String getMacOsName() {
        return (String) SessionState.getAttribute( SESSION_KEY );
    }
    /**
     * These two methods are package-private, so only classes in this package can test or set the
     * name.
     */
    static boolean isMacOsNameDetected() {
        String macOsName = (String) SessionState.getAttribute( SESSION_KEY );
        return (macOsName != null);
    }
    static void setMacOsName( String macOsName ) {
        SessionState.setAttribute( SESSION_KEY, macOsName );
    }
    /**
     * The key is the fully qualified class name plus "_MacOsName", which keeps it distinct from
     * other session attributes.
     */
    private static String SESSION_KEY = MacClientDetector.class.getName() + "_MacOsName";
    public static final String MAC_OS9 = "MacOsNine";
    public static final String MAC_OSX = "MacOsTen";
}
