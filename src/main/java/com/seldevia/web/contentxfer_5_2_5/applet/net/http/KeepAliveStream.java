package com.seldevia.web.contentxfer_5_2_5.applet.net.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import sun.net.ProgressData;
import sun.net.ProgressEntry;
import sun.net.www.MeteredStream;

/** 
 * A MeteredStream over a keep-alive connection. When it is closed,
 * it skips any remaining expected content and hands the connection
 * back to its client, unless the stream was hurried.
 */
public class KeepAliveStream extends MeteredStream
{
   private BaseHttpClient m_hc;
   private boolean m_hurried;

   /**
    * Create a keep alive stream.
    * @param is - the input stream we encapsulate.
    * @param pe - the progrss entry that caried this stream. 
    * @param hc - the protocol engine employed, an HttpClient here.
    */
   public KeepAliveStream(InputStream is, ProgressEntry pe, BaseHttpClient hc)
   {
      super(is, pe);
      m_hc = hc;
   }

   /** 
    * Close the stream.
    * Unread expected content is skipped and, unless the stream was
    * hurried, the client is told that the request is finished.
    */
   public void close() throws IOException
   {
      try
      {
         // Skip whatever the caller did not read, so that the next response on the connection
         // starts at the right byte.
         if (expected > count)
         {
            long nskip = (long) (expected - count);
            long n = 0;
            // Each pass subtracts what the last skip covered. For example, 60 left: skip returns
            // 50, so 10 remain; skip returns 10 and the loop ends.
            while (n < nskip)
            {
               nskip -= n;
               n = skip(nskip);
            }
         }
         // A hurried stream has already been put back on the idle stack by ClientVector, so
         // calling finished here too would add the same client twice.
         if (!closed && !m_hurried)
            m_hc.finished();
      }
      finally
      {
         // This runs even if skipping throws, so the stream is always unregistered and marked
         // closed.
         ProgressData.pdata.unregister(te);
         in = null;
         m_hc = null;
         closed = true;
      }
   }

   /* 
    * If the rest of the expected content is already available, read
    * it into memory so the connection can be reused.
    *
    * @return true - the remaining content was buffered.
    * @return false - the stream could not be hurried; it is just as
    * it was before the attempt was made to hurry it.
    */
   public synchronized boolean hurry()
   {
      try
      {
         if ((closed) || (count >= expected))
            return (false);

         // Only hurry when all remaining bytes can be read without blocking.
         if (in.available() < (expected - count))
             return (false);

         byte b[] = new byte[expected - count];
         DataInputStream dis = new DataInputStream(in);
         // Buffer the rest in memory so that reads continue from the array and the socket can
         // serve another request.
         dis.readFully(b);
         in = new ByteArrayInputStream(b);
         m_hurried = true;
         return (true);
      }
      catch (IOException ioe)
      {
         return (false);
      }
   }

   /* 
    * Don't implement mark/reset.
    */
   public void mark(int readLimit)
   {
   }
   /** Don't implement mark/reset. */
   public boolean markSupported()
   {
      return (false);
   }
   public void reset() throws IOException
   {
      throw new IOException("mark/reset not supported");
   }
}
