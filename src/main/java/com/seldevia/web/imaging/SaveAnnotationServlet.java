/*
 * Takes annotation data from the request body (GET or POST alike), copies it into a temporary file
 * and, when the byte count matches Content-Length, passes that file to SBOWrapper.saveAnnotation
 * with the object id, the session user name, the format and an optional markup name. service only
 * adds trace logging around the normal method dispatch, and doPost delegates to doGet, which runs
 * processAnnotationRequest. The temporary file is deleted at the end in every case, and the client
 * always gets a plain-text status that starts with "OK:" or "NOT OK:".
 */
package com.seldevia.web.imaging;

import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import com.seldevia.web.common.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SaveAnnotationServlet extends HttpServlet {
    /**
     * Request parameter names read by processAnnotationRequest; objectId also becomes part of the
     * temporary file name.
     */
    public static final String PARAM_OBJECTID = "objectId";
    public static final String PARAM_FORMAT = "annoformat";
    public static final String PARAM_ANNOFILEPATH = "annoFilePath";

    /** returns servlet info */
    public final String getServletInfo() {
        return getServletConfig().getServletName();
    }

    /** initializes the servlet */
    @Override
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
            Trace.println("SaveAnnotationServlet: " + getServletInfo() + " servlet initiated");

            // The full URL, with the query appended, is built only while tracing is on, so
            // untraced requests pay nothing for it.
            StringBuffer url = req.getRequestURL();
            String query = req.getQueryString();
            if (query != null && query.length() > 0)
                url.append("?").append(query);
            Trace.println("SaveAnnotationServlet: Request = " + url.toString());
        }

        // The base class dispatches on the HTTP method, so GET and POST both reach doGet.
        super.service(req, res);

        if (Trace.IMAGINGSERVICE) {
            Trace.println("SaveAnnotationServlet: " + getServletInfo() + " servlet completed");
        }
    }

    /** handles a HTTP Get response for annotation data */
    public final void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            // Failures that processAnnotationRequest does not handle itself are logged and
            // rethrown wrapped in a ServletException. One example is an IOException from
            // createTempFile, which runs before its try block.
            processAnnotationRequest(req, res);
        } catch (Exception e) {
            if (Trace.IMAGINGSERVICE) Trace.error("SaveAnnotationServlet: Exception " + e.toString(), e);
            throw new ServletException(e);
        }
    }

    /** handles a HTTP Post response for annotation data */
    public final void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        doGet(req, res);
    }

    private void processAnnotationRequest(HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        int inCount = 0;
        int outCount = 0;
        int total = 0;
        FileOutputStream fOut = null;
        ServletInputStream sInput = null;
        String objectId = null;
        String result = "NOT OK:";
        String format = null;
        String suffix = null;
        File tempAnnoFile = null;
        String annoFilePath;
        String tmpAnnoPath = null;
        String markupName = null;

        objectId = req.getParameter(PARAM_OBJECTID);
        format = req.getParameter(PARAM_FORMAT);
        // Each character outside A-Z, a-z and 0-9 becomes "_". For example, objectId "09ab/12"
        // gives the prefix "wdkivf.09ab_12,". A missing objectId becomes "null" through
        // String.valueOf.
        tempAnnoFile = File.createTempFile("wdkivf." + String.valueOf(objectId).replaceAll("[^A-Za-z0-9]", "_") + ",", ".ant");
        tmpAnnoPath = tempAnnoFile.getAbsolutePath();

        if (Trace.IMAGINGSERVICE) Trace.println(this, "Created temporary annotation file for get: " + tmpAnnoPath);
        boolean ok = false;
        try {
            sInput = req.getInputStream();

            // getContentLength returns -1 when the length is unknown, so such bodies are rejected
            // the same way as empty ones.
            inCount = req.getContentLength();
            if (inCount <= 0) {
                result = "NOT OK: No Data!";
            } else {
                if (tmpAnnoPath == null) {
                    result = "NOT OK: No tempAnnoFilename parameter";
                } else {
                    fOut = new FileOutputStream(tmpAnnoPath);
                    byte[] copyBuf = new byte[4096];
                    int nRead = 0;
                    outCount = 0;

                    nRead = sInput.read(copyBuf);
                    // read returns -1 at end of stream. Each chunk of up to 4096 bytes is written
                    // and counted until the client's data runs out.
                    while (nRead >= 0) {
                        fOut.write(copyBuf, 0, nRead);
                        outCount += nRead;
                        total += nRead;

                        if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
                            com.seldevia.web.form.Trace.println("DocumentContent: Written " + outCount + " bytes");

                        nRead = sInput.read(copyBuf);

                        fOut.flush();
                    }

                    fOut.flush();

                    // The body counts as complete only if the bytes copied equal Content-Length.
                    // For example, 4096+4096+1808 = 10000 against a declared 10000 sets ok.
                    // Stopping at 8192 reports "Not enough data: 8192 of 10000".
                    if (inCount == total) {
                        ok = true;
                    } else {
                        if (suffix != null)
                            result = "NOT OK: Not enough data: " + total + " of " + inCount + "/" + suffix;
                        else
                            result = "NOT OK: Not enough data: " + total + " of " + inCount;
                    }
                }
            }

            if (ok == true) {
                annoFilePath = req.getParameter(PARAM_ANNOFILEPATH);
                // The markupname header is read only for the igc_markup format, compared without
                // regard to case. Other formats pass a null markup name.
                if (format.equalsIgnoreCase("igc_markup")) {
                    markupName = req.getHeader("markupname");
                }

                // The temporary file still exists here; it is deleted only in the finally block,
                // after the save returns.
                SBOWrapper.getInstance().saveAnnotation(tempAnnoFile, objectId, SessionManagerHttpBinding.getUsername(), format, markupName, false);

                result = "OK: " + total + " bytes" +
                        " and saved in " + tmpAnnoPath;
            }
        } catch (IOException e) {
            result = "NOT OK: Unable to write to file " + tmpAnnoPath + ": " + e.getMessage();
            e.toString();
            if (Trace.IMAGINGSERVICE) {
                Trace.error(this, "processAnnotationRequest: reading request annotation data; Exception " + e.toString(), e);
            }
        } catch (java.lang.NullPointerException e) {
            result = "NOT OK: Unable to save annotation into repository. Error:"
                    + e;
            if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
                com.seldevia.web.form.Trace.error(this, "processAnnotationRequest: Exception " + e.toString(), e);
        } catch (ImagingException e) {
            result = "NOT OK: Unable to save annotation into repository. Error: " + e;
            if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
                com.seldevia.web.form.Trace.error(this, "processAnnotationRequest: Exception " + e.toString(), e);
        } finally {
            // Both streams are closed before the delete, so the temporary file is no longer held
            // open by this method when it is removed.
            if (sInput != null) {
                sInput.close();
            }
            if (fOut != null) {
                fOut.close();
            }
            tempAnnoFile.delete();
            // The reply is written in finally, so every path through the try gives the client a
            // status text, including the three caught exception types.
            res.setContentType("text/plain");
            res.setContentLength(result.length());
            OutputStream out = res.getOutputStream();
            out.write(result.getBytes());
            out.flush();
        }
    }
}
