/*
 * Reads an uploaded transfer from the HTTP request into a ContentXferServerReceiver, then answers
 * through a ContentXferServerSender that writes to the HTTP response. Both helpers share the
 * content directory given by ContentTransferService. The properties received decide the reply:
 * with a contentTicket, the sender returns the file the request names for that ticket; without
 * one, it returns the repository files and details of any objectId properties. An exception thrown
 * in the try block is traced and stored in session state, both helpers are cleaned up, and the
 * exception is not rethrown.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.clientdetect.MacClientDetector;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.servlet.HttpSessionServlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentSender extends HttpSessionServlet {

    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        ContentXferServerReceiver contentXferReceiver = null;
        ContentXferServerSender contentXferSender = null;
        try
        {
              String strContentLocation = null;
              ContentTransferService service = new ContentTransferService();
              strContentLocation = service.getContentLocation(getServletContext());
            contentXferSender = new ContentXferServerSender(strContentLocation);
            ContentXferServerResponse serverResponse = new ContentXferServerResponse(response);
            // The response wrapper takes its inline compression mode from the sender, and at 386
            // the request wrapper takes its mode from the receiver, so each stream uses the
            // setting of the object that reads or writes it.
            serverResponse.setInlineCompressionMode(contentXferSender.getInlineCompressionMode());
            contentXferSender.setContentXferResponse(serverResponse);
            contentXferReceiver = new ContentXferServerReceiver(strContentLocation);
            // For Mac clients only, the resource file extension from preferences is given to both
            // helpers, so received and sent files use the same extension.
            if(MacClientDetector.getMacOsName() != null) {
              String strAppledoubleResourceFileExtension =  DfPreferences.access().getMacResourceFileExtension();
              contentXferReceiver.setAppledoubleResourceFileExtension(strAppledoubleResourceFileExtension);
              contentXferSender.setAppledoubleResourceFileExtension(strAppledoubleResourceFileExtension);
            }
            ContentXferServerRequest serverRequest = new ContentXferServerRequest(request);
            serverRequest.setInlineCompressionMode(contentXferReceiver.getInlineCompressionMode());
            contentXferReceiver.setContentXferRequest(serverRequest);
            // receive must run before any transfer property is read, because the properties
            // checked below come from the uploaded data.
            contentXferReceiver.receive();
            String strContentTicket = contentXferReceiver.getTransferProperty("contentTicket");
            // With no ticket, the reply is built from repository objects; if there is no objectId
            // property either, send runs with nothing added.
            if(strContentTicket == null) {
                //add a "docbase" entry for objectId, if requested
                if (contentXferReceiver.hasTransferProperty("objectId") ) {
                    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                    IDfSession dfSession = null;
                    try
                    {
                        String strDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
                        // The session for the current docbase is released in the finally block
                        // even when loading an object throws, so it is not held after the request.
                        dfSession = sessionManager.getSession(strDocbaseName);
                        String strId = contentXferReceiver.getTransferProperty("objectId");
                        contentXferSender.addDocbaseDetails(dfSession,strId);

                        //add the object details
                        if (contentXferReceiver.isTransferPropertyRepeating("objectId")) {
                            Enumeration enumIDs = contentXferReceiver.getRepeatingTransferProperty("objectId");
                            String strObjectId = null;
                            while(enumIDs.hasMoreElements()) {
                                strObjectId = (String)enumIDs.nextElement();
                                addObjectToSender(dfSession, strObjectId, contentXferSender);
                            }
                        }
                        else {
                            String strObjectId =  contentXferReceiver.getTransferProperty("objectId");
                            addObjectToSender(dfSession, strObjectId, contentXferSender);
                        }
                    }
                    finally
                    {
                        if (dfSession != null)
                        {
                            sessionManager.release(dfSession);
                        }
                    }
                }
                contentXferSender.send();
            }
            else
            {
            	// The ticket path does not touch the repository: the sender is bound to the ticket
            	// and sends only the file named by the request's fileToRetrieve.
            	contentXferSender.setTicket(strContentTicket);
                contentXferSender.send(contentXferReceiver.getFileToRetrieve());
            }
            // On success the sender uses cleanupIfEmpty, while the error path below calls the
            // unconditional cleanup.
            contentXferReceiver.cleanup(2);
            contentXferSender.cleanupIfEmpty();
        }
        catch (Exception err)
        {
            Trace.error(this,err.getMessage(),err);
            // The error is kept in session state under contentXferServerError, so it is still
            // there after this response ends.
            SessionState.setAttribute("contentXferServerError",err);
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

    public String getServletInfo() {
         return s_lookup.getString("MSG_WDK_CONTENT_SNDR",LocaleService.getLocale());
    }

    /**
     * The name returned by getFile is passed to addFile, and the target path addFile returns links
     * the object's details to that file. A DfException goes up to service, where it is caught.
     */
    private void addObjectToSender(IDfSession dfSession, String strObjectId, ContentXferServerSender sender) throws DfException {
        if (strObjectId != null && strObjectId.length() > 0)
        {
            IDfSysObject iSysObject = (IDfSysObject)dfSession.getObject(new DfId(strObjectId));
			
            //add the file
            String strFileName = iSysObject.getFile(null);
            String strTargetPath = sender.addFile(strFileName);

            //add the object details
            sender.addObjectDetails(iSysObject,strTargetPath);
        }
    }

    private static NlsResourceBundle  s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");
}
