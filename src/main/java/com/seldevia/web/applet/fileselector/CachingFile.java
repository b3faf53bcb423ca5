package com.seldevia.web.applet.fileselector;

import java.io.File;

/**
 * File that caches its path, absolute path and directory flag
 * at construction time and returns the cached values afterwards.
 */
class CachingFile extends File {
    
    /**
     * Construct a File object whose path values are taken from the given file once
     * and used later when calling getAbsolutePath() or other.
     *  @param file source java.io.File
     */
    public CachingFile(File file) {
        // The parent File is built from the absolute path, while getPath still returns the
        // source's original relative or absolute form.
        super(file.getAbsolutePath());
        m_filePath     = file.getPath();
        m_absolutePath = file.getAbsolutePath();
        // The directory flag is read from disk once here, so later changes on disk are not seen
        // through this object.
        m_bDirectory   = file.isDirectory();
        }
    
    /**
     * Returns the directory flag cached at construction time.
     * 
     *  @return boolean true if this object point to the directory.
     */
    public boolean isDirectory() {
        return m_bDirectory;
    }

    
    public String getPath() {
        return m_filePath;
    }
 
    
    public String getAbsolutePath() {
        return m_absolutePath;
    }

    private final String m_filePath;
    private final String m_absolutePath;
    private final boolean m_bDirectory;
}
