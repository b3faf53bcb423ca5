/*
 * Wraps a servlet response so the body goes through a ThresholdingDeflateOutputStream built with
 * the configured threshold, encoding name and trace flag. The stream is created lazily by the
 * first getOutputStream or getWriter call; the two are mutually exclusive, and the writer wraps
 * the same stream. finishResponse must run at the end to close writer then stream and, when
 * tracing, record the end time that Statistics reads. Caller-set content lengths are dropped.
 */
package com.seldevia.web.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

final class CompressingResponseWrapper extends HttpServletResponseWrapper
{
  public class Statistics
  {

    public float getCompressionRatio()
    {
      // Guards against dividing by zero; e.g. 1000 raw bytes compressed to 250 gives (1 -
      // 250/1000) * 100 = 75%.
      if(m_stream != null && m_stream.getWrittenRaw() > 0L)
      {
	double rawBytes = m_stream.getWrittenRaw();
	double compressedBytes = m_stream.getWrittenCompressed();
	return (float)((1.0D - compressedBytes / rawBytes) * 100D);
      }
      else
      {
	return 0.0F;
      }
    }

    public long getProcessingTime()
    {
      // With tracing off both times are 0, giving 0; with tracing on but finishResponse not yet
      // run, the end time is still 0 and the result is negative.
      return m_endTime - m_startTime;
    }

    public long getRawBytesCount()
    {
      // -1 means no body stream was ever requested.
      return m_stream == null ? -1L : m_stream.getWrittenRaw();
    }

    public long getCompressedBytesCount()
    {
      return m_stream == null ? -1L : m_stream.getWrittenCompressed();
    }

    public String toString()
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append("time: ");
      buffer.append(getProcessingTime());
      buffer.append(" ms");
      if(m_stream != null)
      {
	buffer.append("; ").append(m_compressionMode).append(": ");
	buffer.append(getCompressionRatio());
	buffer.append("%; before: ");
	buffer.append(getRawBytesCount());
	buffer.append(" b; after: ");
	buffer.append(getCompressedBytesCount());
	buffer.append(" b");
      }
      return buffer.toString();
    }
  }


  public CompressingResponseWrapper(int threshold, String encoding, HttpServletResponse response, boolean trace)
  {
    super(response);
    m_compressThreshold = threshold;
    m_compressionMode = encoding;
    m_trace = trace;
    // The start time is only taken when tracing, so processing time means something only then.
    m_startTime = m_trace ? System.currentTimeMillis() : 0L;
  }

  private ThresholdingDeflateOutputStream createOutputStream()
    throws IOException
  {
    return new ThresholdingDeflateOutputStream(m_compressThreshold, this.m_compressionMode, (HttpServletResponse)getResponse(), this.m_trace);
  }

  public void finishResponse()
  {
    // Closing the writer first pushes its buffered characters into the stream before the stream is
    // closed.
    if(m_writer != null)
      m_writer.close();
    // Close failures are swallowed so the end time is still recorded.
    try
    {
      if(m_stream != null)
	m_stream.close();
    }
    catch(IOException ignored) { }
    if(m_trace)
      m_endTime = System.currentTimeMillis();
  }

  public void flushBuffer()
    throws IOException
  {
    if(m_stream != null)
      m_stream.flush();
  }

  public ServletOutputStream getOutputStream()
    throws IOException
  {
    if(m_writer != null)
      throw new IllegalStateException("getWriter() has already been called!");
    if(m_stream == null)
      m_stream = createOutputStream();
    return m_stream;
  }

  public PrintWriter getWriter()
    throws IOException
  {
    if(m_writer != null)
      return m_writer;
    if(m_stream != null)
      throw new IllegalStateException("getOutputStream() has already been called!");
    m_stream = createOutputStream();
    String charset = getResponse().getCharacterEncoding();
    // Without a response charset, PrintWriter falls back to the platform default encoding.
    if(charset != null && charset.length() > 0)
      m_writer = new PrintWriter(new OutputStreamWriter(m_stream, charset));
    else
      m_writer = new PrintWriter(m_stream);
    return m_writer;
  }

  public Statistics getStatistics()
  {
    return new Statistics();
  }

  /**
   * A declared length would describe the uncompressed body, so it is not passed to the wrapped
   * response.
   */
  public void setContentLength(int length)
  {
  }

  private ThresholdingDeflateOutputStream m_stream;
  private PrintWriter m_writer;
  private final int m_compressThreshold;
  private final long m_startTime;
  private long m_endTime;
  private String m_compressionMode;
  private final boolean m_trace;
}
