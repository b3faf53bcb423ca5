/*
 * Keeps, for each HTTP session, a registry of content waiting to be sent to the browser, and gives
 * the current request access to the files it uploaded. A caller registers content with addOutgoing
 * and gets back a generated id. setClientDownloadEvent turns those ids into a client event,
 * carrying either a sender-servlet URL for a local file or the URLs of the content's ACS requests.
 * When the browser asks for the local URL, sendOutgoing streams the file and then drops the entry.
 * The manager and its ContentStore both live in SessionState, and the store deletes a file
 * whenever its entry is removed, replaced or unbound from the session. RequestListener fills a
 * thread-local map of uploaded files at the start of a request and clears it at the end.
 */
package com.seldevia.web.contentxfer.http;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.acs.IDfAcsRequest;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.FileCleaner;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.env.IRequestListener;
import com.seldevia.web.env.multipart.MultipartHttpRequestWrapper;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;

/**
 * The instance is held in SessionState, so each session has one manager, and everything in this
 * class works on that session's outgoing store.
 */
public class HttpTransportManager implements Serializable
{
    /**
     * Transient cache of the session's store. getOutgoingStore reattaches it after
     * deserialization, unless readObject has already restored it.
     */
    private transient ContentStore m_outgoingStore;

    /**
     * Set only by constructManager from the "serializeStores" bundle key. writeObject and
     * readObject both check it to decide whether the store is written after the default fields.
     */
    private boolean m_serializeStores = false;

    /**
     * Holds a per-thread Map from parameter name to File[], set by
     * RequestListener.notifyRequestStart and cleared at notifyRequestFinish. Outside that window,
     * the upload getters find no map.
     */
    private transient ThreadLocal m_uploadedFiles = new ThreadLocal();

    private static final String DOWNLOAD_CONTENT_CLIENT_EVENT = "httpDownloadContent";

    private static final String DOWNLOAD_CONTENT_FROM_ACS_CLIENT_EVENT = "httpDownloadContentFromAcs";

    private static final String DOWNLOAD_MULTI_CONTENT_CLIENT_EVENT = "httpMultiDownloadContent";

    private static final String OUTGOING_CONTENT_STORE_KEY = HttpTransportManager.class.getName()
            + ".OUTGOING_CONTENT_STORE";

    private static final String MANAGER_INSTANCE_KEY = HttpTransportManager.class
            .getName()
            + ".INSTANCE";

    private static final String DOWNLOAD_MIME_TYPE = "application/octet-stream";

    private static final String DEFAULT_ENCODING = "UTF-8";

    public static final int DOWNLOAD = 1;

    public static final int VIEW = 2;

    public static final String CONTENT_ID_REQUEST_PARAM = "contentTicket";

    private static final String CONTENT_SENDER_URI = "/httpcontentsender";

    /**
     * Shared empty enumeration that getUploadedFileParameterNames returns when the current thread
     * has no upload map.
     */
    private static final Enumeration EMPTY_ENUMERATION = new Enumeration()
    {
        public boolean hasMoreElements()
        {
            return false;
        }

        public Object nextElement()
        {
            throw new NoSuchElementException();
        }
    };

    /**
     * Constructs a manager.
     */
    protected HttpTransportManager()
    {
        // Binds to the store already in the session, or creates one and registers it there. A
        // second manager in the same session therefore shares the first one's store.
        initOutgoingStore();
    }

    /**
     * Returns a per-session manager, constructing one if necessary.
     */
    public static HttpTransportManager getManager()
    {
        return getManager(true);
    }

    /**
     * Looks the manager up in SessionState. With construct false it returns null when none exists,
     * which lets notifyRequestFinish avoid creating a manager just to clear its thread-local.
     */
    private static HttpTransportManager getManager(boolean construct)
    {
        HttpTransportManager manager;
        manager = (HttpTransportManager) SessionState
                .getAttribute(MANAGER_INSTANCE_KEY);
        if (manager == null && construct)
        { //first time to be created in this session
            // The attribute is read again inside the lock, so two threads that both saw null still
            // store only one manager. The lock is a static constant, so creation is serialized
            // across all sessions.
            synchronized (MANAGER_INSTANCE_KEY)
            {
                manager = (HttpTransportManager) SessionState
                        .getAttribute(MANAGER_INSTANCE_KEY);
                if (manager == null)
                {
                    manager = constructManager();
                    SessionState.setAttribute(MANAGER_INSTANCE_KEY, manager);
                }
            }
        }
        return manager;
    }

    /**
     * Reads a resource bundle named after this class. A non-empty "managerClass" value names a
     * subclass, which is created through its no-argument constructor. Loading or instantiation
     * failures are rethrown as WrapperRuntimeException. A missing or empty key falls back to this
     * class.
     */
    private static HttpTransportManager constructManager()
    {
        HttpTransportManager manager;
        ResourceBundle bundle = ResourceBundle
                .getBundle(HttpTransportManager.class.getName());

        String managerClass;
        try
        {
            managerClass = bundle.getString("managerClass");
        }
        catch (MissingResourceException x)
        {
            managerClass = null;
        }

        if (managerClass != null && managerClass.length() > 0)
        {
            try
            {
                Class mClass = Class.forName(managerClass);
                manager = (HttpTransportManager) mClass.newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new WrapperRuntimeException(
                        "Failed to initialize manager", e);
            }
            catch (InstantiationException e)
            {
                throw new WrapperRuntimeException(
                        "Failed to initialize manager", e);
            }
            catch (IllegalAccessException e)
            {
                throw new WrapperRuntimeException(
                        "Failed to initialize manager", e);
            }
        }
        else
        {
            manager = new HttpTransportManager();
        }

        boolean serializeStores;
        try
        {
            // Boolean.valueOf yields true only for "true" in any letter case, so any other value
            // disables store serialization, just as a missing key does.
            serializeStores = Boolean.valueOf(bundle
                    .getString("serializeStores")).booleanValue();
        }
        catch (MissingResourceException x)
        {
            serializeStores = false;
        }
        manager.m_serializeStores = serializeStores;

        return manager;
    }

    /**
     * Adds an outgoing content. The generated content id is the key for the
     * caller to retrieve the entry.
     * 
     * @param content outgoing content
     * 
     * @return generated content id
     */
    public String addOutgoing(Content content)
    {
        // Content that does not exist yields null and nothing is stored. That covers a local file
        // that is missing or is not a regular file, and remote content without ACS requests.
        // Otherwise the store wraps the local file as a StoredFile, so later removal of the id
        // deletes that file.
        if (!content.exists())
        {
            if (Trace.HTTP_MANAGER)
            {
                Trace.println("skipping add incoming: content file "
                        + content.getFile() + " doesn't exist");
            }
            return null;
        }

        String contentId = generateContentId(content);
        getOutgoingStore().add(contentId, content);

        if (Trace.HTTP_MANAGER)
        {
            Trace.println("add outgoing: content id " + contentId + ", file "
                    + content.getFile());
        }

        return contentId;
    }

    /**
     * Retrieves an uploaded file. In case of multiple files stored for the
     * given parameter, the first file in the array will be returned.
     * 
     * @param parameterName not null
     * @return uploaded file or null if no file is associated with the given
     *         parameter name
     * @see #getUploadedFiles(String)
     */
    public File getUploadedFile(String parameterName)
    {
        // Only the first file of the parameter's array is returned. Null means no upload map on
        // this thread, no entry for the name, or an empty array.
        Map uploadedFileMap = (Map) m_uploadedFiles.get();
        if (uploadedFileMap != null)
        {
            File[] uploadedFiles = (File[]) (File[]) uploadedFileMap
                    .get(parameterName);
            if (uploadedFiles != null && uploadedFiles.length > 0)
            {
                return uploadedFiles[0];
            }
        }

        return null;
    }

    /**
     * Retrieves uploaded files for the given parameter name.
     * 
     * @param parameterName not null
     * @return uploaded files or null if no file is associated with the given
     *         parameter name
     */
    public File[] getUploadedFiles(String parameterName)
    {
        // Returns a fresh copy of the array, so callers cannot change the stored one. The File
        // objects inside are shared, not copied.
        Map uploadedFileMap = (Map) m_uploadedFiles.get();
        if (uploadedFileMap != null)
        {
            File[] uploadedFiles = (File[]) (File[]) uploadedFileMap
                    .get(parameterName);
            if (uploadedFiles != null)
            {
                File[] files = new File[uploadedFiles.length];
                System.arraycopy(uploadedFiles, 0, files, 0,
                        uploadedFiles.length);
                return files;
            }
        }

        return null;
    }

    /**
     * Returns all the uploaded file parameter names.
     */
    public Enumeration getUploadedFileParameterNames()
    {
        // The enumeration walks the live key set of this thread's upload map, which stays set
        // until notifyRequestFinish clears it.
        Map uploadedFileMap = (Map) m_uploadedFiles.get();
        if (uploadedFileMap != null)
        {
            return Collections.enumeration(uploadedFileMap.keySet());
        }

        return EMPTY_ENUMERATION;
    }

    /**
     * Removes the outgoing entry from the store with the given content id.
     * 
     * @param contentId outgoing content entry to be removed.
     */
    public void removeOutgoing(String contentId)
    {
        // Removing from the store also deletes the entry's StoredFile from disk. An id that is not
        // in the store is ignored.
        if (Trace.HTTP_MANAGER)
        {
            Trace.println("removing outgoing: content id " + contentId);
        }

        getOutgoingStore().remove(contentId);
    }

    /**
     * Sends outgoing content based on the given request.
     */
    public void sendOutgoing(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException
    {
        // Without the content ticket parameter nothing is written, so the container's default
        // response stands.
        String contentId = request.getParameter(CONTENT_ID_REQUEST_PARAM);

        if (contentId != null)
        {
            sendOutgoing(contentId, request, response);
        }
    }

    /**
     * Sends outgoing content with the given content id.
     */
    protected void sendOutgoing(String contentId,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // An empty store or an unknown id also leaves the response untouched. The same happens for
        // a ticket that was already served, because serving removes the entry.
        String contentType = null;
        ContentStore outgoingStore = getOutgoingStore();

        if (!outgoingStore.isEmpty())
        {
            Content outgoing = (Content) outgoingStore.get(contentId);

            if (outgoing != null)
            {
                // send outgoing content
                response.setStatus(HttpServletResponse.SC_OK);
                // Status and headers must be set before getOutputStream is written to, because
                // after the body starts they can no longer change.
                response.setHeader("Cache-Control", "private;max-age=31536000");

                try
                {
                    // VIEW sends the content's own MIME type inline, and getMimeType falls back to
                    // application/octet-stream when that is blank. Any other method value is
                    // treated as a download and sent as an attachment with octet-stream. Both
                    // paths encode the filename for the client's browser.
                    if (outgoing.getMethod() == VIEW)
                    {
                        contentType = outgoing.getMimeType();
                        response.setContentType(contentType);
                        response.setHeader(
                                "Content-Disposition",
                                getContentDispositionValue(outgoing.getName(),
                                        true, true));
                    }
                    else
                    { //DOWNLOAD
                        contentType = DOWNLOAD_MIME_TYPE;
                        response.setContentType(contentType);
                        response.setHeader(
                                "Content-Disposition",
                                getContentDispositionValue(outgoing.getName(),
                                        false, true));
                    }
                }
                catch (WrapperRuntimeException we)
                {
                    // Header encoding can only fail inside getContentDispositionValue, and that
                    // failure surfaces here as a ServletException.
                    throw new ServletException(we);
                }

                // Once the file has been copied and flushed, the entry is removed, which also
                // deletes the stored file. A ticket therefore works once: a second request with
                // the same contentTicket finds nothing and writes no body.
                ServletOutputStream out = response.getOutputStream();
                writeFile(outgoing.getFile(), out);
                out.flush();

                if (Trace.HTTP_MANAGER)
                {
                    Trace.println("sent outgoing: content id " + contentId
                            + ", file " + outgoing.getFile() + ", method "
                            + outgoing.getMethod() + ", type " + contentType);
                }

                // remove after send-out
                removeOutgoing(contentId);
            }
        }
    }

    /**
     * Builds one row of name, size and id for each id still in the store, and silently skips ids
     * that have been removed. The order of values in each row must match the fields array below.
     */
    ScrollableResultSet getOutgoingResultSet(Collection contentIds, String buttonId)
    {
        ContentStore outgoingStore = getOutgoingStore();
        List rows = new LinkedList();
        Content content;
        Long size;
        String contentId;

        Iterator iter = contentIds.iterator();
        while (iter.hasNext())
        {
            contentId = (String) iter.next();
            content = (Content) outgoingStore.get(contentId);
            if (content != null)
            {
                size = new Long(content.getSize());
                rows.add(new Object[] {
                        content.getName(), size, contentId
                });
            }
        }

        String[] fields = new String[] {
                "content_name", "content_size", "content_id"
        };
        return new TableResultSet(rows, fields);
    }

    /**
     * Copies the whole file into the response. Only the input stream is closed; the servlet output
     * stream stays open for the caller to flush.
     */
    private void writeFile(File file, OutputStream out) throws IOException
    {
        BufferedInputStream in = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(file));
            // If the file has been deleted since it was registered, FileInputStream throws before
            // any bytes are copied, and finally still runs closeQuietly on the null stream.
            CopyUtils.copy(in, out); //CopyUtils doesn't close the streams
        }
        finally
        {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Starts from the HttpSession id and replaces it with the JSESSIONID cookie value when that
     * cookie is present. Any exception, such as a missing page context, is swallowed and leaves
     * whatever value had been reached, possibly null.
     */
    private String getSessionId(Form xform)
    {
        String strSessionId = null;

        try
        {
            strSessionId = xform.getPageContext().getSession().getId();
            Cookie[] cookies = ((HttpServletRequest) xform.getPageContext()
                    .getRequest()).getCookies();
            if ((cookies != null) && (cookies.length > 0))
            {
                for (int i = 0; i < cookies.length; i++)
                {
                    if ((cookies[i].getName() != null)
                            && cookies[i].getName().equals("JSESSIONID"))
                    {
                        strSessionId = cookies[i].getValue();
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Nothing to do.
        }

        return strSessionId;
    }

    /**
     * Puts the session id into the path, before any query string. For example,
     * "/app/x?contentTicket=A" with id "S" becomes "/app/x;jsessionid=S?contentTicket=A". A URL
     * that starts with '?' has an empty base and gets no session id, and a null input returns the
     * URL unchanged.
     */
    private String appendSessionIdToURL(String strURL, String jsessionId)
    {
        if ((strURL == null) || (jsessionId == null))
        {
            return strURL;
        }

        String strBaseURL = strURL;
        String strQryStr = "";

        int queryStrIndex = strURL.indexOf('?');
        if (queryStrIndex >= 0)
        {
            strBaseURL = strURL.substring(0, queryStrIndex);
            strQryStr = strURL.substring(queryStrIndex);
        }

        StringBuffer buf = new StringBuffer(strBaseURL);
        if (buf.length() > 0)
        {
            buf.append(";jsessionid=");
            buf.append(jsessionId);
        }
        buf.append(strQryStr);

        return buf.toString();
    }

    /**
     * Sets the download event.
     * 
     * @param outContentIds Outgoing content entries to be downloaded.
     * @param xform Form for setting the client event.
     */
    public void setClientDownloadEvent(Collection outContentIds, Form xform,
            String strSenderServlet)
    {
        // An empty collection sets no client event. Otherwise every event carries an eventId taken
        // from the current time in milliseconds.
        long eventId;
        ContentStore outgoingStore;
        ArgumentList args;
        Content content;
        String[] outContentIdArray;
        String contentId;
        String eventName;

        if (!outContentIds.isEmpty())
        {
            eventId = System.currentTimeMillis();
            args = new ArgumentList();
            args.add("eventId", Long.toString(eventId));
            // set event
            outgoingStore = getOutgoingStore();

            // With several ids, the client receives only the array of ids under "contentId". No
            // URLs are built here, and the store is not checked.
            if (outContentIds.size() > 1)
            {
                // multiple download
                if (Trace.HTTP_MANAGER)
                {
                    Trace.println("set download event: content ids "
                            + outContentIds);
                }

                outContentIdArray = new String[outContentIds.size()];
                outContentIds.toArray(outContentIdArray);
                args.add("contentId", outContentIdArray);
                xform.setClientEvent(DOWNLOAD_MULTI_CONTENT_CLIENT_EVENT, args);
            }
            else
            {
                // single document download
                contentId = (String) outContentIds.iterator().next();

                if (Trace.HTTP_MANAGER)
                {
                    Trace.println("set download event: content id " + contentId);
                }

                // When the single id is no longer in the store, the plain download event is still
                // set, carrying only the eventId argument.
                content = (Content) outgoingStore.get(contentId);
                eventName = DOWNLOAD_CONTENT_CLIENT_EVENT;

                if (content != null)
                {
                    // A local file is fetched from the sender servlet. The session id goes into
                    // the URL so that request reaches the session whose store holds the entry.
                    if (content.isLocal())
                    {
                        String jsessionId = getSessionId(xform);
                        String strUrl = getLocalDownloadUrl(strSenderServlet, contentId, content);
                        strUrl = appendSessionIdToURL(strUrl, jsessionId);
                        args.add("url", strUrl);
                        if (Trace.ACS)
                            Trace.println("[" + SessionManagerHttpBinding.getUsername() + "] App Server (Non-ACS) URLs for " + contentId + " = " + args.toString());
                    }
                    else
                    {
                        // Remote content gets one "url" argument per ACS request, each carrying a
                        // transient Content-Disposition field. Here the filename is only stripped
                        // of illegal characters, not encoded. For anything but VIEW, each
                        // request's MIME type is forced to application/octet-stream.
                        eventName = DOWNLOAD_CONTENT_FROM_ACS_CLIENT_EVENT;
                        String acsRequest;
                        List requests = content.getAcsRequests();
                        IDfAcsRequest request;
                        boolean inline = content.getMethod() == VIEW;

                        String contentDisposition = getContentDispositionValue(
                                content.getName(), inline, false);
                        for (Iterator it = requests.iterator(); it.hasNext();)
                        {
                            request = (IDfAcsRequest) it.next();
                            request.addTransientField("Content-Disposition",
                                    contentDisposition);
                            if (!inline)
                            {
                                request.setMimeType(DOWNLOAD_MIME_TYPE);
                            }
                            acsRequest = request.makeURL();
                            args.add("url", acsRequest);
                        }
                        if (Trace.ACS)
                            Trace.println(("[" + SessionManagerHttpBinding.getUsername() + "] ACS Request URLs for " + content.getName() + " = " + args.toString()));
                    }
                }

                xform.setClientEvent(eventName, args);
            }
        }
    }

    /**
     * Builds the header value from the cleaned filename. For example, name "a:b?.txt" with
     * useInlineView false and urlEncode false gives attachment; filename="ab.txt";. With urlEncode
     * true, the filename goes through the browser-dependent encoding in makeSafeHeaderValue.
     */
    private String getContentDispositionValue(String contentName,
            boolean useInlineView, boolean urlEncode)
    {
        StringBuffer result = new StringBuffer(128);
        if (useInlineView)
        {
            result.append("inline; filename=\"");
        }
        else
        {
            result.append("attachment; filename=\"");
        }
        final String fileName = removeIllegalCharacters(contentName);
        if (urlEncode)
        {
            try
            {
                result.append(makeSafeHeaderValue(fileName));
            }
            catch (UnsupportedEncodingException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        else
        {
            result.append(fileName);
        }
        result.append("\";");
        return result.toString();
    }

    /**
     * Example: sender "/app", parent folder "docs\sub", file "r.pdf" and id "X" give
     * "/app/docs/sub/r.pdf?contentTicket=X&Reload=<millis>". With no folder, or an empty file
     * name, it is "/app/httpcontentsender?contentTicket=X&Reload=<millis>". The path uses the
     * on-disk file name, not getName(), and the timestamp makes each URL distinct.
     */
    private String getLocalDownloadUrl(String sender, String contentId,
            Content content)
    {
        // stamp the URL with the current time
        final long timeStamp = System.currentTimeMillis();
        // The Reload argument always follows contentTicket, so this string starts with '&'.
        final String reloadArg = "&Reload=" + timeStamp;

        String encodedString;
        StringBuffer urlSB = new StringBuffer();
        urlSB.append(sender);
        String folder = content.getParentFolder();
        if (folder != null)
        {
            folder = folder.replace('\\', '/'); //change backward slashes (Windows) to forward slashes (Unix / Java)
        }
        final String contentName = content.getFile().getName();
        if (folder == null || folder.length() == 0 || contentName == null
                || contentName.length() == 0)
        { //means use Content-Disposition Header
            String servletUri = CONTENT_SENDER_URI;
            urlSB.append(servletUri);
        }
        else
        { //means use the virtual path in URL instead of Content-Disposition Header
            try
            {
                // StringTokenizer skips empty tokens, so leading, trailing or doubled slashes in
                // the folder produce no empty path segments. Each segment is URL-encoded on its
                // own, so the slashes between them stay literal.
                final StringTokenizer tokens = new StringTokenizer(folder, "/");
                while (tokens.hasMoreTokens())
                {
                    encodedString = URLEncoderCache.getEncodedString(tokens
                            .nextToken(), DEFAULT_ENCODING);
                    urlSB.append('/').append(encodedString);
                }
                encodedString = URLEncoderCache.getEncodedString(contentName,
                        DEFAULT_ENCODING);
                urlSB.append('/').append(encodedString);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        urlSB.append('?').append(CONTENT_ID_REQUEST_PARAM).append('=').append(
                contentId).append(reloadArg);
        return urlSB.toString();
    }

    /**
     * Synchronized lazy getter. The field is null after deserialization when stores were not
     * serialized, and it then reattaches to the store held in the session.
     */
    protected synchronized ContentStore getOutgoingStore()
    {
        if (m_outgoingStore == null)
        {
            initOutgoingStore();
        }
        return m_outgoingStore;
    }

    /**
     * The session attribute is the shared source of truth, and the field only caches it. Putting a
     * new store into the session binds it, so its valueUnbound runs when the session drops it.
     */
    protected synchronized void initOutgoingStore()
    {
        m_outgoingStore = (ContentStore) SessionState
                .getAttribute(OUTGOING_CONTENT_STORE_KEY);
        if (m_outgoingStore == null)
        {
            m_outgoingStore = new ContentStore();

            SessionState.setAttribute(OUTGOING_CONTENT_STORE_KEY,
                    m_outgoingStore);
        }
    }

    /**
     * Joins three base-32 parts: the identity hash of a new buffer, a hash of the content, and the
     * low bits of the current time. The content part hashes the absolute path for local content
     * and the request list for remote content. With neither, the first part is repeated. A
     * repeated id makes the store replace the earlier entry and delete its file.
     */
    private String generateContentId(Content content)
    {
        StringBuffer buffer = new StringBuffer();
        String part = toBase32String(System.identityHashCode(buffer));
        buffer.append(part);

        if (content.isLocal())
        {
            part = toBase32String(content.getFile().getAbsolutePath()
                    .hashCode());
        }
        else if (content.getAcsRequests() != null)
        {
            part = toBase32String(content.getAcsRequests().hashCode());
        }
        buffer.append(part);

        // The cast keeps only the low 32 bits of the millisecond clock.
        int value = (int) System.currentTimeMillis();
        part = toBase32String(value);
        buffer.append(part);

        return buffer.toString();
    }

    /**
     * Delegates to StringUtil.toUnsignedString with a shift of 5, so negative hashes are rendered
     * as unsigned values instead of with a minus sign.
     */
    private String toBase32String(int i)
    {
        return StringUtil.toUnsignedString(i, 5);
    }

    /**
     * Writes the default fields first, which include m_serializeStores, then the store if that
     * flag is set. readObject reads them in the same order and must stay in step with this method.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();

        if (m_serializeStores)
        {
            out.writeObject(m_outgoingStore);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException
    {
        in.defaultReadObject();

        if (m_serializeStores)
        {
            m_outgoingStore = (ContentStore) in.readObject();
        }

        // The transient ThreadLocal is null after deserialization and is recreated empty. Upload
        // maps never survive serialization.
        m_uploadedFiles = new ThreadLocal();
    }

    /**
     * Characters are dropped rather than replaced, so "a/b?.txt" becomes "ab.txt" and a name made
     * only of illegal characters becomes empty. The source must not be null.
     */
    private String removeIllegalCharacters(String source)
    {
        StringBuffer buffer = new StringBuffer();

        char c;
        for (int i = 0; i < source.length(); i++)
        {
            c = source.charAt(i);
            if (isValidCharForFileName(c))
            {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Rejects the control characters 0 through 31, character 127 and the nine characters listed in
     * the switch. Since char is unsigned, the c <= 0 test only matches 0.
     */
    private boolean isValidCharForFileName(char c)
    {
        boolean result = true;

        //the characters between 0 and 31 and the DELETE character (127) are rejected
        if ((c <= 0x0) || ((c > 0x0) && (c <= 0x1F)) || (c == 0x7F))
        {
            result = false;
        }

        // This check runs after the range test and can only turn the result to false, so the two
        // checks together reject the union of both sets.
        switch (c)
        {
        	//The filename should not contain any of the following characters:
        	//* / : < > ? \ | "
            case '*':
            case '/':
            case '\\':
            case ':':
            case '<':
            case '>':
            case '?':
            case '|':
            case '"':
                result = false;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Despite its name, the argument is the plain, cleaned filename.
     */
    private String makeSafeHeaderValue(String encodedValue)
            throws UnsupportedEncodingException
    {
        // URL-encode for MSIE on Windows and for Safari; RFC 1522 encoding otherwise
        ClientInfo clientInfo = ClientInfoService.getInfo();
        String safeValue;
        // Internet Explorer on Windows and Safari get UTF-8 URL encoding with '+' turned back into
        // spaces, so "my résumé.pdf" becomes "my r%C3%A9sum%C3%A9.pdf". Other browsers get
        // MimeUtility.encodeText, which returns pure ASCII text unchanged and wraps other text as
        // an encoded word.
        if ((clientInfo.isPlatform(ClientInfo.WIN) && clientInfo
                .isBrowser(ClientInfo.MSIE))
                || (clientInfo.isBrowser(ClientInfo.SAFARI)))
        {
            safeValue = URLEncoderCache.getEncodedString(encodedValue,
                    DEFAULT_ENCODING).replace('+', ' ');
        }
        else
        {
            safeValue = MimeUtility.encodeText(encodedValue, DEFAULT_ENCODING,
                    null);
        }
        return safeValue;
    }

    /**
     * Returns a File only when the server file is local and exists. Otherwise it returns null,
     * which in setContent leaves the content local-less, and exists() then reports false unless it
     * has ACS requests.
     */
    private static File getServerContentFile(IDfClientServerFile clientServerFile)
    {
        File serverFile = null;
        if (clientServerFile != null
                && clientServerFile.getServerFile() != null)
        {
            IDfFile idfServerFile = clientServerFile.getServerFile();
            if (!idfServerFile.isServerFileRemote())
            {
                if (idfServerFile.exists())
                {
                    serverFile = new File(idfServerFile.getFullPath());
                }
            }
        }
        return serverFile;
    }

    /**
     * Collects the remote locations of a remote server file. It returns null for a null argument,
     * a local file, or no locations, and never an empty list.
     */
    private static List getAcsRequestList(IDfClientServerFile clientServerFile)
    {
        List requests = null;
        if (clientServerFile != null
                && clientServerFile.getServerFile() != null)
        {
            IDfFile idfServerFile = clientServerFile.getServerFile();
            if (idfServerFile.isServerFileRemote())
            {
                IDfEnumeration idfRequests = idfServerFile.getRemoteLocations();
                if (idfRequests != null && idfRequests.hasMoreElements())
                {
                    requests = new ArrayList(5);
                    while (idfRequests.hasMoreElements())
                    {
                        requests.add(idfRequests.nextElement());
                    }
                }
            }
        }
        return requests;
    }

    /**
     * Simple extension of <code>java.io.File</code> that assumes some
     * ownership of the file. Deleting it also removes its entry from the
     * parent store.
     */
    private class StoredFile extends File
    {

        /**
         * The key this file is stored under in parentStore. delete() uses it to remove the entry.
         */
        final Object key;
        final ContentStore parentStore;

        /**
         * The absolute path is copied, so a relative File is fixed to the working directory at the
         * time it is wrapped. Both the store and the key are required.
         */
        public StoredFile(ContentStore parentStore, Object key, File wrapped)
        {
            super(wrapped.getAbsolutePath());
            if (parentStore == null || key == null)
            {
                throw new NullPointerException();
            }
            this.parentStore = parentStore;
            this.key = key;
        }

        /**
         * Delete this file and remove it from the store.
         */
        public boolean delete()
        {
            // The entry is removed only when the disk delete succeeds. store.remove then calls
            // deleteInternal on the already-deleted file, which simply returns false.
            if (super.delete())
            {
                parentStore.remove(key);
                return true;
            }
            return false;
        }

        /**
         * Delete this file but do not update the parent store. This method is
         * used internally in case of Content replace, so the parent store does
         * not need to be updated.
         * 
         * @return result of the delete operation.
         * @see File#delete()
         */
        boolean deleteInternal()
        {
            // Used by ContentStore.deleteFile so that deleting from inside the store does not call
            // back into store.remove.
            return super.delete();
        }
    }

    /**
     * Storage for Http-based content transfers.
     */
    protected class ContentStore implements HttpSessionBindingListener,
            Serializable
    {
        /**
         * Each id maps to either a StoredFile (from add with a File) or a Content (from add with a
         * Content). deleteFile handles both kinds of value. Because ContentStore is an inner
         * class, each store also refers to the manager that created it.
         */
        private Map store = new HashMap(2);

        /**
         * Binding needs no action. Cleanup happens only on unbind.
         */
        public void valueBound(HttpSessionBindingEvent hsbe)
        {
        }

        /**
         * Called automatically when this object is removed from the session.
         * All files referenced in this store are deleted.
         */
        public void valueUnbound(HttpSessionBindingEvent hsbe)
        {
            // Deletes every stored file when the session drops the store, for example on
            // invalidation or timeout. The map entries themselves are left in place.
            Map.Entry entry;
            for (Iterator i = store.entrySet().iterator(); i.hasNext();)
            {
                entry = (Map.Entry) i.next();
                deleteFile(entry.getValue());
            }
        }

        /**
         * Saves a file to the store. The file is wrapped with a
         * <code>StoredFile</code> object.
         */
        public synchronized void add(Object id, File fileWrapper)
        {
            // A null file is ignored. Adding under an existing id replaces the entry and deletes
            // the previous file from disk.
            if (fileWrapper != null)
            {
                fileWrapper = ensureStoredFile(id, fileWrapper);
                Object old = store.put(id, fileWrapper);
                deleteFile(old);
            }
        }

        /**
         * Saves a content to the store. A local file is wrapped with a
         * <code>StoredFile</code> object.
         */
        public synchronized void add(Object id, Content content)
        {
            // Only local content is wrapped. Remote content is stored as given, and replacing it
            // deletes nothing because it has no file.
            if (content.isLocal())
            {
                content.setFile(ensureStoredFile(id, content.getFile()));
            }
            Object old = store.put(id, content);

            deleteFile(old);
        }

        /**
         * A file that is already a StoredFile keeps its original key and store, even if it is
         * added under a different id.
         */
        private File ensureStoredFile(Object id, File fileWrapper)
        {
            if (!(fileWrapper instanceof StoredFile))
            {
                fileWrapper = new StoredFile(this, id, fileWrapper);
            }
            return fileWrapper;
        }

        /**
         * Returns a datum that corresponds to the given id.
         */
        public synchronized Object get(Object id)
        {
            // Returns null for an unknown id, or for one that has already been removed after a
            // send.
            return store.get(id);
        }

        /**
         * Returns a <code>Set</code> view of the keys in this store.
         */
        public synchronized Set keySet()
        {
            // The returned set is a live view of the map, and the lock covers only this call, not
            // later iteration.
            return store.keySet();
        }

        /**
         * Returns true if this store is empty; false otherwise.
         */
        public synchronized boolean isEmpty()
        {
            // Used by sendOutgoing as a quick check before the lookup.
            return store.isEmpty();
        }

        /**
         * Removes an entry from the store. The associated (<code>File</code>)
         * object is also deleted.
         */
        public synchronized void remove(Object id)
        {
            // Removing an unknown id returns null, and deleteFile then does nothing.
            Object old = store.remove(id);
            deleteFile(old);
        }

        /**
         * Deletes the stored file of a removed or replaced entry.
         */
        private void deleteFile(Object o)
        {
            // A Content value's file is cast to StoredFile, which relies on add having wrapped
            // every local content file. For remote content the file is null and nothing is
            // deleted.
            if (o != null)
            {
                StoredFile file;
                if (o instanceof StoredFile)
                {
                    file = (StoredFile) o;
                }
                else
                {
                    file = (StoredFile) (((Content) o).getFile());
                }
                if (file != null)
                {
                    file.deleteInternal();
                }
            }
        }
    }

    /**
     * Must be invoked at the start and finish of each request on the same thread, because the
     * upload map lives in a ThreadLocal of the session's manager.
     */
    public static class RequestListener implements IRequestListener
    {
        /**
         * Only multipart requests are handled. The wrapper's map of parameter name to File[] is
         * published to the manager, and each file is handed to FileCleaner.track with itself as
         * the marker.
         */
        public void notifyRequestStart(HttpServletRequest request,
                HttpServletResponse response)
        {
            if (FileUploadBase.isMultipartContent(request))
            {
                Object attr = request
                        .getAttribute(MultipartHttpRequestWrapper.UPLOADED_FILES);
                // instanceof is already false for null, so the non-null test adds nothing to the
                // outcome.
                if (attr != null && attr instanceof Map)
                {
                    Map uploadedFiles = (Map) attr;
                    for (Iterator it = uploadedFiles.values().iterator(); it
                            .hasNext();)
                    {
                        File[] files = (File[]) it.next();
                        for (int i = 0; i < files.length; i++)
                        {
                            File file = files[i];
                            FileCleaner.track(file, file);
                        }
                    }
                    // May create the session's manager and its outgoing store if this is the
                    // session's first use of them.
                    getManager(true).m_uploadedFiles.set(uploadedFiles);
                }
            }
        }

        /**
         * Clears the thread-local only when a session already exists and already holds a manager.
         * getSession(false) and getManager(false) create neither.
         */
        public void notifyRequestFinish(HttpServletRequest request,
                HttpServletResponse response)
        {
            if (request.getSession(false) != null)
            {
                HttpTransportManager manager = getManager(false);
                if (manager != null)
                {
                    manager.m_uploadedFiles.set(null);
                }
            }
        }
    }

    /**
     * Content is local when file is non-null and remote when it has ACS requests. method is
     * DOWNLOAD or VIEW and decides inline versus attachment delivery.
     */
    public static class Content implements Serializable
    {
        private File file;

        private String name;

        private int method; //download or view

        private String mime;

        private List acsRequests; //null for local content

        private long size;

        private String parentFolder;

        /**
         * Starts with no file, no requests, size 0 and no MIME type. setContent or setFile must
         * supply a source before exists() can return true.
         */
        public Content(String name, String parentFolder, int method)
        {
            this.name = name;
            this.parentFolder = parentFolder;
            this.method = method;
            this.file = null;
            this.acsRequests = null;
            this.size = 0;
            this.mime = null;
        }

        public Content(File file)
        {
            // A null file gives an empty name, the DOWNLOAD method, size 0 and no parent folder.
            this(file, file != null ? file.getName() : "", null, null, DOWNLOAD);
        }

        public Content(File file, String name, String mime, String parentFolder, int method)
        {
            this.file = file;
            this.name = name;
            this.mime = mime;
            this.method = method;
            this.parentFolder = parentFolder;
            this.acsRequests = null;

            // File.length returns 0 for a missing file, so size is 0 in that case.
            setSize(file != null ? file.length() : 0);
        }

        /**
         * Equality ignores name, method and MIME type. Two contents with neither file nor requests
         * are equal, local contents compare files by path, remote ones compare request lists, and
         * a local and a remote content are never equal.
         */
        public final boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o instanceof Content)
            {
                Content other = (Content) o;
                if (this.getFile() == null && other.getFile() == null
                        && this.getAcsRequests() == null
                        && other.getAcsRequests() == null)
                {
                    return true;
                }
                if (isLocal() && other.isLocal())
                {
                    if (this.getFile().equals(other.getFile()))
                    {
                        return true;
                    }
                }
                else if (!isLocal() && !other.isLocal())
                {
                    List myACSRequest = this.getAcsRequests();
                    if (myACSRequest != null
                            && myACSRequest.equals(other.getAcsRequests()))
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Matches equals: the file hash for local content, the list hash for remote content, and 0
         * when there is neither.
         */
        public final int hashCode()
        {
            int hashCode = 0;
            if (isLocal())
            {
                hashCode = getFile().hashCode();
            }
            else if (getAcsRequests() != null)
            {
                hashCode = getAcsRequests().hashCode();
            }
            return hashCode;
        }

        /**
         * Returns true if the local file exists, or if this represents a
         * remote location with at least one ACS request.
         */
        boolean exists()
        {
            // A local entry must exist and be a regular file. A directory path therefore counts as
            // absent, and addOutgoing skips it.
            File f = getFile();
            if (isLocal())
            {
                return f.exists() && f.isFile();
            }
            else
            {
                boolean remoteLoc;
                if (getAcsRequests() != null)
                {
                    remoteLoc = !getAcsRequests().isEmpty();
                }
                else
                {
                    remoteLoc = false;
                }
                return remoteLoc;
            }
        }

        /**
         * Returns true if the file is locally stored
         * 
         */
        private boolean isLocal()
        {
            // Locality depends only on file being non-null, so content that has both a file and
            // requests counts as local.
            return getFile() != null;
        }

        public File getFile()
        {
            return file;
        }

        /**
         * Size is recomputed from the new file, and setting null gives size 0.
         */
        protected void setFile(File file)
        {
            this.file = file;
            setSize(file != null ? file.length() : 0);
        }

        public int getMethod()
        {
            return method;
        }

        protected void setMethod(int method)
        {
            this.method = method;
        }

        public String getName()
        {
            return name;
        }

        protected void setName(String name)
        {
            this.name = name;
        }

        /**
         * A null or empty MIME type falls back to application/octet-stream.
         */
        public String getMimeType()
        {
            if (mime != null && mime.length() > 0)
            {
                return mime;
            }
            else
            {
                return DOWNLOAD_MIME_TYPE;
            }
        }

        protected void setMimeType(String mime)
        {
            this.mime = mime;
        }

        public String getParentFolder()
        {
            return parentFolder;
        }

        public List getAcsRequests()
        {
            return acsRequests;
        }

        /**
         * Size is taken from the first request's content length, and -1 becomes 0. A null or empty
         * list also sets size 0.
         */
        protected void setAcsRequests(List acsRequests)
        {
            this.acsRequests = acsRequests;
            if (acsRequests != null && !acsRequests.isEmpty())
            {
                long size = ((IDfAcsRequest) acsRequests.get(0)).getContentLength();
                setSize(size == -1 ? 0 : size);
            }
            else
            {
                setSize(0);
            }
        }

        public long getSize()
        {
            return size;
        }

        private void setSize(long size)
        {
            this.size = size;
        }

        protected void setParentFolder(String folder)
        {
            this.parentFolder = folder;
        }

        /**
         * Remote locations are preferred. Only when none exist is the local server file used, and
         * that file may be null.
         */
        protected void setContent(IDfClientServerFile file)
        {
            List requests = getAcsRequestList(file);
            if (requests != null)
            {
                setAcsRequests(requests);
            }
            else
            {
                setFile(getServerContentFile(file));
            }
        }
    }
}
