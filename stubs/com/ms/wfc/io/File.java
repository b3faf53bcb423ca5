// Stand-in for the file attribute class of another vendor's Java VM: the read-only attribute, read and
// set on this machine's files.
package com.ms.wfc.io;

public class File
{
    /** The read-only attribute bit. */
    public static final int READONLY = 1;

    /** @return READONLY for a file that cannot be written, else 0 */
    public static int getAttributes(String path)
    {
        java.io.File f = new java.io.File(path);
        return (f.exists() && !f.canWrite()) ? READONLY : 0;
    }

    /** Makes the file read-only or writable as the READONLY bit says. */
    public static void setAttributes(String path, int attributes)
    {
        java.io.File f = new java.io.File(path);
        if ((attributes & READONLY) != 0)
            f.setReadOnly();
        else
            f.setWritable(true);
    }
}
