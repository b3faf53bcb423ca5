// Stand-in for the repository client library (content packages): a file on the client machine, named by its absolute path.
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.operations.contentpackage.IDfClientFile;

public class DfClientFile extends DfFile implements IDfClientFile
{
    public DfClientFile(String path)
    {
        super(path);
        if (!isAbsolute(path))
            throw new IllegalArgumentException("Not an absolute file path: " + path);
    }

    /** Absolute on any client platform: /x, \\server\x or C:\x (also C:/x). */
    static boolean isAbsolute(String path)
    {
        if (path == null || path.length() == 0)
            return false;
        char c = path.charAt(0);
        if (c == '/' || c == '\\')
            return true;
        return path.length() > 2 && Character.isLetter(c) && path.charAt(1) == ':'
            && (path.charAt(2) == '\\' || path.charAt(2) == '/');
    }
}
