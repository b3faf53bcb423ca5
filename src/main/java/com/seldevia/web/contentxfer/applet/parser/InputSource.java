/*
 * Wraps an input stream and hands its entire content to the parser as one char array, decoded as
 * UTF-8.
 */
package com.seldevia.web.contentxfer.applet.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class InputSource
{
    public InputSource(InputStream is)
    {
        // The encoding is fixed here, and nothing in the class changes it.
        m_encoding = "UTF-8";
        m_inputStream = is;
    }

    /**
     * Reads the whole stream in 4096-byte blocks and always closes it. The collected bytes are
     * decoded as a whole with m_encoding. Read errors yield an empty array.
     */
    public char[] getChars()
    {
        String text;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte inbuf[] = new byte[4096];
        boolean done = false;
        try
        {
            do
            {
                if(done)
                    break;
                // read may fill only part of inbuf, so only bytesRead bytes are copied.
                int bytesRead = m_inputStream.read(inbuf);
                if(-1 == bytesRead)
                {
                    done = true;
                    break;
                }
                bytes.write(inbuf, 0, bytesRead);
            } while(true);
            // Decoding after all blocks are joined keeps a multi-byte character intact when it is
            // split across two blocks.
            text = new String(bytes.toByteArray(), m_encoding);
        }
        catch (UnsupportedEncodingException uee)
        {
            DOMParser.log("UnsupportedEncodingException in InputSource.getChars(): " + uee);
            return new char[0];
        }
        catch(IOException ioe)
        {
            DOMParser.log("IOException in InputSource.getChars(): " + ioe);
            return new char[0];
        } finally
        {
            try
            {
                // Because the stream is closed here, a second getChars call cannot re-read the
                // content. Errors from close are ignored.
                m_inputStream.close();
            } catch(IOException ioe) { }
        }
        return text.toCharArray();
    }

    private void setEncoding()
    {
    }

    private InputStream m_inputStream;
    private static final int BLOCK_SIZE = 4096;
    private String m_encoding;
}
