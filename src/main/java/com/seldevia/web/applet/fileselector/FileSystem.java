/*
 * Picks one platform file system for the file selector and shares it as a single instance, created
 * on first use. A backslash path separator selects the Windows variant; otherwise the os.name and
 * os.version properties decide between the old Mac OS variant and the Unix one. Each variant
 * supplies its own roots and its own root test. The base class lists a directory by turning the
 * names from File.list into File objects, and by default reports nothing as hidden. Roots are
 * wrapped in a File subclass that always reports itself as a directory with no parent, so anything
 * walking up through getParent stops there.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.util.VM;
import com.seldevia.web.util.Version;
import com.ms.wfc.app.SystemInformation;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

public abstract class FileSystem
{

    /**
     * The first call creates the instance and later calls return that same one. The separator test
     * runs before the Mac test, so a backslash separator always yields the Windows variant.
     */
    public static FileSystem getFileSystem()
    {
        if(m_fileSystem == null)
            if(File.separatorChar == '\\')
                m_fileSystem = new WindowsFileSystem();
            else
            if(isMacOS9())
                m_fileSystem = new MacFileSystem();
            else
                m_fileSystem = new UnixFileSystem();
        return m_fileSystem;
    }

    /**
     * Returns true only when os.name contains "Mac OS" and Version("10.0").compareTo(os.version)
     * is positive; any other system name returns false without comparing versions.
     */
    private static boolean isMacOS9()
    {
        String osName = null;
        String osVersion = null;
        boolean isOldMacOS = false;
        osName = System.getProperty("os.name");
        osVersion = System.getProperty("os.version");
        if(osName.indexOf("Mac OS") != -1)
            if((new Version("10.0")).compareTo(osVersion) > 0)
                isOldMacOS = true;
        return isOldMacOS;
    }

    public abstract boolean isFileSystemRoot(File file);

    /**
     * Only the Unix variant overrides this, so the Windows and Mac variants never treat a file as
     * hidden.
     */
    public boolean isHidden(File file)
    {
        return false;
    }

    public abstract File[] getRoots();

    public File getHomeDirectory()
    {
        // With a null parent, createFileObject builds the File from the user.home path alone.
        return createFileObject(System.getProperty("user.home"));
    }

    /**
     * The Mac variant overrides this to climb from the home directory up to its volume root.
     */
    public File getDefaultDirectory()
    {
        return getHomeDirectory();
    }

    /**
     * Returns null when File.list does, which happens for a path that is not a readable directory.
     * Each child is built from the parent's path plus the child's name, so children are relative
     * when the parent is relative.
     */
    public File[] listFiles(File file)
    {
        String fileNames[] = null;
        fileNames = file.list();
        if(fileNames == null)
            return null;
        String dirPath = file.getPath();
        int fileCount = fileNames.length;
        File files[] = new File[fileCount];
        for(int j = 0; j < fileCount; j++)
            files[j] = new File(dirPath, fileNames[j]);

        return files;
    }

    /**
     * Same as the unfiltered form, except that File.list applies the filter to the bare names
     * before any File objects are built.
     */
    public File[] listFiles(File file, FilenameFilter filenamefilter)
    {
        String fileNames[] = null;
        fileNames = file.list(filenamefilter);
        if(fileNames == null)
            return null;
        String dirPath = file.getPath();
        int fileCount = fileNames.length;
        File files[] = new File[fileCount];
        for(int j = 0; j < fileCount; j++)
            files[j] = new File(dirPath, fileNames[j]);

        return files;
    }

    /**
     * When the parent is null, the name is used as a complete path.
     */
    File createFileObject(File file, String name)
    {
        return file != null ? new File(file, name) : new File(name);
    }

    File createFileObject(String path)
    {
        return createFileObject(null, path);
    }

    /**
     * Caches the instance that getFileSystem returns to every caller.
     */
    private static FileSystem m_fileSystem;
    private static final String UNIX_ROOT = "/";
    private static final String MAC_ROOT = "/";
    /**
     * Always placed first in the Windows roots, and added without checking that it exists.
     */
    private static final String WINDOWS_ROOT = "A:\\";

    /**
     * Shows a Mac volume by its bare name. With '/' as the separator, a path such as "/Disk/"
     * loses one leading and one trailing separator and becomes "Disk".
     */
    private static class FileSystemRootMac extends FileSystemRoot
    {

        public String getName()
        {
            String name = null;
            name = super.getName();
            // Guards the charAt calls against an empty name.
            if(name.length() > 0)
            {
                if(name.charAt(0) == File.separatorChar)
                    name = name.substring(1);
                // The length test leaves a one-character name unchanged after the leading
                // separator has been stripped.
                if(name.length() > 1 && name.charAt(name.length() - 1) == File.separatorChar)
                    name = name.substring(0, name.length() - 1);
            }
            return name;
        }

        public FileSystemRootMac(File file)
        {
            super(file);
        }
    }

    /**
     * Because getName returns the whole path and both parent getters return null, a root shows as,
     * for example, "C:\" and is treated as the top of any walk up the tree.
     */
    private static class FileSystemRoot extends File
    {

        public boolean isDirectory()
        {
            return true;
        }

        public String getName()
        {
            return getPath();
        }

        public String getParent()
        {
            return null;
        }

        public File getParentFile()
        {
            return null;
        }

        public FileSystemRoot(File file)
        {
            super(file, "");
        }

        public FileSystemRoot(String path)
        {
            super(path);
        }
    }

    /**
     * On this system the entries directly under "/" are the mounted volumes, and each of them is
     * treated as a root.
     */
    private static class MacFileSystem extends FileSystem
    {

        /**
         * Wraps each entry listed under "/" as a FileSystemRootMac, so the roots appear under
         * their bare names.
         */
        public File[] getRoots()
        {
            String volumeNames[] = null;
            volumeNames = (new File(MAC_ROOT)).list();
            File roots[] = new File[volumeNames.length];
            for(int i = 0; i < volumeNames.length; i++)
                roots[i] = new FileSystemRootMac(new File(MAC_ROOT, volumeNames[i]));

            return roots;
        }

        /**
         * A missing file is never a root. Otherwise a path counts as a root if it is "/" itself or
         * has exactly one level below it, after one trailing slash is removed. For example,
         * "/Disk/" becomes "/Disk", whose last slash is at index 0, so it is a root; "/Disk/Docs"
         * has its last slash at index 5, so it is not.
         */
        public boolean isFileSystemRoot(File file)
        {
            boolean isRoot = false;
            if(file == null || !file.exists())
            {
                isRoot = false;
            } else
            {
                if(file instanceof FileSystemRoot)
                {
                    isRoot = true;
                } else
                {
                    String path = file.getAbsolutePath();
                    if(path.equals(MAC_ROOT))
                        isRoot = true;
                    else
                    if(path.length() > 1)
                    {
                        if(path.charAt(path.length() - 1) == '/')
                            path = path.substring(0, path.length() - 1);
                        if(path.lastIndexOf('/') == 0)
                            isRoot = true;
                    }
                }
            }
            return isRoot;
        }

        /**
         * At "/" this returns the volume roots instead of the raw directory entries.
         */
        public File[] listFiles(File file)
        {
            if(isTopDir(file))
                return getRoots();
            else
                return super.listFiles(file);
        }

        /**
         * At "/" the filter is not applied, so every volume is returned.
         */
        public File[] listFiles(File file, FilenameFilter filenamefilter)
        {
            if(isTopDir(file))
                return getRoots();
            else
                return super.listFiles(file, filenamefilter);
        }

        /**
         * Matches only when the absolute path is exactly "/".
         */
        private boolean isTopDir(File file)
        {
            return file != null && file.getAbsolutePath().equals(MAC_ROOT);
        }

        public File getDefaultDirectory()
        {
            File file;
            // Steps up through getParent until it reaches a root. For example, "/Disk/Users/me"
            // goes to "/Disk/Users" and then to "/Disk", which is a root.
            for(file = super.getHomeDirectory(); !isFileSystemRoot(file); file = new File(file.getParent()));
            return file;
        }

    }

    private static class UnixFileSystem extends FileSystem
    {

        /**
         * Unix has a single root, "/".
         */
        public File[] getRoots()
        {
            File roots[] = new File[1];
            roots[0] = new FileSystemRoot(new File(UNIX_ROOT));
            return roots;
        }

        public boolean isFileSystemRoot(File file)
        {
            boolean isRoot = false;
            // True only when the absolute path is exactly "/".
            isRoot = file != null && file.getAbsolutePath().equals(UNIX_ROOT);
            return isRoot;
        }

        /**
         * A name is hidden when it starts with a dot. For example, ".profile" is hidden, while an
         * empty or null name is not.
         */
        public boolean isHidden(File file)
        {
            boolean hidden = false;
            if(file != null)
            {
                String name = file.getName();
                if(name != null && name.length() > 0 && name.charAt(0) == '.')
                    hidden = true;
            }
            return hidden;
        }

    }

    private static class WindowsFileSystem extends FileSystem
    {

        public File[] getRoots()
        {
            // A capacity of 26 is enough for every drive letter.
            Vector vector = new Vector(26);
            vector.addElement(new FileSystemRoot(new File(WINDOWS_ROOT)));
            // Drive letters C: through Z:
            for(int i = 67; i <= 90; i++)
            {
                // Builds a path such as "C:\" for each letter, and only drives that exist are
                // added.
                File file = new File((new Character((char)i)).toString() + ":\\");
                boolean exists = false;
                exists = file.exists();
                if(exists)
                    vector.addElement(new FileSystemRoot(file));
            }

            File roots[] = new File[vector.size()];
            vector.copyInto(roots);
            return roots;
        }

        /**
         * A FileSystemRoot instance always counts as a root. Any other file must be a directory
         * with no parent whose absolute path is longer than two characters and starts with a
         * letter and a colon. For example, "C:\" has length 3 and passes, while a non-directory
         * returns false.
         */
        public boolean isFileSystemRoot(File file)
        {
            boolean isRoot = false;
            if(file == null)
                isRoot = false;
            else
            if(file instanceof FileSystemRoot)
                isRoot = true;
            else
            if(file.isDirectory())
            {
                if(file.getParent() == null)
                {
                    String path = file.getAbsolutePath();
                    isRoot = (path.length() > 2) && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
                }
            } else
            {
                isRoot = false;
            }
            return isRoot;
        }

        public File getHomeDirectory()
        {
            File file = null;
            // On the Microsoft VM, the home directory is the parent of the folder that
            // SystemInformation reports for id 4; any other VM uses user.home.
            if(VM.isMicrosoft())
            {
                String specialFolderPath = SystemInformation.getSpecialFolderPath(4);
                file = new File(specialFolderPath);
                file = new File(file.getParent());
            } else
            {
                file = super.getHomeDirectory();
            }
            return file;
        }

    }

}
