/*
 * Saves new content for the repository object named by objectId, taken either from the first file
 * of a multipart upload or from the raw request body, and replies with a plain-text OK: or NOT OK:
 * message. Both paths end in createNewVersionFromStream, which opens its own session from the
 * HTTP-bound session manager. Form instances are updated through the print-form service; other
 * objects are checked out, given the new content, and then saved or checked in according to the
 * update mode. A null result from that method becomes IllegalArgumentException, so the caller
 * reports it as NOT OK.
 */
package com.seldevia.webcomponent.library.imaging;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.multipart.MultipartHttpRequestWrapper;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.imaging.ImagingException;
import com.seldevia.xforms.docbase.IXMLInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveDocument extends Component
{
	public void onInit(ArgumentList args)
    {
        super.onInit(args);

        try
        {
            HttpServletRequest req = (HttpServletRequest) getPageContext().getRequest();
            HttpServletResponse rsp = (HttpServletResponse) getPageContext().getResponse();
            processDocumentRequest(req, rsp);
        }
        catch (IOException ex)
        {
            throw new WrapperRuntimeException("SaveDocument component failed.", ex);
        }
    }

    /**
     * Any IllegalArgumentException or ImagingException is turned into a NOT OK reply, which the
     * finally block always writes.
     */
    private void processDocumentRequest(HttpServletRequest  request, HttpServletResponse response) throws IOException
    {
        String result = "NOT OK:";

        InputStream in = null;
        try
        {
            String sId = request.getParameter("objectId");
            if (sId == null || sId.length() == 0)
            {
            	throw new IllegalArgumentException("Invalid object id: " + sId);
            }

            // Defaults to 1 (check in as current version). A non-numeric value throws
            // NumberFormatException, a subclass of IllegalArgumentException, so it is caught below
            // and reported as NOT OK.
            int update = 1;
            String sUpdate = (request.getParameter("update"));
            if (sUpdate != null)
            {
            	update = Integer.parseInt(request.getParameter("update"));
            }

            // The multipart wrapper stores uploaded files here; when the map is present, only the
            // first entry's first file is used and the request body is ignored.
            Map filesMap = (Map) request.getAttribute(MultipartHttpRequestWrapper.UPLOADED_FILES);
            if (filesMap != null)
            {
            	Iterator i = filesMap.values().iterator();
            	if (!i.hasNext())
            	{
            		throw new IllegalArgumentException("No uploaded files.");
            	}

            	// Each map value is cast to a File array.
            	File[] files = (File []) i.next();
            	if (files.length <= 0)
            	{
            		throw new IllegalArgumentException("No uploaded file.");
            	}

            	File file = files[0];
	            createNewVersionFromFile(sId, file, update);
            }
            else
            {
	            // A null format leaves the object's content type as it is.
	            String sFormat = request.getParameter("format");
	            in = request.getInputStream();

	            if (in != null)
	            {
		            if (createNewVersionFromStream(sId, in, sFormat, update) == null)
		            	throw new IllegalArgumentException("Document not saved: " + sId);
	            }
            }

            // Reached only when neither path threw; a null stream skips the save and still ends
            // here.
            result = "OK: object created";
        }
        catch (IllegalArgumentException ex)
        {
            if (Trace.IMAGINGSERVICE)
                Trace.error(this,"processDocumentRequest: Exception " + ex.toString(), ex);
            result = "NOT OK: Unable to save image into repository. Error:" + ex;
        }
        catch (ImagingException ex)
        {
            if (Trace.IMAGINGSERVICE)
                Trace.error(this,"processDocumentRequest: Exception " + ex.toString(), ex);
            result = "NOT OK: Unable to save annotation into repository. Error: "  + ex;
        }
        finally
        {
            // Close failures are ignored, so they cannot replace the reply already prepared.
            if (in != null)
            {
            	try
            	{
            		in.close();
            	}
            	catch (IOException ex) {}
            }

            response.setContentType("text/plain");
            response.setContentLength(result.length());
            OutputStream sos = response.getOutputStream();
            sos.write(result.getBytes());
            sos.flush();
        }
    }


    /**
     * Returns the id of the saved object or of its new version. It returns null when the permit is
     * below 5, when another user holds the checkout, or when update is not 0, 1 or 2. IOException
     * and DfException are logged and rethrown as ImagingException. The session is released in the
     * finally block on every path once the manager was obtained.
     */
    private String createNewVersionFromStream(String sId, InputStream inURL, String sFormat, int update) throws ImagingException
    {
    	String sConsolidatedId = null;

    	IDfSessionManager sMgr = null;
    	IDfSession session = null;

        try
        {
        	sMgr = SessionManagerHttpBinding.getSessionManager();
         String sDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
        	session = sMgr.getSession(sDocbaseName);

            // Get the object
            IDfSysObject sysObj = (IDfSysObject) session.getObject(new DfId(sId));

            //    check if the object is webform instance
            if (isDctmFormInstance(sysObj))
            {
               // Form instances skip the permit and checkout checks; the whole stream is buffered
               // in memory and passed with the format "odt", and the original id is returned.
               IPrintFormService printFormService = (IPrintFormService) DfClient.getLocalClient().newService(IPrintFormService.class.getName(), sMgr);
               ByteArrayOutputStream bas = new ByteArrayOutputStream();
               copy(inURL, bas);
               printFormService.updateFormInstanceContent(new DfId(sId), null, bas, "odt", sDocbaseName);
               sConsolidatedId = sId;
               return sConsolidatedId;
            }

            // 5 is the version permit
            if (sysObj.getPermit() >= 5)
            {
                // Check to see if the objects are checked out.
                // If the objects are not checked out do so.
                String sUserName = SessionManagerHttpBinding.getUsername();

                /*
                 * this is the one pre-existing checkout case we can handle: pre-existing checkout was
                 * done by the same current user.
                 */
                if (sysObj.isCheckedOut() && !sysObj.isCheckedOutBy(sUserName))
                {
                	// A checkout held by another user is left untouched; the null makes the caller
                	// report "Document not saved".
                	sConsolidatedId = null;
                }
                else
                {
                    // The current content type is kept so the type is changed only when the
                    // request names a different one, for example "tiff" replaced by "jpeg".
                    String sSysObjName = sysObj.getContentType();

                    // A checkout already held by the same user is reused; otherwise the object is
                    // checked out here.
                    if(!sysObj.isCheckedOut())
                    	sysObj.checkout();

                    ByteArrayOutputStream bas = new ByteArrayOutputStream();
                    // The full stream is read into memory before setContent.
                    copy(inURL, bas);

	                if(sFormat!=null && !sFormat.equals(sSysObjName))
	                    sysObj.setContentType(sFormat);

	                sysObj.setContent(bas);

	                // Any update value other than 0, 1 or 2 matches no case, so nothing is saved
	                // or checked in and null is returned.
	                switch(update)
	                {
	                	case 0: // save changes and retain lock
	                	{
	                		sysObj.save();
	                		sConsolidatedId = sId;
	                		break;
	                	}
	                	case 1: // save as current version
	                	{
	                        // Checks in without keeping the lock and with no extra labels; the new
	                        // version is then loaded again by the returned id.
	                        sConsolidatedId = sysObj.checkin(false, null).getId();

	                        // fix annotation error
	                        IDfSysObject tmpSysObj = (IDfSysObject) session.getObject(new DfId(sConsolidatedId));
	                        tmpSysObj.removeChildRelative("DM_ANNOTATE", null, null);
	                        tmpSysObj.save();
	                        break;
	                	}

	                	case 2: // save as new major version
	                	{
	                        String newVersionLabel = getMajorVersionLabel(sysObj);
	                        // The labels become, for example, "CURRENT,2.0" when the current
	                        // implicit label is "1.3".
	                        sConsolidatedId = sysObj.checkin(false, "CURRENT," + newVersionLabel).getId();

	                        // fix annotation error
	                        IDfSysObject tmpSysObj = (IDfSysObject) session.getObject(new DfId(sConsolidatedId));
	                        tmpSysObj.removeChildRelative("DM_ANNOTATE", null, null);
	                        tmpSysObj.save();
	                		break;
	                	}
	                }
                }
            }
        }
        catch (IOException ex)
        {
        	if (Trace.IMAGINGSERVICE)
                Trace.error(this, "SaveDocument.createNewVersionFromStream: Exception " + ex.toString(), ex);
            throw new ImagingException(ex);
        }
        catch (DfException ex)
        {
        	if (Trace.IMAGINGSERVICE)
                Trace.error(this, "SaveDocument.createNewVersionFromStream: Exception " + ex.toString(), ex);
            throw new ImagingException(ex);
        }
        finally
        {
            // If getting the session manager threw, sMgr is null and there is nothing to release.
            if (sMgr != null)
                sMgr.release(session);
        }
        return sConsolidatedId;
    }

	private void createNewVersionFromFile(String sId, File file, int update) throws ImagingException
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			// No format is passed, so the uploaded file is saved under the object's existing
			// content type.
			if (createNewVersionFromStream(sId, fis, null, update) == null)
				throw new IllegalArgumentException("Document not saved: " + sId);
		}
		catch (FileNotFoundException ex)
		{
			if (Trace.IMAGINGSERVICE)
                Trace.error(this, "SaveDocument.createNewVersionFromFile: Exception " + ex.toString(), ex);
            throw new ImagingException(ex);
		}
		finally
		{
			if (fis != null)
				try { fis.close(); } catch (IOException ex) {}
		}
	}


    /**
     * Takes the part before the first "." as the major number and adds one, so "1.3" gives "2.0".
     * A non-numeric first part throws NumberFormatException, which the DfException and IOException
     * catches in createNewVersionFromStream do not handle; the caller reports it as NOT OK.
     */
    private String getMajorVersionLabel(IDfSysObject sysObj) throws DfException
    {
        String newVersionLabel = sysObj.getImplicitVersionLabel();
        StringTokenizer st = new StringTokenizer(newVersionLabel, "."); // first token is major label.
        newVersionLabel = Integer.valueOf(Integer.valueOf((String) st.nextElement()).intValue() + 1).toString();
        return newVersionLabel + ".0";
    }

    /**
     * Returns 0 without reading when either stream is null; it neither closes nor flushes the
     * streams.
     */
    private long copy(InputStream inStream, OutputStream outStream) throws IOException {

    	long byteCount = 0;
    	if (inStream != null && outStream != null)
    	{
        	byte[] buf = new byte[1024];
	        int bytesRead;

	        while ((bytesRead = inStream.read(buf)) != -1) {
	            outStream.write(buf, 0, bytesRead);
	            byteCount += bytesRead;
	        }
    	}

    	return byteCount;
    }

    /**
     * True when the object is an IXMLInstance, or when it has at least one child relative of type
     * dm_xfm_instance_form; the collection is closed in every case.
     */
    private boolean isDctmFormInstance(IDfPersistentObject persObj) throws DfException {
        if (persObj instanceof IXMLInstance)
            return true;

        IDfCollection iRelatives = null;
        try
        {
	        iRelatives = persObj.getChildRelatives("dm_xfm_instance_form");
	        return iRelatives.next();
        }
        finally {
            if (iRelatives != null) {
                iRelatives.close();
            }
        }
    }
}
