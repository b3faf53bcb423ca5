// Stand-in for the repository client library: small helpers (quoting for queries, conversions).
package com.seldevia.fc.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DfUtil
{
    private DfUtil()
    {
    }

    /** doubles the single quotes so that the text can stand inside a quoted query string */
    public static String escapeQuotedString(String s)
    {
        if (s == null)
            return null;
        StringBuffer b = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            b.append(c);
            if (c == '\'')
                b.append('\'');
        }
        return b.toString();
    }

    /** the text in single quotes, its quotes doubled */
    public static String toQuotedString(String s)
    {
        return "'" + (s == null ? "" : escapeQuotedString(s)) + "'";
    }

    public static boolean isObjectId(String s)
    {
        return DfId.isObjectId(s);
    }

    public static IDfId toId(String s)
    {
        return new DfId(s);
    }

    /** T, TRUE, Y, YES, 1 (any case) are true */
    public static boolean toBoolean(String s)
    {
        if (s == null)
            return false;
        s = s.trim();
        return s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y")
            || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    public static int toInt(String s)
    {
        if (s == null)
            return 0;
        s = s.trim();
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            try
            {
                return (int)Double.parseDouble(s);
            }
            catch (NumberFormatException e2)
            {
                return 0;
            }
        }
    }

    public static double toDouble(String s)
    {
        if (s == null)
            return 0;
        try
        {
            return Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** reads the stream to its end (UTF-8) and closes it */
    public static String streamToString(InputStream in) throws DfException
    {
        if (in == null)
            return null;
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            throw new DfException(e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
