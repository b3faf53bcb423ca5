package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.util.VM;
import com.seldevia.web.util.Version;
import com.ms.wfc.app.SystemInformation;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Chooses and caches one platform-specific implementation that supplies roots, hidden-file rules
 * and listings for the file selector.
 */
public abstract class FileSystem
{

    /**
     * Decides the platform once, on first call; later calls return the cached instance even if
     * system properties change.
     */
    public static FileSystem getFileSystem()
    {
        // A backslash separator means Windows; otherwise a Mac OS version below 10.0 gets the Mac
        // rules and everything else gets the Unix rules.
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
     * True only when os.name contains "Mac OS" and os.version compares below "10.0", so "9.2"
     * qualifies and "10.4" does not.
     */
    private static boolean isMacOS9()
    {
        String s = null;
        String s1 = null;
        boolean flag = false;
        s = System.getProperty("os.name");
        s1 = System.getProperty("os.version");
        // Throws NullPointerException if the os.name property is absent.
        if(s.indexOf("Mac OS") != -1)
            if((new Version("10.0")).compareTo(s1) > 0)
                flag = true;
        return flag;
    }

    public abstract boolean isFileSystemRoot(File file);

    /**
     * By default no file counts as hidden; subclasses override this where the platform has a
     * convention.
     */
    public boolean isHidden(File file)
    {
        return false;
    }

    public abstract File[] getRoots();

    public File getHomeDirectory()
    {
        return createFileObject(System.getProperty("user.home"));
    }

    public File getDefaultDirectory()
    {
        return getHomeDirectory();
    }

    /**
     * Returns null, not an empty array, when the directory cannot be listed, so callers must check
     * for null.
     */
    public File[] listFiles(File file)
    {
        String as[] = null;
        as = file.list();
        if(as == null)
            return null;
        String s = file.getPath();
        int i = as.length;
        File afile[] = new File[i];
        for(int j = 0; j < i; j++)
            afile[j] = new File(s, as[j]);

        return afile;
    }

    public File[] listFiles(File file, FilenameFilter filenamefilter)
    {
        String as[] = null;
        as = file.list(filenamefilter);
        if(as == null)
            return null;
        String s = file.getPath();
        int i = as.length;
        File afile[] = new File[i];
        for(int j = 0; j < i; j++)
            afile[j] = new File(s, as[j]);

        return afile;
    }

    /**
     * A null parent makes the name resolve on its own, relative to the working directory if it is
     * not absolute.
     */
    File createFileObject(File file, String s)
    {
        return file != null ? new File(file, s) : new File(s);
    }

    File createFileObject(String s)
    {
        return createFileObject(null, s);
    }

    private static FileSystem m_fileSystem;
    private static final String UNIX_ROOT = "/";
    private static final String MAC_ROOT = "/";
    private static final String WINDOWS_ROOT = "A:\\";

    /**
     * On Mac the root entries are volumes under "/", so the displayed name drops the leading
     * separator and any trailing separator.
     */
    private static class FileSystemRootMac extends FileSystemRoot
    {

        public String getName()
        {
            String s = null;
            s = super.getName();
            if(s.length() > 0)
            {
                if(s.charAt(0) == File.separatorChar)
                    s = s.substring(1);
                // The length check keeps a single-character name from being trimmed to an empty
                // string.
                if(s.length() > 1 && s.charAt(s.length() - 1) == File.separatorChar)
                    s = s.substring(0, s.length() - 1);
            }
            return s;
        }

        public FileSystemRootMac(File file)
        {
            super(file);
        }
    }

    /**
     * Marks a File as a root: it always reports being a directory, has no parent, and shows its
     * whole path as its name.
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
            // Appending an empty child name gives the root path with a trailing separator, such as
            // "A:\".
            super(file, "");
        }

        public FileSystemRoot(String s)
        {
            super(s);
        }
    }

    private static class MacFileSystem extends FileSystem
    {

        /**
         * Each entry directly under "/" is treated as a separate root volume.
         */
        public File[] getRoots()
        {
            String as[] = null;
            as = (new File("/")).list();
            File afile[] = new File[as.length];
            for(int i = 0; i < as.length; i++)
                afile[i] = new FileSystemRootMac(new File("/", as[i]));

            return afile;
        }

        /**
         * A path is a root if it is "/" or one level below it; "/Vol/" counts after its trailing
         * slash is removed, while "/Vol/x" does not.
         */
        public boolean isFileSystemRoot(File file)
        {
            boolean flag = false;
            if(file == null || !file.exists())
            {
                flag = false;
            } else
            {
                if(file instanceof FileSystemRoot)
                {
                    flag = true;
                } else
                {
                    String s = file.getAbsolutePath();
                    if(s.equals("/"))
                        flag = true;
                    else
                    if(s.length() > 1)
                    {
                        if(s.charAt(s.length() - 1) == '/')
                            s = s.substring(0, s.length() - 1);
                        if(s.lastIndexOf('/') == 0)
                            flag = true;
                    }
                }
            }
            return flag;
        }

        /**
         * Listing "/" returns the volume roots instead of the raw directory entries, and the
         * filter is not applied there.
         */
        public File[] listFiles(File file)
        {
            if(isTopDir(file))
                return getRoots();
            else
                return super.listFiles(file);
        }

        public File[] listFiles(File file, FilenameFilter filenamefilter)
        {
            if(isTopDir(file))
                return getRoots();
            else
                return super.listFiles(file, filenamefilter);
        }

        private boolean isTopDir(File file)
        {
            return file != null && file.getAbsolutePath().equals("/");
        }

        /**
         * Climbs from the home directory until a root is reached, so the default is the volume
         * that holds home.
         */
        public File getDefaultDirectory()
        {
            File file;
            for(file = super.getHomeDirectory(); !isFileSystemRoot(file); file = new File(file.getParent()));
            return file;
        }

    }

    private static class UnixFileSystem extends FileSystem
    {

        public File[] getRoots()
        {
            File afile[] = new File[1];
            afile[0] = new FileSystemRoot(new File("/"));
            return afile;
        }

        public boolean isFileSystemRoot(File file)
        {
            boolean flag = false;
            // Only "/" itself is a root; the path is made absolute first, so a relative path never
            // matches.
            flag = file != null && file.getAbsolutePath().equals("/");
            return flag;
        }

        /**
         * Follows the Unix convention that names starting with '.' are hidden.
         */
        public boolean isHidden(File file)
        {
            boolean flag = false;
            if(file != null)
            {
                String s = file.getName();
                if(s != null && s.length() > 0 && s.charAt(0) == '.')
                    flag = true;
            }
            return flag;
        }

    }

    private static class WindowsFileSystem extends FileSystem
    {

        /**
         * Drive A: is always listed without checking whether it exists, which avoids probing
         * removable media; C: through Z: appear only if they exist.
         */
        public File[] getRoots()
        {
            Vector vector = new Vector(26);
            vector.addElement(new FileSystemRoot(new File("A:\\")));
            // Drive letters C: through Z:
            for(int i = 67; i <= 90; i++)
            {
                File file = new File((new Character((char)i)).toString() + ":\\");
                boolean flag = false;
                flag = file.exists();
                if(flag)
                    vector.addElement(new FileSystemRoot(file));
            }

            File afile[] = new File[vector.size()];
            vector.copyInto(afile);
            return afile;
        }

        /**
         * A directory with no parent whose absolute path looks like "X:..." counts as a root; a
         * plain file never does.
         */
        public boolean isFileSystemRoot(File file)
        {
            boolean flag = false;
            if(file == null)
                flag = false;
            else
            if(file instanceof FileSystemRoot)
                flag = true;
            else
            if(file.isDirectory())
            {
                if(file.getParent() == null)
                {
                    String s = file.getAbsolutePath();
                    flag = (s.length() > 2) && Character.isLetter(s.charAt(0)) && s.charAt(1) == ':';
                }
            } else
            {
                flag = false;
            }
            return flag;
        }

        /**
         * Under the Microsoft VM the home folder is taken as the parent of the special folder that
         * getSpecialFolderPath returns for 4.
         */
        public File getHomeDirectory()
        {
            File file = null;
            if(VM.isMicrosoft())
            {
                String s = SystemInformation.getSpecialFolderPath(4);
                file = new File(s);
                file = new File(file.getParent());
            } else
            {
                file = super.getHomeDirectory();
            }
            return file;
        }

    }

}
