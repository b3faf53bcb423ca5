/*
 * Servlet output stream that decodes everything written to it into characters and collects them in
 * a StringBuffer for a BufferedHttpServletResponse. commit first flushes the response's writer
 * into that buffer. It then writes the whole text to the real response writer, or to a writer
 * built over the real output stream, and starts a fresh buffer. flush writes nothing, so output
 * reaches the real response only through commit.
 */
package com.seldevia.web.env;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.servlet.ServletOutputStream;

public class BufferedServletOutputStream extends ServletOutputStream 
{
  private BufferedHttpServletResponse m_response = null;
  private StringBuffer m_buffer = null;
  private String m_strCharacterEncoding = null;
  private CharsetDecoder m_decoder = null;
  /**
   * Holds bytes from write(int) that do not yet form a whole character, carried between calls.
   */
  private ByteBuffer m_pendingBytes = ByteBuffer.allocate( 16 );
    
  /**
   * Initial capacity, in characters, of each new buffer.
   */
  static final int INITIAL_BUFFER_SIZE   = 64000;
  static final int pow2_6                = 64;
  static final int pow2_12               = 4096;
  static char[] cdata                    = new char[50];

  public BufferedServletOutputStream( BufferedHttpServletResponse response , String strCharacterEncoding) 
  {
      m_response = response;
      m_strCharacterEncoding = strCharacterEncoding;
      clearBuffer();
  }
  
  public void commit()
  {
    try 
    {
        Writer writer = null;
    
        // Flushing the wrapper's writer moves its pending characters into m_buffer. If only the
        // stream was used, getWriter throws and this step is skipped.
        try
        {
            writer = m_response.getWriter();
            writer.flush(); //flush to get content to buffer            
        }
        catch ( IllegalStateException ise ) {}

        Writer realwriter = null;
        
        // getRealWriter throws IllegalStateException when the real output stream was already
        // taken. In that case this wraps getRealOutputStream in a writer using the same encoding,
        // or the platform default if that encoding is unsupported.
        try
        {
            realwriter = m_response.getRealWriter();
        }
        catch( IllegalStateException ise ) {
            try
            {
                OutputStream out = m_response.getRealOutputStream();
                try
                {
                    realwriter = new PrintWriter( new OutputStreamWriter( out, m_strCharacterEncoding ) );
                }
                catch( UnsupportedEncodingException uee )
                {
                    realwriter = new PrintWriter( out );
                }
            }
            catch( IllegalStateException iise )
            {
                Trace.println( "Unable to create writer or output stream for BufferedServletOutputStream" );
            }
        }
      
      // If neither a real writer nor a real stream could be obtained, nothing is written and the
      // clearBuffer below drops the text.
      if( realwriter != null )
      {
        realwriter.write( m_buffer.toString() );
        realwriter.flush();                 
      }
      
    }
    catch ( java.io.IOException e )
    {
    }
    // Also runs after a swallowed IOException, so every commit leaves an empty buffer.
    clearBuffer();
  }


  /**
   * Flushes the writer first so characters still held in its encoder appear in the result. The
   * live buffer is returned, not a copy.
   */
  public StringBuffer getBuffer()
  {
      Writer writer = null;
      try
      {
          writer = m_response.getWriter();
          writer.flush(); //flush to get content to buffer                        
      }
      catch ( IllegalStateException ise ) {}
      catch ( java.io.IOException e )
      {
      }
      return m_buffer;
  }
  
  /**
   * Later writes and commits go to the given object.
   */
  public void setBuffer(StringBuffer buf)
  {
      m_buffer = buf;  
  }
  
  public void clearBuffer()
  {
    // Replaces the buffer rather than emptying it, so a StringBuffer obtained earlier from
    // getBuffer keeps its content.
    m_buffer = new StringBuffer( INITIAL_BUFFER_SIZE );    
  }

  /**
   * Neither this flush nor the superclass close reaches the real response.
   */
  public void close() 
  {
      try 
      {
          flush();
          super.close();
      } catch( java.io.IOException ioe ) 
      {
      }
  }
  
  // Does nothing - content is written out only by commit()
  public void flush() 
  {
  }

  public void write(int b)  
  {
      // Bytes written one at a time are held until they make whole characters, decoded like the
      // array writes (UTF-8 when the response encoding is unknown).
      if( m_decoder == null )
      {
          Charset charset = null;
          try
          {
              // A null, illegal or unsupported name throws IllegalArgumentException, which leads
              // to the UTF-8 fallback.
              charset = Charset.forName( m_strCharacterEncoding );
          }
          catch( IllegalArgumentException e )
          {
              charset = Charset.forName( "UTF-8" );
          }
          // Malformed or unmappable bytes become replacement characters instead of throwing.
          m_decoder = charset.newDecoder().onMalformedInput( CodingErrorAction.REPLACE ).onUnmappableCharacter( CodingErrorAction.REPLACE );
      }
      // The byte is appended and the buffer flipped for reading. Decoding with endOfInput false
      // leaves an incomplete multi-byte sequence unconsumed, and compact moves it to the front for
      // the next call. For example, in UTF-8 the bytes C3 then A9 produce nothing on the first
      // call and é on the second.
      m_pendingBytes.put( ( byte ) b ).flip();
      CharBuffer decoded = CharBuffer.allocate( 16 );
      m_decoder.decode( m_pendingBytes, decoded, false );
      m_buffer.append( decoded.flip() );
      m_pendingBytes.compact();
  }
  
  public void write(byte[] b) 
  {
    String decoded = null;
    
    try
    {
        // Encodings are tried in order: the response encoding, then UTF-8, then the platform
        // default.
        decoded = new String( b, m_strCharacterEncoding );
    }
    catch( java.io.UnsupportedEncodingException e1 )    
    {
        try
        {
            decoded = new String( b, "UTF-8" );
        }
        catch( java.io.UnsupportedEncodingException e2 )    
        {
            decoded = new String( b );
        }
    }

    m_buffer.append(decoded);  
  }
  
  public void write(byte[] b, int off, int len)  
  {
    String decoded = null;
      
    try
    {
        decoded = new String( b, off, len, m_strCharacterEncoding );
    }
    catch( java.io.UnsupportedEncodingException e1 )    
    {
        try
        {
            decoded = new String( b, off, len, "UTF-8" );
        }
        catch( java.io.UnsupportedEncodingException e2 )    
        {
            decoded = new String( b, off, len );
        }
    }
    
    m_buffer.append(decoded);  
  }
  
  
  // print methods append directly to the buffer
  public void print( boolean b )
  {
    m_buffer.append( b );  
  }
  
  public void print( char c )
  {
    m_buffer.append( c );
  }
  
  public void print( double d )
  {
    m_buffer.append( d );  
  }
  
  public void print( float f)
  {
    m_buffer.append( f );  
  }
  
  public void print( int i)
  {
    m_buffer.append( i );  
  }
  
  public void print( long l)
  {
    m_buffer.append( l );  
  }
  
  public void print( String s)
  {
    m_buffer.append( s );  
  }


  /**
   * Line endings are always CRLF, whatever the platform line separator.
   */
  public void println() 
  {
    m_buffer.append("\r\n" );
  }

  public void println(boolean b)
  {
    m_buffer.append(b);
    m_buffer.append("\r\n");
  }

  public void println(char c)
  {
    m_buffer.append(c);
    m_buffer.append("\r\n");
  }

  public void println(double d)
  {
    m_buffer.append(d);
    m_buffer.append("\r\n");
  }

  public void println(float f)
  {
    m_buffer.append(f);
    m_buffer.append("\r\n");
  }

  public void println(int i)
  {
    m_buffer.append(i);
    m_buffer.append("\r\n");
  }

  public void println(long l)
  {
    m_buffer.append(l);
    m_buffer.append("\r\n");
  }

  public void println(String s)
  {
    m_buffer.append(s);
    m_buffer.append("\r\n");
  }
  
  /**
   * Returns the buffered text without flushing the response writer, unlike getBuffer.
   */
  public String toString()
  {   
    return m_buffer.toString();
  }

};
