// Stand-in for the file utilities of another OS's Java runtime. Files on this machine carry no
// type/creator codes, and there is neither an application registry for such codes nor a System
// Folder, so lookups report that nothing was found (the callers then fall back).
package com.apple.mrj;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MRJFileUtils
{
    /** The code of the System Folder for findFolder(). */
    public static final MRJOSType kSystemFolderType = new MRJOSType("macs");

    /** The code a file without type/creator information has. */
    private static final MRJOSType NO_CODE = new MRJOSType("\0\0\0\0");

    /**
     * Unlike MRJ, which reads the file's creator code, this always gives NO_CODE.
     */
    public static MRJOSType getFileCreator(File file) throws IOException
    {
        if (!file.exists())
            throw new FileNotFoundException(file.getPath());
        return NO_CODE;
    }

    public static MRJOSType getFileType(File file) throws IOException
    {
        if (!file.exists())
            throw new FileNotFoundException(file.getPath());
        return NO_CODE;
    }

    public static File findApplication(MRJOSType creator) throws FileNotFoundException
    {
        throw new FileNotFoundException("No application is registered for creator '" + creator + "' on this machine");
    }

    public static File findFolder(MRJOSType folderType) throws FileNotFoundException
    {
        throw new FileNotFoundException("This machine has no folder of type '" + folderType + "'");
    }
}
