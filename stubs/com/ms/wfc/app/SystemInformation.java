// Stand-in for the system information class of another vendor's Java VM: the special folders the
// callers ask for, taken from this JVM's properties.
package com.ms.wfc.app;

import java.io.File;

public class SystemInformation
{
    /** The user's documents folder (directly below the user's home). */
    public static final int PERSONAL = 4;

    /** The folder for temporary files. */
    public static final int TEMPORARY = 7;

    /**
     * @return the path of the special folder, or null for a folder this stand-in does not know
     */
    public static String getSpecialFolderPath(int folder)
    {
        switch (folder)
        {
            case PERSONAL:
                return System.getProperty("user.home") + File.separator + "Documents";
            case TEMPORARY:
                return System.getProperty("java.io.tmpdir");
            default:
                return null;
        }
    }
}
