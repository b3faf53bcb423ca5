/*
 * Accepts any entry that is a directory on disk, whatever the wildcard pattern, and leaves all
 * other names to the inherited wildcard match.
 */
package com.seldevia.web.applet.fileselector;

import java.io.File;

public class WildcardFilenameAnyDirectoryFilter extends WildcardFilenameFilter
{

    public WildcardFilenameAnyDirectoryFilter(String filter, boolean isCaseSensitive)
    {
        super(filter, isCaseSensitive);
    }

    public WildcardFilenameAnyDirectoryFilter(String filter)
    {
        super(filter);
    }

    public WildcardFilenameAnyDirectoryFilter()
    {
    }

    public boolean accept(File dir, String name)
    {
        // The name is resolved against dir so the directory test checks the actual file system
        // entry.
        File entry = new File(dir, name);
        if(entry.isDirectory())
            return true;
        else
            return super.accept(dir, name);
    }
}
