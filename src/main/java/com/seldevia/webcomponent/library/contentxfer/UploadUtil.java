/*
 * Splits a client-supplied path into its file name, its parent path and a lowercased extension. It
 * accepts both backslash and forward-slash separators, and the extension is taken from the
 * file-name part only.
 */
package com.seldevia.webcomponent.library.contentxfer;

public class UploadUtil
{

    public UploadUtil()
    {
    }

    public static String getFilenameFromPath(String strPath)
    {
        int pos = -1;
        // Any backslash, or a ":/" pair, makes the position after the last backslash the split
        // point; otherwise the split falls just after the last colon. For example, "C:\dir\a.txt"
        // gives "a.txt".
        if((pos = strPath.lastIndexOf(':') + 1) == -1 || strPath.lastIndexOf(":\\") != -1 || strPath.lastIndexOf(":/") != -1 || strPath.lastIndexOf("\\\\") != -1 || strPath.lastIndexOf("\\") != -1)
            pos = strPath.lastIndexOf('\\') + 1;
        // Zero means no split point was found yet, so the last forward slash is used instead:
        // "C:/dir/a.txt" falls through to here and gives "a.txt".
        if(pos == 0)
            pos = strPath.lastIndexOf('/') + 1;
        String filename = strPath.substring(pos, strPath.length());
        return filename;
    }

    public static String getPathWithoutFilename(String strPath)
    {
        int pos = -1;
        if((pos = strPath.lastIndexOf(':') + 1) == -1 || strPath.lastIndexOf(":\\") != -1 || strPath.lastIndexOf(":/") != -1 || strPath.lastIndexOf("\\\\") != -1 || strPath.lastIndexOf("\\") != -1)
            pos = strPath.lastIndexOf('\\') + 1;
        if(pos == 0)
            pos = strPath.lastIndexOf('/') + 1;
        // With no separator pos is 0, so the path is empty.
        String returnPath = pos == 0 ? "" : strPath.substring(0, pos - 1);
        return returnPath;
    }

    public static String extractExtension(String strPath)
    {
        String extension = "";
        String filename = getFilenameFromPath(strPath);
        // Requiring pos > 0 ignores a leading dot, so ".profile" has no extension while
        // "Report.TXT" yields "txt".
        int pos = filename.lastIndexOf('.');
        if(pos > 0)
            extension = filename.substring(pos + 1, filename.length()).toLowerCase();
        return extension;
    }
}
