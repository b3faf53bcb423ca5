package com.seldevia.web.contentxfer.server;

import com.seldevia.debug.Trace;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferInflaterInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferConstants;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.control.clientdetect.MacClientDetector;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.servlet.HttpSessionServlet;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that takes uploads, either whole through the content transfer sender or in numbered
 * chunks appended to one file held in session state until the last chunk arrives.
 */
public class ContentReceiver extends HttpSessionServlet {
	
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        //refuse the transfer without an existing session
        if (!SessionManagerHttpBinding.isConnected()) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            Trace.error(this,"wdk5-contentreceiver: Cannot upload content without an existing session",null);
            return;
        }
    	
        //split the request query string into its parameters
        Hashtable hashQueryParms = parseQueryString(request.getQueryString());
        String strReceiverTicket = null;
        ContentXferServerReceiver contentXferReceiver = null;
        ContentXferServerSender contentXferSender = null;
        
        try
        {
            //if no chunk parms exist on the query string, this is not a chunk based upload
            if(isChunkUpload(hashQueryParms) == false)
            {
                ContentTransferService service = new ContentTransferService();
                String strContentLocation = service.getContentLocation(getServletContext());
                contentXferSender = new ContentXferServerSender(strContentLocation);
                ContentXferServerResponse serverResponse = new ContentXferServerResponse(response);
                serverResponse.setInlineCompressionMode(contentXferSender.getInlineCompressionMode());
                contentXferSender.setContentXferResponse(serverResponse);
                contentXferReceiver = new ContentXferServerReceiver(strContentLocation);
                strReceiverTicket = getTicket(hashQueryParms);

                if (strReceiverTicket == null && isFirstFile(hashQueryParms) == true)
                {
                    // Falls back to the ticket stored in session by the first chunked file; it is
                    // removed after use so a later transfer cannot reuse it.
                    Object storedTicket = SessionState.getAttribute("receiverTicket");
                    if (storedTicket != null && storedTicket instanceof String)
                    {
                        strReceiverTicket = (String)storedTicket;
                        SessionState.removeAttribute("receiverTicket");
                    }
                }

                contentXferSender.addTransferProperty("contentTicket",strReceiverTicket);
                contentXferSender.send();
                // The receiver here only serves to hold the location; it is cleaned up with mode
                // 0, unlike the error path below, which uses mode 2.
                contentXferReceiver.cleanup(0);
                contentXferSender.cleanup();
                return;
            }
            //If this is a chunk based upload, write the chunks to disk
            TransientObjectWrapper wrap = (TransientObjectWrapper)SessionState.getAttribute(ContentReceiver.CHUNK_SAVE_FILE);

            //a first chunk starts a new file, so a file left open by an unfinished upload is closed
            if(wrap != null && "0".equals(hashQueryParms.get("thisChunk")))
            {
                closeChunkFile();
                wrap = null;
            }

            //the save file wasn't yet there, so an upload to this location hasn't yet started. Do mkdirs, etc.
            if(wrap == null)
            {
                ContentTransferService service = new ContentTransferService();
                StringBuffer buffPhysicalLocation = new StringBuffer();
                buffPhysicalLocation.append(service.getContentLocation(getServletContext()));
                buffPhysicalLocation.append(IContentXferConstants.FILE_SEPARATOR);
                buffPhysicalLocation.append(IContentXferConstants.RECEIVE_DIR);

                String filename = null;

                File saveDir = null; 
                File saveFile = null;
                //for the first file sent, set the receiver ticket attribute
                //in session state

                if(isFirstFile(hashQueryParms) == true)
                {
                    //the ticket is the current time followed by a random number
                    Long currentTimeMillis = new Long(System.currentTimeMillis());
                    // The random part is masked with Long.MAX_VALUE so it is never negative and
                    // the ticket holds only digits, which keeps it a plain directory name.
                    strReceiverTicket = currentTimeMillis.toString() + String.valueOf(s_random.nextLong() & Long.MAX_VALUE);
                    // Stored so the next non-chunk request without a ticket can pick it up once
                    // and add it as the contentTicket transfer property.
                    SessionState.setAttribute("receiverTicket",strReceiverTicket);
                    filename = "contentXferProperties.xml";
                }
                else
                {
                    strReceiverTicket = getTicket(hashQueryParms);

                    filename = getFilename(hashQueryParms);
                }

                // Both values come from the query string and end up in a path, so anything other
                // than a single directory entry is refused before any directory is made.
                if (!isPlainName(strReceiverTicket) || !isPlainName(filename))
                {
                    log("Invalid ticket or file name in query string " + request.getQueryString());
                    return;
                }

                // The ticket is appended straight after RECEIVE_DIR with no separator in between,
                // so the directory name is the two joined.
                buffPhysicalLocation.append(strReceiverTicket);
                saveDir = new File(buffPhysicalLocation.toString());
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                if (saveDir.isDirectory() && saveDir.canWrite())
                {
                    saveFile = new File(saveDir.getAbsolutePath() + IContentXferConstants.FILE_SEPARATOR + filename);
                }
                else
                {
                    log("File path " + saveDir + " exists, but is not a " +"directory, or cannot be written");
                    return;
                }
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                RandomAccessFile raf = new RandomAccessFile(saveFile,"rw");
                // The open file stays in session between requests; it is closed and removed once
                // the final chunk is written, on an I/O error, or when a new first chunk arrives.
                SessionState.setAttribute(ContentReceiver.CHUNK_SAVE_FILE,new TransientObjectWrapper(raf));
            }
            // Reached by both new and ongoing chunked uploads.
            processChunk(request, response, hashQueryParms);
        }
        catch (IOException err)
        {
            Trace.error(this,err.getMessage(),err);
            // The error is left in session for a later request to report; a response status is not
            // set here.
            SessionState.setAttribute("contentXferServerError",err);
            if (isChunkUpload(hashQueryParms))
            {
                closeChunkFile();
            }
            if (contentXferReceiver != null)
            {
                contentXferReceiver.cleanup(2);
            }
            if (contentXferSender != null)
            {
                contentXferSender.cleanup();
            }
        }
    }

    /** Return information about this Servlet.
     *
     *  @return a string containing Servlet information
     */
    public String getServletInfo() {
        return s_lookup.getString("MSG_WDK_CONTENT_RCVR",LocaleService.getLocale());
    }

    /** Private method to append one uploaded chunk to the save file.
     *
     * @param request the servlet request object
     * @param response the servlet response object
     * @param hashQueryParms the parsed query string parameters
     */
    private void processChunk(HttpServletRequest request, HttpServletResponse response, Hashtable hashQueryParms) throws IOException {
        int chunkCount = -1;
        int thisChunk = -1;
        ServletOutputStream out = response.getOutputStream();
        try {
            chunkCount = new Integer((String)hashQueryParms.get("chunkCount")).intValue();
            thisChunk = new Integer((String)hashQueryParms.get("thisChunk")).intValue();
        }catch (NumberFormatException nfe) {
            log("Invalid query string format" + request.getQueryString());
        }

        TransientObjectWrapper towrap = (TransientObjectWrapper)SessionState.getAttribute(ContentReceiver.CHUNK_SAVE_FILE);
        RandomAccessFile fos = null;

        if(towrap != null && towrap.get() != null) {
            //append to the end of the file
            fos = (RandomAccessFile)towrap.get();
            // Seeking to the current length makes every chunk an append, whatever the file pointer
            // was left at.
            fos.seek(fos.length());

            byte[] chunk = new byte[8192];
            int nBytesRead = -1;
            ContentXferInputStream is = null;
            if (getInlineCompressionMode())
                is = new ContentXferInflaterInputStream(request.getInputStream());
            else
                is = new ContentXferInputStream(request.getInputStream());

            nBytesRead = is.read(chunk);
            while (nBytesRead != -1) {
                fos.write(chunk, 0, nBytesRead);
                nBytesRead = is.read(chunk);
            }
        }

        //wait till the last chunk is sent to close the file.
        if(thisChunk >= (chunkCount - 1) && null != fos) {
            fos.close();
            SessionState.removeAttribute(ContentReceiver.CHUNK_SAVE_FILE);
        }
		
        // The reply reports the chunk numbers as received, even when no bytes were written.
        out.print(" received ");
        out.print(thisChunk);
        out.print(" of ");
        out.println(chunkCount);
		
        out.close();	
    }

    //Check the array of query param/value pairs to see if the chunkCount
    //and thisChunk keys exist
    private boolean isChunkUpload(Hashtable hashQueryParms)     {
        if (hashQueryParms.containsKey("chunkCount") &&
            hashQueryParms.containsKey("thisChunk") ) {
                return true;
        }
        else {
            return false;
        }
    }
	
    //if there is no ticket to retrieve, then this is the first
    //file being transferred. (ticketToRetrieve==null upon the first
    //file being transferred)
    private boolean isFirstFile(Hashtable hashQueryParms) {
        if (!hashQueryParms.containsKey("ticketToRetrieve")) {
            return true;
        }
        else {
            return false;
        }
    }
	
    //close the chunk save file held in session state, if any, and remove it
    private void closeChunkFile() {
        TransientObjectWrapper wrap = (TransientObjectWrapper)SessionState.getAttribute(ContentReceiver.CHUNK_SAVE_FILE);
        SessionState.removeAttribute(ContentReceiver.CHUNK_SAVE_FILE);
        if (wrap != null && wrap.get() != null) {
            try {
                ((RandomAccessFile)wrap.get()).close();
            } catch (IOException e) {
                Trace.error(this,e.getMessage(),e);
            }
        }
    }

    //return the value in the query parms that are represented by  ticketToRetrieve
    private String getTicket(Hashtable hashQueryParms) {
        return (String)hashQueryParms.get("ticketToRetrieve");
    }
	
    //return the value in the query parms that are represented by fileToRetrieve
    private String getFilename(Hashtable hashQueryParms) {
        return (String)hashQueryParms.get("fileToRetrieve");
    }

    //a name that denotes a single entry of its parent directory
    private boolean isPlainName(String name) {
        // A null name counts as plain; the first file leaves filename set by the code, and a
        // missing ticket is still joined to the path as text.
        if (name == null) {
            return true;
        }
        // Both separators are checked, along with the platform separator and the colon, so the
        // name cannot climb out of or change the receive directory on any system.
        return name.length() > 0 && !name.equals(".") && !name.equals("..")
            && name.indexOf('/') < 0 && name.indexOf('\\') < 0
            && name.indexOf(File.separatorChar) < 0 && name.indexOf(':') < 0;
    }
	
    //returns a Hashtable that contains the given query string split into its
    //individual keys and values
    private Hashtable parseQueryString(String inStr) {
        Hashtable retVal = new Hashtable();

        //return early if none found
        if (null == inStr) {
            return retVal;
        }

        StringTokenizer paramTokens = new StringTokenizer(inStr, "&");

        while(paramTokens.hasMoreTokens()) {
            String thisToken = paramTokens.nextToken();
            StringTokenizer pairTokens = new StringTokenizer(thisToken, "=");

            String thisKey = null;
            String thisValue = null;
            if(pairTokens.hasMoreElements()) thisKey = pairTokens.nextToken();
            if(pairTokens.hasMoreElements()) thisValue = pairTokens.nextToken();
            if(null != thisKey && null != thisValue)  retVal.put(thisKey,thisValue);
        }

        return retVal;
    }

    /**
     * Chooses the compression setting for the client platform; a missing or empty config value
     * leaves compression on.
     */
    private boolean getInlineCompressionMode() {
    	boolean bInlineCompressionMode = true;

          // get the property from the configuration
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        String strLookup = null;
        if(MacClientDetector.getMacOsName() != null) {
          if(MacClientDetector.getMacOsName().equals("MacOsTen"))
              strLookup = "application.contentxfer.common.inlinecompressionmacosx";
          else
              strLookup = "application.contentxfer.common.inlinecompressionmacos9";
        }
        else
          strLookup = "application.contentxfer.common.inlinecompressionwindows";

        String strInlineCompression = lookup.lookupString(strLookup,context);
        if (strInlineCompression != null && strInlineCompression.length() > 0) {
           Boolean inlineCompression = Boolean.valueOf(strInlineCompression);
           bInlineCompressionMode = inlineCompression.booleanValue();
        }
    	return bInlineCompressionMode;
    }

    private static NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");
    //session attribute key of the file the chunks are written to
    private static final String CHUNK_SAVE_FILE = ContentReceiver.class.getName() + ".CHUNK_SAVE_FILE";
    private static final SecureRandom s_random = new SecureRandom();
}
