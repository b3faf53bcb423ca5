/*
 * Stores uploaded content as the new content of an existing repository object and answers with a
 * one-line plain-text status. GET and POST both go through processDocumentRequest, which reads the
 * object id and update option, then takes either the first uploaded file from the multipart
 * attribute or the raw request body. The file path is opened by createNewVersionFromFile and
 * handed, like the body, to createNewVersionFromStream. That method opens a session from
 * SessionManagerHttpBinding and either passes form instances to the print form service or checks
 * permit and checkout before replacing content and saving or checking in.
 */
package com.seldevia.web.imaging;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.xforms.IPrintFormService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.env.multipart.MultipartHttpRequestWrapper;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.xforms.docbase.IXMLInstance;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet enables a client to send an image into a repository through
 * an HTTP request.
 * The request contains a URL parameter "objectId" which designates the image
 * document to be replaced.
 * The "update" parameter selects the update operation.
 */

public class SaveDocumentServlet extends HttpServlet {
    /**
     * Request parameter names; only objectId is required, update and format are optional.
     */
    public static final String PARAM_OBJECTID = "objectId";
    public static final String PARAM_FORMAT = "format";
    public static final String PARAM_UPDATE = "update";

    /** returns servlet info */
    public final String getServletInfo() {
        // The configured servlet name is used as the label in the trace messages of service.
        return getServletConfig().getServletName();
    }

    /** initializes the servlet */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * handles a generic servlet request
     * the base class implementation cannot be overridden
     */
    public final void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        if (Trace.IMAGINGSERVICE) {
            Trace.println("SaveDocumentServlet: " + getServletInfo() + " servlet initiated");

            // Rebuilds the full request URL, adding the query string only when one is present, so
            // the trace shows exactly what was called.
            StringBuffer url = req.getRequestURL();
            String query = req.getQueryString();
            if (query != null && query.length() > 0)
                url.append("?").append(query);
            Trace.println("SaveDocumentServlet: Request = " + url.toString());
        }

        // Dispatches to doGet or doPost; the completion trace is skipped if this throws.
        super.service(req, res);

        if (Trace.IMAGINGSERVICE) {
            Trace.println("SaveDocumentServlet: " + getServletInfo() + " servlet completed");
        }
    }

    /** handles a HTTP Get response for image data */
    public final void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            processDocumentRequest(req, res);
        } catch (Exception e) {
            // Any failure that escapes processDocumentRequest is traced and rethrown wrapped in a
            // ServletException.
            if (Trace.IMAGINGSERVICE) Trace.error("SaveDocumentServlet: Exception " + e.toString(), e);
            throw new ServletException(e);
        }
    }

    /** handles a HTTP Post response for image data */
    public final void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // POST is handled the same way as GET, so multipart uploads and raw bodies can both arrive
        // by POST.
        doGet(req, res);
    }

    /**
     * Always writes a plain-text response starting with "OK:" or "NOT OK:", because the body is
     * written in the finally block even after a caught error.
     */
    private void processDocumentRequest(HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        // Default result, kept only if an exception other than the two caught types escapes the
        // try block.
        String result = "NOT OK:";
        InputStream is = null;

        try {
            String objectId = null;
            // default: check in as the current version
            int update_option = 1;

            // Rejects a missing or empty id before any repository work starts.
            objectId = req.getParameter(PARAM_OBJECTID);
            if (objectId == null || objectId.length() == 0)
                throw new IllegalArgumentException("Invalid object id: " + objectId);
            // A non-numeric value, for example update=abc, throws NumberFormatException, which is
            // an IllegalArgumentException and so becomes a "NOT OK" response.
            if (req.getParameter(PARAM_UPDATE) != null)
                update_option = Integer.parseInt(req.getParameter(PARAM_UPDATE));

            // The multipart wrapper stores uploads under this attribute; its absence means the
            // request body itself is the content.
            Map map = (Map) req.getAttribute(MultipartHttpRequestWrapper.UPLOADED_FILES);
            if (map != null) // uploaded files
            {
                Collection fileCollection = map.values();
                Iterator iter = fileCollection.iterator();
                boolean hasUploadedFile = iter.hasNext();
                if (!hasUploadedFile)
                    throw new IllegalArgumentException("No uploaded files.");
                // Each map value is a File array; only the first file of the first entry is stored
                // and any others are ignored.
                File aFile[] = (File[]) iter.next();
                if (aFile.length <= 0)
                    throw new IllegalArgumentException("No uploaded file.");
                File file = aFile[0];
                {
                    createNewVersionFromFile(objectId, file, update_option);
                }

            } else { // Not multipart
                // Only raw uploads can name a format; the file path always passes null, which
                // keeps the object's current content type.
                String format = req.getParameter(PARAM_FORMAT);

                is = req.getInputStream();
                if (is != null) {
                    createNewVersionFromStream(objectId, is, format, update_option);
                }
            }

            // Reached only when no exception was thrown by either path.
            result = "OK: object created";
        } catch (IllegalArgumentException e) {
            // Covers a bad id, a bad update value, no upload, a foreign checkout and an
            // insufficient permit, all thrown as IllegalArgumentException.
            result = "NOT OK: Unable to save image into repository. Error:"
                    + e;
            if (Trace.IMAGINGSERVICE)
                Trace.error(this, "processDocumentRequest: Exception " + e.toString(), e);
        } catch (ImagingException e) {
            result = "NOT OK: Unable to save annotation into repository. Error: " + e;
            if (Trace.IMAGINGSERVICE)
                Trace.error(this, "processDocumentRequest: Exception " + e.toString(), e);
        } finally {
            // The request stream is closed here; uploaded file streams are closed in
            // createNewVersionFromFile.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // Don't care
            }

            // The content length is taken from the status string so the client gets a complete,
            // fixed-size body.
            res.setContentType("text/plain");
            res.setContentLength(result.length());
            OutputStream out = res.getOutputStream();
            out.write(result.getBytes());
            out.flush();
        }
    }

    /** Sets the content of the document from the given stream and applies the
     *  update option. Returns the ID of the resulting document version.
     *  Throws IllegalArgumentException if the document is checked out by another
     *  user or the user lacks sufficient permit.
     */
    private String createNewVersionFromStream(String objectId, InputStream is, String format, int update_option) throws ImagingException {
        // The returned id is the input id unless a check-in creates a new version.
        String rid = objectId;
        IDfSysObject sysObj = null;
        IDfSessionManager sMgr = null;
        IDfSession session = null;

        try {
            sMgr = SessionManagerHttpBinding.getSessionManager();
            String docbase = SessionManagerHttpBinding.getCurrentDocbase();
            session = sMgr.getSession(docbase);
            // The id must name a sysobject; the cast fails otherwise.
            sysObj = (IDfSysObject) session.getObject(new DfId(objectId));

            // Form instances are handled entirely by the print form service, which receives the
            // whole body buffered in memory with format "odt".
            if (isDctmFormInstance(sysObj)) {
                IPrintFormService printFormSvc = (IPrintFormService) DfClient.getLocalClient().newService(IPrintFormService.class.getName(), sMgr);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                copy(is, os);
                printFormSvc.updateFormInstanceContent(new DfId(objectId), null, os, "odt", docbase);
            } else {
                String username = null;
                // Content is replaced only at a permit level of at least 5; lower levels end in
                // the "Insufficient permit" exception.
                if (sysObj.getPermit() >= 5) {
                    username = SessionManagerHttpBinding.getUsername();
                    // A checkout held by the current user is reused, while one held by anyone else
                    // stops the update before any change is made.
                    if (sysObj.isCheckedOut()) {
                        // verify that user is who checked it out.
                        if (!sysObj.isCheckedOutBy(username))
                            throw new IllegalArgumentException("Document is checked out by another user: " + objectId);
                    }
                    String cFormat = sysObj.getContentType();
                    // The object is checked out here only if it is not already, so a repeated
                    // upload by the same user keeps working on the same checkout.
                    if (!sysObj.isCheckedOut())
                        sysObj.checkout();
                    // The whole stream is buffered before setContent, so memory use grows with the
                    // upload size.
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    copy(is, os);
                    // The content type changes only when a format was given and differs from the
                    // stored one.
                    if (format != null && !format.equals(cFormat)) {
                        // Switch the content type to the posted format.
                        sysObj.setContentType(format);

                    }
                    sysObj.setContent(os);

                    // Option 0 saves into the same version; options 1 and 2 check in a new version
                    // and then remove the DM_ANNOTATE child relatives from that new version.
                    switch (update_option) {
                        case 0:
                            sysObj.save();
                            break;

                        case 1:
                            // Checking in with no label yields a new version whose id becomes the
                            // return value.
                            IDfId id = sysObj.checkin(false, null);
                            rid = id.getId();
                            IDfSysObject tempSysObj = (IDfSysObject) session.getObject(new DfId(rid));
                            tempSysObj.removeChildRelative("DM_ANNOTATE", null, null);
                            tempSysObj.save();
                            break;

                        case 2:
                            // Option 2 labels the new version as CURRENT plus the next major
                            // number, for example CURRENT,3.0 when the object was at 2.1.
                            String versLabel = getMajorVersionLabel(sysObj);
                            String label = "CURRENT"
                                    + "," + versLabel;
                            IDfId id_ = sysObj.checkin(false, label);
                            rid = id_.getId();
                            IDfSysObject tempSysObj_ = (IDfSysObject) session.getObject(new DfId(rid));
                            tempSysObj_.removeChildRelative("DM_ANNOTATE", null, null);
                            tempSysObj_.save();
                            break;
                    }
                } else {
                    throw new IllegalArgumentException("Insufficient permit on object: " + objectId);
                }
            }
            return rid;
        } catch (IOException e) {
            if (Trace.IMAGINGSERVICE)
                Trace.error(this, "SaveDocument.createNewVersionFromStream: Exception " + e.toString(), e);
            throw new ImagingException(e);
        } catch (DfException e) {
            if (Trace.IMAGINGSERVICE)
                Trace.error(this, "SaveDocumentServlet.createNewVersionFromStream: Exception " + e.toString(), e);
            throw new ImagingException(e);
        } finally {
            // The session is released on both success and failure so it is not held by the session
            // manager.
            if (sMgr != null)
                sMgr.release(session);
        }
    }

    /**
     * Opens the uploaded file and passes it to the stream path with no format; a missing file
     * becomes an ImagingException.
     */
    private void createNewVersionFromFile(String objectId, File aFile, int update_option)
            throws ImagingException {
        InputStream fis = null;
        try {
            fis = new FileInputStream(aFile);
            createNewVersionFromStream(objectId, fis, null, update_option);
        } catch (FileNotFoundException e) {
            if (Trace.IMAGINGSERVICE)
                Trace.error(this, "SaveDocumentServlet.createNewVersionFromFile: Exception " + e.toString(), e);
            throw new ImagingException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Don't care
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream and returns the byte count; for example 2500
     * bytes take reads of 1024, 1024 and 452.
     */
    private long copy(InputStream from, OutputStream to) throws IOException {
        long total = 0;
        byte[] buffer = new byte[1024];
        int bytesRead;
        // A null source or target copies nothing and returns 0.
        if (from == null || to == null)
            return (total);
        while ((bytesRead = from.read(buffer)) != -1) {
            to.write(buffer, 0, bytesRead);
            total += bytesRead;
        }
        return total;
    }

    /**
     * True when the object is an IXMLInstance or has at least one child relative of relation
     * "dm_xfm_instance_form".
     */
    private boolean isDctmFormInstance(IDfPersistentObject pObj) throws DfException {
        if (pObj instanceof IXMLInstance)
            return true;
        IDfCollection colDocInFormInfo = null;
        try {
            // Only the first row is read, since one relation is enough; the collection is closed
            // in the finally block either way.
            colDocInFormInfo = pObj.getChildRelatives("dm_xfm_instance_form");
            return colDocInFormInfo.next();
        } finally {
            if (colDocInFormInfo != null) {
                colDocInFormInfo.close();
            }
        }

    }

    /**
     * Takes the part before the first dot of the implicit version label, adds one and appends
     * ".0".
     */
    private String getMajorVersionLabel(IDfSysObject sysObj) throws DfException {
        String implicitLabel = sysObj.getImplicitVersionLabel();                      // eg. obtains 2.1
        StringTokenizer tokenizer = new StringTokenizer(implicitLabel, ".");
        String versionString = (String) tokenizer.nextElement();                        // version is 2
        // A label whose first part is not numeric throws NumberFormatException, which the request
        // handler reports as "NOT OK".
        Integer version = new Integer(Integer.parseInt(versionString) + 1);   // version is 3
        versionString = version.toString();
        versionString = versionString + ".0";
        return versionString;                                                                                            // versionString is 3.0
    }
}
