/*
 * Serves script files named in the request path: doGet derives an absolute URL and a prefix from
 * the path info, answers from static caches when it can, and otherwise loads the file from the
 * servlet context, runs it through a handler chosen by its last path segment, and writes the
 * result. Four static Hashtables, shared by every request and servlet instance, hold the handler
 * registry, the GMT time each URL was first cached, raw bodies per URL and handler output per path
 * info. The handler registry is filled once when the class loads, from a resource bundle that maps
 * file names to class names. Static helpers and handleGet also speak HTTP/1.1 over raw sockets:
 * they build a request, read the status line, headers and a plain, chunked or gzip body, and
 * follow 302 redirects.
 */
package com.seldevia.web.env;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.util.HostUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.apache.commons.io.IOUtils;

/**
 * Serves javascript files requested through this servlet (mapped to "*.js" paths).
 * <br><br> The file is read from the local servlet context, optionally processed by an
 * IJavaScriptHandler registered for its file name, and cached so that later requests
 * are answered from the cache or with a 304 status.
 */
public class VirtualJS extends HttpServlet
{
    /**
     * Maps a file name (the last path segment of a URL) to the handler instance created for it in
     * readHandlerClasses; filled once during class loading and read by doGet and
     * hasJavascriptHandler.
     */
    private static Hashtable s_hashHandlers = null;
    /**
     * Maps an absolute URL to the GMT time string of its first load; an entry here is what
     * readFromCache, writeOut and writeHeaders treat as cached, and its value feeds Last-Modified
     * and If-Modified-Since.
     */
    private static Hashtable m_hashDateCache = null;
    /**
     * Maps request path info to handler output; keyed by path info rather than URL because the
     * same URL processed with a different prefix, which also comes from the path info, can give a
     * different body.
     */
    private static Hashtable m_hashProcessedBodyCache = null;
    /**
     * Maps an absolute URL to its body before any handler runs, so a 304 from a remote server in
     * handleGet can be answered with the stored raw text.
     */
    private static Hashtable m_hashUnProcessedBodyCache = null;

    // Init block of static (once per Class loading)
    static
    {
        // The caches must exist before readHandlerClasses runs and before any request arrives,
        // since every method uses them without null checks.
        m_hashDateCache = new Hashtable();
        m_hashProcessedBodyCache = new Hashtable();
        m_hashUnProcessedBodyCache = new Hashtable();

        //read and instantiate the IJavascriptHandler implementations based on filename and class names.
        readHandlerClasses();
    }

    /**
     * Base name of the resource bundle whose keys are file names and whose values are handler
     * class names; as a compile-time constant it is already usable by the static block above,
     * which runs earlier in textual order.
     */
    private static final String JAVASCRIPT_HANDLERS_PROP = "com.seldevia.web.env.VirtualJS";

//helper constants.

    // HTTP Request/Response Headers
    static final String CONNECTION = "Connection";
    /**
     * These names are used as keys into the Properties built by readHeaders, whose lookups are
     * case-sensitive, so they only match headers spelled exactly this way.
     */
    static final String CONTENTTYPE = "Content-Type";
    static final String CONTENTLENGTH = "Content-Length";
    static final String COOKIE = "Cookie";
    static final String DATE = "Date";
    static final String HOST = "Host";
    static final String IFMODIFIEDSINCE = "If-Modified-Since";
    static final String REFERER = "Referer";
    static final String SETCOOKIE = "Set-Cookie";
    static final String TRANSFERENCODING = "Transfer-Encoding";

    /**
     * Handles all get requests.  This will specifically handle .js files,
     * serving them from the cache or from the local servlet context.
     */
    public final void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {

        String strUrl = getOriginalUrl(req);
        // For the same path info the prefix is "/p1", the text between the first and second ".js".
        String strPrefix = getPrefix(req);
        String strData = null;

        if(Trace.VIRTUALJS)
        {
            traceHttpMessages(req);
        }

        //Attempt to read the file from the cache
        String strLookupFileName = req.getPathInfo();//url + prefix
        // Inside readFromCache the date lookup uses strUrl while the body lookup uses the path
        // info, matching how doGet fills those caches further down.
        strData = readFromCache(strLookupFileName, strUrl, req);
        //found file in the cache
        if (strData != null)
        {
            // "304" is a marker returned by readFromCache when the URL is cached and the client
            // sent If-Modified-Since; it carries no body, so only the status is set.
            if(strData.equals("304"))
            {
                //Means this is an HTTP Status and not an actual file's contents.
                int iStatusCode = Integer.parseInt(strData);//convert the string to an int

                if(Trace.VIRTUALJS)
                {
                    Trace.println("Virtual JS HTTP Response Status="+ iStatusCode);
                }

                //Send the Client the status code
                res.setStatus(iStatusCode);
            }
            else
            {
                //Found file in the cache, write to client
                writeOut(strUrl, strData, res);
            }

            //end the servlet execution here and now
            return;
        }
        else if (strUrl.endsWith(".js"))
        {
            //Not Found in cache: ie. strData was null
            //retrieve the file locally
            strData = retrieveFileLocally(req, strUrl);
            // Null means the servlet context has no such resource; a read error instead yields an
            // empty or partial string, which continues down the normal path.
            if (strData == null)
            {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            // load the cache

            // Add Url //Maps "if-modified-since" header to a timestamp
            AddToCache(strUrl);

            // Add to Unprocessedbodycache
            AddToUnprocessedBodyCache(strUrl, strData);

            //The data is an HTTP status line rather than file contents
            if(strData.startsWith("HTTP"))
            {
                //304 means the file has not changed since the last time the file was retrieved
                if(strData.indexOf("304") != -1 )
                {
                    if(Trace.VIRTUALJS)
                    {
                        Trace.println("Virtual JS HTTP Response Status=304");
                    }

                    // Local contents that begin with "HTTP" and contain "304" anywhere get status
                    // 304 and no body; other contents beginning with "HTTP" get neither a status
                    // change nor a body.
                    res.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                }
            }
            else
            {
                //parse the file name from url and look up a handler registered for it

                int iIndex = strUrl.lastIndexOf("/");
                if(iIndex != -1){
                    String strLookupName = strUrl.substring(iIndex + 1);
                    IJavaScriptHandler oJavaScriptHandler = (IJavaScriptHandler)s_hashHandlers.get(strLookupName);
                    //call the handler's process instance method to process the js body.
                    if(oJavaScriptHandler != null){
                        // Files without a registered handler are cached and sent unchanged; a
                        // handler receives the raw text and the prefix taken from the path info.
                        strData = oJavaScriptHandler.handle(strData, strPrefix);//delegate the actual work to Handler instance.
                    }

                    // Add the path info and the data to the processed body cache.
                    AddToProcessedBodyCache(req.getPathInfo(), strData);

                    //use original url to write to client
                    writeOut(strUrl, strData, res);
                }
            }
        }
    }

    /**
     * Write out the contents of the file to the client
     * @param strFileName
     * @param strData
     * @param res
     */
    private void writeOut(String strFileName, String strData, HttpServletResponse res)
    {
        //Files that have not been cached do not have a Date or Last-Modified Header
        String strLastModified = getCacheDate(strFileName);

        // doGet always records a date entry before writing a freshly loaded file, so these headers
        // appear on fresh and cached responses alike.
        if(strLastModified != null)
        {
            //Last Modified is the time the file got cached.
            res.addHeader("Last-Modified", strLastModified);

            //fixed Date header for the response
            res.addHeader(DATE, "Tue, 1 Mar 2004 01:01:01 GMT");
        }

        if(Trace.VIRTUALJS)
        {
            Trace.println("Virtual JS HTTP Response Status=200");
        }

        // Content-Length is the byte count of the string encoded in the platform default charset,
        // the same bytes written to the stream, so the two agree even for multi-byte characters.
        byte[] data = strData.getBytes();
        res.setContentLength(data.length);
        writeToResponse(data, res);
    }

    /**
     * Returns the port number from a url.
     */
    public static int getPortFromUrl(String strUrl)
    {
        String theAppHost = null;
        String strHttp = "http://";
        int iHttpLen = strHttp.length();
        int iAppPort = 0;

        if (strUrl.startsWith(strHttp) == true)
        {
            // Carve the appname:appport from the url
            theAppHost = strUrl.substring(iHttpLen, strUrl.indexOf("/", iHttpLen));
            theAppHost = HostUtil.getPortNumber(theAppHost);
        }

        try
        {
            iAppPort = Integer.parseInt(theAppHost);
        }
        catch(NumberFormatException nfe)
        {
            iAppPort = 80;
        }
        return iAppPort;
    }

    /**
     * Read in the HTTP headers from socket input stream, each header is an
     * <token,value> pair See RFC 2616
     *
     * @param dis socket input stream
     * @return        message headers as Properties (String,String)
     */
    public static java.util.Properties readHeaders(DataInputStream dis)
    {
        String line = null;
        Properties headerProperties = new Properties();

        if (dis != null)
        {
            try
            {
                // Reading stops at the first empty line, which ends the header block, or at end of
                // stream; lines without a colon are skipped.
                line = dis.readLine();
                while (line != null && line.length() != 0)
                {
                    int idx = line.indexOf(":");
                    if (idx != -1)
                    {
                        // Only the first colon splits, so "Host: a:80" stores key "Host" and value
                        // "a:80"; a repeated header keeps only its last value, and names keep
                        // their original case.
                        String key = line.substring(0, idx);
                        String value = line.substring(idx + 1).trim();
                        headerProperties.put(key, value);
                    }
                    line = dis.readLine();
                }
            }
            catch (IOException e)
            {
            }
        }

        // An I/O error ends reading and returns the headers collected so far; a null stream yields
        // an empty set.
        return headerProperties;
    }

    /**
     * writes request headers out to the remote server
     * @param pw
     */
    private void writeRequestHeaders(PrintWriter pw)
    {
        // Fixed headers sent with every outgoing request; the accepted encodings include gzip,
        // which readBody can undo for text/html bodies.
        String strHeaderToWebServer[] =
                {
                    "Accept: */*"
                    , "Accept-Language: en-us"
                    , "Accept-Encoding: gzip, deflate"
                    , "User-Agent: Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0; .NET CLR 1.0.3705)"
                };

        for(int idx = 0; idx < strHeaderToWebServer.length; idx++)
        {
            // Each header ends with a bare newline rather than CR LF, as do all lines this class
            // writes to a socket.
            pw.print(strHeaderToWebServer[idx] + "\n");
        }
    }

    /**
     * writes headers out to the remote server
     * @param pw
     * @param strFileName
     */
    private void writeHeaders(PrintWriter pw, String strFileName)
    {
        writeRequestHeaders(pw);

        //Files that have not been cached do not get an "If-Modified-Since:" header.
        String strDate = getCacheDate(strFileName);

        // Only URLs with a date entry get If-Modified-Since, letting the remote server answer 304
        // so handleGet can reuse m_hashUnProcessedBodyCache.
        if(strDate != null)
        {
            pw.print("If-Modified-Since: " + strDate +"\n");
        }
        pw.print("Host: " + getHostFromUrl(strFileName) + ":" + getPortFromUrl(strFileName));
        pw.print("\n");
    }

    /**
     * Try to read from the cache, if found return the corresponding data.
     * @param url
     * @param strFileName
     * @param req
     * @return
     */
    private String readFromCache(String url, String strFileName, HttpServletRequest req)
    {
        String strData = null;
        String strIfModifiedSince = null;

        //Files that have not been cached yet, do not have a time stamp
        String strLastUpdateTimeStamp = getCacheDate(strFileName);

        // Search for header "if-modified-since"
        if (strLastUpdateTimeStamp != null)
        {
            // The date cache is keyed by the absolute URL passed as strFileName, so a URL never
            // loaded skips this search entirely and null is returned.
            Enumeration eHeaders = req.getHeaderNames();
            while (eHeaders.hasMoreElements())
            {
                String HeaderName = (String) eHeaders.nextElement();
                // Header names are matched case-insensitively since the container may report them
                // in any case; the header's value is never compared with the cached time.
                if ((HeaderName.equalsIgnoreCase("If-Modified-Since")) == true)
                {
                    strIfModifiedSince = req.getHeader(HeaderName);
                    break;
                }
            }
            // Now do the check for the if-modified-since header
            if(strIfModifiedSince == null)
            {
                //To write back to the client from cache
                // - Get the processed file representation which does not have dependencies to server-specific information.
                strData = (String) m_hashProcessedBodyCache.get(url);
            }
            else
            {
                //send back a 304, no changed since last request
                strData = "304";
            }
        }

        // Null tells doGet to load the file; this also happens when the URL is known but this path
        // info has no processed entry yet.
        return(strData);
    }

    /**
     * Retrieve the file locally from the servlet context
     * @param req
     * @param strFileName
     * @return
     */
    private String retrieveFileLocally(HttpServletRequest req, String strFileName)
    {
        java.io.InputStream iFstream = null;
        StringBuffer sb = new StringBuffer(8192);

        //Convert url into rest
        String strFileToGet = getRestFromUrl(strFileName);


        //Remove the context path in the file name, since this is internal to this application
        String strContextPath = req.getContextPath();
        if ((strContextPath != null)
                && (strFileToGet.startsWith(strContextPath)))
        {
            strFileToGet = strFileToGet.substring(strContextPath.length());
        }
        iFstream = getServletContext().getResourceAsStream(strFileToGet);

        try
        {
            if (iFstream != null)
            {
                // The bytes are decoded with the platform default charset.
                sb.append(new String(IOUtils.toByteArray(iFstream)));
            }
        }
        catch(IOException ex)
        {
        }
        finally
        {
            try
            {
                if(iFstream!=null)iFstream.close();
            }
            catch(IOException ignored)
            {
            }
        }

        // A missing resource gives null; an I/O error while reading still returns what was
        // collected, which is empty when nothing was appended.
        return (iFstream == null) ? null : sb.toString();
    }

    /**
     * Disconnect given a socket.
     */
    public static void disconnect(Socket socket)
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Read the body of the socket stream message
     * @param dis
     * @param headerProperties
     * @return    body as string
     */
    public static String readBody(DataInputStream dis, Properties headerProperties)
    {
        // Upper bound on bytes read when no Content-Length limits a plain body; reading also stops
        // at end of stream because readByte then throws EOFException, which the catch below
        // absorbs.
        int iNumBytes = 999999;
        int idx = 0;
        byte byteBody[] = null;

        Object oLen = headerProperties.get(CONTENTLENGTH);
        String strTransEncoding = (String)headerProperties.get(TRANSFERENCODING);
        String strContentEncoding = (String)headerProperties.get("Content-Encoding");
        String strContentType = (String)headerProperties.get(CONTENTTYPE);

        //if the body is not transfer-encoded, then read the body until the length is expended
        if (strTransEncoding == null)
        {
            if (oLen != null)
            {
                // Content-Length must be numeric; it is found under the exact key "Content-Length"
                // as readHeaders stored it.
                iNumBytes = Integer.parseInt((String) oLen);
            }

            // The initial capacity is capped at 8192 so a large or default length allocates
            // nothing up front; the stream grows as bytes arrive.
            ByteArrayOutputStream data = new ByteArrayOutputStream(Math.max(0, Math.min(iNumBytes, 8192)));

            try
            {
                for (idx = 0; idx < iNumBytes; idx++)
                {
                    data.write(dis.readByte());
                }
            }
            catch (IOException e)
            {
                // An error ends the loop and keeps the bytes read so far, so a short body is
                // returned instead of an exception.
                if(Trace.VIRTUALJS)Trace.println(e.getMessage());
            }

            byteBody = data.toByteArray();
        }
        else
            //the data are chunked encoded
            if (strTransEncoding != null && strTransEncoding.equalsIgnoreCase("chunked"))
            {
                // ChunkedInputStream removes the chunk framing, and a Content-Length, if present,
                // still caps the decoded byte count.
                if (oLen != null)
                {
                    iNumBytes = Integer.parseInt((String) oLen);
                }

                ByteArrayOutputStream data = new ByteArrayOutputStream(Math.max(0, Math.min(iNumBytes, 8192)));
                byte[] chunkBuff = new byte[8192];
                int iRead = 0;

                ChunkedInputStream cis = new ChunkedInputStream(dis);

                try
                {
                    idx = 0;
                    // Each read asks for at most the buffer size or the bytes still allowed, e.g.
                    // with a cap of 10000 after 8192 bytes the next read asks for 1808.
                    while (idx < iNumBytes
                            && (iRead = cis.read(chunkBuff, 0, Math.min(chunkBuff.length, iNumBytes - idx))) != -1)
                    {
                        data.write(chunkBuff, 0, iRead);
                        idx += iRead;
                    }
                }
                catch (IOException e)
                {
                    if(Trace.VIRTUALJS)Trace.println("Virtual JS Chunking exception:" + e.getMessage());
                }

                //now take the chunk and put that in the byte array
                byteBody = data.toByteArray();
            }

        //Try to unzip(ungzip) the data
        if (strContentEncoding != null && strContentEncoding.equals("gzip")
                && strContentType != null && strContentType.equals("text/html"))
        {
            // Decompression applies only when Content-Encoding is exactly "gzip" and Content-Type
            // exactly "text/html"; a Content-Type with parameters such as a charset does not
            // match.
            try
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(byteBody);
                GZIPInputStream gzis = new GZIPInputStream(bis);
                //buffers for reading packets from the gzis; the unzipped data
                //are collected in a fixed size buffer
                int iTempBytes = 0;
                byte[] tempBuff = new byte[1024];
                // Decompressed output is collected in a fixed 99999-byte buffer, so a body that
                // inflates to 150000 bytes keeps only its first 99999.
                byte[] tempBuff2 = new byte[99999];
                int iPosition = 0;

                while (iTempBytes != -1 && iPosition < tempBuff2.length)
                {
                    try
                    {
                        // The requested length shrinks as the buffer fills, so the copy below
                        // never runs past tempBuff2; a read error is treated like end of stream.
                        iTempBytes = gzis.read(tempBuff, 0, Math.min(tempBuff.length, tempBuff2.length - iPosition));
                        if (iTempBytes != -1)
                        {
                            System.arraycopy(tempBuff, 0, tempBuff2, iPosition, iTempBytes);
                            iPosition = iPosition + iTempBytes;
                        }
                    }
                    catch (IOException e)
                    {
                        if(Trace.VIRTUALJS)Trace.println(e.getMessage());
                        iTempBytes = -1;
                    }
                }

                // iPosition knows how many valid bytes were read from the gzip stream
                idx = iPosition;

                byteBody = new byte[idx];

                // Only the iPosition valid bytes are copied, so the body is exactly the
                // decompressed length.
                System.arraycopy(tempBuff2, 0, byteBody, 0, idx);
            }
            catch (IOException e)
            {
                // If the gzip header cannot be read, byteBody keeps the compressed bytes.
                if(Trace.VIRTUALJS)Trace.println(e.getMessage());
            }
        }

        // Decoded with the platform default charset.
        String strBody = new String(byteBody);
        return(strBody);
    }

    /**
     * Write bytes to the client, by adding bytes to the HttpServletResponse.
     */
    public static boolean writeToResponse(byte[] b, HttpServletResponse res)
    {
        try
        {
            ServletOutputStream sos = res.getOutputStream();
            sos.write(b);
            sos.flush();
        }
        catch (Throwable t)
        {
        }
        // Every Throwable from writing is swallowed and true is returned in every case; writeOut
        // ignores the result.
        return true;
    }

    /**
     * Get the date from the cache, given a fileName.
     * Date contain the time stamp the file was cached.
     * return null if it is not found.
     * @param strFileName
     * @return
     */
    private String getCacheDate(String strFileName)
    {
        // Keyed by absolute URL; null means the URL was never loaded through doGet, the only
        // caller of AddToCache.
        return (String) m_hashDateCache.get(strFileName);
    }

    /**
     * Add in the Date to the date cache, if it has not already been cached.
     * @param strUrl
     */
    private void AddToCache(String strUrl)
    {
        // Only the first load of a URL records a time, so its Last-Modified value stays fixed for
        // as long as the class is loaded.
        if (m_hashDateCache.containsKey(strUrl) == false)
        {
            // save date in cache for looking up later.
            Date date = new Date();
            // The pattern gives HTTP-style times in GMT; a new formatter is built per call, so no
            // SimpleDateFormat instance is shared between threads.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String strFormattedDate = sdf.format(date);
            m_hashDateCache.put(strUrl, strFormattedDate);
        }
    }

    /**
     * Add to the unprocessedBodyCache
     * @param strFileName
     * @param theDataTokens
     */
    private void AddToUnprocessedBodyCache(String strFileName, String theDataTokens)
    {
        // The first stored body wins; later calls for the same URL, from doGet or handleGet, leave
        // it untouched.
        if (m_hashUnProcessedBodyCache.containsKey(strFileName) == false)
        {
            m_hashUnProcessedBodyCache.put(strFileName, theDataTokens);
        }
    }

    /**
     * Add to the processedBodyCache
     * @param strFileName
     * @param theDataTokens
     */
    private void AddToProcessedBodyCache(String strFileName, String theDataTokens)
    {
        if (m_hashProcessedBodyCache.containsKey(strFileName) == false)
        {
            m_hashProcessedBodyCache.put(strFileName, theDataTokens);
        }
    }

    /**
     * Read the status of the http line
     * @param dis
     * @return
     */
    public static String readStatus(DataInputStream dis)
    {
        String strStatusLine = null;

        try
        {
            // Returns null on an I/O error or when the stream has already ended; only this single
            // status line is consumed.
            strStatusLine = dis.readLine();
        }
        catch (IOException e)
        {
        }

        return strStatusLine;
    }

    /**
     * Extract the "prefix" that is passed to the javascript handler.
     * The prefix is the part of the path info between the first ".js"
     * and the next ".js".
     * @param req
     * @return
     */
    private String getPrefix(HttpServletRequest req)
    {
        String strUrlPrefix = null;//prefix
        //Extract the path info from the servlet request.
        String strFileName = req.getPathInfo();
        //if not null, then need to extract the prefix string
        if(strFileName != null)
        {
            // Example: path info "/a.js/p1.js" first drops everything through the first ".js",
            // leaving "/p1.js", and the next line keeps what precedes the following ".js", giving
            // "/p1".
            strFileName = strFileName.substring(strFileName.indexOf(".js", 0) + ".js".length());
            strUrlPrefix = strFileName.substring(0, strFileName.indexOf(".js"));
        }
        return strUrlPrefix;
    }

    /**
     * Get the original url (based on the path info and the request url)
     * @param req
     * @return
     */
    private String getOriginalUrl(HttpServletRequest req)
    {
        String strFullUrl = null;
        //Extract the original url from the servlet request. strip out non-file related part
        String strPathInfo = req.getPathInfo();
        //if not null, then need to extract parts from the req
        if(strPathInfo != null)
        {
            // Keeps the path info up to and including the first ".js", e.g. "/a.js" from
            // "/a.js/p1.js".
            strFullUrl = strPathInfo.substring(0, strPathInfo.indexOf(".js", 0) + ".js".length());
        }

        //the url has no "//" between the scheme and the host, or no host at all
        if (strFullUrl != null && strFullUrl.indexOf("//") == -1)
        {
            //If the Url does not join the host name with the rest.
            if(strFullUrl.startsWith("http"))
            {
               int idx = strFullUrl.indexOf("/");
               strFullUrl = strFullUrl.substring(0, idx) + "/" + strFullUrl.substring(idx);
            }
            else
            {
                //Take the requestUrl, then find host, and join with strFileName
                String strRequestUrl = HttpUtils.getRequestURL(req).toString();
                int idx0 = strRequestUrl.indexOf("//");

                if (idx0 != -1)
                {
                    int idx1 = strRequestUrl.indexOf("/", idx0 + 2);
                    if (idx1 != -1)
                    {
                        //Now prepend the scheme, server and port
                        strFullUrl = strRequestUrl.substring(0, idx1) + strFullUrl;
                    }
                }
            }
        }
        // Null when the request has no path info.
        return strFullUrl;
    }

    /**
     * Get the Host information from a url. the host information is the section between the "http://" and first "/"
     */
    public static String getHostFromUrl(String strUrl)
    {
        String theAppHost = null;
        String strHttp = "http://";
        int iHttpLen = strHttp.length();

        if (strUrl.startsWith(strHttp) == true)
        {
            // Carve the appname:appport from the url
            theAppHost = strUrl.substring(iHttpLen, strUrl.indexOf("/", iHttpLen));
        }
        return HostUtil.getHostName(theAppHost);
    }

    /**
     * Opens up a socket to the Url.
     * Input: url which is full
     */
    public static Socket connectUsingUrl(String strUriConnect)
    {
        String theAppHost = null;
        String strAppPort = "80";
        String strHttp = "http://";
        int iHttpLen = strHttp.length();

        if (strUriConnect.startsWith(strHttp) == true)
        {
            // Carve the appname:appport from the uri
            String strHostPort = strUriConnect.substring(iHttpLen, strUriConnect.indexOf("/", iHttpLen));
            theAppHost = HostUtil.getHostName(strHostPort);
            strAppPort = HostUtil.getPortNumber(strHostPort).length() > 0
                ? HostUtil.getPortNumber(strHostPort)
                : strAppPort;
        }

        return connect(theAppHost, strAppPort);
    }

    /**
     * Opens up a socket to any host and port.
     * @param: theAppHost:  application server host name
     * @param: strAppPort:  application server port
     */
    public static Socket connect(String theAppHost, String strAppPort)
    {
        Socket socket = null;
        // A non-numeric port throws NumberFormatException here, outside the try, so it reaches the
        // caller.
        int iAppPort = Integer.parseInt(strAppPort);

        try
        {
            if(Trace.VIRTUALJS)Trace.println("Connecting to " + theAppHost + ":" + strAppPort);
            socket = new Socket(theAppHost, iAppPort);
        }
        catch (UnknownHostException e)
        {
            if(Trace.VIRTUALJS)Trace.println("UnknownHostException connecting to " + theAppHost + ":" + strAppPort);
        }
        catch (IOException e)
        {
            if(Trace.VIRTUALJS)Trace.println("IOException:  Server probably not running "
                                                 + theAppHost
                                                 + ":"
                                                 + strAppPort);
        }
        // Null when the host is unknown or the connection fails; the cause appears only in the
        // trace output.
        return socket;
    }

    /** Returns the file piece of a uri.  everything after the / after the //. */
    public static String getRestFromUrl(String strUrl)
    {
        String strRest = strUrl;
        int idx0 = strUrl.indexOf("//");
        if (idx0 != -1)
        {
            int idx1 = strUrl.indexOf("/", idx0 + 2);
            if (idx1 != -1)
            {
                strRest = strUrl.substring(idx1);
            }
        }
        return strRest;
    }

    /**
     * Trace all the headers of the request.
     * @param req
     */
    private static void traceHttpMessages(HttpServletRequest req)
    {
        // For diagnostic, lets see the request headers
        Enumeration eHeaders = req.getHeaderNames();
        while (eHeaders.hasMoreElements())
        {
            String HeaderName = (String) eHeaders.nextElement();
            Trace.println("Virtual JS Header:" + HeaderName + "=" + req.getHeader(HeaderName));
        }
    }

    private static void readHandlerClasses()
    {
        ResourceBundle rb = ResourceBundle.getBundle(JAVASCRIPT_HANDLERS_PROP, LocaleService.getLocale());

        s_hashHandlers = null;
        try
        {
            s_hashHandlers= new Hashtable();
            for (Enumeration enumhandlers= rb.getKeys(); enumhandlers.hasMoreElements();)
            {
                // Each bundle key is a file name as matched in doGet, e.g. "a.js", and each value
                // a class name created through its no-argument constructor.
                String handlername= (String) enumhandlers.nextElement();
                String handlerclass= rb.getString(handlername);
                // Any of the caught failures stops the loop, keeping handlers registered before
                // the failing entry and skipping the rest; which ones remain depends on the
                // bundle's key enumeration order.
                Class handler = Class.forName(handlerclass);
                //instance of interface IJavascriptHandler
                IJavaScriptHandler oaHandlerTmp= (IJavaScriptHandler) handler.newInstance();
                s_hashHandlers.put(handlername, oaHandlerTmp);
            }
        }
        catch (IllegalAccessException ex)
        {
        }
        catch (ClassNotFoundException ex)
        {
        }
        catch (InstantiationException ex)
        {
        }
        catch (MissingResourceException ex)
        {
        }
    }

    /**
     * check if the current file has a handler.
     * @param  filename the file to check.
     * @return boolean  true iff there is a handler.
     */
    public static boolean hasJavascriptHandler(String filename)
    {
        // The argument must be the bare file name used as a bundle key, not a full URL or path.
        return s_hashHandlers.containsKey(filename);
    }

    /**
     * Fetches a URL from a remote server with a hand-built HTTP/1.1 GET over a raw socket and
     * returns the body text, or null after an I/O error.
     */
    private String handleGet(String strFileName, HttpServletRequest req, HttpServletResponse res)
    {
        Socket socket = null;
        PrintWriter pw;
        DataInputStream dis;
        String strBody = null;

        try
        {
            socket = VirtualJS.connectUsingUrl(strFileName);
            pw = new PrintWriter(socket.getOutputStream());
            dis = new DataInputStream(socket.getInputStream());

            // Extract the rest of the url, this is the path sent in the request line
            String strLocalRestOfFileName = VirtualJS.getRestFromUrl(strFileName);
            // The request line carries only the path part of the URL; writeHeaders adds the fixed
            // headers, an optional If-Modified-Since and Host, and the blank line that follows
            // ends the header block.
            pw.print("GET " + strLocalRestOfFileName + " " + "HTTP/1.1" + "\n");
            writeHeaders(pw, strFileName);
            pw.print("\n\n");
            pw.flush();
            //HTTP/1.x status code
            String strXHttpStatusLine = VirtualJS.readStatus(dis);
            //if 304, then use the unprocessedBodyCache for the data
            if((strXHttpStatusLine.indexOf("304")) != -1)
            {
                // A 304 status means the stored raw body for this URL is still current, so neither
                // headers nor body are read from the socket.
                strBody = (String)m_hashUnProcessedBodyCache.get(strFileName);
            }
            else //If not 304 then read in the Http headers.
            {
                //Read the headers of the response
                Properties headerProperties = VirtualJS.readHeaders(dis);
                //If this connection is persistent
                String strConnection = headerProperties.getProperty(CONNECTION);

                //if the status line contains 302, meaning redirect
                if((strXHttpStatusLine.indexOf("302")) != -1)
                {
                    //Need to disconnect first, before retry the call
                    VirtualJS.disconnect(socket);
                    // The socket is closed and cleared before the recursive call so the finally
                    // block does not close it a second time.
                    socket = null;

                    //follow the redirect location
                    String strTmpFileName = headerProperties.getProperty("Location");
                    //Recursive call
                    strBody = handleGet(strTmpFileName, req, res);
                }

                //If the HTTP has already been redirected. the body is not null,
                //so skip having to read the body.
                if(strBody == null)
                {
                    // Reached for every non-304 response that was not replaced by a redirected
                    // body.
                    strBody = VirtualJS.readBody(dis,headerProperties);

                    //Write the date of the file received
                    res.addHeader(DATE,headerProperties.getProperty(DATE));
                    res.addHeader("Last-Modified", headerProperties.getProperty("Last-Modified"));

                    // Stores the raw body under the fetched URL, so a later 304 for the same URL
                    // can reuse it.
                    AddToUnprocessedBodyCache(strFileName, strBody);

                    // Disconnect if keepalive is turned off
                    if (strConnection != null && strConnection.equalsIgnoreCase("close") == true)
                    {
                        // With "Connection: close" the socket is closed at once; otherwise the
                        // finally block closes it, so no connection outlives the call.
                        VirtualJS.disconnect(socket);
                        socket = null;
                    }
                }
            }
        }
        catch (IOException ex)
        {
        }
        finally
        {
            if(socket != null)
            {
                disconnect(socket);
                socket = null;
            }
        }
        // Null when reading failed or the redirect chain produced no body.
        return strBody;
    }
}
