package com.seldevia.web.contentxfer.server;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.formext.common.DocumentStreamingContent;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Downloads a content file that is accessed from a
 * <code>DocumentStreamingContent</code> object (created from the specified
 * object) and writes it to the response stream. This servlet is invoked via a
 * URL in the form of <a
 * href="http&#047;&#047;host&#047;webcomponent&#047;get_content?objectId=xxx&format=yyy&pageNumber=zzz">
 * http&#047;&#047;host&#047;webcomponent&#047;get_content?objectId=xxx&format=yyy&pageNumber=zzz</a>
 * The query string contains
 * <ul>
 * <li>objectId (MANDATORY): the ID of the object whose content file is being
 * accessed</li>
 * <li>format (OPTIONAL): the format of the content file</li>
 * <li>pageNumber (OPTIONAL): the page number</li>
 * </ul>
 * 
 * The ID of the object whose file must be downloaded is specified as a
 * parameter "objectId" in the query string. The format of the content file and
 * the page identifier are also specified as parameters in the query string.
 * 
 * The <strong>streamingMode</strong> specifies whether the content file is
 * downloaded as an attachment ("attachment" mode) or in-line ("inline" mode).
 * It is taken from the request parameter "streamingMode", or, if that is not
 * set, from the request attribute "streamingMode". If neither is set,
 * "attachment" is used.
 * 
 * Example web.xml configuration:
 * 
 * <pre>
 *      &lt;servlet&gt;
 *         &lt;servlet-name&gt;&lt;servlet-name&gt;
 *         &lt;display-name&gt;GetContentServlet&lt;display-name&gt;
 *         &lt;servlet-class&gt;com.seldevia.web.contentxfer.server.DownloadContentStream&lt;servlet-class&gt;
 *      &lt;servlet&gt;
 * 
 *      &lt;servlet-mapping&gt;
 *         &lt;servlet-name&gt;&lt;servlet-name&gt;
 *         &lt;url-pattern&gt;/get_content&lt;url-pattern&gt;
 *      &lt;servlet-mapping&gt;
 * </pre>
 */
public class DownloadContentStream extends HttpServlet {

	/**
	 * 参数objectId
	 */
	private static final String PARAM_OBJECTID = "objectId";

	/**
	 * 参数format
	 */
	private static final String PARAM_FORMAT = "format";

	/**
	 * 参数pageNumber
	 */
	private static final String PARAM_PAGE_NUMBER = "pageNumber";

	/**
	 * 参数pageModifier
	 */
	private static final String PARAM_PAGE_MODIFIER = "pageModifier";

	/**
	 * 默认模式attachment
	 */
	private static final String DEFAULT_STREAMING_MODE = "attachment";

	/**
	 * 参数streamingMode
	 */
	private static final String PARAM_STREAMING_MODE = "streamingMode";

	/**
	 * 模式查找streamingMode
	 */
	private static final String STREAMING_MODE_LOOKUP = "streamingMode";

	private static final String IF_MODIFIED_SINCE = "If-Modified-Since";

	private static final String CACHE_CONTROL = "Cache-Control";

	private static final String LAST_MODIFIED = "Last-Modified";

	/**
	 * Returns the service name.
	 * 
	 * @return 服务名
	 */
	public final String getServletInfo() {
		// Trace messages use this value, so it is the servlet name from the deployment
		// configuration, not a descriptive text.
		return this.getServletConfig().getServletName();
	}

	/**
	 * Dispatches client requests (GET or POST) of this servlet, to this
	 * servlet's <code>getContent</code> method.
	 * 
	 * @exception ServletException
	 *                if the content cannot be retrieved
	 * @exception IOException
	 *                if an IO Exception is encountered
	 */
	public final void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (Trace.GETCONTENT) {
			log("GetContentServlet: " + getServletInfo() + " servlet initiated");
		}

		if (Trace.GETCONTENT) {
			log("GetContentServlet: Request = " + request.getRequestURI() + "?" + request.getQueryString());
		}

		try {
			// HttpServlet dispatches on the HTTP method, so GET and POST both end in getContent. A
			// runtime exception is logged and rethrown so the container still sees it, and the
			// completion trace runs on every path.
			super.service(request, response);
		} catch (RuntimeException rte) {
			log("GetContentServlet: Exception: " + rte.toString());
			throw rte;
		} finally {
			if (Trace.GETCONTENT) {
				log("GetContentServlet: " + getServletInfo() + " servlet completed");
			}
		}
	}

	/**
	 * Dispatches client requests to this servlet's <code>getContent</code>
	 * method.
	 * 
	 * @exception ServletException
	 *                if the content cannot be retrieved
	 * @exception IOException
	 *                if an IO Exception is encountered
	 */
	public final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		getContent(request, response);
	}

	/**
	 * Dispatches client requests to this servlet's <code>getContent</code>
	 * method.
	 * 
	 * @exception ServletException
	 *                if the content cannot be retrieved
	 * @exception IOException
	 *                if an IO Exception is encountered
	 */
	public final void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		getContent(request, response);
	}

	/**
	 * Prints a message to Tracing if the debug is on and calls the regular log
	 * implementation.
	 * 
	 * @param message
	 *            Message to log
	 */
	public final void log(String message) {
		Trace.println(message);
		super.log(message);
	}

	/**
	 * Get the content file associated with the object identified by the query
	 * string parameters specified in the URL. The content file is accessed
	 * through the <code>DocumentStreamingContent</code> object (which wraps
	 * the desired object ). It is then streamed to the response object.
	 * 
	 * @param request
	 *            The <code>HttpServletRequest</code> object
	 * @param response
	 *            The <code>HttpServletResponse</code> object
	 * 
	 * @exception ServletException
	 *                if a repository or IO error is encountered
	 */
	private void getContent(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IllegalArgumentException {
		// extract the parameters from the URL
		String objectId = (String) request.getAttribute(PARAM_OBJECTID);
		// A request attribute set by a forwarding component takes precedence over the query
		// parameter of the same name.
		if (objectId == null) {
			objectId = request.getParameter(PARAM_OBJECTID);
		}
		// A missing or empty id fails before any session is acquired, so there is nothing to
		// release on this path.
		if (objectId == null || objectId.length() == 0) {
			throw new IllegalArgumentException("Parameter " + PARAM_OBJECTID + " is mandatory");
		}

		String formatName = request.getParameter(PARAM_FORMAT);
		String pageNumber = request.getParameter(PARAM_PAGE_NUMBER);
		String pageModifier = request.getParameter(PARAM_PAGE_MODIFIER);

		// getDateHeader returns -1 when the header is absent, which the check below treats as "no
		// conditional request".
		long lastModifiedDate = request.getDateHeader(IF_MODIFIED_SINCE);

		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;

		try {
			session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(objectId));

			if (sysObject == null) {
				throw new IllegalArgumentException("Object " + objectId + " does not exist");
			}

			if (Trace.GETCONTENT) {
				log("GetContentServlet: Retrieved object " + objectId);
			}

			if (lastModifiedDate > 0) {
				// Both values are milliseconds since the epoch. An object modified at or before
				// the client's date gets a 304 with no body.
				long objectModificationDate = sysObject.getModifyDate().getDate().getTime(); // milliseconds

				if (objectModificationDate <= lastModifiedDate) {
					if (Trace.GETCONTENT) {
						log("GetContentServlet: Object not modified");
					}
					// The 304 is sent without extracting any content file, and the finally block
					// still releases the session.
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return;
				}
			}

			DocumentStreamingContent docStreamingContent = new DocumentStreamingContent(sysObject);
			File f = docStreamingContent.getFilePath(formatName, pageNumber, pageModifier);

			// When no file path is resolved, this method writes nothing to the response.
			if (f != null) {
				// set the content type
				IDfFormat fmt;
				// An explicitly requested format is looked up in the session; otherwise the
				// object's own primary format supplies the MIME type.
				if ((formatName != null) && (formatName.length() > 0)) {
					fmt = session.getFormat(formatName);
				} else {
					fmt = sysObject.getFormat();
				}

				String mimeType = fmt.getMIMEType();
				if ((mimeType == null) || (mimeType.length() == 0)) {
					// The browser would most likely have to treat this as a
					// save-as
					mimeType = "application/octet-stream";
				}
				if (Trace.GETCONTENT) {
					log("GetContentServlet: Extracted file " + f.getName() + " in format " + fmt.getDescription()
							+ " (mime type = " + mimeType + ")");
				}

				// request parameter first, then request attribute, then the default
				String streamingMode = request.getParameter(PARAM_STREAMING_MODE);
				if (streamingMode == null || streamingMode.length() == 0) {
					streamingMode = (String) request.getAttribute(STREAMING_MODE_LOOKUP);
					if (streamingMode == null || streamingMode.length() == 0) {
						streamingMode = DEFAULT_STREAMING_MODE;
					}
				}

				String objectName = sysObject.getObjectName();
				// Only richtext gets a private cache directive and a Last-Modified header, so only
				// for that format does a browser receive a date it can send back as
				// If-Modified-Since.
				if (fmt.getName().equals("richtext")) {
					response.setHeader(CACHE_CONTROL, "private");
					response.setDateHeader(LAST_MODIFIED, sysObject.getModifyDate().getDate().getTime());
				}

				DocumentStreamingContent.downloadFile(response, f, mimeType, streamingMode, objectName);
				if (Trace.GETCONTENT) {
					log("GetContentServlet: End of File");
				}
			}
		} catch (DfException dfe) {
			if (Trace.GETCONTENT) {
				log("GetContentServlet: Exception " + dfe.toString());
			}
			// Repository and IO failures are wrapped in ServletException. The
			// IllegalArgumentException for a missing or unknown object is not caught here and
			// reaches the caller unwrapped.
			throw new ServletException(dfe);
		} catch (IOException ioe) {
			if (Trace.GETCONTENT) {
				log("GetContentServlet: Exception " + ioe.toString());
			}
			throw new ServletException(ioe);
		} finally {
			// The session is null only when getSession itself failed. Otherwise it is released on
			// every exit, including the 304 return.
			if (session != null) {
				sessionManager.release(session);
			}
		}
	}

}
