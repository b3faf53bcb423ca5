package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.control.IListDataModel;
import com.seldevia.web.applet.fileselector.util.Sort;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the user's chosen files, with a lookup by absolute path so that no path is added twice.
 */
public class FilesSelectedModel
    implements IListDataModel
{
    /**
     * Snapshot of a directory and its descendants, built when it is constructed; paths that are
     * already selected are skipped.
     */
    class FileTree extends SelectedFile
    {

        public String[] list()
        {
            if(m_children == null)
                return null;
            String s[] = new String[m_children.length];
            for(int i = 0; i < s.length; i++)
                s[i] = m_children[i].getPath();

            return s;
        }

        public File[] listFiles()
        {
            if(m_children == null)
                return null;
            File afile[] = new File[m_children.length];
            System.arraycopy(m_children, 0, afile, 0, m_children.length);
            return afile;
        }

        /**
         * Removes this tree's path and all of its descendants from the lookup so that they can be
         * selected again.
         */
        public void remove()
        {
            synchronized(m_files)
            {
                m_lookup.remove(getAbsolutePath());
                if(m_children != null)
                {
                    for(int i = 0; i < m_children.length; i++)
                    {
                        File file = m_children[i];
                        if(file instanceof FileTree)
                            ((FileTree)file).remove();
                        else
                            m_lookup.remove(file.getAbsolutePath());
                    }

                }
            }
        }

        private final File m_children[];

        public FileTree(File file, FileSystem filesystem, int i)
        {
            super(file);
            File afile[] = filesystem.listFiles(file);
            boolean flag = false;
            synchronized(m_files)
            {
                if(afile != null)
                {
                    for(int j = 0; j < afile.length; j++)
                    {
                        File file1 = afile[j];
                        // A child is dropped if it is already selected, or if it is hidden while
                        // the HIDDEN bit (1) is clear.
                        if(m_lookup.containsKey(file1.getAbsolutePath()) || (i & 1) != 1 && filesystem.isHidden(file1))
                        {
                            afile[j] = null;
                            flag = true;
                        } else
                        {
                            afile[j] = file1.isDirectory() ? ((File) (new FileTree(file1, filesystem, i))) : ((File) (new SelectedFile(file1)));
                            m_lookup.put(file1.getAbsolutePath(), file1);
                        }
                    }

                }
            }
            // Compacts the array only when something was dropped, so the children array never
            // contains nulls.
            if(flag)
            {
                Vector vector = new Vector();
                for(int k = 0; k < afile.length; k++)
                    if(afile[k] != null)
                        vector.addElement(afile[k]);

                afile = new File[vector.size()];
                vector.copyInto(afile);
            }
            m_children = afile;
        }
    }

    class SelectedFile extends CachingFile
    {

        public String[] list()
        {
            return null;
        }

        public SelectedFile(File file)
        {
            super(file);
        }
    }


    public FilesSelectedModel()
    {
        m_files = new Vector();
        m_lookup = new Hashtable();
    }

    public Object getElementAt(int i)
    {
        return m_files.elementAt(i);
    }

    public File getFileAt(int i)
    {
        return (File)getElementAt(i);
    }

    /**
     * Clears the lookup entries along with the list entry; otherwise the same path could never be
     * added again.
     */
    public void removeFileAt(int i)
    {
        File file = getFileAt(i);
        if(file != null)
            synchronized(m_files)
            {
                if(file instanceof FileTree)
                    ((FileTree)file).remove();
                else
                    m_lookup.remove(file.getAbsolutePath());
                m_files.removeElementAt(i);
            }
    }

    public int getSize()
    {
        return m_files.size();
    }

    public void addFiles(File afile[], boolean flag)
    {
        addFiles(afile, convertToMode(false, flag));
    }

    public void addFiles(File afile[], boolean flag, boolean flag1)
    {
        addFiles(afile, convertToMode(flag, flag1));
    }

    /**
     * Directories go through the directory rules and files through addFile0; the list is sorted
     * once at the end, and only if something was added.
     */
    public void addFiles(File afile[], int i)
    {
        if(afile != null)
        {
            boolean flag = false;
            FileSystem filesystem = FileSystem.getFileSystem();
            int j = afile.length;
            for(int k = 0; k < j; k++)
                if(afile[k].isDirectory())
                {
                    if(addFilesFromDir0(afile[k], filesystem, i))
                        flag = true;
                } else
                if(addFile0(afile[k], filesystem, i))
                    flag = true;

            if(flag)
                sort();
        }
    }

    public void addFile(File file, boolean flag)
    {
        addFile(file, convertToMode(false, flag));
    }

    public void addFile(File file, int i)
    {
        if(file.isDirectory())
        {
            if(addFilesFromDir0(file, FileSystem.getFileSystem(), i))
                sort();
        } else
        if(addFile0(file, FileSystem.getFileSystem(), i))
            sort();
    }

    public void addFile(File file, boolean flag, boolean flag1)
    {
        addFile(file, convertToMode(flag, flag1));
    }

    private boolean addFile0(File file, FileSystem filesystem, int i)
    {
        boolean flag = false;
        if(file != null)
            if((i & 1) == 1 || !filesystem.isHidden(file))
            {
                SelectedFile selectedfile;
                if(!(file instanceof SelectedFile))
                    selectedfile = new SelectedFile(file);
                else
                    selectedfile = (SelectedFile)file;
                synchronized(m_files)
                {
                    String s = null;
                    // The check and the insertion happen under one lock, so a given absolute path
                    // is added at most once.
                    if(!m_lookup.containsKey(s = selectedfile.getAbsolutePath()))
                    {
                        m_files.addElement(selectedfile);
                        m_lookup.put(s, selectedfile);
                        flag = true;
                    }
                }
            }
        return flag;
    }

    private boolean addDirTree0(File file, FileSystem filesystem, int i)
    {
        boolean flag = false;
        if(file != null)
            if((i & 1) == 1 || !filesystem.isHidden(file))
            {
                synchronized(m_files)
                {
                    String s = null;
                    // A file system root is never added as a single tree entry.
                    if(!m_lookup.containsKey(s = file.getAbsolutePath()) && !filesystem.isFileSystemRoot(file))
                    {
                        FileTree filetree;
                        if(!(file instanceof FileTree))
                            filetree = new FileTree(file, filesystem, i);
                        else
                            filetree = (FileTree)file;
                        m_files.addElement(filetree);
                        m_lookup.put(s, filetree);
                        flag = true;
                    }
                }
            }
        return flag;
    }

    /**
     * Without TREE the directory's contents are flattened into separate entries, and
     * subdirectories are visited only when RECURSIVE is set.
     */
    private boolean addFilesFromDir0(File file, FileSystem filesystem, int i)
    {
        boolean flag = false;
        // A file system root is never added recursively
        if(!filesystem.isFileSystemRoot(file) || (i & 2) != 2)
        {
            if((i & 4) == 4)
            {
                if((i & 2) == 2)
                {
                    if(addDirTree0(file, filesystem, i))
                        flag = true;
                } else
                if(addFile0(file, filesystem, i))
                    flag = true;
            } else
            {
                File afile[] = filesystem.listFiles(file);
                for(int j = 0; afile != null && j < afile.length; j++)
                {
                    File file1 = afile[j];
                    if(file1.isDirectory())
                    {
                        if((i & 2) == 2 && addFilesFromDir0(file1, filesystem, i))
                            flag = true;
                    } else
                    if(addFile0(file1, filesystem, i))
                        flag = true;
                }

            }
        }
        return flag;
    }

    private void sort()
    {
        synchronized(m_files)
        {
            int i = getSize();
            Object aobj[] = new Object[i];
            m_files.copyInto(aobj);
            Sort.objects(aobj, Sort.FILE_COMP_CASE_INSENSITIVE);
            for(int j = 0; j < i; j++)
                m_files.setElementAt(aobj[j], j);

        }
    }

    /**
     * HIDDEN is always set, so these overloads include hidden files; for example, tree=true and
     * recursive=true gives 1|4|2 = 7.
     */
    private int convertToMode(boolean flag, boolean flag1)
    {
        int i = 1;
        if(flag)
            i |= 4;
        if(flag1)
            i |= 2;
        return i;
    }

    public static final int HIDDEN = 1;
    public static final int RECURSIVE = 2;
    public static final int TREE = 4;
    private Vector m_files;
    private Hashtable m_lookup;

}
