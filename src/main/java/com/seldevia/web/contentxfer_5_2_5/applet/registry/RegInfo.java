/*
 * Base for registry info records: m_bSet tracks whether an instance has been filled, and static
 * helpers dump binary data as hex.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

public abstract class RegInfo
{
    public abstract void clear();

    public void set()
    {
        m_bSet = true;
    }

    /**
     * Dumps bytes as two-digit lowercase hex, each followed by a space, starting a new line before
     * every sixteenth byte; {0x0A, 0xFF} gives "0a ff ", and null or empty input gives an empty
     * string.
     */
    public static String stringify(byte[] ab)
    {
        if (ab == null)
            return "";

        int nlen = ab.length;
        StringBuffer sb = new StringBuffer(nlen*3);

        if (nlen > 0)
        {
            sb.append(stringify(ab[0]));
            sb.append(' ');
        }
        for (int i = 1; i < nlen; i++)
        {
            if (i%16 == 0)
                sb.append('\n');
            sb.append(stringify(ab[i]));
            sb.append(' ');
        }
        return sb.toString();
    }

    public static String stringify(byte b)
    {
        // Masking undoes sign extension, so byte -1 becomes 255 and prints ff; values under 0x10
        // get a leading zero.
        int nval = 0xFF & b;

        if (nval >= 0x10)
            return Integer.toHexString(nval);
        else
            return "0" + Integer.toHexString(nval);
    }

    protected boolean m_bSet = false;
}
