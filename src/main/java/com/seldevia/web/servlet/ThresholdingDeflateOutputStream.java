package com.seldevia.web.servlet;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.io.output.CountingOutputStream;

final class ThresholdingDeflateOutputStream extends ServletOutputStream {
  
   private final HttpServletResponse m_response;
   private DeflaterOutputStream      m_deflateOs;
   private CountingOutputStream      m_deflateStats;           // collects
   // statistical
   // data of the
   // compression
   private ByteArrayOutputStream     m_baOs;                   // collects
   // output until
   // the threshold
   // is reached
   private final ServletOutputStream m_servletOs;
   private OutputStream              m_currentOs;              // active output

   // stream

   private boolean                   m_bThresholdExceeded;
   private final int                 m_threshold;              // the amount of

   // uncompressed
   // bytes that
   // triggers
   // compression
   // which will be
   // enabled

   private long                      m_written;                // the amount
   // of raw data
   // written

   private long                      m_writtenCompressed;      // the amount
   // of compressed
   // data written
   private final String              m_compressionMode;
   private final boolean             m_trace;

   private static final String       MODE_GZIP    = "gzip";
   private static final String       MODE_DEFALTE = "deflate";

   /**
    * Warning: does not check for already present Content-Encoding header!
    * 
    * @param intialBufferSize
    * @param threshold
    * @param mode
    * @param res
    * @param trace
    * @throws IOException
    */
   public ThresholdingDeflateOutputStream(int intialBufferSize, int threshold, String mode, HttpServletResponse res, boolean trace)
                                                                                                                                   throws IOException {
      // Null or any mode other than "deflate", in any case, selects gzip.
      this.m_compressionMode = (mode == null) ? MODE_GZIP : ((mode.equalsIgnoreCase(MODE_DEFALTE)) ? MODE_DEFALTE : MODE_GZIP);

      // A negative threshold is treated as 0, which compresses from the first byte.
      this.m_threshold = Math.max(threshold, 0);
      this.m_response = res;
      this.m_servletOs = res.getOutputStream();
      this.m_trace = trace;

      if (this.m_threshold > 0) {
         // The initial buffer is capped at 512 bytes; it grows as output arrives.
         this.m_currentOs = m_baOs = new ByteArrayOutputStream(Math.min(512, intialBufferSize));
      } else {
         startDeflating(); // no point to wait for 0 byte
      }
   }

   /**
    * Warning: does not check for already present Content-Encoding header!
    * 
    * @param threshold
    * @param mode
    * @param res
    * @param trace
    * @throws IOException
    */
   public ThresholdingDeflateOutputStream(int threshold, String mode, HttpServletResponse res, boolean trace)
                                                                                                             throws IOException {
      this(4096, threshold, mode, res, trace);

   }

   /**
    * Warning: does not check for already present Content-Encoding header!
    * 
    * @param mode
    * @param res
    */
   public ThresholdingDeflateOutputStream(String mode, HttpServletResponse res, boolean trace)
                                                                                              throws IOException {
      // Defaults: a threshold of 1024 bytes and a requested initial buffer of 4096.
      this(1024, mode, res, trace);
   }

   private void startDeflating() throws IOException {
      if (this.m_deflateOs == null) {
         final OutputStream targetOs;
         if (m_trace) {
            // The counter sits under the buffer and the compressor, so it counts compressed bytes
            // passed to the servlet stream.
            targetOs = m_deflateStats = new CountingOutputStream(m_servletOs);
         } else {
            targetOs = m_servletOs;
         }

         final OutputStream bufferedOs = new BufferedOutputStream(targetOs, 4096);
         final String contentEncHeader;

         if (m_compressionMode.equals(MODE_DEFALTE)) {
            contentEncHeader = MODE_DEFALTE;
            this.m_deflateOs = new DeflaterOutputStream(bufferedOs);
         } else {
            contentEncHeader = MODE_GZIP;
            this.m_deflateOs = new GZIPOutputStream(bufferedOs);
         }

         // The header must be set before any compressed byte can reach the servlet stream and
         // commit the response.
         m_response.setHeader("Content-Encoding", contentEncHeader);

         // Buffered raw bytes are replayed through the compressor and the buffer dropped, so
         // close() never writes them a second time uncompressed.
         if (m_baOs != null) {
            m_baOs.writeTo(m_deflateOs);
            m_baOs = null;
         }

         m_currentOs = m_deflateOs;
      }
   }

   private void checkThreshold(int bytes) throws IOException {
      // The check runs before the write, so a write that crosses the threshold goes wholly to the
      // compressor: with a threshold of 1024 and 1000 bytes written, a 100-byte write switches
      // first. Reaching exactly 1024 stays uncompressed.
      if (!m_bThresholdExceeded && m_written + bytes > m_threshold) {
         startDeflating();
         m_bThresholdExceeded = true;
      }
   }

   public void close() throws IOException {
      if (m_deflateOs != null) {
         m_deflateOs.finish();

         if(m_deflateStats != null) {
            m_writtenCompressed = m_deflateStats.getCount();            
         }
         
      } else if (m_baOs != null) {
         // Output never passed the threshold, so its full length is known and it is sent
         // uncompressed with Content-Length.
         m_response.setHeader("Content-Length", String.valueOf(m_baOs.size()));
         m_baOs.writeTo(m_servletOs);
         // Redirected so the final flush and close reach the servlet stream.
         m_currentOs = m_servletOs;
         
         m_writtenCompressed = m_written;
      }
     
      m_currentOs.flush();
      m_currentOs.close();
   }

   public void flush() throws IOException {
      m_currentOs.flush();
   }

   public boolean isThresholdExceeded() {
      // Unlike the internal flag, this stays false with a threshold of 0 until a byte is written.
      return m_written > m_threshold;
   }

   public void write(int b) throws IOException {
      checkThreshold(1);
      m_currentOs.write(b);
      m_written++;
   }

   public void write(byte[] b) throws IOException {
      checkThreshold(b.length);
      m_currentOs.write(b);
      m_written += b.length;
   }

   public void write(byte[] b, int off, int len) throws IOException {
      checkThreshold(len);
      m_currentOs.write(b, off, len);
      m_written += len;
   }

   /**
    * 
    * @return the amount of raw data written
    */
   public long getWrittenRaw() {
      return m_written;
   }

   /**
    * Only set after close, and for compressed output only in trace mode!
    * 
    * @return the amount of data written to the servlet stream, 0 if not known
    */
   public long getWrittenCompressed() {
      return m_writtenCompressed;
   }

}
