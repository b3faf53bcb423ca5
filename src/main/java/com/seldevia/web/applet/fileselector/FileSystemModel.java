/*
 * Serves a chooser list that shows one directory, or the file system roots when no usable
 * directory is set. init rebuilds the whole list from the current parent, filter and show flags,
 * so every setter that changes one of these reruns it. Directory entries are filtered for plain
 * files and hidden names and wrapped in CachingFile. They are then ordered with directories first,
 * and each of the two groups is sorted case-insensitively. getParentModel moves this same model up
 * one level instead of creating a new model.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.control.IListDataModel;
import com.seldevia.web.applet.fileselector.util.Sort;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public final class FileSystemModel
    implements IListDataModel
{

    public FileSystemModel(File parent, boolean showFiles)
    {
        this(parent, null, showFiles);
    }

    public FileSystemModel(boolean showFiles)
    {
        this(null, null, showFiles);
    }

    /**
     * m_showHidden starts false. The true given to m_showFiles here is replaced at once by the
     * showFiles argument.
     */
    public FileSystemModel(File parent, FilenameFilter filenamefilter, boolean showFiles)
    {
        m_showFiles = true;
        m_showHidden = false;
        initFromParent(parent, filenamefilter, showFiles);
    }

    /**
     * All three fields must be set before init runs, because init and getParentFiles read them
     * through the getters.
     */
    private void initFromParent(File parent, FilenameFilter filenamefilter, boolean showFiles)
    {
        m_parent = parent;
        m_filter = filenamefilter;
        m_showFiles = showFiles;
        init();
    }

    private void init()
    {
        File parent = getParent();
        // A null, missing or non-directory parent falls back to listing the roots.
        if(parent != null && parent.isDirectory() && parent.exists())
        {
            File files[] = getParentFiles();
            if(files != null)
            {
                int fileCount = files.length;
                // Puts directories before files; the loop then finds firstFileIndex, the index of the first
                // plain file, to split the two blocks.
                Sort.objects(files, Sort.FILE_COMP_DIRS_FIRST);
                // Stays at fileCount when there are no plain files. For example, with 3
                // directories and 2 files, it becomes 3, so the ranges [0,3) and [3,5) are sorted
                // separately.
                int firstFileIndex = fileCount;
                for(int k = 0; k < fileCount; k++)
                    if(!files[k].isDirectory())
                    {
                        firstFileIndex = k;
                        break;
                    }

                // Skips sorting a group that is empty.
                if(firstFileIndex > 0)
                    Sort.objects(files, 0, firstFileIndex, Sort.FILE_COMP_CASE_INSENSITIVE);
                if(firstFileIndex < fileCount)
                    Sort.objects(files, firstFileIndex, fileCount, Sort.FILE_COMP_CASE_INSENSITIVE);
                m_list = new Vector(fileCount);
                for(int i = 0; i < fileCount; i++)
                    m_list.addElement(files[i]);

            } else
            {
                // A null result from getParentFiles shows as an empty list.
                m_list = new Vector(0);
            }
        } else
        {
            File roots[] = FileSystem.getFileSystem().getRoots();
            // Roots are sorted case-insensitively as one group, with no directories-first split.
            Sort.objects(roots, Sort.FILE_COMP_CASE_INSENSITIVE);
            m_list = new Vector(roots.length);
            for(int i = 0; i < roots.length; i++)
                m_list.addElement(roots[i]);

        }
    }

    /**
     * Returns null when the parent is null or not a directory.
     */
    private File[] getParentFiles()
    {
        File files[] = null;
        File listed[] = null;
        FilenameFilter filenamefilter = getFilenameFilter();
        File parent = getParent();
        if(parent != null && parent.isDirectory())
        {
            FileSystem filesystem = FileSystem.getFileSystem();
            if(filenamefilter != null)
                listed = filesystem.listFiles(parent, filenamefilter);
            else
                listed = filesystem.listFiles(parent);
            // listFiles returns null for an unreadable directory, which is treated as empty.
            if(listed == null)
                listed = new File[0];
            Vector vector = new Vector(listed.length);
            for(int i = 0; i < listed.length; i++)
            {
                File child = listed[i];
                // Plain files pass only while showFiles is set, and hidden entries pass only while
                // showHidden is set; the hidden test comes from the platform FileSystem.
                if((isShowFiles() || child.isDirectory()) && (isShowHidden() || !filesystem.isHidden(child)))
                    vector.addElement(new CachingFile(child));
            }

            files = new File[vector.size()];
            vector.copyInto(files);
        }
        return files;
    }

    public Object getElementAt(int index)
    {
        // The index must lie within the current list; Vector throws for an index out of range.
        return m_list.elementAt(index);
    }

    public int getSize()
    {
        return m_list.size();
    }

    public File getParent()
    {
        return m_parent;
    }

    public boolean isShowFiles()
    {
        return m_showFiles;
    }

    public void setShowFiles(boolean showFiles)
    {
        // An unchanged value skips the rebuild.
        if(m_showFiles == showFiles)
        {
            return;
        } else
        {
            m_showFiles = showFiles;
            init();
            return;
        }
    }

    public boolean isShowHidden()
    {
        return m_showHidden;
    }

    public void setShowHidden(boolean showHidden)
    {
        if(m_showHidden == showHidden)
        {
            return;
        } else
        {
            m_showHidden = showHidden;
            init();
            return;
        }
    }

    /**
     * Changes this model in place and returns it. A missing parent path, or a parent that does not
     * exist, switches to the roots view. For example, "/home/me" moves to "/home". When the parent
     * is already null the references match, so no rebuild takes place.
     */
    public FileSystemModel getParentModel()
    {
        File parent = getParent();
        File newParent = parent;
        if(parent != null)
        {
            String parentPath = parent.getParent();
            if(parentPath == null || !(newParent = new File(parentPath)).exists())
                newParent = null;
        }
        if(newParent != parent)
            initFromParent(newParent, getFilenameFilter(), isShowFiles());
        return this;
    }

    public FilenameFilter getFilenameFilter()
    {
        return m_filter;
    }

    public void setFilenameFilter(FilenameFilter filenamefilter)
    {
        // Rebuilds even when the same filter is set again.
        m_filter = filenamefilter;
        init();
    }

    /**
     * A null value means the list shows the file system roots.
     */
    private File m_parent;
    /**
     * Replaced by a new Vector on every init.
     */
    private Vector m_list;
    private FilenameFilter m_filter;
    private boolean m_showFiles;
    private boolean m_showHidden;
}
