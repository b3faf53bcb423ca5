// Stand-in for the maker's Macintosh file utility: splits a Macintosh file into AppleDouble form, the data fork
// (the file itself) and a header file ("._name") holding the resource fork.
package com.seldevia.util.mac;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MacFile
{
    private static final int APPLE_DOUBLE_MAGIC = 0x00051607;
    private static final int APPLE_DOUBLE_VERSION = 0x00020000;
    private static final int ENTRY_RESOURCE_FORK = 2;
    private static final int HEADER_LENGTH = 26 + 12;

    private final File m_file;
    private final File m_workDir;

    /** A file and the folder AppleDouble header files are written to. */
    public MacFile(String absolutePath, String workingFolder)
    {
        m_file = new File(absolutePath);
        m_workDir = workingFolder == null ? m_file.getParentFile() : new File(workingFolder);
    }

    /** The data fork: the file itself (null when it does not exist). */
    public File getAppleDoubleDataFile()
    {
        return m_file.isFile() ? m_file : null;
    }

    /** The AppleDouble header file with the resource fork, written on demand; null when there is no resource fork. */
    public File getAppleDoubleHeaderFile() throws IOException
    {
        File fork = new File(m_file.getPath() + "/..namedfork/rsrc");
        long length = fork.isFile() ? fork.length() : 0;
        if (length <= 0)
            return null;
        File header = new File(m_workDir, "._" + m_file.getName());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(header));
        InputStream in = new FileInputStream(fork);
        try
        {
            out.writeInt(APPLE_DOUBLE_MAGIC);
            out.writeInt(APPLE_DOUBLE_VERSION);
            out.write(new byte[16]);
            out.writeShort(1);
            out.writeInt(ENTRY_RESOURCE_FORK);
            out.writeInt(HEADER_LENGTH);
            out.writeInt((int) length);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        finally
        {
            in.close();
            out.close();
        }
        return header;
    }
}
