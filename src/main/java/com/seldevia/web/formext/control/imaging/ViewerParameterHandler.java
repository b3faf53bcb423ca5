/*
 * Builds what an embedded image viewer needs on a page: the document and annotation URLs it loads,
 * param and attribute markup, an error box, and an optional script-and-applet block for
 * rights-managed content. Concrete subclasses supply the viewer-specific rendering through the
 * abstract methods. This base class reads the IVF config through IvfConfigHelper and reads
 * repository facts through short-lived sessions. setHandlerProperties should run before rendering,
 * because it sets the annotation, printing and redaction flags that subclasses can read. Every
 * repository lookup takes a session from the HTTP-bound session manager and releases it in a
 * finally block, returning null, -1 or false on a DfException.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.imaging.annotationservice.AnnotationServiceRuntimeException;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.imaging.DocumentHandler;
import com.seldevia.web.imaging.ImagingException;
import com.seldevia.web.imaging.SBOWrapper;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The boolean flags are per-instance state, so one handler carries the settings of whichever
 * control last configured it. Being Serializable, the flags are part of its serialized form.
 */
public abstract class ViewerParameterHandler implements Serializable {
	/**
	 * Annotation starts off. setHandlerProperties turns it on only when the control asks for it
	 * and is showing the primary rendition.
	 */
	protected boolean m_bEnableAnno = false;
	protected boolean m_bEnableAnnoEdit = false;
	/**
	 * Printing is the one feature on by default. It stays on unless the control sets
	 * ImgEnablePrinting to something other than TRUE.
	 */
	protected boolean m_bEnablePrinting = true;
	protected boolean m_bEnableRedaction = false;
	/**
	 * Query parameter name used by both the document and the annotation URLs built below, always
	 * with the value inline.
	 */
	public static final String PARAM_STREAMING_MODE = "streamingMode";
	
	public ViewerParameterHandler() {
	}

	protected String getNlsString(String key)
	{
	
		
		// Looks the key up in the handler's resource bundle, using the locale LocaleService
		// reports at call time.
		return NlsResourceClass.getResource("com.seldevia.web.formext.control.imaging.ViewerParameterHandlerNlsProp").getString(key, LocaleService.getLocale());
	}
	
	protected static final String DEFAULT_EVENTHANDLER = "ViewerEventHandler";
	
	protected static final int DEFAULT_MAX_ALTERNATIVEURLS = 30;
	protected static final String HELPURL = "helpUrl";

	/**
	 * The abstract methods describe how a concrete viewer is embedded and rendered.
	 * renderParameters and renderScriptBlock take document and annotation URL arrays such as those
	 * built by getDocumentUrls and getAnnotationUrls.
	 */
	public abstract boolean isMayScript();
	public abstract boolean isJavaApplet();
	public abstract boolean isActiveX();
	public abstract boolean canRenderObjectTag(ImageViewerControl control, ClientInfo clientInfo);
	public abstract boolean isPluginSupported(ImageViewerControl control, ClientInfo clientInfo, String mimeType);
	public abstract void renderApplicationType(Writer writer) throws IOException;
	public abstract void renderParameters(Writer writer, ImageViewerControl control, ViewerProvider viewerProvider, String scheme, ClientInfo clientInfo, String documentUrls[], String annotationUrls[]) throws IOException;
	public abstract void renderScriptBlock(Writer writer, ImageViewerControl control, ViewerProvider viewerProvider, String scheme, ClientInfo clientInfo, String[] documentUrls, String annotationUrls[]) throws IOException;
	public abstract String getInstallationUrl();
	
	/**
	 * Each flag changes only when its control parameter is present, and a missing parameter keeps
	 * the current value. A fresh handler therefore keeps printing on and the rest off. Matching
	 * ignores case: true or True enables a feature, and any other text disables it.
	 */
	public void setHandlerProperties(ImageViewerControl control)
	{
		//Set annotation
		String sValue = control.getParamValue("ImgEnableAnnotation");
		if(sValue != null) 
		{
			// Annotation also needs the viewed format to be the primary rendition. For example,
			// ImgEnableAnnotation=TRUE with a requested format other than the object's content
			// type gives false. Because && short-circuits, the rendition check and its repository
			// lookup run only when the value is TRUE.
			m_bEnableAnno = ("TRUE".equalsIgnoreCase(sValue)) && (isPrimaryRendition(control));
		}
		
		//Set annotation edit
		sValue = control.getParamValue("ImgEnableAnnotationEdit");
		if(sValue != null) 
		{
			// Annotation edit is set on its own and is not tied to m_bEnableAnno or to the
			// rendition check.
			m_bEnableAnnoEdit = "TRUE".equalsIgnoreCase(sValue);
		}

		//Set printing
		sValue = control.getParamValue("ImgEnablePrinting");
		if(sValue != null)
		{
			m_bEnablePrinting = "TRUE".equalsIgnoreCase(sValue);
		}
		
		//Set redaction
		sValue = control.getParamValue("ImgEnableRedaction");
		if(sValue != null)
		{
			m_bEnableRedaction = "TRUE".equalsIgnoreCase(sValue);
		}
	}	
	
	/**
	 * Does nothing here; a subclass overrides it when its viewer needs extra script.
	 */
	public void renderControlScript(Writer writer, ImageViewerControl control, String scheme) throws IOException 
	{
		
	}

	/**
	 * Writes one param element on a new line: name helpUrl with value /h gives <param
	 * name="helpUrl" value="/h">. Name and value are written verbatim with no escaping, so callers
	 * must pass text that is already valid inside a double-quoted attribute.
	 */
	protected void renderParameterElement(String name, String value, Writer writer) throws IOException
	{
		writer.write("\n<param name=\"");
		writer.write(name);
		writer.write("\" value=\"");
		writer.write(value);
		writer.write("\">");
	}

	/**
	 * Writes a leading space and then name="value", so consecutive calls append attributes inside
	 * an open tag. Like renderParameterElement, it does no escaping.
	 */
	protected void renderAttribute(String name, String value, Writer writer) throws IOException
	{
		writer.write(' ');
		writer.write(name);
		writer.write("=\"");
		writer.write(value);
		writer.write("\"");
	}

	protected static boolean useContentServer()
	{
		// True only when the config value useContentServer equals true, ignoring case. An absent
		// or different value sends URL building to the application server alone.
		return "true".equalsIgnoreCase(IvfConfigHelper.getInstance().getIvfConfigParam("useContentServer"));
	}
	
	//Page serving needs page viewing mode in the IVF config and provider support;
	//if a content size limit is configured, the content must also exceed it.
	
	protected static boolean isPageServing(ViewerProvider viewerProvider, String objectId)
	{
		boolean bPageServing = false;
	
		// Example: viewingmode page plus ImgPageServingCapable true gives true so far. Either
		// value missing or different makes the result false whatever the size check says.
		bPageServing = "page".equalsIgnoreCase( IvfConfigHelper.getInstance().getIvfConfigParam("viewingmode"));
		bPageServing &= "true".equalsIgnoreCase(viewerProvider.getValue("ImgPageServingCapable"));
		
		// A null object id skips the size test, so page serving then depends only on config and
		// provider.
		if(objectId != null)
		{
			bPageServing &= isFilePageServingNeeded(objectId);
		}
		
		return bPageServing;
	}
	
	/**
	 * Returns URLs in priority order: content server alternatives first, then the application
	 * server URL, always last. A normal return therefore has at least one entry. With content
	 * server use off, that single application server URL is the whole result.
	 */
	public String[] getDocumentUrls(ViewerProvider viewerProvider, String objectId, String format, String PageModifier, String sScheme)
	{
		String[] sDocumentUrls = null;
		String filePath = null;
		boolean useLocalFile = false;
		IvfConfigHelper ivfConfig = IvfConfigHelper.getInstance();
		ArrayList<String> vURLs = new ArrayList<String>();
		
		if (useContentServer())
		{
			String[] alternativeUrls = null;
			// Page serving is decided once, so the same choice goes to SBOWrapper and to the
			// per-URL suffix below.
			boolean bPageServing = isPageServing(viewerProvider, objectId);

			try
			{
				try
				{
					alternativeUrls = SBOWrapper.getInstance().getDocumentAlternativeUrls(objectId, format, PageModifier, bPageServing);

					if(alternativeUrls != null && alternativeUrls.length > 0)
					{
						// Only the first alternative decides local file mode. When it starts with
						// file:, no alternatives are listed, and its path travels on the
						// application server URL instead.
						useLocalFile = alternativeUrls[0].startsWith("file:");
						if(useLocalFile)
						{
							filePath = DocumentHandler.getFilePath(alternativeUrls[0]);
						}
					}

					// The condition includes !useLocalFile, so in local file mode the loop never
					// iterates.
					for(int i=0; (alternativeUrls != null) && (!useLocalFile) && (i < alternativeUrls.length); i++)
					{
						String url = alternativeUrls[i];
						if(bPageServing)
						{
							// Example: alternative u becomes u&page=1&transient_delimiter=::. The
							// & expects the alternative to carry a query string already.
							url = String.format("%s&%s=1&transient_delimiter=::", alternativeUrls[i], "page");
						}
						vURLs.add(url);
					}
				}
				catch(ImagingException ie)
				{
					if (Trace.IMAGINGSERVICE)
						Trace.println("Servlet error: getDocumentUrls" + ie.getMessage());
					// Logs only when Trace.IMAGINGSERVICE is set. Any alternatives gathered before
					// the failure are dropped, leaving only the application server URL added in
					// finally.
					vURLs.clear();
				}
			}
			finally
			{
				//adding the application server document url
				String sUrl = ivfConfig.getIvfConfigParam("GetDocumentURL");
				// The finally block runs whether or not alternatives were found, so the fallback
				// URL is always appended. The delimiter is & only when GetDocumentURL has a ?
				// after its first character; a ? at index 0 still yields ?. Example: scheme S, URL
				// /getdoc, id 09a and format tiff give
				// S/getdoc?objectId=09a&streamingMode=inline&format=tiff.
				String sUrlParameterDelimiter = (sUrl.indexOf('?') > 0) ? "&" : "?";

				String documentUrl  = sScheme + sUrl + sUrlParameterDelimiter +
						"objectId=" + objectId;

				documentUrl += "&" + PARAM_STREAMING_MODE + "=inline";

				if (format != null && format.length() > 0)
					documentUrl += "&format=" + format;

				if (PageModifier != null && PageModifier.length() > 0)
					documentUrl += "&pageModifier=" + PageModifier;

				if(useLocalFile)
				{
					// In local file mode the path from the first alternative is appended,
					// unencoded, as a filepath parameter.
					vURLs.add(String.format("%s&%s=%s", documentUrl, "filepath", filePath));
				}
				else
				{
					vURLs.add(documentUrl);
				}
			}
		}
		else
		{
			// Same URL shape as the fallback above, with no filepath parameter, because no
			// alternatives are fetched.
			String sUrl = ivfConfig.getIvfConfigParam("GetDocumentURL");
			String sUrlParameterDelimiter = (sUrl.indexOf('?') > 0) ? "&" : "?";

			String documentUrl  = sScheme + sUrl + sUrlParameterDelimiter +
					"objectId=" + objectId;

			documentUrl += "&" + PARAM_STREAMING_MODE + "=inline";

			if (format != null && format.length() > 0)
				documentUrl += "&format=" + format;

			if (PageModifier != null && PageModifier.length() > 0)
				documentUrl += "&pageModifier=" + PageModifier;

			vURLs.add(documentUrl);
		}
		sDocumentUrls = new String[vURLs.size()];
		vURLs.toArray(sDocumentUrls);
		return sDocumentUrls;
	}

	public boolean isApplicationServerDocumentUrl(String sUrl)
	{
		boolean retValue = false;
		String documentUrlPattern = IvfConfigHelper.getInstance().getIvfConfigParam("GetDocumentURL");
		// Plain substring test against the configured GetDocumentURL. A URL from getDocumentUrls
		// matches whatever scheme prefix or extra parameters it has; any other URL matches only if
		// it contains that text.
		retValue = (sUrl.indexOf(documentUrlPattern)) >= 0;
		return retValue;
	}

	/**
	 * Same layout as getDocumentUrls: content server annotation URLs first, each tagged type=anno,
	 * then the application server annotation URL, always last. With useContentServer off, no
	 * alternatives are fetched and the result holds only the application server URL.
	 */
	public String[] getAnnotationUrls(ViewerProvider viewerProvider, String objectId, String sScheme, String sRequest)
	{
		String annotationUrlParameterDelimiter="?";
		String[] sAnnotationUrls = null;
		ArrayList<String> vURLs = new ArrayList<String>();
		String annoFormat = viewerProvider.getValue("ImgAnnotationFormat");
		
		boolean useLocalFile = false;
		String filePath = null;

		try
		{
			try
			{
				String[] alternativeUrls = null;
				if(useContentServer())
				{
					alternativeUrls = SBOWrapper.getInstance().getAnnotationUrls(objectId, sRequest, annoFormat);
				}
				if(alternativeUrls != null && alternativeUrls.length > 0)
				{
					useLocalFile = alternativeUrls[0].startsWith("file:");
					// The path is resolved from the first alternative even when it is not a file:
					// URL. It is used later only if useLocalFile is true.
					filePath = DocumentHandler.getFilePath(alternativeUrls[0]);
				}
				for(int i=0; !useLocalFile && (alternativeUrls != null) && (i < alternativeUrls.length); i++)
				{
					// The delimiter is chosen per URL: a?x=1 becomes a?x=1&type=anno, and b
					// becomes b?type=anno.
					annotationUrlParameterDelimiter = (alternativeUrls[i].indexOf('?') > 0) ? "&" : "?";
					vURLs.add(alternativeUrls[i]+annotationUrlParameterDelimiter+"type=anno");
				}
			}
			catch(ImagingException ie)
			{
				if (Trace.IMAGINGSERVICE)
					Trace.println("Servlet error: getAnnotationUrls" + ie.getMessage());
				// Both the checked imaging error and the annotation service runtime error are
				// logged and cut the list down to the fallback URL alone.
				vURLs.clear();
			}	
			catch(AnnotationServiceRuntimeException aex)
			{
				if (Trace.IMAGINGSERVICE)
					Trace.println("Servlet error: getAnnotationUrls" + aex.getMessage());
				vURLs.clear();
			}
		}
		finally
		{
			//adding the application server annotation url
			String sServerUrl = IvfConfigHelper.getInstance().getIvfConfigParam("GetAnnotationURL") ;
			String sUrlParameterDelimiter = (sServerUrl.indexOf('?') > 0) ? "&" : "?";

			// tstamp takes the current time in milliseconds, so each call yields a different URL.
			// annoFormat is concatenated as read from the provider, so it becomes the text null
			// when ImgAnnotationFormat is absent.
			String sAnnotationUrl = sScheme + sServerUrl + sUrlParameterDelimiter +
					"objectId=" + objectId + "&annoformat=" + annoFormat + "&" +
					PARAM_STREAMING_MODE + "=inline" +
					"&tstamp="+System.currentTimeMillis();

			if(useLocalFile)
			{
				// In local file mode the first alternative's path travels as annoFilePath on the
				// application server URL, which is then the only entry.
				vURLs.add(String.format("%s&annoFilePath=%s", sAnnotationUrl, filePath));
			}
			else
			{
				vURLs.add(sAnnotationUrl);
			}
		}
	
		sAnnotationUrls = new String[vURLs.size()];
		vURLs.toArray(sAnnotationUrls);
		return sAnnotationUrls;
	}

	public boolean isApplicationServerAnnotationUrl(String sUrl)
	{
		boolean retValue = false;
		String annotationUrlPattern = IvfConfigHelper.getInstance().getIvfConfigParam("GetAnnotationURL");
		// Same substring test as isApplicationServerDocumentUrl, but against GetAnnotationURL.
		retValue = (sUrl.indexOf(annotationUrlPattern)) >= 0;
		return retValue;
	}

	protected void renderRuntimeSupportErrorMessage(Writer writer, String sMessage) throws IOException
	{
	
		writer.write("\n");
		writer.write("<div class='validatorMessageStyle' style='margin: 5px 5px 5px 5px; padding: 5px 10px 5px 10px; border: thin dotted; text-align: center'>");
		// Unlike the param and attribute helpers, the message is escaped with SafeHTMLString
		// before it is written, so plain user-facing text can be passed in.
		String sSafeText = SafeHTMLString.escapeText(sMessage);
		writer.write(sSafeText);
		writer.write("</div>");
		writer.write("\n");

	}
	
	/**
	 * Returns null when enableAuditTrail is not true, so callers must treat null as audit trail
	 * off. Otherwise it returns the control's AuditTrailURL action URL, or the scheme-based
	 * default.
	 */
	protected String getAuditTrailUrl(ImageViewerControl control, String sScheme)
	{
		String tmpAuditTrailUrl = null;
		if ("true".equalsIgnoreCase(IvfConfigHelper.getInstance().getIvfConfigParam("enableAuditTrail")))
		{
			tmpAuditTrailUrl = control.getActionUrl("AuditTrailURL");
			
			if (tmpAuditTrailUrl == null)
			{
				//default auditTrailUrl when the control has no AuditTrailURL action url
				tmpAuditTrailUrl = sScheme + "/action/auditimagingaction";
			}
		}
		return tmpAuditTrailUrl;
	}
	
	
	/**
	 * Writes output only when the object id is non-empty and its content type is one of the four
	 * irm- types, compared ignoring case; otherwise nothing is written. The output is a loader
	 * script followed by a zero-size applet that carries the user name, login domain and a login
	 * ticket; the applet's onInit callback starts loading.
	 */
	public void renderIRMControlScript(Writer writer, ImageViewerControl control, String sScheme) throws IOException
	{
		String objectId = control.getObjectId();
		if(objectId == null || objectId.length() <= 0)
		{ 
			return; 
		}
		else
		{
			String content_type = getContentType(objectId);
			if ((content_type != null) && 
				("irm-pdf".equalsIgnoreCase(content_type) ||
				 "irm-msw8".equalsIgnoreCase(content_type) ||
				 "irm-excel8book".equalsIgnoreCase(content_type) ||
				 "irm-ppt8".equalsIgnoreCase(content_type)
				))
			{
				//IRM
				String codebaseUrl  = sScheme + "/wdk/imageviewer/irmsso";
				// The applet id embeds the object id, as does the generated function name, so
				// viewers for different objects on one page get distinct ids and functions.
				String appletId = "emcirmsso_" + objectId;
				IDfSessionManager sMgr = null;
				IDfSession session = null;

				try { 
				// get user info
				  sMgr = SessionManagerHttpBinding.getSessionManager(); 
				  
				  // Uses the binding's current docbase, not one derived from the object id as the
				  // other lookups do.
				  session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
					
				  String username = session.getUser(null).getUserLoginName(); 
				  String domain = session.getUser(null).getString("user_login_domain");
				  // If this call or either user lookup throws DfException, the catch leaves the
				  // writer untouched, because nothing has been written yet.
				  String ticket = session.getLoginTicketEx(null, "global", 2, false, null);
				  String MAX_NUM_RETRIES = "10";

				  //write out the script used to load the document
				  writer.write("\n<script>");
				  // Trace of the script: loadDocument_X(0) runs from onInit. If the viewer is
				  // missing, it retries every 500 ms while cnt is below 10, so calls run with cnt
				  // 0 to 10 and the alert appears after about 5 seconds of failed attempts.
				  writer.write("\nfunction loadDocument_"+control.getObjectId()+"(cnt) {");
				  writer.write("\nvar viewer = ivfcommon.getViewer(\""+control.getId()+"\");");
				  writer.write("\nif(viewer != null)");
				  writer.write("\nivfcommon.loadDocument(\""+control.getId()+"\", \""+control.getObjectId()+"\", \""+content_type+"\");");
				  writer.write("\nelse {");
				  writer.write("\nif(cnt < "+MAX_NUM_RETRIES+"){");
				  writer.write("\ncnt++;");
				  writer.write("\nsetTimeout(\"loadDocument_"+control.getObjectId()+"(\" + cnt + \")\", 500);");
				  writer.write("\n}");
				  writer.write("\nelse alert('Viewer control is not available yet at this moment. Please try again later!');");
				  writer.write("\n}");
				  writer.write("\n}</script>");
				  
				  //write out the SSO applet that passes the user's login ticket
				  writer.write("\n<applet width=\"0\" height=\"0\" archive=\"EMCIRMSSOApplet.jar\" code=\"com.emc.irm.EMCIRMSSOApplet\" codebase=\""+codebaseUrl+"\" name=\"emcirmsso\" id=\""+appletId+"\">");
				  writer.write("\n<param name=\"Parm0\" value=\"DCTMUserName:"+username+"\"/>");
				  writer.write("\n<param name=\"Parm1\" value=\"DCTMDomainName:"+domain+"\"/>");
				  writer.write("\n<param name=\"Parm2\" value=\"DCTMLoginToken:"+ticket+"\"/>");
				  writer.write("\n<param name=\"onInit\" value=\"loadDocument_"+control.getObjectId()+"(0)\"/>");
				  writer.write("\n</applet>");
				  
				} catch (DfException dfe) { // just catch exception
				} 
				finally {
					// The session is released on every path, including after a DfException.
					if (sMgr != null) {
						sMgr.release(session);
					}
				}
			}
		}		
	}

	private static boolean isFilePageServingNeeded(String objectId)
	{
		boolean isNeeded = false;
		
		// Returns false when the id is empty or contentsize is not configured. With contentsize
		// 1000, a size of 5000 gives true and a size of 1000 gives false, since the test is
		// strictly greater. A failed lookup returns -1, which is not above any non-negative limit.
		if(objectId != null && objectId.length() > 0)
		{
			String contentSizeLimit = IvfConfigHelper.getInstance().getIvfConfigParam("contentsize");
			long contentSize = getContentSize(objectId);
			long objectSize = -1;
			if(contentSizeLimit != null)
			{
				isNeeded = (contentSize > Long.parseLong(contentSizeLimit));
			}
		}
		return isNeeded;
	}

	private static long getContentSize(String objectId)
	{
		long contentSize = -1;
		
		// Returns the object's content size, or -1 when the id is empty or the lookup throws
		// DfException. The session comes from the docbase derived from the object id, and finally
		// releases it even after the early return.
		if (objectId != null && objectId.length() > 0)
		{
			IDfSessionManager sMgr = null;
			IDfSession session = null;
			try
			{
				sMgr = com.seldevia.web.formext.session.SessionManagerHttpBinding
						.getSessionManager();
				session = sMgr.getSession(DocbaseUtils
						.getDocbaseNameFromId(objectId));
				IDfSysObject object = (IDfSysObject) ObjectCacheUtil
						.getObject(session, objectId);
				return object.getContentSize();
			}
			catch (DfException dxe)
			{
				contentSize = -1;
				if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
					com.seldevia.web.form.Trace.println(dxe.getMessage());
			}
			finally
			{
				if (session != null)
				{
					sMgr.release(session);
				}
			}
		}		
		
		return contentSize;
	}	
	
	public String getContentType(String objectId)
	{
		String content_type = null;
		
		// Loads the object through ObjectCacheUtil and returns its content type, or null for an
		// empty id or a DfException. The object is cast to IDfDocument, so an object that is not
		// one ends in a ClassCastException rather than null.
		if (objectId != null && objectId.length() > 0)
		{
			IDfSessionManager sMgr = null;
			IDfSession session = null;
			try
			{
				sMgr = com.seldevia.web.formext.session.SessionManagerHttpBinding
						.getSessionManager();
				session = sMgr.getSession(DocbaseUtils
						.getDocbaseNameFromId(objectId));
				IDfDocument document = (IDfDocument) ObjectCacheUtil
						.getObject(session, objectId);
				return document.getContentType();
			}
			catch (DfException dxe)
			{
				content_type = null;
				if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
					com.seldevia.web.form.Trace.println(dxe.getMessage());
			}
			finally
			{
				if (session != null)
				{
					sMgr.release(session);
				}
			}
		}		
		
		return content_type;
	}

	public String getObjectName(String objectId)
	{
		String object_name = null;
		
		// Same lookup pattern as getContentType, but returns the object name; null on an empty id
		// or a DfException.
		if (objectId != null && objectId.length() > 0)
		{
			IDfSessionManager sMgr = null;
			IDfSession session = null;
			try
			{
				sMgr = com.seldevia.web.formext.session.SessionManagerHttpBinding
						.getSessionManager();
				session = sMgr.getSession(DocbaseUtils
						.getDocbaseNameFromId(objectId));
				IDfSysObject object = (IDfSysObject) ObjectCacheUtil
						.getObject(session, objectId);
				return object.getObjectName();
			}
			catch (DfException dxe)
			{
				object_name = null;
				if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
					com.seldevia.web.form.Trace.println(dxe.getMessage());
			}
			finally
			{
				if (session != null)
				{
					sMgr.release(session);
				}
			}
		}		
		
		return object_name;
	}

	protected boolean isPrimaryRendition(ImageViewerControl control)
	{
		// Defaults to true, so a control with no object id or no requested format counts as the
		// primary rendition. Otherwise the requested format must equal the content type exactly,
		// case included. A null content type from a failed lookup makes the result false.
		boolean primaryRendition = true;
		String objectId = control.getObjectId();
		if(objectId != null && objectId.length() > 0)
		{ 
			String requestFormat = control.getFormat();
			if(requestFormat != null && requestFormat.length() > 0)
			{ 
				//get object's primary rendition content type
				String objectFormat = getContentType(objectId);
				
				primaryRendition = (requestFormat.equals(objectFormat));
			}
		}
		
		return(primaryRendition);
	}

	protected boolean checkUserAnnotationPermission(String objectId)
	{
		// Returns false for an empty id or any repository error. Otherwise it grants permission
		// when the object's permit is 4 or higher.
		boolean hasPermission = false;
		IDfSessionManager sMgr = null;
		IDfSession session = null;
		try
		{
			if (objectId == null || objectId.length() == 0)
			{
				return hasPermission;
			}
			
			sMgr = SessionManagerHttpBinding.getSessionManager();
			session = sMgr.getSession(DocbaseUtils.getDocbaseNameFromId(objectId));
			
			IDfSysObject object = (IDfSysObject) ObjectCacheUtil.getObject(session, objectId);
		    int permit = object.getPermit();
		    
		    if (permit >= 4)
		    {
		    	hasPermission = true;
		    }
			
		}
		catch (DfServiceException dsx)
		{
			if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
				com.seldevia.web.form.Trace.println(dsx.getMessage());
		}
		catch (DfException dxe)
		{
			if (com.seldevia.web.form.Trace.IMAGINGSERVICE)
				com.seldevia.web.form.Trace.println(dxe.getMessage());
		}
		finally
		{
			if (session != null)
			{
				sMgr.release(session);
			}
		}
		return hasPermission;
	}

	protected String getDOSExtension(String objectId)
	{
		// Returns the DOS extension of the object's format, or null for an empty id, a null object
		// or a DfException, which is ignored. The session uses the current docbase rather than one
		// derived from the id.
		String sDOSExtension = null;
		IDfSessionManager sMgr = null;
		IDfSession session = null;
		
		try
		{
			if(objectId != null && objectId.length() > 0)
			{
				sMgr = SessionManagerHttpBinding.getSessionManager();
				session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			
				IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(session, objectId);
				if(sysObject != null)
				{ 
					sDOSExtension = sysObject.getFormat().getDOSExtension();
				}
			}
		}
		catch (DfException dxe)
		{
		}
		finally
		{
			if (session != null)
			{
				sMgr.release(session);
			}
		}

		return sDOSExtension;
	}
	
	protected boolean isMSOfficeDocumentType(String sDocumentType)
	{
		boolean isMSOffcieDoc = false;

		// Exact, case-sensitive match against a fixed list of format names. Null, unlisted values
		// and upper-case variants all give false.
		if(	( "eml".equals(sDocumentType) )||
			( "excel".equals(sDocumentType) )||
			( "excel12bbook".equals(sDocumentType) )||
			( "excel12book".equals(sDocumentType) )||
			( "excel12mebook".equals(sDocumentType) )||
			( "excel12metemplate".equals(sDocumentType) )||
			( "excel12template".equals(sDocumentType) )||
			( "excel2sheet".equals(sDocumentType) )||
			( "excel4book".equals(sDocumentType) )||
			( "excel4sheet".equals(sDocumentType) )||
			( "excel5book".equals(sDocumentType) )||
			( "excel8book".equals(sDocumentType) )||
			( "excel8template".equals(sDocumentType) )||
			( "mps".equals(sDocumentType) )||
			( "mpt".equals(sDocumentType) )||
			( "mpw".equals(sDocumentType) )||
			( "ms_access".equals(sDocumentType) )||
			( "ms_access7".equals(sDocumentType) )||
			( "ms_access8".equals(sDocumentType) )||
			( "ms_access8_mde".equals(sDocumentType) )||
			( "msg".equals(sDocumentType) )||
			( "msproject".equals(sDocumentType) )||
			( "msproject_calendar".equals(sDocumentType) )||
			( "msproject_view".equals(sDocumentType) )||
			( "msw".equals(sDocumentType) )||
			( "msw12".equals(sDocumentType) )||
			( "msw12me".equals(sDocumentType) )||
			( "msw12metemplate".equals(sDocumentType) )||
			( "msw12template".equals(sDocumentType) )||
			( "msw3".equals(sDocumentType) )||
			( "msw6".equals(sDocumentType) )||
			( "msw6template".equals(sDocumentType) )||
			( "msw8".equals(sDocumentType) )||
			( "msw8template".equals(sDocumentType) )||
			( "mswm".equals(sDocumentType) )||
			( "mswm1".equals(sDocumentType) )||
			( "msww".equals(sDocumentType) )||
			( "oft".equals(sDocumentType) )||
			( "one".equals(sDocumentType) )||
			( "onetoc".equals(sDocumentType) )||
			( "ppt_win3".equals(sDocumentType) )||
			( "ppt_win4".equals(sDocumentType) )||
			( "ppt_win7".equals(sDocumentType) )||
			( "ppt12".equals(sDocumentType) )||
			( "ppt12me".equals(sDocumentType) )||
			( "ppt12meslideshow".equals(sDocumentType) )||
			( "ppt12metemplate".equals(sDocumentType) )||
			( "ppt12slideshow".equals(sDocumentType) )||
			( "ppt12template".equals(sDocumentType) )||
			( "ppt8".equals(sDocumentType) )||
			( "ppt8_slide".equals(sDocumentType) )||
			( "ppt8_template".equals(sDocumentType) )||
			( "pub".equals(sDocumentType) )||
			( "pub_html".equals(sDocumentType) )||
			( "rmh".equals(sDocumentType) )||
			( "vsd".equals(sDocumentType) )||
			( "vsd2".equals(sDocumentType) )||
			( "vsd3".equals(sDocumentType) )||
			( "vsd4".equals(sDocumentType) )||
			( "vss".equals(sDocumentType) )||
			( "vst".equals(sDocumentType) )||
			( "vsw".equals(sDocumentType) )||
			( "xsf".equals(sDocumentType) )||
			( "xsn".equals(sDocumentType) ) 
		  )
		{ 
			isMSOffcieDoc = true;
		}
		
		return isMSOffcieDoc; 
	}
	
}
