/*
 * Sends a repository document's cached file over HTTP, either inline or as an attachment. service
 * takes docId and servletAction from request parameters, falling back to one-shot values held in
 * the HTTP session. It then opens a repository session, loads the object, and derives a MIME type
 * and file name from the object's own format or from a named dm_format row. The file name is
 * stripped of characters the client's platform forbids and, for MSIE, percent-encoded before it
 * goes into Content-Disposition. The body is the file at the cached image path built from docId
 * and the servlet temp directory, and the repository session is released on both the failure path
 * and the normal path.
 */
package com.seldevia.webcomponent.xforms;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsOutputControlTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.BitSet;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class XFormsDownloadServlet extends HttpServlet
{
    public static final String SERVLET_ACTION_DOWNLOAD = "download";
    public static final String SERVLET_ACTION_VIEW = "view";
    /**
     * Set of char values that encode copies through unchanged; filled once in the static block and
     * only read afterwards.
     */
    static BitSet dontNeedEncoding;
    /**
     * Distance between lower- and upper-case ASCII letters; encode subtracts the same amount,
     * written as ' ', to upper-case hex digits.
     */
    static final int caseDiff = 32;
    /**
     * Platform encoding read from file.encoding in the static block, or UTF-8 when the property is
     * absent or cannot be read.
     */
    static String dfltEncName;
    static final String CACHE_FOLDER_NAME = "FormsImages";
    private static final String DOWNLOAD_MIME_TYPE = "application/octet-stream";
    /**
     * Characters stripped from file names for each client platform; removeForbiddenChars uses
     * literal copies of these same sets.
     */
    private static final String FORBIDDEN_CHARS_WINDOWS = "\\/:*?\"<>|";
    private static final String FORBIDDEN_CHARS_UNIX = "#<>`|&; *^$[]\\/\'\"";
    private static final String FORBIDDEN_CHARS_MAC = ":";

    static {
        dfltEncName = null;

        // characters that are passed through unchanged by encode()
        dontNeedEncoding = new BitSet(256);
        int i;
        // The three ranges are the ASCII lower-case letters, upper-case letters and digits.
        for (i = 97; i <= 122; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = 65; i <= 90; i++) {
            dontNeedEncoding.set(i);
        }
        for (i = 48; i <= 57; i++) {
            dontNeedEncoding.set(i);
        }
        // 32 is the space character; encode keeps it in this set but rewrites it to '+'.
        dontNeedEncoding.set(32);
        dontNeedEncoding.set(45);
        dontNeedEncoding.set(95);
        dontNeedEncoding.set(46);
        dontNeedEncoding.set(42);

        dfltEncName = null;

        try
        {
            // Reading a system property can be refused under a security manager, so it runs
            // privileged; if that still throws, the catch falls back to UTF-8 and traces the
            // reason when content tracing is on.
            AccessController
                .doPrivileged(new PrivilegedAction()
            {
                public Object run() {
                    XFormsDownloadServlet.dfltEncName = System
                        .getProperty("file.encoding");
                    if (XFormsDownloadServlet.dfltEncName == null) {
                        XFormsDownloadServlet.dfltEncName = "UTF-8";
                    }

                    return null;
                }
            });
        }
        catch (Exception e)
        {
            dfltEncName = "UTF-8";
            if (Trace.GETCONTENT)
                Trace.println("Unable to establish system property 'file.encoding'.  Set to UTF-8 for all HTTP downloads.");
        }
    }

    /**
     * GET and POST both delegate to service and rewrap any exception, checked or not, in an
     * unchecked WrapperRuntimeException.
     */
    public final void doGet(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            service(request, response);
        }
        catch (Exception ex)
        {
            throw new WrapperRuntimeException(
                "XFormsDownloadServlet: runtime exception", ex);
        }
    }

    public final void doPost(HttpServletRequest request, HttpServletResponse response) {
        try {
            service(request, response);
        }
        catch (Exception ex) {
            throw new WrapperRuntimeException(
                "XFormsDownloadServlet: runtime exception", ex);
        }
    }

    /**
     * Resolves the document and action, sets the response headers, then writes the cached file's
     * bytes. Any exception, including a ServletException from the repository step, is rethrown as
     * a new ServletException carrying only the message text.
     */
    @Override
    protected void service(HttpServletRequest request,
        HttpServletResponse response) throws ServletException,
        IOException {
        ServletOutputStream os = response.getOutputStream();
        HttpSession session = request.getSession();

        try
        {
            // A non-empty docId parameter wins; otherwise the value stored in the HTTP session is
            // taken and removed, so a session-supplied id serves one request only.
            String docId = request.getParameter("docId");
            if ((docId == null) || (docId.length() == 0)) {
                docId = (String)session
                    .getValue("docId");
                session.removeValue("docId");
            }

            // Same fallback for the action; if neither source gives a non-empty value the default
            // is download, and any value other than view also produces an attachment.
            String servletAction = request.getParameter("servletAction");
            if ((servletAction == null) || (servletAction.length() == 0)) {
                servletAction = (String)session.getValue("servletAction");
                session.removeValue("servletAction");
                if ((servletAction == null) || (servletAction.length() == 0)) {
                    servletAction = "download";
                }
            }

            IDfCollection output = null;
            BufferedInputStream content = null;
            IDfSession sess = null;
            String objectName = null;
            String fileExtension = null;
            String extensionLessObjName = null;
            String image = null;

            IDfSessionManager sessionManager = null;
            try {
                // The repository session is bound to the current HTTP user. It is released in the
                // catch below if this step fails, otherwise in the finally block further down.
                sessionManager = SessionManagerHttpBinding.getSessionManager();
                String docbase = SessionManagerHttpBinding.getCurrentDocbase();
                sess = sessionManager.getSession(docbase);

                IDfSysObject theDoc = (IDfSysObject)sess.getObject(new DfId(
                    docId));
                objectName = theDoc.getObjectName();

                File cacheDir = (File)getServletContext().getAttribute(
                    "javax.servlet.context.tempdir");
                // Path of this document's cached file inside the servlet temp directory; it is the
                // only source of the response body below.
                image = XFormsOutputControlTag.getCachedImageFilePath(
                    docId, cacheDir);
                // With no contenttype parameter, or the literal text null, the MIME type and
                // extension come from the object's own format and its primary content is chosen;
                // otherwise the named format supplies them. fileExtension holds a MIME type, not
                // an extension.
                String contentType = request.getParameter("contenttype");
                if ((contentType == null) || (contentType.equals("null"))) {
                    fileExtension = theDoc.getFormat()
                        .getMIMEType();
                    extensionLessObjName = getFormatFilename(objectName, theDoc
                        .getFormat().getDOSExtension());
                    output = theDoc.getCollectionForContent(null, 0);
                } else {
                    // getFormatDetails returns an empty Properties when no row matches or the
                    // query fails, so both values read here may be null.
                    Properties m = getFormatDetails(sess, contentType);
                    fileExtension = m.getProperty("mime_type");
                    extensionLessObjName = getFormatFilename(objectName, m
                        .getProperty("dos_extension"));
                    output = theDoc.getCollectionForContent(contentType, 0);
                }
            }
            catch (DfException ex) {
                // Release the session acquired above before rethrowing; the finally block further
                // down is not reached on this path.
                if (sess != null) {
                    sessionManager.release(sess);
                }
                throw new ServletException("XFormsDownloadServlet#DfException: " + ex
                    .getMessage());
            }

            // The User-Agent decides both which characters are removed and whether the name is
            // URL-encoded; removeForbiddenChars treats a missing header like Windows.
            String browser = request.getHeader("User-Agent");
            String nameWithoutForbiddenChars = removeForbiddenChars(browser,
                extensionLessObjName);
            String forMSIE = nameWithoutForbiddenChars;
            // For MSIE the name is percent-encoded as UTF-8 and the '+' that encode writes for a
            // space becomes %20. Example: report 1.pdf becomes report+1.pdf, then report%201.pdf.
            if ((browser != null) && (browser.toUpperCase().indexOf("MSIE") != -1)) {
                forMSIE = encode(nameWithoutForbiddenChars, "UTF-8");
                forMSIE = StringUtil.replace(forMSIE, "+", "%20");
            }
            // view sends the MIME type with an inline disposition, looking it up by file extension
            // in the resource bundle when none is known; every other action forces
            // application/octet-stream with an attachment disposition.
            if (servletAction.equals("view")) {
                if ((fileExtension == null) ||
                    (fileExtension.length() == 0)) {
                    fileExtension = getMimeType(nameWithoutForbiddenChars);
                }
                response.setContentType(fileExtension);
                response.setHeader("Content-Disposition", "filename=\"" + forMSIE + "\";");
            }
            else {
                response.setContentType("application/octet-stream");
                response.setHeader("Content-Disposition", "attachment; filename=\"" + forMSIE + "\";");
            }

            request.isSecure();
            // Headers are set before the stream is flushed, because a flush commits the response
            // and later header changes would be ignored.
            response.setHeader("Connection", "close");
            os.flush();
            try
            {
                // The body is written only when a cached path was found; the finally block closes
                // the content collection, the stream and the repository session even when the read
                // or write fails.
                if (image != null) {
                    os.write(readFile(image));
                }
            }
            finally {
                if (output != null) {
                    output.close();
                }
                if (content != null) {
                    content.close();
                }
                if (os != null) {
                    os.close();
                }
                if (sess != null) {
                    sessionManager.release(sess);
                }
            }
        } catch (Exception e) {
            throw new ServletException("XFormsDownloadServlet: " + e.getMessage());
        }
    }

    /**
     * Looks up the text after the last dot in the resource bundle named after this class; a name
     * without a dot or an extension missing from the bundle yields an empty string rather than
     * null. Example: a.b.pdf looks up the key pdf.
     */
    protected String getMimeType(String fname) {
        String type = null;
        ResourceBundle typeBundle = null;
        try {
            int dotIdx = fname.lastIndexOf(".");
            if (dotIdx != -1) {
                String ext = fname.substring(dotIdx + 1);
                typeBundle = getInfoResourceBundle();
                type = typeBundle.getString(ext).trim();
            }
        }
        catch (MissingResourceException mre)
        {
        }
        catch (StringIndexOutOfBoundsException sioobe)
        {
        }
        if (type == null) {
            type = "";
        }
        return type;
    }

    /**
     * Reads mime_type and dos_extension from the first dm_format row with the given name; single
     * quotes are doubled so the name stays one DQL string literal. Query and close errors are
     * swallowed, leaving the Properties empty, as it also is when no row matches.
     */
    private Properties getFormatDetails(IDfSession session, String formatName) {
        Properties ret = new Properties();

        StringBuffer sb = new StringBuffer(128);
        sb.append("select mime_type, dos_extension from dm_format where name='");
        sb.append(formatName.replace("'", "''"));
        sb.append("'");
        IDfCollection ic = null;
        try {
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(sb.toString());
            ic = query.execute(session, IDfQuery.DF_READ_QUERY);
            if (ic.next()) {
                ret.setProperty("mime_type", ic.getString("mime_type"));
                ret.setProperty("dos_extension", ic.getString("dos_extension"));
            }
        }
        catch (DfException dfex) {
        }
        finally {
            try {
                if (ic != null) {
                    ic.close();
                }
            }
            catch (DfException closeException)
            {
            }
        }

        return ret;
    }

    /**
     * Keeps everything up to and including the first dot and appends dosExt. Example:
     * report.v2.doc with pdf gives report.pdf; a name without a dot gets one first, so report with
     * pdf also gives report.pdf.
     */
    private String getFormatFilename(String fileName, String dosExt) {
        int idx = fileName.indexOf(".");
        if (idx == -1) {
            fileName = fileName + ".";
            idx = fileName.indexOf(".");
        }
        String result = fileName.substring(0, idx + 1) + dosExt;
        return result;
    }

    private ResourceBundle getInfoResourceBundle()
    {
        return ResourceBundle
            .getBundle(XFormsDownloadServlet.class.getName());
    }

    /**
     * Picks Windows rules when the User-Agent is missing or mentions Windows or WinNT, Mac rules
     * when it mentions Mac, Unix rules otherwise. It then drops every forbidden character by
     * joining the tokens between them. Example: Windows rules turn a:b?.pdf into ab.pdf; an empty
     * name gives an empty string.
     */
    private String removeForbiddenChars(String browser, String fileName)
    {
        StringBuffer stringBuffer = new StringBuffer("");
        StringTokenizer st = null;
        String forbbidenChars = "";

        if ((browser != null) && (browser.indexOf("Windows") == -1) && (browser.indexOf("WinNT") == -1))
        {
            if (browser.indexOf("Mac") != -1)
                forbbidenChars = ":";
            else
                forbbidenChars = "#<>`|&; *^$[]\\/'\"";
        }
        else {
            forbbidenChars = "\\/:*?\"<>|";
        }

        st = new StringTokenizer(fileName, forbbidenChars);

        while (st.hasMoreTokens()) {
            stringBuffer.append(st.nextToken());
        }

        return stringBuffer.toString();
    }

    // URL-encodes the string with the given charset, writing percent escapes in upper case
    public static String encode(String text, String enc) throws UnsupportedEncodingException {
        // Spaces become '+' and every other character outside dontNeedEncoding becomes %XX per
        // byte of its encoded form. If nothing changed, text itself is returned.
        boolean needToChange = false;
        StringBuffer out = new StringBuffer(text.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(buf,
            enc));
        // Set after a pass-through character; the next escaped character then starts a fresh
        // writer on the same buffer.
        boolean fromStream = false;
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i);
            if (dontNeedEncoding.get(c)) {
                if (c == 32) {
                    c = 43;
                    needToChange = true;
                }

                out.append((char)c);
                fromStream = true;
            }
            else {
                try {
                    if (fromStream) {
                        writer = new BufferedWriter(new OutputStreamWriter(buf,
                            enc));
                        fromStream = false;
                    }

                    // The writer encodes into buf with the given charset; flush pushes the bytes
                    // out before buf is read below.
                    writer.write(c);

                    // keep a surrogate pair together
                    if ((c >= 55296) && (c <= 56319) &&
                        (i + 1 < text
                        .length())) {
                        int d = text.charAt(i + 1);
                        if ((d >= 56320) && (d <= 57343))
                        {
                            writer.write(d);
                            i++;
                        }
                    }
                    writer.flush();
                }
                catch (IOException e) {
                    // A character the writer fails on is dropped: its partial bytes are discarded
                    // and nothing is appended for it.
                    buf.reset();
                    continue;
                }
                // Each encoded byte becomes %XY. The shift and mask split it into two nibbles, and
                // a letter from forDigit is moved down by 32 to upper case. Example: é in UTF-8 is
                // bytes C3 A9, giving %C3%A9.
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append('%');
                    char ch = Character.forDigit(ba[j] >> 4 & 0xF, 16);

                    if (Character.isLetter(ch)) {
                        ch = (char)(ch - ' ');
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch = (char)(ch - ' ');
                    }
                    out.append(ch);
                }
                buf.reset();
                needToChange = true;
            }
        }

        return needToChange ? out.toString() : text;
    }

    /**
     * Reads the whole file into memory in 512-byte chunks; a missing file throws
     * FileNotFoundException to the caller.
     */
    private byte[] readFile(String file) throws IOException
    {
        InputStream fis = new FileInputStream(file);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        byte[] buff = new byte[512];

        int read = 0;
        while ((read = fis.read(buff)) > 0) {
            baos.write(buff, 0, read);
        }
        fis.close();
        return baos.toByteArray();
    }
}
