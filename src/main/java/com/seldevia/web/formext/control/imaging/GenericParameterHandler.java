package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * This handler reports itself as ActiveX but never renders an OBJECT tag. It also claims plugin
 * support for every client. So ImageViewerControlTag takes its IFRAME path when there is a first
 * document URL, and shows its no-local-file message when there is none.
 */
public class GenericParameterHandler extends ViewerParameterHandler
{

	/**
     * Implementation of the ViewerParameterHandler base class.
     * Determines whether or not to use MayScript when loading the control. 
     */
	public boolean isMayScript()
	{
		return false;
	}
	
	/**
     * Implementation of the ViewerParameterHandler base class.
     * Determines if this control is a Java Applet. 
     */
	public boolean isJavaApplet()
	{
	    return false;
	}

	/**
     * Implementation of the ViewerParameterHandler base class.
     * Determines if this control is an ActiveX control. 
     */
	public boolean isActiveX()
	{
	    return true;
	}

	/**
     * Implementation of the ViewerParameterHandler base class.
     * Determines if the control can be rendered as an OBJECT tag. (Versus an applet or plugin/IFRAME)
     */
	public boolean canRenderObjectTag(ImageViewerControl control, ClientInfo info)
	{
	    return false;
	}

	/**
	 * Implementation of the ViewerParameterHandler base class.
	 * As there is no way for this handler to determine if there are plugins that would support a generic control, 
	 * we always return 'true' here.
	 */
    public boolean isPluginSupported(ImageViewerControl control, ClientInfo info, String pluginName)
    {
        return true;
    }

	/**
     * Implementation of the ViewerParameterHandler base class.
     * Renders nothing for this handler.
     */
	public void renderApplicationType(Writer w) throws IOException
	{
	}
	
	/**
     * Implementation of the ViewerParameterHandler base class.
     * Renders all of the parameters for the control, using the provider's mapped parameter names where
     * available. Also renders a parameter containing the first document URL, or an empty value if there is none.
     */
	public void renderParameters(
					Writer w, 
					ImageViewerControl control, 
					ViewerProvider provider, 
					String fullUrl, 
					ClientInfo info,
					String documentUrls[], 
					String annotationUrls[]) throws IOException
	{
	    Iterator iter = control.getParams().keySet().iterator();
	    while(iter.hasNext())
	    {
	        String param = iter.next().toString();
	        String value = (String)control.getParams().get(param);
	        String mappedParam = provider.getParamMappingValue(param);
	        // The provider's mapped name replaces the control's own name only when it is
	        // non-empty. Otherwise the control's key is written unchanged.
	        if(mappedParam != null && mappedParam.length() > 0)
	            param = mappedParam;
	        
	        renderParameterElement(param, value, w);
	    }
		// The document parameter is always written, with an empty value when there are no URLs.
		// Only the first URL goes here; the rest become script fallbacks.
		String documentsParam = provider.getParamMappingValue("ImgFilename");
        if(documentUrls != null && documentUrls.length > 0)
        {
			renderParameterElement(documentsParam, documentUrls[0], w);
        }
        else
            renderParameterElement(documentsParam, "", w);
	}


	/**
     * Implementation of the ViewerParameterHandler base class.
     * Renders the JavaScript block for the control. This script block sets up the viewer
     * and registers every document URL after the first one as a fallback.
     */
	public void renderScriptBlock(
					Writer w,
					ImageViewerControl control, 
					ViewerProvider provider, 
					String fullUrl, 
					ClientInfo info,
					String documentUrls[], 
					String annotationUrls[]) throws IOException
	{
		String userName = SessionManagerHttpBinding.getUsername();
		IvfConfigHelper configHelper = IvfConfigHelper.getInstance();
		// The configured path is appended to fullUrl as it is, with no object id or separator
		// added.
		String getDocUrl = fullUrl + configHelper.getIvfConfigParam("GetDocumentURL");
		w.write("\n<script>");
        // Every value placed inside a JavaScript string literal goes through escapeJsString.
        w.write("\nvar viewer=ivfcommon.createViewer(\"" + escapeJsString(control.getId()) + "\", "
                + "AbstractViewer.PROVIDER_GENERIC, \""+escapeJsString(fullUrl)+"\", null, \""+escapeJsString(userName)+"\");");
		w.write("\nif(viewer)");
		w.write("\n{");
		w.write("\n  viewer.setObjectID(\""+escapeJsString(control.getObjectId())+"\");");
        if(control.getFormat() != null)
            w.write("\n  viewer.setFormat(\""+escapeJsString(control.getFormat())+"\");");
        if(control.getPageModifier() != null)
            w.write("\n  viewer.setPageModifier(\""+escapeJsString(control.getPageModifier())+"\");");
		w.write("\n  viewer.setInlineRequestUrl(\"" + escapeJsString(getDocUrl) + "\");");
        w.write("\n  ivfcommon.addViewer(\"" + escapeJsString(control.getId()) + "\", viewer);");
		w.write("\n");
		// Write any other document urls as document fallback
		int i = 1;
		// The loop starts at 1 because the first URL is already used as the parameter or IFRAME
		// source. A null or one-element array writes no fallbacks.
		while(documentUrls != null && i < documentUrls.length)
		{
			String docUrl = (String)documentUrls[i];
			w.write("\n  viewer.addDocumentFallbackUrl(\""+escapeJsString(docUrl)+"\");");
			i++;
		}
		w.write("\n");		
		w.write("\n}");
		w.write("</script>");
	}

	/**
     * Returns the url to the installation package so the control can be downloaded
     * and installed on the client.
     */
	public String getInstallationUrl()
	{
		return null;
	}

	private static String escapeJsString(String value)
	{
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for(int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if(c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == 0x2028 || c == 0x2029)
				sb.append(String.format("\\u%04x", Integer.valueOf(c)));
			else
				sb.append(c);
		}
		return sb.toString();
	}
}
