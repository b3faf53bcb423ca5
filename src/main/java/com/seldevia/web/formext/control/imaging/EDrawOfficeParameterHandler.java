/*
 * Generates markup for an ActiveX office-document viewer. Every control parameter is rendered
 * under its provider-mapped name, and non-IE browsers also get a runtime error message. The script
 * block creates and registers the viewer with document and upload URLs, adds fallbacks and defers
 * loading of the first document URL. getDocumentUrls builds that single inline URL, and
 * renderControlScript forwards the control's OnFileCommand events to ivfcommon.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

public class EDrawOfficeParameterHandler extends ViewerParameterHandler
{  
    
    public EDrawOfficeParameterHandler()
    {        
    }
    
    /**
     * Reports an ActiveX control that takes script access and renders an object tag; plugin
     * support is reported as false for every client.
     */
    @Override
    public boolean isActiveX() { return true;}
    @Override
    public boolean isJavaApplet() { return false;}
    @Override
    public boolean isMayScript() { return true;}
    
    @Override
    public boolean canRenderObjectTag(ImageViewerControl ivControl, ClientInfo clientInfo) { 
        return true;
    }
    @Override
    public boolean isPluginSupported(ImageViewerControl ivControl, ClientInfo clientInfo, String baseUrl)
    {
        return false;
    }
    
    @Override
    public void renderApplicationType(Writer writer) throws IOException
    {
        
    }

    /**
     * Binds a script to the control's OnFileCommand event through the FOR and EVENT attributes.
     * The event is forwarded only when both eventID and Filename are defined and not null.
     */
    @Override
    public void renderControlScript(Writer writer, ImageViewerControl ivControl, String baseUrl) throws IOException
    {        
        writer.write("\n<script language=\"JavaScript\" FOR=\"" + ivControl.getId() + "\" EVENT=\"OnFileCommand(eventID, Filename)\">");
        writer.write("\nif(typeof eventID !='undefined' && eventID != null && typeof Filename != 'undefined' && Filename != null)");
        writer.write("\n  ivfcommon.handleViewerEvent(\"" + escapeJs(ivControl.getId()) + "\", eventID, Filename);");
        writer.write("\n</script>");
    }
    
    /**
     * Unlike the Daeja handler, there is no skip list: every parameter is written, under its
     * mapped name when that is non-empty. The non-IE message comes after all parameters.
     */
    @Override
    public void renderParameters(Writer writer, ImageViewerControl ivControl, ViewerProvider provider, 
            String baseUrl, ClientInfo clientInfo, String[] docUrls, String[] annotationUrls) throws IOException
    {
        Map params = ivControl.getParams();
        String paramName = null;
        String paramValue = null;
        String promptName = null;
        for (Iterator iterator = params.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next().toString(); 
            paramName = key;
            paramValue = (String)params.get(key);
            promptName = provider.getParamMappingValue(key);
            if(promptName != null && promptName.length() > 0) {
                paramName = promptName;
            }
            renderParameterElement(paramName, paramValue, writer);
        }
        if (!clientInfo.isBrowser(ClientInfo.MSIE))
        {
            String msg = getNlsString("MSG_ACTIVEXCONTROL_ON_NONEIE");
            renderRuntimeSupportErrorMessage(writer, msg);
        }       
    }
    
    @Override
    public void renderScriptBlock(Writer writer, ImageViewerControl ivControl, ViewerProvider provider, 
            String baseUrl, ClientInfo clientInfo, String[] docUrls, String[] annotationUrls) throws IOException
    {
        String userName = SessionManagerHttpBinding.getUsername();
        IvfConfigHelper configHelper = IvfConfigHelper.getInstance();
        // Both URLs join the base URL and configured paths directly, with no separator added.
        String inlineRequestUrl = baseUrl + configHelper.getIvfConfigParam("GetDocumentURL");
        String imageUploadUrl = baseUrl + configHelper.getIvfConfigParam("SaveDocumentURL");
        // On IE 6 and later, re-creates object and embed elements from their own markup
        writer.write("\n<script language=\"JavaScript\" type=\"text/javascript\">\n");
        writer.write("n=navigator.userAgent;\nw=n.indexOf(\"MSIE\");\nif((w>0)&&(parseInt(n.charAt(w+5))>5)){\nT=[\"object\",\"embed\",\"applet\"];\nfor(j=0;j<2;j++){\nE=document.getElementsByTagName(T[j]);\nfor(i=0;i<E.length;i++){\nP=E[i].parentNode;\nH=P.innerHTML;\nP.removeChild(E[i]);\nP.innerHTML=H;\n}}}");
        writer.write("\n</script>");
        writer.write("\n<script>");
        // The audit trail argument is passed as a JavaScript null literal, not as a string.
        writer.write("\nvar viewer=ivfcommon.createViewer(" 
                + "\"" + escapeJs(ivControl.getId()) + "\""
                + ", AbstractViewer.RPOVIDER_EDRAWOFFICE" 
                + ", \"" + escapeJs(baseUrl) + "\"" 
                + ", null" 
                + ", \"" + escapeJs(userName) + "\");" );
        writer.write("\nif(viewer)");
        writer.write("\n{");
        writer.write("\n  viewer.setObjectID(\"" + escapeJs(ivControl.getObjectId()) + "\");");
        if(ivControl.getFormat() != null) {
            writer.write("\n  viewer.setFormat(\"" + escapeJs(ivControl.getFormat()) + "\");");
        }
        if(ivControl.getPageModifier() != null) {
            writer.write("\n  viewer.setPageModifier(\"" + escapeJs(ivControl.getPageModifier()) + "\");");
        }
        writer.write("\n  viewer.setInlineRequestUrl(\"" + escapeJs(inlineRequestUrl) + "\");");
        writer.write("\n  viewer.setImageUploadUrl(\"" + escapeJs(imageUploadUrl) + "\");");
        // Fallback URLs are added to the same viewer object after it is registered.
        writer.write("\n  ivfcommon.addViewer(\"" + escapeJs(ivControl.getId()) + "\", viewer);");
        writer.write("\n");
        // Index 0 is left for the delayed load below, so fallbacks start at 1.
        for(int i = 1; docUrls != null && i < docUrls.length;i++)
        {
            String alternativeUrl = docUrls[i];
            writer.write("\n  viewer.addDocumentFallbackUrl(\"" + escapeJs(alternativeUrl) + "\");");
        }
        writer.write("\n");
        // The first URL is handed to delayLoadDocument instead of being set as the current image,
        // and only when at least one URL exists.
        if(docUrls != null && docUrls.length > 0) 
        {
            writer.write("\nivfcommon.delayLoadDocument(\"" + escapeJs(ivControl.getId()) + "\", \"" + escapeJs(docUrls[0]) + "\");");
        }
        writer.write("\n}");
        writer.write("</script>");
   }

    @Override
    public String getInstallationUrl() { 
        return null;
    }

    /**
     * Builds one inline-streaming URL from the base URL, the configured path and the object id. It
     * uses '&' when the path already holds a '?' past position 0, else '?'. For example, path
     * "doc?x=1" and id 42 give base + "doc?x=1&objectId=42&streamingMode=inline".
     */
    @Override
    public String[] getDocumentUrls( ViewerProvider provider, String objId, 
                String workflowId, String format, String baseUrl)
    { 
        IvfConfigHelper configHelper = IvfConfigHelper.getInstance();
        String appPart = configHelper.getIvfConfigParam("GetDocumentURL");
        char seperator = '?';
        if(appPart.indexOf('?') > 0)
            seperator = '&';
        String urlParams = "objectId" + "=" + objId;
        urlParams += "&";
        urlParams += "streamingMode" + "=" + "inline";
            
        String[] docUrls = new String[1];
        
        docUrls[0] = baseUrl + appPart + seperator + urlParams;
        
        return docUrls;
    }

    private static String escapeJs(String value)
    {
        if(value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if(c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04x", (int)c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
