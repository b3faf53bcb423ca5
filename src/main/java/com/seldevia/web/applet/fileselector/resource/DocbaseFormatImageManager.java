/*
 * Picks an icon for a File. Directories get a drive image if the file system reports them as a
 * root, and a folder image otherwise. Other files are looked up by their lower-cased extension,
 * with a generic document image as the fallback. A lazily created shared instance serves all
 * callers, and getImage sends File keys to this lookup and any other key to the base class.
 */
package com.seldevia.web.applet.fileselector.resource;

import com.seldevia.web.applet.fileselector.FileSystem;

import java.awt.Image;
import java.io.File;

public class DocbaseFormatImageManager extends ImageManager 
{
    public static synchronized ImageManager getDefaultManager()
    {
        if ( s_self == null)
            s_self = new DocbaseFormatImageManager();
        return s_self;
    }
    
    /**
     * Dropping the reference makes the next getDefaultManager call build a fresh instance.
     */
    public static synchronized void clearDefaulManager()
    {
        s_self = null;
    }

    public Image getFormat(File file)
    {
        Image   image = null;
        
        if ( file.isDirectory() )
        {
            if ( FileSystem.getFileSystem().isFileSystemRoot(file) )
                image = super.getImage("IMG_DRIVE");
            else
                image = super.getImage("FORMAT_GENERIC_FOLDER");
        } 
        else
        {
                String  fileName = file.getName();
                int     dotIndex;
                
                if ( ( fileName != null ) 
                   && ( fileName.length() > 0 )
                   && ( (dotIndex = fileName.lastIndexOf('.')) != -1 )
                   )
                {
                    String fileExt = fileName.substring(dotIndex + 1);
                    // Only extensions of one to six characters are tried: "Report.PDF" is looked
                    // up as "pdf", while "notes." and "data.backup12" skip the lookup.
                    if ( ( fileExt.length() > 0) && (fileExt.length() < 7 ))
                        image = super.getImage(fileExt.toLowerCase());
                }
                // Also reached when the name has no dot or the extension lookup yields null.
                if ( image == null )
                    image = super.getImage("FORMAT_GENERIC_DOCUMENT");
        }
        return image;
    }

    public Image getImage(Object key)
    {
        if ( key instanceof File)
           return getFormat((File) key);
        else
           return super.getImage(key);

    }

    private static DocbaseFormatImageManager s_self;

}
