package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.control.IListDataModel;
import com.seldevia.web.applet.fileselector.util.Sort;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * List model of one directory's entries with directories first, or of the file system roots when
 * there is no usable parent.
 */
public final class FileSystemModel
    implements IListDataModel
{

    public FileSystemModel(File file, boolean flag)
    {
        this(file, null, flag);
    }

    public FileSystemModel(boolean flag)
    {
        this(null, null, flag);
    }

    public FileSystemModel(File file, FilenameFilter filenamefilter, boolean flag)
    {
        m_showFiles = true;
        m_showHidden = false;
        initFromParent(file, filenamefilter, flag);
    }

    private void initFromParent(File file, FilenameFilter filenamefilter, boolean flag)
    {
        m_parent = file;
        m_filter = filenamefilter;
        m_showFiles = flag;
        init();
    }

    private void init()
    {
        File file = getParent();
        // A null, missing or non-directory parent makes the model list the roots instead of an
        // empty directory.
        if(file != null && file.isDirectory() && file.exists())
        {
            File afile[] = getParentFiles();
            if(afile != null)
            {
                int i = afile.length;
                // Puts directories before files; the loop then finds j, the index of the first
                // plain file, to split the two blocks.
                Sort.objects(afile, Sort.FILE_COMP_DIRS_FIRST);
                int j = i;
                for(int k = 0; k < i; k++)
                    if(!afile[k].isDirectory())
                    {
                        j = k;
                        break;
                    }

                // Each block is then sorted by name without regard to case, so directories stay
                // ahead of files.
                if(j > 0)
                    Sort.objects(afile, 0, j, Sort.FILE_COMP_CASE_INSENSITIVE);
                if(j < i)
                    Sort.objects(afile, j, i, Sort.FILE_COMP_CASE_INSENSITIVE);
                m_list = new Vector(i);
                for(int l = 0; l < i; l++)
                    m_list.addElement(afile[l]);

            } else
            {
                m_list = new Vector(0);
            }
        } else
        {
            File afile1[] = FileSystem.getFileSystem().getRoots();
            Sort.objects(afile1, Sort.FILE_COMP_CASE_INSENSITIVE);
            m_list = new Vector(afile1.length);
            for(int i1 = 0; i1 < afile1.length; i1++)
                m_list.addElement(afile1[i1]);

        }
    }

    /**
     * Applies the optional filename filter, the show-files flag and the hidden rule, and wraps
     * each kept entry in a CachingFile.
     */
    private File[] getParentFiles()
    {
        File afile[] = null;
        File afile1[] = null;
        FilenameFilter filenamefilter = getFilenameFilter();
        File file = getParent();
        if(file != null && file.isDirectory())
        {
            FileSystem filesystem = FileSystem.getFileSystem();
            if(filenamefilter != null)
                afile1 = filesystem.listFiles(file, filenamefilter);
            else
                afile1 = filesystem.listFiles(file);
            // listFiles returns null for an unreadable directory, which is treated as empty.
            if(afile1 == null)
                afile1 = new File[0];
            Vector vector = new Vector(afile1.length);
            for(int i = 0; i < afile1.length; i++)
            {
                File file1 = afile1[i];
                if((isShowFiles() || file1.isDirectory()) && (isShowHidden() || !filesystem.isHidden(file1)))
                    vector.addElement(new CachingFile(file1));
            }

            afile = new File[vector.size()];
            vector.copyInto(afile);
        }
        return afile;
    }

    public Object getElementAt(int i)
    {
        return m_list.elementAt(i);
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

    /**
     * Rebuilds the list only when the flag actually changes.
     */
    public void setShowFiles(boolean flag)
    {
        if(m_showFiles == flag)
        {
            return;
        } else
        {
            m_showFiles = flag;
            init();
            return;
        }
    }

    public boolean isShowHidden()
    {
        return m_showHidden;
    }

    public void setShowHidden(boolean flag)
    {
        if(m_showHidden == flag)
        {
            return;
        } else
        {
            m_showHidden = flag;
            init();
            return;
        }
    }

    /**
     * Moves this same model up one level; if no existing parent is found it falls back to the
     * roots view. The model itself is returned, not a copy.
     */
    public FileSystemModel getParentModel()
    {
        File file = getParent();
        File file1 = file;
        if(file != null)
        {
            String s = file.getParent();
            if(s == null || !(file1 = new File(s)).exists())
                file1 = null;
        }
        if(file1 != file)
            initFromParent(file1, getFilenameFilter(), isShowFiles());
        return this;
    }

    public FilenameFilter getFilenameFilter()
    {
        return m_filter;
    }

    /**
     * Always rebuilds the list, even when the same filter is set again.
     */
    public void setFilenameFilter(FilenameFilter filenamefilter)
    {
        m_filter = filenamefilter;
        init();
    }

    private File m_parent;
    private Vector m_list;
    private FilenameFilter m_filter;
    private boolean m_showFiles;
    private boolean m_showHidden;
}
