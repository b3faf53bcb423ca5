/*
 * Response wrapper that captures output in a BufferedServletOutputStream instead of sending it to
 * the real response. It also holds back redirects until forceWrite, which sends any redirect and
 * then commits the buffered text to the underlying response. getWriter and getOutputStream share
 * one buffered stream, and only one of them may be used per response. getRealWriter and
 * getRealOutputStream bypass the buffer and are used by the commit step.
 */
package com.seldevia.web.env;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class BufferedHttpServletResponse extends HttpServletResponseWrapper 
{  
    public static final String IS_WRAPPED = "com.seldevia.web.env.is_wrapped";
    private BufferedServletOutputStream m_out = null;
    private PrintWriter m_writer = null;
    private String m_strCharacterEncoding = null;
    private String m_strRedirect = null;
    HttpServletResponse m_res = null;
    public BufferedHttpServletResponse(HttpServletResponse res) 
    {
        super(res);    
        m_res = res;
        // The encoding is read once here. Every buffered stream and writer created later uses this
        // captured value.
        m_strCharacterEncoding = res.getCharacterEncoding();
    }
    
    public ServletOutputStream getOutputStream() 
    {
        if( m_writer != null )
            throw new IllegalStateException( "getWriter() already called for this response" );
        if( m_out == null )
            m_out = new BufferedServletOutputStream( this, m_strCharacterEncoding );   
        return m_out;
    }
    
    public PrintWriter getWriter()
    {
        if( ( m_writer == null ) && ( m_out != null ) )
        {
            throw new IllegalStateException( "getOutputStream() already called for this response" );
        }
        
        // The writer sits on top of the same buffered stream and encodes characters with the
        // captured encoding.
        if( ( m_writer == null ) && ( m_out == null ) )
        {
            
            m_out = new BufferedServletOutputStream( this, m_strCharacterEncoding );
            try 
            {
                m_writer = new PrintWriter( new OutputStreamWriter( m_out, m_strCharacterEncoding ) );
            }
            catch( UnsupportedEncodingException uee ) 
            {}
        }
        return m_writer;
      
    }
    
    public ServletOutputStream getRealOutputStream() throws IOException
    {
        return super.getOutputStream();        
    }
    
    public PrintWriter getRealWriter() throws IOException
    {
        return super.getWriter();        
    }   
    
    public void reset() 
    {
        super.reset();
    }

    public void resetBuffer() 
    {
        super.resetBuffer();
    }
    
    /**
     * Only records the URL; nothing is sent until forceWrite. A second call replaces the first
     * URL.
     */
    public void sendRedirect( String strRedirectUrl ) throws IOException 
    {
        m_strRedirect = strRedirectUrl;  
    }
    
    /**
     * The redirect is sent first, directly on the wrapped response, and then the buffered text is
     * committed. An IOException from the redirect is ignored.
     */
    public void forceWrite()
    {
      if( m_strRedirect != null )
      {
        try {
          m_res.sendRedirect( m_strRedirect );
        }
        catch ( java.io.IOException e )
        {
        }
        m_strRedirect = null;
      }       
      if( m_out != null )
      {
        m_out.commit();
      }                
    }
    
    public void clearBuffer()
    {
      if( m_out != null )
      {
        m_out.clearBuffer();
      }        
    }
    
    // Does nothing - content stays buffered until forceWrite()
    public void flushBuffer() 
    {
    }
    
    /**
     * Returns null until getWriter or getOutputStream has created the buffered stream.
     */
    public StringBuffer getBuffer()
    {
        if( m_out != null )
            return m_out.getBuffer();
        else
            return null;
    }
    
    public void setBuffer(StringBuffer buf)
    {
        if( m_out != null )
            m_out.setBuffer( buf );
    }
};
