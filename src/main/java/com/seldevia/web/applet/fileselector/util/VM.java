package com.seldevia.web.applet.fileselector.util;

/**
 * Tells which Java runtime and operating system the file selector applet runs in.
 */
public class VM
{
    private VM()
    {
    }

    /**
     * @return whether the runtime is Java 2 (version 1.2) or later
     */
    public static boolean isJava2Compatible()
    {
        String strVersion = System.getProperty("java.version");
        // Only versions starting with "1.0" or "1.1" count as older; any other version string
        // counts as Java 2 or later.
        return !(strVersion.startsWith("1.0") || strVersion.startsWith("1.1"));
    }

    /**
     * @return whether the operating system is Mac OS X 10.3
     */
    public static boolean isMacOSXPanther()
    {
        // The OS name must match exactly, ignoring case; the version only has to start with
        // "10.3".
        return System.getProperty("os.name").toLowerCase().equals("mac os x")
            && System.getProperty("os.version").startsWith("10.3");
    }

    /**
     * @return whether the runtime is the Microsoft Java VM
     */
    public static boolean isMicrosoft()
    {
        // Case-sensitive substring match on the vendor string.
        return System.getProperty("java.vendor").indexOf("Microsoft") != -1;
    }
}
