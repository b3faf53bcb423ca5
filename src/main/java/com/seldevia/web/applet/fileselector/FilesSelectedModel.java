/*
 * Holds the files the user has selected, as a list model kept in the order of a case-insensitive
 * file comparator. m_files is the displayed list, and m_lookup maps absolute paths to entries so
 * that no path is added twice, including paths inside directory trees. The mode bits control
 * adding: HIDDEN admits hidden files, RECURSIVE descends into subdirectories, and TREE keeps a
 * directory as a single entry instead of flattening its contents. Directories go through
 * addFilesFromDir0 and plain files through addFile0, and the list is re-sorted only when something
 * was added. Every change to the list or the lookup is made while holding the m_files lock.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.control.IListDataModel;
import com.seldevia.web.applet.fileselector.util.Sort;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class FilesSelectedModel
    implements IListDataModel
{
    /**
     * Represents a selected directory together with a snapshot of its contents, taken once in the
     * constructor.
     */
    class FileTree extends SelectedFile
    {

        /**
         * Unlike File.list, this returns the children's full paths rather than bare names. It
         * returns null when the directory listing failed.
         */
        public String[] list()
        {
            if(m_children == null)
                return null;
            String paths[] = new String[m_children.length];
            for(int i = 0; i < paths.length; i++)
                paths[i] = m_children[i].getPath();

            return paths;
        }

        public File[] listFiles()
        {
            if(m_children == null)
                return null;
            File children[] = new File[m_children.length];
            // Returns a copy, so callers cannot change m_children.
            System.arraycopy(m_children, 0, children, 0, m_children.length);
            return children;
        }

        /**
         * Recursively removes this entry's path and the paths of all its descendants from
         * m_lookup. It does not touch m_files; removeFileAt removes the list element itself.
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

        /**
         * Lists the children through the FileSystem, drops any child whose path is already in the
         * lookup or that is hidden while the HIDDEN bit is clear, and registers each child it
         * keeps. Subdirectories always become nested FileTrees, whatever the RECURSIVE bit says.
         * The tree's own path is registered by the caller.
         */
        public FileTree(File file, FileSystem filesystem, int mode)
        {
            super(file);
            File children[] = filesystem.listFiles(file);
            boolean droppedAny = false;
            synchronized(m_files)
            {
                if(children != null)
                {
                    for(int j = 0; j < children.length; j++)
                    {
                        File child = children[j];
                        // The && binds tighter than ||, so a child is dropped if it is already
                        // present, or if HIDDEN is clear and the child is hidden.
                        if(m_lookup.containsKey(child.getAbsolutePath()) || (mode & HIDDEN) != HIDDEN && filesystem.isHidden(child))
                        {
                            children[j] = null;
                            droppedAny = true;
                        } else
                        {
                            children[j] = child.isDirectory() ? new FileTree(child, filesystem, mode) : new SelectedFile(child);
                            m_lookup.put(child.getAbsolutePath(), child);
                        }
                    }

                }
            }
            // Compacts away the nulls left by dropped children. For example, 4 children with the
            // second one dropped leave an array of 3.
            if(droppedAny)
            {
                Vector vector = new Vector();
                for(int k = 0; k < children.length; k++)
                    if(children[k] != null)
                        vector.addElement(children[k]);

                children = new File[vector.size()];
                vector.copyInto(children);
            }
            m_children = children;
        }
    }

    /**
     * Because list returns null, a selected entry never exposes directory contents through
     * File.list.
     */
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

    public Object getElementAt(int index)
    {
        return m_files.elementAt(index);
    }

    public File getFileAt(int index)
    {
        return (File)getElementAt(index);
    }

    /**
     * getFileAt throws for an out-of-range index before the lock is taken. The lookup entries are
     * cleared before the list element is removed.
     */
    public void removeFileAt(int index)
    {
        File file = getFileAt(index);
        if(file != null)
            synchronized(m_files)
            {
                if(file instanceof FileTree)
                    ((FileTree)file).remove();
                else
                    m_lookup.remove(file.getAbsolutePath());
                m_files.removeElementAt(index);
            }
    }

    public int getSize()
    {
        return m_files.size();
    }

    /**
     * The boolean overloads go through convertToMode, which always sets HIDDEN, so they always
     * admit hidden files.
     */
    public void addFiles(File files[], boolean recursive)
    {
        addFiles(files, convertToMode(false, recursive));
    }

    public void addFiles(File files[], boolean tree, boolean recursive)
    {
        addFiles(files, convertToMode(tree, recursive));
    }

    /**
     * A null array is ignored, but each element must be non-null. The list is sorted once after
     * the whole batch, and only if at least one entry was added.
     */
    public void addFiles(File files[], int mode)
    {
        if(files != null)
        {
            boolean added = false;
            FileSystem filesystem = FileSystem.getFileSystem();
            int fileCount = files.length;
            for(int k = 0; k < fileCount; k++)
                if(files[k].isDirectory())
                {
                    if(addFilesFromDir0(files[k], filesystem, mode))
                        added = true;
                } else
                if(addFile0(files[k], filesystem, mode))
                    added = true;

            if(added)
                sort();
        }
    }

    public void addFile(File file, boolean recursive)
    {
        addFile(file, convertToMode(false, recursive));
    }

    /**
     * file must be non-null, since isDirectory is called on it first.
     */
    public void addFile(File file, int mode)
    {
        if(file.isDirectory())
        {
            if(addFilesFromDir0(file, FileSystem.getFileSystem(), mode))
                sort();
        } else
        if(addFile0(file, FileSystem.getFileSystem(), mode))
            sort();
    }

    public void addFile(File file, boolean tree, boolean recursive)
    {
        addFile(file, convertToMode(tree, recursive));
    }

    /**
     * Reuses an existing SelectedFile instead of wrapping it again. A path already in the lookup
     * is skipped, and the method returns true only when it added an entry.
     */
    private boolean addFile0(File file, FileSystem filesystem, int mode)
    {
        boolean added = false;
        if(file != null)
            if((mode & HIDDEN) == HIDDEN || !filesystem.isHidden(file))
            {
                SelectedFile selectedfile;
                if(!(file instanceof SelectedFile))
                    selectedfile = new SelectedFile(file);
                else
                    selectedfile = (SelectedFile)file;
                synchronized(m_files)
                {
                    String path = null;
                    if(!m_lookup.containsKey(path = selectedfile.getAbsolutePath()))
                    {
                        m_files.addElement(selectedfile);
                        m_lookup.put(path, selectedfile);
                        added = true;
                    }
                }
            }
        return added;
    }

    /**
     * A file system root never becomes a tree entry. The FileTree constructor walks the whole
     * subtree while the lock is held.
     */
    private boolean addDirTree0(File file, FileSystem filesystem, int mode)
    {
        boolean added = false;
        if(file != null)
            if((mode & HIDDEN) == HIDDEN || !filesystem.isHidden(file))
            {
                synchronized(m_files)
                {
                    String path = null;
                    if(!m_lookup.containsKey(path = file.getAbsolutePath()) && !filesystem.isFileSystemRoot(file))
                    {
                        FileTree filetree;
                        if(!(file instanceof FileTree))
                            filetree = new FileTree(file, filesystem, mode);
                        else
                            filetree = (FileTree)file;
                        m_files.addElement(filetree);
                        m_lookup.put(path, filetree);
                        added = true;
                    }
                }
            }
        return added;
    }

    private boolean addFilesFromDir0(File file, FileSystem filesystem, int mode)
    {
        boolean added = false;
        // A file system root is never added recursively
        if(!filesystem.isFileSystemRoot(file) || (mode & RECURSIVE) != RECURSIVE)
        {
            // With TREE, the directory becomes one entry: a FileTree when RECURSIVE is set, for
            // example mode 7, or a plain SelectedFile for mode 5.
            if((mode & TREE) == TREE)
            {
                if((mode & RECURSIVE) == RECURSIVE)
                {
                    if(addDirTree0(file, filesystem, mode))
                        added = true;
                } else
                if(addFile0(file, filesystem, mode))
                    added = true;
            } else
            {
                // Without TREE, the directory's contents are added flat. Subdirectories are
                // entered only when RECURSIVE is set, and a null listing adds nothing.
                File files[] = filesystem.listFiles(file);
                for(int j = 0; files != null && j < files.length; j++)
                {
                    File child = files[j];
                    if(child.isDirectory())
                    {
                        if((mode & RECURSIVE) == RECURSIVE && addFilesFromDir0(child, filesystem, mode))
                            added = true;
                    } else
                    if(addFile0(child, filesystem, mode))
                        added = true;
                }

            }
        }
        return added;
    }

    /**
     * Copies the list out, sorts the copy and writes it back in place, all under the lock, so the
     * size cannot change in between.
     */
    private void sort()
    {
        synchronized(m_files)
        {
            int size = getSize();
            Object elements[] = new Object[size];
            m_files.copyInto(elements);
            Sort.objects(elements, Sort.FILE_COMP_CASE_INSENSITIVE);
            for(int j = 0; j < size; j++)
                m_files.setElementAt(elements[j], j);

        }
    }

    /**
     * For example, tree=true and recursive=false give 1|4 = 5.
     */
    private int convertToMode(boolean tree, boolean recursive)
    {
        int mode = HIDDEN;
        if(tree)
            mode |= TREE;
        if(recursive)
            mode |= RECURSIVE;
        return mode;
    }

    /**
     * The three bit flags combine with | into a single mode value.
     */
    public static final int HIDDEN = 1;
    public static final int RECURSIVE = 2;
    public static final int TREE = 4;
    /**
     * Holds the displayed order; it is also the lock for every change to both collections.
     */
    private Vector m_files;
    /**
     * Maps an absolute path to its entry, and also holds the paths of descendants inside trees.
     */
    private Hashtable m_lookup;

}
