/*
 * Renders a viewer that opens PDF documents in the browser's Acrobat plugin and points it at a PAS
 * annotation servlet. getDocumentUrls replaces the usual document URLs with a single servlet URL,
 * built by getPASUrl from a server URL and an authentication string. The server URL is looked up
 * first in the docbase's server config and then in the application configuration, with a trailing
 * separator trimmed. constructAuthId opens sessions from the shared session manager and builds a
 * separate ticket-based session manager, which it serializes into the URL. Each helper releases
 * the sessions it opens in a finally block, and DfExceptions are traced rather than rethrown.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.Base64;
import com.seldevia.web.util.DfcUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;

public class PASParameterHandler extends AcrobatReaderParameterHandler
{ 
	/**
	 * Returning false here and true from isPluginSupported means the viewer is always rendered
	 * through the plugin, never as an object tag.
	 */
	public boolean canRenderObjectTag(ImageViewerControl ivc, ClientInfo clientInfo)
	{
		// Adobe Annotation Connector always run as a plugin in browser
		return false;
	}

	public boolean isPluginSupported(ImageViewerControl ivc, ClientInfo clientInfo, String urlBase)
	{
		return true;
	}

	/**
	 * PAS Connector does not use parameters for annotations
	 * 
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#renderParameters(
	 *      java.io.Writer, com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      com.seldevia.web.formext.control.imaging.ViewerProvider, java.lang.String,
	 *      com.seldevia.web.common.ClientInfo, java.lang.String[], java.lang.String[])
	 */
	public void renderParameters(Writer out, ImageViewerControl view, ViewerProvider viewerProvider,
			String urlBase, ClientInfo client, String[] docUrls, String[] annotationUrls) throws IOException
	{
	}

	/**
	 * PAS Connector has special Javascript class for no-plugin case
	 * 
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#renderScriptBlock(
	 *      java.io.Writer, com.seldevia.web.formext.control.imaging.ImageViewerControl,
	 *      com.seldevia.web.formext.control.imaging.ViewerProvider, java.lang.String,
	 *      com.seldevia.web.common.ClientInfo, java.lang.String[], java.lang.String[])
	 */
	public void renderScriptBlock(Writer out, ImageViewerControl view, ViewerProvider viewerProvider,
			String urlBase, ClientInfo client, String[] docUrls, String[] annotationUrls) throws IOException
	{
		// Writes the same script shape as the other handlers, but with the Acrobat Reader provider
		// and without upload URL, format or page-modifier calls.
		String username = SessionManagerHttpBinding.getUsername();

		IvfConfigHelper ivfConfigSvc = IvfConfigHelper.getInstance();
		String getDocUrl = urlBase
				+ ivfConfigSvc.getIvfConfigParam("GetDocumentURL");

		out.write("\n<script>");
		out.write("\nvar viewer=ivfcommon.createViewer(\"" + view.getId() 
				+ "\", AbstractViewer.PROVIDER_ACROBATREADER, \"" 
				+ urlBase + "\", null, \"" + username + "\");");
		out.write("\nif(viewer)");
		out.write("\n{");
		out.write("\n  viewer.setObjectID(\"" + view.getObjectId() + "\");");
		out.write("\n  viewer.setInlineRequestUrl(\"" + getDocUrl + "\");");
		out.write("\n  ivfcommon.addViewer(\"" + view.getId() + "\", viewer);");

		// Add document fallback URLs
		out.write("\n");
		// Fallbacks start at index 1; with the single-element array that getDocumentUrls returns,
		// this loop writes nothing.
		for (int i = 1; docUrls != null && (i < docUrls.length); ++i)
		{
			String fallbackUrl = docUrls[i];
			out.write("\n  viewer.addDocumentFallbackUrl(\"" + fallbackUrl + "\");");
		}

		out.write("\n");
		out.write("\n}");
		out.write("</script>");
	}

	/**
	 * Get all URLs of all documents. Document URL is specially handled for PAS connector.
	 * 
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#getDocumentUrls(com.seldevia.web.formext.control.imaging.ViewerProvider, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String[] getDocumentUrls(ViewerProvider viewerProvider, 
			String objectIds, String verLabels, String formats, String mappedFormatParam)
	{
		// The whole objectIds string is used as one object id, and version labels, formats and the
		// mapped format parameter are ignored; the result always has exactly one entry.
		String documentUrl = getPASUrl(objectIds);
		String[] docUrls = new String[1];
		docUrls[0] = documentUrl;
		return docUrls;
	}

	/**
	 * Get all URLs of all annotation sets.
	 * 
	 * Annotations are specially handled for PAS connector.
	 * 
	 * @see com.seldevia.web.formext.control.imaging.ViewerParameterHandler#getAnnotationUrls(com.seldevia.web.formext.control.imaging.ViewerProvider, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String[] getAnnotationUrls(ViewerProvider viewerProvider, 
			String objectIds, String mappedFormatParam, String annotationParam)
	{
		// no annotation URLs for the PAS connector
		return new String[0];
	}

	/**
	 * Get a PAS url that carries encoded login information instead of a serialized session manager.
	 * @param objectID object to display
	 * @return the PAS fetch URL
	 */
	private String getPASUrlExt(String objectID)
	{
		// Builds the same server URL as getPASUrl but targets the fetch servlet, with the
		// URL-encoded object name as a path segment and Base64 login info in place of a serialized
		// session manager.
		Context context = Context.getApplicationContext();
		String docbase = SessionManagerHttpBinding.getCurrentDocbase();
		String serverUrl = getServerUrl(docbase, context);
		if (serverUrl != null && (serverUrl.endsWith("/") || serverUrl.endsWith("\\"))) {
			serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
		}
	
		String encodedFileName = null;
		try
		{
			String filename = constructObjectName(docbase, objectID);
			// UTF-8 is a charset that every Java platform must support, so the catch branch only
			// falls back to an empty name and a trace line.
			encodedFileName = URLEncoder.encode(filename, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			encodedFileName = "";
			if (Trace.IMAGINGSERVICE)
				Trace.println(uee.getMessage());
		}

		String loginInfo = constructLoginInfo(docbase, objectID);
		StringBuffer pasUrl = new StringBuffer();
		pasUrl.append(serverUrl);
		pasUrl.append("/documentum/acrobat/misc/DfBIFetchPDF/").append(encodedFileName);
		pasUrl.append("?docId=").append(objectID);
		pasUrl.append("&format=pdf");
		pasUrl.append("&verNum=0");
		pasUrl.append("&loginInfo=").append(loginInfo);
		return pasUrl.toString();
	}
	
	/**
	 * Constructs a URL string pointing to the PAS annotation handler
	 * servlet. The object id and the authentication ticket are
	 * encoded in the URL of the string.
	 * 
	 * The PAS server URL is taken from the server config or the
	 * application configuration.
	 * 
	 * @param objectID object to display annotations on
	 * @return the URL of the PAS Annotation Handler servlet.
	 */
	private String getPASUrl(String objectID)
	{
		Context context = Context.getApplicationContext();
		String docbase = SessionManagerHttpBinding.getCurrentDocbase();
		String serverUrl = getServerUrl(docbase, context);
		// Same trimming as in getPASUrlExt: one trailing slash or backslash is dropped before the
		// servlet path is appended.
		if (serverUrl != null && (serverUrl.endsWith("/") || serverUrl.endsWith("\\"))) {
			serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
		}

		// The auth string holds "=", ";" and serialized data, so it is URL-encoded before being
		// appended as the authId parameter.
		String authId = constructAuthId(objectID);

		StringBuffer pasUrl = new StringBuffer();
		pasUrl.append(serverUrl);
		pasUrl.append("/documentum/acrobat/DfBIAnnotate?docId=");
		pasUrl.append(objectID);
		pasUrl.append("&format=pdf");
		pasUrl.append("&verNum=0");
		pasUrl.append("&authId=").append(URLEncoderCache.getEncodedString(authId));

		return pasUrl.toString();
	}

	/**
	 * Returns PAS server URL mapped to the given docbase or defined in configuration
	 * @param docbase the docbase whose server config is queried
	 * @param context the configuration context
	 * @return the server URL, or null if none is defined
	 */
	private String getServerUrl(String docbase, Context context)
	{
		 String serverUrl = null;
		
		// Try to query the server URI from the server config
		serverUrl = queryServerUrl(docbase);

		if (serverUrl == null || serverUrl.length() == 0) 
		{
			// Otherwise use configured URL
			serverUrl = ConfigService.getConfigLookup().lookupString("application.adobe_comment_connector.server_url", context);
		}

		// An empty configured value is turned into null, so callers see null both when no URL
		// exists and when it is blank.
		if (serverUrl != null && serverUrl.length() == 0) {
			serverUrl = null;
		}
		
		return serverUrl;
	}
	
	/**
	 * Returns PAS server URL from the server config
	 * @param docbase the docbase whose server config is queried
	 * @return the server URL, or null if none is found
	 */
	private String queryServerUrl(String docbase)
	{
		String serverUrl = null;
		
		// The session comes from the user's shared manager and is handed back in the finally
		// block, even if reading the config fails.
		IDfSessionManager smgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession scopedSession = null;

		try
		{
			scopedSession = smgr.getSession(docbase);
			
			IDfTypedObject serverConfig = scopedSession.getServerConfig();
			// The two repeating attributes are read as parallel lists. If the names are ["x",
			// "adobe_comment_connector"], the match is at index 1 and the URI at index 1 is
			// returned; the comparison ignores case.
			int count =  serverConfig.getValueCount(PRODUCT_ID_ATTR);
			for(int i = 0; i < count; i++) 
			{
				if(PRODUCT_ID_EXPECTED_VALUE.equalsIgnoreCase(serverConfig.getRepeatingString(PRODUCT_ID_ATTR, i)))
				{
					serverUrl = serverConfig.getRepeatingString(SERVER_URL_ATTR, i);
					break;
				}
			}
		}
		catch (DfException dfe){ // Error in query doesn't hurt
	
		} finally
		{
			if (scopedSession != null)
				smgr.release(scopedSession);
		}

		// This is also reached after a swallowed DfException, with serverUrl still null, which
		// sends getServerUrl on to the configuration lookup.
		if (serverUrl != null && serverUrl.length() == 0) {
			serverUrl = null;
		}
		
		return serverUrl;
	}

	/**
	 * Pass Authentication Ticket (AUTHID) to the PAS Annotation
	 * servlet via URL string. Ticket consists of the following:
	 * dbName - the name of the current docbase.
	 * uName - the OS user name of the current user.
	 * smgr - the serialized Session Manager used for authentication
	 * 
	 * @param objectId the object to view annotations on.
	 * 
	 * @return the AUTHID string.
	 */
	private String
	constructAuthId(String objectId)
	{
		// Builds "dbName=<docbase>;uName=<OS user name>;smgr=<serialized manager>;". On a
		// DfException, whatever was appended so far is returned.
		StringBuffer authId = new StringBuffer();
		IDfSessionManager smgr = null;
		IDfSession session = null;
		IDfSessionManager serSmgr = null;
		IDfSession scopedSession = null;
		String dbName = null;
		String uName = null;

		try
		{
			smgr = SessionManagerHttpBinding.getSessionManager();
			dbName = SessionManagerHttpBinding.getCurrentDocbase();
			session = smgr.getSession(dbName);

			authId.append("dbName=").append(dbName).append(";");

			// The OS user name of the login user is sent, not the login name itself.
			IDfUser user = session.getUser(session.getLoginUserName());
			uName = user.getUserOSName();
			authId.append("uName=").append(uName).append(";");

			// Store the ticket for user in its own session manager
			serSmgr = DfcUtils.getClientX().getLocalClient().newSessionManager();
			// The new manager holds a login ticket for the current docbase rather than the user's
			// own identity, and it is this manager that gets serialized.
			serSmgr.setIdentity(dbName, ticketLogin(session));

			IDfSysObject sObj = (IDfSysObject) session.getObject(new DfId(objectId));
			String idfId = objectId;
			// For a replica or reference, the remote id is used so that the docbase holding the
			// actual object is found.
			if (sObj.isReplica() || sObj.isReference()) {
				idfId = sObj.getRemoteId().toString();
			}
			String docbaseName = DocbaseUtils.getDocbaseNameFromId(new DfId(idfId));
			// When the object lives in another docbase, the user's identity is copied over just
			// long enough to open a session there and obtain a ticket. That identity is then
			// cleared and replaced by the ticket, so the serialized manager carries only tickets.
			if (docbaseName != null && !docbaseName.equals(dbName))
			{
				// In order to ensure enabling cross docbase documents, user is also
				// required to login to the target docbase
				serSmgr.setIdentity(docbaseName, smgr.getIdentity(dbName));
				scopedSession = serSmgr.getSession(docbaseName);
				IDfLoginInfo targetTicket = ticketLogin(scopedSession);
				// The session is released and the variable cleared before the identity is swapped,
				// so the finally block does not release it a second time.
				serSmgr.release(scopedSession);
				scopedSession = null;
				serSmgr.clearIdentity(docbaseName);
				serSmgr.setIdentity(docbaseName, targetTicket);
			}
			authId.append("smgr=");
			IDfClientX cx = new DfClientX();
			authId.append(cx.serializeObject(serSmgr)).append(";");
		}
		catch (DfException dfe)
		{
			if (Trace.IMAGINGSERVICE)
				Trace.println(dfe.getMessage());
		}
		finally
		{
			// scopedSession is non-null here only if an exception was thrown between opening the
			// cross-docbase session and releasing it.
			if (session != null)
				smgr.release(session);
			if (scopedSession != null)
				serSmgr.release(scopedSession);
		}

		return authId.toString();
	}

	/**
	 * Builds login info whose password is a login ticket taken from the given session, for the
	 * session's login user.
	 */
	private IDfLoginInfo ticketLogin(IDfSession session) throws DfException
	{
		IDfLoginInfo ticketInfo = DfcUtils.getClientX().getLoginInfo();
		ticketInfo.setUser(session.getLoginUserName());
		ticketInfo.setPassword(session.getLoginTicket());
		return ticketInfo;
	}
	
	/**
	 * Pass login information to the PAS Connector servlet via URL string. Information includes Docbase name and user's name,
	 * base64 encoded.
	 * 
	 * @param docbase docID its docbase
	 * @param objectID object to view.
	 * @return the login information 
	 */
	private String
	constructLoginInfo(String docbase, String objectID)
	{
		StringBuffer loginInfo = new StringBuffer();
		IDfSessionManager smgr = null;
		IDfSession session = null;
		String dbName = null;
		String uName = null;

		try
		{
			smgr = SessionManagerHttpBinding.getSessionManager();
			dbName = docbase;
			session = smgr.getSession(dbName);
			uName = session.getLoginUserName();
			// The plain "dbName=<docbase>;uName=<login name>" pair is Base64-encoded as a whole,
			// and an empty string is returned if the session cannot be obtained.
			String source = "dbName=" + dbName + ";uName=" + uName;
			loginInfo.append(Base64.encode(source));
		}
		catch (DfException dfe)
		{
			if (Trace.IMAGINGSERVICE)
				Trace.println(dfe.getMessage());
		}
		finally
		{
			if (session != null)
				smgr.release(session);
		}
		return loginInfo.toString();
	}
	
	/**
	 * Return object_name as parameter name of PAS URL
	 * @param docbase the docbase of the object
	 * @param objectID the object id
	 * @return the object name, or null on error
	 */
	private String constructObjectName(String docbase, String objectID)
	{
		String uName = null;
		IDfSessionManager smgr = null;
		IDfSession session = null;

		try
		{
			smgr = SessionManagerHttpBinding.getSessionManager();
			session = smgr.getSession(docbase);
			// The object name is read from the docbase passed in, and null is returned if the
			// lookup throws a DfException.
			IDfSysObject sObj = (IDfSysObject) session.getObject(new DfId(objectID));
			uName = sObj.getObjectName();
		}
		catch (DfException dfe)
		{
			if (Trace.IMAGINGSERVICE)
				Trace.println(dfe.getMessage());
		}
		finally
		{
			if (smgr != null)
				smgr.release(session);
		}
		
		return uName;
	}
	
	/**
	 * Names of the two parallel repeating server-config attributes and the product name that
	 * queryServerUrl matches.
	 */
	private static final String PRODUCT_ID_ATTR = "app_server_name";
	private static final String PRODUCT_ID_EXPECTED_VALUE = "adobe_comment_connector";
	private static final String SERVER_URL_ATTR = "app_server_uri";
}
