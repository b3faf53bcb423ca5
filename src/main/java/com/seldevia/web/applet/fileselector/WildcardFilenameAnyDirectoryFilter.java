package com.seldevia.web.applet.fileselector;

import java.io.File;

/**
 * Wildcard filter that always accepts directories, so the user can still browse into them.
 */
public class WildcardFilenameAnyDirectoryFilter extends WildcardFilenameFilter
{

    public WildcardFilenameAnyDirectoryFilter(String s, boolean flag)
    {
        super(s, flag);
    }

    public WildcardFilenameAnyDirectoryFilter(String s)
    {
        super(s);
    }

    public WildcardFilenameAnyDirectoryFilter()
    {
    }

    /**
     * This touches the disk for each entry to test whether it is a directory. Non-directories fall
     * through to the wildcard match.
     */
    public boolean accept(File file, String s)
    {
        File file1 = new File(file, s);
        if(file1.isDirectory())
            return true;
        else
            return super.accept(file, s);
    }
}
