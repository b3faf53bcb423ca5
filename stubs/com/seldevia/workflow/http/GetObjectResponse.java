// Stand-in for the process-editor library: the answer to a resource request, holding the resource's bytes.
package com.seldevia.workflow.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetObjectResponse extends ResponseResult implements IGetObjectResponse
{
    private byte[] m_content;

    private void read(InputStream in) throws IOException
    {
        if (in == null)
            throw new IOException("Resource not found");
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            m_content = out.toByteArray();
        }
        finally
        {
            in.close();
        }
    }

    public void setModelResourceBundleAsStream(InputStream in) throws IOException
    {
        read(in);
    }

    public void setEditorResourceBundleAsStream(InputStream in) throws IOException
    {
        read(in);
    }

    public void setImageIconAsStream(InputStream in) throws IOException
    {
        read(in);
    }

    public void setFileContentAsStream(InputStream in) throws IOException
    {
        read(in);
    }

    public byte[] getContent()
    {
        return m_content;
    }
}
