// Stand-in for the repository client library (operations): suggests the repository format of a local file from its extension (the dm_format objects).
package com.seldevia.operations;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public class DfFormatRecognizer
{
    private final IDfSession m_session;
    private final String m_filePath;
    private final String m_formatHint;

    public DfFormatRecognizer(IDfSession session, String filePath, String formatHint)
    {
        m_session = session;
        m_filePath = filePath;
        m_formatHint = formatHint;
    }

    /** The name of the format whose extension is the file's, the hint when none is; null when unknown. */
    public String getDefaultSuggestedFileFormat() throws DfException
    {
        String ext = getExtension(m_filePath);
        if (ext != null)
        {
            String format = findFormatByExtension(m_session, ext);
            if (format != null)
                return format;
        }
        return (m_formatHint != null && m_formatHint.length() > 0) ? m_formatHint : null;
    }

    public static String getExtension(String path)
    {
        if (path == null)
            return null;
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1)
            return null;
        return path.substring(dot + 1).toLowerCase();
    }

    /** The format with the given file extension, or null. */
    public static String findFormatByExtension(IDfSession session, String ext) throws DfException
    {
        if (session == null || ext == null)
            return null;
        // only letters and digits reach the query
        for (int i = 0; i < ext.length(); i++)
        {
            if (!Character.isLetterOrDigit(ext.charAt(i)))
                return null;
        }
        IDfQuery query = new DfQuery();
        query.setDQL("select name from dm_format where dos_extension = '" + ext + "' order by name");
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            if (coll.next())
                return coll.getString("name");
        }
        finally
        {
            coll.close();
        }
        return null;
    }
}
