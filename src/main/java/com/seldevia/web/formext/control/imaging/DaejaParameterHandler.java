/*
 * Generates the HTML and JavaScript for a Java-applet image viewer: applet parameter elements,
 * plus an inline script that creates, configures and registers a client-side viewer object.
 * renderParameters runs a fixed sequence in which renderCommonParameters goes first. It stores
 * several Img* values in instance fields, skips annotation and event keys, and renders every other
 * key under its provider-mapped name. The later render steps then read those fields, so the order
 * of calls matters. The fields are kept on the instance and are only overwritten when their key
 * appears again.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SafeHTMLString;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class DaejaParameterHandler extends ViewerParameterHandler
{  
    /**
     * Set from the ImgFilename parameter; renderDocumentParams uses it only when the control has
     * no object id.
     */
    private String m_filename = null;
    /**
     * Document save is offered only when this is true and m_bReadOnly is false; read-only also
     * forces annotation editing off.
     */
    private boolean m_bEnableDocSave  = false;
    private boolean m_bReadOnly = false;
    /**
     * Gates everything renderEventHandlerParam writes; only a case-insensitive "true" turns it on.
     */
    private boolean m_bEnableEventHandler = false;
    /**
     * Comes from the ImgHelpURL parameter or, failing that, the provider's helpUrl value; once
     * filled it stays set on this instance for later renders.
     */
    private String  m_helpUrl = null;
    
    public DaejaParameterHandler()
    {        
    }
    
    /**
     * Reports an applet that takes script access and never uses an object tag; plugin support is
     * reported as true for every client and control.
     */
    @Override
    public boolean isJavaApplet() { return true;}
    @Override
    public boolean isActiveX() { return false;}
    @Override
    public boolean canRenderObjectTag(ImageViewerControl ivControl, ClientInfo clientInfo) { 
        return false;
    }
    @Override
    public boolean isPluginSupported(ImageViewerControl ivControl, ClientInfo clientInfo, String baseUrl)
    {
        return true;
    }
    @Override
    public boolean isMayScript() { return true;}
    
    @Override
    public void renderApplicationType(Writer writer) throws IOException
    {
        
    }
    
    /**
     * Writes a script element that creates the viewer through ivfcommon and sets its id, format,
     * page modifier and URLs, then registers it. It also defines a per-control event function and,
     * with annotations on, two annotation display functions. String values pass through escapeJs
     * before they are placed between double quotes.
     */
    @Override
    public void renderScriptBlock(Writer writer, ImageViewerControl ivControl, ViewerProvider provider, 
            String baseUrl, ClientInfo clientInfo, String[] docUrls, String[] annotationUrls) throws IOException
   {
        IvfConfigHelper configHelper = IvfConfigHelper.getInstance();
        // The base URL and the configured path are joined with no separator, so any slash between
        // them must come from one of the two values.
        String getDocumentUrl = baseUrl + configHelper.getIvfConfigParam("GetDocumentURL");
        String userName = SessionManagerHttpBinding.getUsername();
        String baseObjectData = ivControl.getObjectId();
        String imgUrl = "";
        String annoUrl = "";
        // The primary document and annotation URLs are taken only when the control has an object
        // id, and both arrays must then hold at least one element; otherwise both stay empty
        // strings.
        if(baseObjectData != null) {
            imgUrl = docUrls[0];
            annoUrl = annotationUrls[0];
        }
        String auditTrailUrl = getAuditTrailUrl(ivControl, baseUrl);
        writer.write("\n<script>");    
        // Arguments go in the order id, provider constant, base URL, audit trail URL, user name; a
        // null value becomes the quoted text "null" through escapeJs.
        writer.write("\nvar viewer=ivfcommon.createViewer(" 
              + "\"" + escapeJs(ivControl.getId()) + "\""
              + ", AbstractViewer.PROVIDER_DAEJA" 
              + ", \"" + escapeJs(baseUrl) + "\"" 
              + ", \"" + escapeJs(auditTrailUrl) + "\"" 
              + ", \"" + escapeJs(userName) + "\");" );
        // Every setter and the registration sit inside this guard, so a falsy result from
        // createViewer leaves nothing registered.
        writer.write("\nif(viewer)");
        writer.write("\n{");
        writer.write("\n  viewer.setObjectID(\"" + escapeJs(ivControl.getObjectId()) + "\");");
        if(ivControl.getFormat() != null) {
            writer.write("\n  viewer.setFormat(\"" + escapeJs(ivControl.getFormat()) + "\");");
        }
        if(ivControl.getPageModifier() != null) {
            writer.write("\n  viewer.setPageModifier(\"" + escapeJs(ivControl.getPageModifier()) + "\");");
        }
        writer.write("\n  viewer.setInlineRequestUrl(\"" + escapeJs(getDocumentUrl) + "\");");
        writer.write("\n  viewer.setCurrentImageUrl(\"" + escapeJs(imgUrl) + "\");");
        // The annotation URL and edit flag are emitted only when the matching inherited flags are
        // set.
        if(m_bEnableAnno)
            writer.write("\n  viewer.setCurrentAnnotationUrl(\"" + escapeJs(annoUrl) + "\");"); 
        if(m_bEnableAnnoEdit)
            writer.write("\n  viewer.setEditAnnotation(true);");
        writer.write("\n");
        // Index 0 is the primary URL already set above, so fallbacks start at 1; for example,
        // three document URLs give two addDocumentFallbackUrl calls. A null array yields none.
        for(int j = 1; docUrls != null && j < docUrls.length;j++)
        {
            String alternativeUrl = docUrls[j];
            writer.write("\n  viewer.addDocumentFallbackUrl(\"" + escapeJs(alternativeUrl) + "\");");
        }
        for(int i = 1; annotationUrls != null && i < annotationUrls.length;i++)
        {
            String alternativeUrl = annotationUrls[i];
            writer.write("\n  viewer.addAnnotationFallbackUrl(\"" + escapeJs(alternativeUrl) + "\");");
        }
        writer.write("\n");
        // Registration comes after all setters and fallback URLs, so the stored viewer is fully
        // configured.
        writer.write("\n  ivfcommon.addViewer(\"" + escapeJs(ivControl.getId()) + "\", viewer);");        
        writer.write("\n}");
        // The function name is the control id plus "_ViewerEventHandler". renderEventHandlerParam
        // uses the same name as its default ImgEventHandler value, so the two must change
        // together.
        writer.write("\nfunction  " + ivControl.getId() + "_" + "ViewerEventHandler" + "(id, text){"); 
        writer.write("\n   var viewerid=\"" + escapeJs(ivControl.getId()) + "\";"); 
        writer.write("\n   ivfcommon.handleViewerEvent(viewerid, id, text);"); 
        writer.write("\n}");
        // These two functions have fixed global names, not names per control; the first one passes
        // the current user name to the display call.
        if(m_bEnableAnno)
        {
            writer.write("\nfunction  show_annotations_for_user(viewerid){");
            writer.write("\n   ivfcommon.displayUserAnnotations(viewerid, \"" +  escapeJs(userName) + "\");");
            writer.write("\n}");
            writer.write("\nfunction  show_annotations_for_all(viewerid){");
            writer.write("\n   ivfcommon.displayUserAnnotations(viewerid, AbstractViewer.ANNOTATION_USER_ALL);");
            writer.write("\n}");
        }
        writer.write("\n</script>");
    }
        
    @Override
    public String getInstallationUrl() { return null;}

    /**
     * mayscript and cabbase come first. renderCommonParameters must run before the later steps
     * because it fills the fields they read; otherwise they would see defaults or values left from
     * an earlier render. Annotation parameters are written only when annotations are enabled.
     */
    @Override
    public void renderParameters(Writer writer, ImageViewerControl ivControl, ViewerProvider provider, 
            String baseUrl, ClientInfo clientInfo, String[] docUrls, String[] annotationUrls) throws IOException
    {
        renderParameterElement("mayscript", "true", writer);
        renderParameterElement("cabbase", ivControl.getCabbase(), writer);        
        Map params = ivControl.getParams();
        renderCommonParameters(ivControl, params, baseUrl, writer);
        renderLanguageParam(ivControl, provider, writer);
        renderDocumentParams(ivControl, docUrls, writer);
        if(m_bEnableAnno) {
            renderAnnotationParams(ivControl, annotationUrls, writer);
        }
        renderEventHandlerParam(ivControl, writer);
        renderPrintParam(ivControl, writer);
        renderHelpUrlParam(ivControl, writer);
        renderJavascriptExtensions(ivControl, writer);
    }
    /**
     * Walks every control parameter. It captures filename, save, read-only, event-handler and help
     * values into fields, leaves event and annotation keys to their own methods, and renders
     * everything else.
     */
    private void renderCommonParameters(ImageViewerControl ivControl, Map params, String baseUrl, Writer writer)
    {
        Iterator iterator = params.keySet().iterator();
        String parameterName = null;
        String parameterValue = null;
        String promptName = null;
        ViewerProvider provider = ivControl.getProvider();
        while(iterator.hasNext()) {
            parameterName = iterator.next().toString();
            // Values are cast to String, so a value of another type throws here, outside the try
            // block below.
            parameterValue = (String)params.get(parameterName);
            promptName = parameterName;
            if ("ImgFilename".equalsIgnoreCase(parameterName))
            {
                m_filename = parameterValue;
                continue;
            }            
            if("ImgEnableDocumentSave".equalsIgnoreCase(parameterName))
            {    
                // Any value other than a case-insensitive "true", null included, sets the flag to
                // false.
                m_bEnableDocSave = "TRUE".equalsIgnoreCase(parameterValue);
                continue;
            }
            if("ImgReadOnly".equalsIgnoreCase(parameterName))
            {
                m_bReadOnly = "TRUE".equalsIgnoreCase(parameterValue);
                continue;
            }
            if("ImgEnableEventHandler".equalsIgnoreCase(parameterName))
            {
                m_bEnableEventHandler = "TRUE".equalsIgnoreCase(parameterValue);
                continue;
            }
            // These keys are left to renderEventHandlerParam, which renders them only when the
            // event handler flag is on.
            if("ImgEventHandler".equalsIgnoreCase(parameterName) ||
               "ImgEventFilter".equalsIgnoreCase(parameterName) ||
               "ImgMaxAlternativeURLs".equalsIgnoreCase(parameterName) )
                continue;
            if("ImgHelpURL".equalsIgnoreCase(parameterName)) 
            {
                m_helpUrl = parameterValue;
                continue;
            }
            // These keys are handled by renderAnnotationParams. The custom button check uses a
            // case-sensitive startsWith, unlike the case-insensitive equality checks above.
            if("ImgEnableAnnotationEdit".equalsIgnoreCase(parameterName) ||
               "ImgEnableAnnotation".equalsIgnoreCase(parameterName) ||
               "ImgAnnotationAllowHideAll".equalsIgnoreCase(parameterName) ||
               "ImgAnnotationSecurityModel".equalsIgnoreCase(parameterName) ||
               "ImgAnnotationSecurityDefaults".equalsIgnoreCase(parameterName) ||
               "ImgAnnotationSuppressEmptyMessages".equalsIgnoreCase(parameterName) ||
               "ImgViewCurrentUserAnnotations".equalsIgnoreCase(parameterName) ||
               "ImgViewAllUserAnnotations".equalsIgnoreCase(parameterName) ||
               parameterName.startsWith("ImgCustomButton") )
            {
                continue;
            }
            
            if(parameterName != null) {
                try 
                {
                    // When the provider maps the key, the mapped name replaces it; otherwise the
                    // key is written as it stands.
                    String mappedNameString = provider.getParamMappingValue(parameterName);
                    if(mappedNameString != null) {
                        promptName = mappedNameString;
                    }
                    renderParameterElement(promptName, parameterValue, writer);
                } catch(Exception e)
                {
                    // A failure is logged and the loop goes on, so one bad parameter does not stop
                    // the rest from rendering.
                    Trace.error(e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * Picks the document value in this order: the first URL when an object id exists, then a
     * non-empty m_filename, else an empty string. For example, with no object id and ImgFilename
     * "a.tif", "a.tif" is rendered.
     */
    private void renderDocumentParams(ImageViewerControl ivCtrl, String[]docUrls, Writer writer) throws IOException
    {
        ViewerProvider provider = ivCtrl.getProvider();
        String promptString = provider.getParamMappingValue("ImgFilename");
        if(ivCtrl.getObjectId() != null)
        {
            renderParameterElement(promptString, docUrls[0], writer);            
        } else if(m_filename != null && m_filename.length() > 0)
        {
            renderParameterElement(promptString, m_filename, writer);            
        } else {
            renderParameterElement(promptString, "", writer);            
        }
        // The save handler points at the control's SaveDocumentURL action and is written only for
        // a saveable, non-read-only view.
        if(m_bEnableDocSave && !m_bReadOnly) {
            promptString = provider.getParamMappingValue("ImgImageSaveHandler");
            String actionUrl = ivCtrl.getActionUrl("SaveDocumentURL");
            renderParameterElement(promptString, actionUrl, writer);            
        }
    }
    
    /**
     * Each annotation setting is written only when the provider maps its name; a null mapping
     * skips it.
     */
    private void renderAnnotationParams(ImageViewerControl ivControl, String[] annotationUrls, Writer writer) throws IOException
    {        
        String param = null;
        String paramValue = null;
        ViewerProvider provider = ivControl.getProvider();
        param = provider.getParamMappingValue("ImgAnnotationFile");
        // The first annotation URL is read with no length check, so the array must be non-empty
        // whenever annotations are enabled.
        paramValue = annotationUrls[0];
        if(paramValue != null && param != null)
            renderParameterElement(param, paramValue, writer);
        // Javascript Extensions
        param = provider.getParamMappingValue("ImgAnnotationJavascriptExtensions");
        if(param != null)
            renderParameterElement(param, "true", writer);
        // Suppress Empty Messages
        param = provider.getParamMappingValue("ImgAnnotationSuppressEmptyMessages");
        if(param != null) {
            paramValue = ivControl.getParamValue("ImgAnnotationSuppressEmptyMessages");
            if(paramValue == null)
                paramValue = "true";
            // Defaults to "true" and is lowercased, so a configured "TRUE" is written as "true";
            // the next setting follows the same rule.
            renderParameterElement(param, paramValue.toLowerCase(), writer);
        }
        param = provider.getParamMappingValue("ImgAnnotationAllowHideAll");
        if(param != null) {
            paramValue = ivControl.getParamValue("ImgAnnotationAllowHideAll");
            if(paramValue == null)
                paramValue = "true";
            renderParameterElement(param, paramValue.toLowerCase(), writer);
        }
        // Annotation Security Model
        param = provider.getParamMappingValue("ImgAnnotationSecurityModel");
        if(param != null) {            
            paramValue = ivControl.getParamValue("ImgAnnotationSecurityModel");
            // With no configured value, the security model defaults to "2".
            if(paramValue == null)
                paramValue = "2";
            renderParameterElement(param, paramValue, writer);
        }
        // Annotation Security Defaults
        param = provider.getParamMappingValue("ImgAnnotationSecurityDefaults");
        if(param != null) {            
            paramValue = ivControl.getParamValue("ImgAnnotationSecurityDefaults");
            renderParameterElement(param, paramValue, writer);
        }        
        // View Current User Annotation
        param = provider.getParamMappingValue("ImgViewCurrentUserAnnotations");
        // Requires a non-empty mapping and an object id. The configured value is a format string
        // whose %s slots receive the control id and a localized tooltip; for example, "%s|%s" with
        // id iv1 gives "iv1|" followed by the tooltip.
        if(param != null && param.length() > 0 && ivControl.getObjectId() != null) {            
            paramValue = ivControl.getParamValue("ImgViewCurrentUserAnnotations");
            renderParameterElement(param, String.format(paramValue, ivControl.getId(), getNlsString("MSG_TOOLTIP_CURRENTUSER_ANNOTATIONS")), writer);
        }
        // View All User Annotation
        param = provider.getParamMappingValue("ImgViewAllUserAnnotations");
        if(param != null && param.length() > 0 && ivControl.getObjectId() != null) {
            paramValue = ivControl.getParamValue("ImgViewAllUserAnnotations");
            renderParameterElement(param, String.format(paramValue, ivControl.getId(), getNlsString("MSG_TOOLTIP_ALLUSER_ANNOTATIONS")), writer);
        }
        // Custom buttons
        int maxButtons = 5;
        // Covers ImgCustomButton3 through ImgCustomButton5 inclusive; each configured value is
        // formatted with only the control id.
        for(int i = 3; i <= maxButtons; i++) {
            String buttonName =  String.format("%s%s", "ImgCustomButton", i);
            param = provider.getParamMappingValue(buttonName);
            if(param != null) {                
                paramValue = ivControl.getParamValue(buttonName);
                renderParameterElement(param, String.format(paramValue, ivControl.getId()), writer);
            }
        }
        // Enable annotation
        param = provider.getParamMappingValue("ImgEnableAnnotation");
        if(param != null)  {
            renderParameterElement(param, m_bEnableAnno?"true":"false", writer);
        }
        // This permission result, together with the edit, annotation and read-only flags, decides
        // whether editing and saving are offered.
        boolean canAnnotate = checkUserAnnotationPermission(ivControl.getObjectId());
        param = provider.getParamMappingValue("ImgEnableAnnotationEdit");
        if(param != null) {
            // Edit is written as true only when all four conditions hold; otherwise it is written
            // explicitly as false rather than omitted.
            if(canAnnotate && m_bEnableAnnoEdit && m_bEnableAnno && !m_bReadOnly) {
                renderParameterElement(param, "true", writer);
            } else {
                renderParameterElement(param, "false", writer);
            }
        }
        // The save handler URL is written only when the control supplies one. The user id is
        // attribute-escaped before rendering.
        if(canAnnotate && m_bEnableAnnoEdit && m_bEnableAnnoEdit && !m_bReadOnly) {
            param = provider.getParamMappingValue("ImgSaveAnnotationHandler");
            String actionUrl = ivControl.getActionUrl("SaveAnnotationURL");
            if(actionUrl != null) {
                renderParameterElement(param, actionUrl, writer);    
            }
            param = provider.getParamMappingValue("ImgUserId");
            if(param != null) {
                renderParameterElement(param, SafeHTMLString.escapeAttribute(ivControl.getUserName()), writer); 
            }
        }
    }
    
    /**
     * Runs only when ImgEnableEventHandler was "true". Each of the three settings also needs a
     * non-empty provider mapping.
     */
    private void renderEventHandlerParam(ImageViewerControl ivControl, Writer writer) throws IOException 
    {
        ViewerProvider provider = ivControl.getProvider();
        String param = null;
        String paramValue = null;
        if(m_bEnableEventHandler) {
            param = provider.getParamMappingValue("ImgEventHandler");
            if (param!= null && param.length()>0) {
                paramValue = ivControl.getParamValue("ImgEventHandler");
                if(paramValue == null || paramValue.length() == 0) 
                {
                    // With no configured handler, this falls back to the function name that
                    // renderScriptBlock defines for this control.
                    paramValue = ivControl.getId() + "_" + "ViewerEventHandler";
                }
                renderParameterElement(param, paramValue, writer);                
            }
            param = provider.getParamMappingValue("ImgEventFilter");
            if (param!= null && param.length()>0) {
                paramValue = ivControl.getParamValue("ImgEventFilter");
                if(paramValue != null && paramValue.length() > 0)
                    renderParameterElement(param, paramValue, writer);
            }
            param = provider.getParamMappingValue("ImgMaxAlternativeURLs");
            if (param!= null && param.length()>0) {
                paramValue = ivControl.getParamValue("ImgMaxAlternativeURLs");
                // Falls back to 30 when the value is missing or not an integer; for example, "abc"
                // gives 30 and "12" gives 12.
                int iMaxUrls = 30;
                if(paramValue != null && paramValue.length() > 0) {
                    try {
                        iMaxUrls = Integer.parseInt(paramValue);
                    } catch(NumberFormatException nfe) {
                        iMaxUrls = 30;
                    }                    
                }
                renderParameterElement(param, Integer.toString(iMaxUrls), writer);
            }
        }
    }

    /**
     * Writes false for each mapped print button, key and menu option only when printing is
     * disabled; with printing enabled nothing is written. A control that is not an
     * ImageViewerControl gets nothing.
     */
    private void renderPrintParam(Control ctrl, Writer writer) throws IOException
    {
        if(ctrl instanceof ImageViewerControl) {
            ViewerProvider provider = ((ImageViewerControl)ctrl).getProvider();
            String param = null;        
            if(!m_bEnablePrinting) {
                param = provider.getParamMappingValue("ImgEnablePrintButtons");
                if(param != null)
                    renderParameterElement(param, "false", writer);
                param = provider.getParamMappingValue("ImgEnablePrintKeys");
                if(param != null)
                    renderParameterElement(param, "false", writer);
                param = provider.getParamMappingValue("ImgEnablePrintMenus");
                if(param != null)
                    renderParameterElement(param, "false", writer);
            }
        }
    }
    
    private void renderJavascriptExtensions(ImageViewerControl ivControl, Writer writer) throws IOException
    {        
        ViewerProvider provider = ivControl.getProvider();
        String param = provider.getParamMappingValue("ImgJavascriptExtensions");
        if(param != null)  {
            renderParameterElement(param, "true", writer);
        }
        
    }
    
    private void renderHelpUrlParam(ImageViewerControl ivControl, Writer writer) throws IOException
    {
        ViewerProvider provider = ivControl.getProvider();
        String param = null;
        // The provider's helpUrl is consulted only when no ImgHelpURL parameter was captured, and
        // the result is kept in the field.
        if(null == m_helpUrl) {
            m_helpUrl = provider.getValue("helpUrl");
        }
        if(m_helpUrl != null) {
            param = provider.getParamMappingValue("ImgHelpURL");
            renderParameterElement(param, m_helpUrl, writer);
        }            
    }
    private void renderLanguageParam(ImageViewerControl ivControl, ViewerProvider provider, Writer writer) throws IOException
    {
        Map params = ivControl.getParams();
        // When the control already has daejaClientLanguage, renderCommonParameters has rendered
        // it, so this step is skipped to avoid writing it twice.
        if(!params.containsKey("daejaClientLanguage"))
        {
            String localString = getLanguageString(LocaleService.getLocale());
            String param = provider.getParamMappingValue("daejaClientLanguage");
            renderParameterElement(param, localString, writer);                
        }
        
    }
    /**
     * Maps a locale to a viewer language code. For example, pt_BR gives "pt_br", pt_PT gives "en",
     * zh_TW gives "zh_tw" and fr_FR gives "fr".
     */
    private String getLanguageString(Locale locale)
    {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String langStr = "en";
        if("pt".equalsIgnoreCase(language))
        {
            if("br".equalsIgnoreCase(country))
            {
                langStr = language.toLowerCase() + "_" + country.toLowerCase();
            }
        } else if("zh".equalsIgnoreCase(language))
        {
            langStr = language.toLowerCase() + "_" + country.toLowerCase();
        }  else {
            langStr = language;
        }
        return langStr;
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
