/*
 * Renders an image viewer control as an APPLET tag, an OBJECT tag, an iframe, or a fallback
 * message, choosing by what the provider's ViewerParameterHandler reports. renderStart writes the
 * handler's scripts and opens the APPLET or OBJECT tag; renderEnd writes its parameters, closes it
 * and adds the script block. Both methods repeat the same provider and visibility checks, so a tag
 * is closed only when it was opened. inlineRender builds a control and a tag by hand, outside the
 * JSP tag lifecycle, and calls renderStart and then renderEnd against the page's writer.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.AppletTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * This class is used as the JSP tag for the ImageViewer control. The rendering of the tag is
 * delegated to the ViewerParameterHandler of the control's viewer provider.
 */
public class ImageViewerControlTag extends AppletTag
{	
	/**
	 * Set from the tag attribute, and copied onto the control in setControlProperties only when
	 * not null.
	 */
	private String m_providername;
	/**
	 * Copied onto the control in setControlProperties, and used by getId to build a fallback id.
	 */
	private String m_ObjectId = null;
	
	/**
	 * This method contains all of the code to render the 'starting tag' of the control.
	 * In a similar fashion, other renderXXX methods exist for specific parts of the tag 
	 * and the renderStart and renderEnd methods sort of control the flow of these other renderXXX methods.
	 */
	protected void renderStart(JspWriter out)
		throws IOException, JspTagException
	{
		ImageViewerControl imageControl = (ImageViewerControl)getControl();
		ViewerProvider provider = imageControl.getProvider();
		// Without a provider only the not-supported message is written. renderEnd returns early on
		// the same condition, so nothing else is emitted.
		if(provider == null)
        {
            renderProviderNotSupported(out, imageControl);
			return;
        }
        // An invisible control writes nothing here, and renderEnd checks visibility the same way.
        if(imageControl.isVisible())
        {
        	ViewerParameterHandler handler = provider.getViewerHandler();
        	HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        	// The full URL of the web application context is the base URL handed to every handler
        	// call.
        	String requestUrl = Form.makeFullUrl(request, request.getContextPath());
        	handler.renderIRMControlScript(out, imageControl, requestUrl);
        	handler.renderControlScript(out, imageControl, requestUrl);
        	
        	if(handler.isJavaApplet())
        	{
        	    //
        	    // Open the Applet tag but leave it open to write PARAMS
        	    // 
        		renderStartAppletTag(out);
        	}
        	else if(handler.isActiveX() && handler.canRenderObjectTag(imageControl, ClientInfoService.getInfo()))
        	{
        	    //
        	    // Open the OBJECT tag but leave it open to write PARAMS
        	    // 
            	renderStartObjectTag(out);
        	}
        }
	}

	/**
	 * This method contains all of the code to render the 'ending tag' of the control.
	 * In a similar fashion, other renderXXX methods exist for specific parts of the tag 
	 * and the renderStart and renderEnd methods sort of control the flow of these other renderXXX methods.
	 */
	protected void renderEnd(JspWriter w)
		throws IOException, JspTagException
	{
		ImageViewerControl imageControl = (ImageViewerControl)getControl();
		ViewerProvider provider = imageControl.getProvider();
		if(provider == null)
			return;
        if(imageControl.isVisible())
        {
			String userName = SessionManagerHttpBinding.getUsername();
			ViewerParameterHandler handler = provider.getViewerHandler();
			ClientInfo clientInfo = ClientInfoService.getInfo();			
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			String requestUrl = Form.makeFullUrl(request, request.getContextPath());
			
            // Event arguments are copied into the control's parameters before setHandlerProperties
            // is called, so the handler sees them.
            processArguments(imageControl);
            handler.setHandlerProperties(imageControl);
			
	        String objectId = imageControl.getObjectId();
			String documentUrls[] = null;
	        String annotationUrls[] = null;
	        // Document and annotation URLs are fetched only for a non-empty object id. Otherwise
	        // both arrays stay null when passed to the handler.
	        if(handler.isJavaApplet())
	        {
	            if(objectId != null && objectId.length() > 0)
		        {
	                documentUrls = handler.getDocumentUrls(provider, imageControl.getObjectId(), imageControl.getFormat(), imageControl.getPageModifier(), requestUrl);
	                annotationUrls = handler.getAnnotationUrls(provider, imageControl.getObjectId(), requestUrl, userName);
		        }
	        
	            // The parameters must be written while the APPLET tag opened in renderStart is
	            // still open, so they come before renderEndAppletTag.
	            handler.renderParameters(w, imageControl, provider, requestUrl, clientInfo, documentUrls, annotationUrls);
	            //
	            // Close the APPLET tag
	            //
	           	renderEndAppletTag(w);
	           	
	    		handler.renderScriptBlock(w, imageControl, provider, requestUrl, clientInfo, documentUrls, annotationUrls);
	        }
	        else if(handler.isActiveX())
	        {
	            if(objectId != null && objectId.length() > 0)
		        {
	                documentUrls = handler.getDocumentUrls(provider, imageControl.getObjectId(), imageControl.getFormat(), imageControl.getPageModifier(), requestUrl);
	                annotationUrls = handler.getAnnotationUrls(provider, imageControl.getObjectId(), requestUrl, userName);
		        }

	            // This is the same check renderStart used to decide whether to open the OBJECT
	            // tag.
	            if(handler.canRenderObjectTag(imageControl, clientInfo))
	            {
		            handler.renderParameters(w, imageControl, provider, requestUrl, clientInfo, documentUrls, annotationUrls);
	            
		            //
		            // Close the OBJECT tag
		            //
		            renderEndObjectTag(w);
		    		handler.renderScriptBlock(w, imageControl, provider, requestUrl, clientInfo, documentUrls, annotationUrls);
	            }
	            else if(handler.isPluginSupported(imageControl, clientInfo, null))
	            {
                    // With no document URLs, for example when the object id is empty, the
                    // no-local-file message is written instead.
                    if(documentUrls != null && documentUrls.length > 0)
                    {
    		            String documentUrl = documentUrls[0];
    		        	w.print("<iframe ");
    		        	w.write(renderNameAndId());
    		        	renderWidthHeightAttributes(imageControl, w);
    		        	renderAttribute("src", documentUrl, w);
    		        	w.println("></iframe>");
            			handler.renderScriptBlock(w, imageControl, provider, requestUrl, clientInfo, documentUrls, annotationUrls);
        	    	}
                    else
                    {
                    	renderNoLocalFileSupportMessage(w);
                    }
    		    }
    		    else
    			{
    		    	renderNoBrowserSupportMessage(w);
    			}
	        }
	        else
	        {
				// Reached when the handler reports neither a Java applet nor ActiveX.
				renderNoControlTypeSupportMessage(w);
	        }
        }
	}


	/***
	 * Returns the tag id, falling back to an id built from the object id when none is set.
	 */
	public String getId()
	{
		// An explicitly set id wins. Otherwise the id is "dimageviewer_" followed by m_ObjectId.
		String id = super.getId();
		if(id == null)
			id = "dimageviewer_" + m_ObjectId;
		return id;
	}
    
    protected void processArguments(ImageViewerControl control)
    {
        // Without event arguments no parameter is changed.
        ArgumentList args = getEventArgs();
        if(args == null)
            return;
        ViewerProvider provider = control.getProvider();
        Map map_provider = provider.getParamMapping();
        String argname = null;
        String paramname = null;
        for(Iterator i = args.nameIterator(); i.hasNext(); )
        {
            argname = (String)i.next();
            // A name that is a key in the provider's parameter map is stored under that same name.
            // Any other name is translated by getParamName, and a null or empty translation drops
            // the argument.
            if(map_provider.containsKey(argname))
            {
                control.setParamValue(argname, args.get(argname));
            }
            else
            {
                paramname = provider.getParamName(argname);
                if(paramname != null && paramname.length() > 0)
                    control.setParamValue(paramname, args.get(argname));
            }
        }
    }
   
	/**
	 * Returns the Control class for this tag.
	 */
	protected Class getControlClass()
	{
		return ImageViewerControl.class;
	}
	
	/**
	 * Allows the given Control to be set with the current properties of this object:
	 * the provider name, the object id and, if the viewer handler requires it, MayScript.
	 */
	protected void setControlProperties(Control control)
	{
		// The superclass sets its properties first, and the values below are applied after them.
		super.setControlProperties(control);
		ImageViewerControl c = (ImageViewerControl)control;
        // Only attributes set on the tag replace the control's values, so a null attribute keeps
        // whatever the control already has.
        if(m_providername != null)
            c.setProviderName(m_providername);
        if(m_ObjectId != null)
            c.setObjectId(m_ObjectId);
		ViewerProvider provider = c.getProvider();
		// MayScript is switched on when the handler asks for it and is never switched off here.
		if(provider != null && provider.getViewerHandler().isMayScript())
			c.setMayScript(true);
	}

	public String getProvider()
    {
        return m_providername;
    }

    public void setProvider(String providerName)
    {
        m_providername = providerName;
    }

    public void setObjectId(String objectId)
    {
    	m_ObjectId = objectId;
    }
    
    /**
     * Writes the message that the control's viewer provider is not supported.
     */
    private void renderProviderNotSupported(JspWriter out, ImageViewerControl control) throws IOException
    {
        // The provider name is HTML-escaped before being put into the localized format string.
        out.println(String.format(getNlsString("MSG_PROVIDER_NOT_SUPPORTED"), SafeHTMLString.escapeText(control.getProviderName())));
    }

    /**
     * This method will return the NLS string for a given key in the resource file.
     */
	protected String getNlsString(String key)
	{
		// The resource is looked up on every call, using the locale from LocaleService at that
		// moment.
		return ((NlsResourceClass.getResource("com.seldevia.web.formext.control.imaging.ImageViewerControlTagNlsProp"))).getString(key, LocaleService.getLocale());
	}

    protected String getInstalledUrl()
	{
		return null;
	}

	// The OBJECT tag is only opened for Internet Explorer
	protected void renderStartObjectTag(JspWriter out)
    	throws IOException
    {
        // For any browser other than MSIE nothing is written.
        if(ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
            super.renderStartObjectTag(out);
    }
    
    /**
	 * This method will render a message in case the browser does not support 
	 * any method of actually displaying plugins that would be needed.
	 * 
	 * @param w
	 * @throws IOException
	 */
	protected void renderNoBrowserSupportMessage(JspWriter w)
		throws IOException
	{
		// The three message methods share this markup and differ only in the NLS key, and the text
		// is HTML-escaped.
		w.print("<div class='validatorMessageStyle' style='margin: 5px 5px 5px 5px; padding: 5px 10px 5px 10px; border: thin dotted; text-align: center'>");
		w.print(SafeHTMLString.escapeText(getNlsString("MSG_NO_BROWSER_SUPPORT")));
		w.println("</div>");
	}
	
	protected void renderNoControlTypeSupportMessage(JspWriter w)
		throws IOException
	{
		w.print("<div class='validatorMessageStyle' style='margin: 5px 5px 5px 5px; padding: 5px 10px 5px 10px; border: thin dotted; text-align: center'>");
		w.print(SafeHTMLString.escapeText(getNlsString("MSG_NO_CONTROL_TYPE_SUPPORT")));
		w.println("</div>");
	}
	
    protected void renderNoLocalFileSupportMessage(JspWriter w)
        throws IOException
    {
        w.print("<div class='validatorMessageStyle' style='margin: 5px 5px 5px 5px; padding: 5px 10px 5px 10px; border: thin dotted; text-align: center'>");
        w.print(SafeHTMLString.escapeText(getNlsString("MSG_NO_LOCALFILE_SUPPORT")));
        w.println("</div>");
    }
    
    /**
     * Prefix for ids built from an object id, as in "dimageviewer_" followed by the object id.
     */
    public static final String DEFAULT_IMAGEVIEWER_ID = "dimageviewer";
    
	/**
	 * This static method will render the Image Viewer control directly to the page context's writer.
	 * 
	 * @param request - HTTPServletRequest that needs rendered
	 * @param pageContext - page context 
	 * @param inputid - id of the control; defaults to an id built from the object id
	 * @param objectid - object Id of the object to preview
	 * @param providername - name of the viewer provider
	 * @param format - format of the object to preview
	 * @param pageModifier - page modifier of the object to preview
	 * @return always an empty string
	 */
	public static String inlineRender(HttpServletRequest request, PageContext pageContext, String inputid, String objectid, String providername, String format, String pageModifier, boolean AllowAnnotations, boolean AllowAnnotationEditing, boolean AllowPrinting, boolean AllowRedactions)
	{	
		// Without a request or page context nothing is rendered.
		if(request == null || pageContext == null)
			return "";
		// Only the context path is used here, not a full URL; it is prefixed to the provider's
		// codebase, so "/app" and "/viewer" give "/app/viewer".
		String requestUrl = request.getContextPath();
		
		// A missing id defaults to the prefix, an underscore and the object id.
		if(inputid == null || inputid.length() == 0)
			inputid = DEFAULT_IMAGEVIEWER_ID + "_" + objectid;
		
		ImageViewerControl control = new ImageViewerControl();
		control.setName(inputid);
		control.setId(inputid);
		control.setObjectId(objectid);
		control.setFormat(format);
		control.setPageModifier(pageModifier);
		control.setProviderName(providername);
		
		ViewerProvider provider = control.getProvider();
		if(provider == null)
		{
			try
			{
				// A throwaway tag instance is created just to write the message, and write errors
				// are ignored.
				new ImageViewerControlTag().renderProviderNotSupported(pageContext.getOut(), control);
			}
			catch(IOException ioE) {}
			return "";
		}
		ViewerParameterHandler handler = provider.getViewerHandler();
		// The applet and object attributes come straight from the provider's configured values.
		control.setCode(provider.getValue("code"));
		control.setCodebase(requestUrl + provider.getValue("codebase"));
		control.setArchive(provider.getValue("archive"));
		control.setCabbase(provider.getValue("cabbase"));
		control.setActiveXClsid(provider.getValue("classid"));
		
		control.setWidthStr("100%");
		control.setHeightStr("100%");
		if(handler.isMayScript())
			control.setMayScript(true);
		
		// The viewer type is compared without regard to case, so "activex" also counts.
		boolean activeX = "ActiveX".equalsIgnoreCase(provider.getValue("viewertype"));
		if(activeX && provider.getValue("codebase") != null)
			control.setActiveXDownloadUrl(requestUrl + provider.getValue("codebase"));

		// A tag mode of "object" (in any case) or an ActiveX viewer gives type 2. Any other value,
		// including null, gives type 1.
		String tagMode = provider.getValue(ImageViewerControl.TAGMODE);
		// 1 renders an APPLET tag, 2 an OBJECT tag
		int type = 1;
		if("object".equalsIgnoreCase(tagMode) || activeX)
			type = 2;
		control.setTagMode(type);

        // The four permission flags are stored as the strings "true" or "false".
        control.setParamValue("ImgEnableAnnotation", Boolean.toString(AllowAnnotations));
        control.setParamValue("ImgEnableAnnotationEdit", Boolean.toString(AllowAnnotationEditing));
        control.setParamValue("ImgEnablePrinting", Boolean.toString(AllowPrinting));
        control.setParamValue("ImgEnableRedaction", Boolean.toString(AllowRedactions));

        // The tag's name and id are always built from objectid, while the control uses inputid.
        ImageViewerControlTag tag = new ImageViewerControlTag();
		tag.setControl(control);
		tag.setName(DEFAULT_IMAGEVIEWER_ID + "_" + objectid);
		tag.setId(DEFAULT_IMAGEVIEWER_ID + "_" + objectid);
		tag.setObjectId(objectid);
		tag.setProvider(providername);
		// The page context is set by hand because no JSP container drives this tag. renderStart
		// and renderEnd read the request and the writer through it.
		tag.setPageContext(pageContext);
		
        control.initActionUrls(request);
        
        // This runs after the permission flags are set, so a "params" entry with the same key is
        // applied last.
        processInlineRenderRequest(request, control);
		
		JspWriter out = pageContext.getOut();
		try
		{
			// Calling start and then end reproduces the tag lifecycle. Any exception's message is
			// printed into the page in place of the viewer.
			tag.renderStart(out);
			tag.renderEnd(out);
		}
		catch(JspTagException tagE)
		{
			try
			{
				out.print(tagE.getMessage());
			}
			catch(IOException ioE) {}
		}
		catch(IOException e)
		{
			try
			{
				out.print(e.getMessage());
			}
			catch(IOException ioE) {}
		}
		// All output goes to the page writer, so the return value is always empty.
		return "";
	}
    
    private static void processInlineRenderRequest(HttpServletRequest request, ImageViewerControl imageControl)
    {
    	// Reads the "params" request parameter as '|'-separated key/value pairs and sets them on the control
    	if(request == null || imageControl == null)
    	    return;

        String paramsString = request.getParameter("params");
        if(paramsString != null)
        {
            // StringTokenizer treats each '|' as a delimiter and skips empty tokens. So
            // "ImgBackgroundColor||ff8000||Zoom||2" gives the pairs (ImgBackgroundColor, ff8000)
            // and (Zoom, 2).
            StringTokenizer st = new StringTokenizer(paramsString, "||");
            while(st.hasMoreTokens())
            {
                String key = (String)st.nextToken();
                // A trailing key with no value is dropped.
                if(!st.hasMoreTokens())
                    break;
                String param = (String)st.nextToken();
                // The background color arrives as hex and is stored as a decimal "r, g, b" string.
                if(key.equals("ImgBackgroundColor"))
                    param = getColorFromHexString(param);
                imageControl.setParamValue(key, param);
            }
        }
    }
    
    private static String getColorFromHexString(String hexString)
    {
		// Used when the input is null or not exactly six characters long.
		String rgb = "192, 192, 192";
        if(hexString != null && hexString.length() == 6)
        {
			// Each pair of hex digits is parsed in base 16, so "ff8000" gives 255, 128 and 0, and
			// the result is "255, 128, 0". Characters that are not hex digits make parseInt throw
			// NumberFormatException.
			int r = Integer.parseInt(hexString.substring(0, 2), 16);
			int g = Integer.parseInt(hexString.substring(2, 4), 16);
			int b = Integer.parseInt(hexString.substring(4), 16);
			rgb = (new StringBuilder()).append(Integer.toString(r)).append(", ").append(Integer.toString(g)).append(", ").append(Integer.toString(b)).toString();
        }
        return rgb;
    }
}
