// Stand-in for the repository client library (search): the content of a result, read from a file the repository wrote.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfResultContent;
import com.seldevia.fc.common.DfException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DfResultContent implements IDfResultContent
{
    private final File m_file;
    private final String m_format;

    public DfResultContent(File file, String format)
    {
        m_file = file;
        m_format = format;
    }

    /** The content; the file is removed when the stream is closed. */
    public InputStream getInputStream() throws DfException
    {
        try
        {
            return new FileInputStream(m_file)
            {
                public void close() throws IOException
                {
                    super.close();
                    m_file.delete();
                }
            };
        }
        catch (IOException e)
        {
            throw new DfException(e.getMessage());
        }
    }

    public String getType()
    {
        return m_format;
    }
}
