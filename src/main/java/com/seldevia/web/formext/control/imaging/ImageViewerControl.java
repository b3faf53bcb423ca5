/*
 * Configures an embeddable image viewer control from a viewer provider looked up by name through
 * the shared configuration helper. Setting a provider name seeds the parameter map with the
 * provider's non-blank values. onInit then resolves the provider, builds the action URLs and fills
 * in any unset applet attributes and the tag mode. The parameter map, object id, format and page
 * modifier are later read by parameter handlers such as the generic one when they render the
 * control.
 */
package com.seldevia.web.formext.control.imaging;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Applet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ImageViewerControl extends Applet
{
    private ViewerProvider m_provider;

    /**
     * Action URLs keyed by name; entries set before onInit are kept, because initActionUrls only
     * fills names that are still missing.
     */
    private Map m_viewerActionUrls;

    /**
     * Live map returned by getParams; the generic handler iterates it to write one parameter
     * element per entry.
     */
    private Map m_params;

    private Map m_configParams;

    private String m_cabbase;

    private String m_objectId;

    private String m_formatName;
    
    private String m_pageModifier;
    
    private String m_userName;

    protected String m_providername;

    protected static final String TAGMODE = "tagmode";

    public ImageViewerControl()
    {
        m_provider = null;
        m_viewerActionUrls = new HashMap();
        m_params = new HashMap();
        m_configParams = new HashMap();
        m_cabbase = "";
        m_objectId = null;
        m_formatName = null;
        m_pageModifier = null;
        m_userName = null;
        m_providername = "";
    }

    /**
     * When no provider resolves, the method stops after the base init, leaving action URLs, tag
     * mode and cabbase untouched.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_provider = getProvider();
        if(m_provider == null)
            return;

        HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
        String contextPath = request.getContextPath();
        initActionUrls(request);

        if(getCode() == null)
        	setCode(m_provider.getValue("code"));
      
        // Codebase is prefixed with the web context path, so a provider value of /viewer under
        // context /app becomes /app/viewer.
        if(getCodebase() == null && m_provider.getValue("codebase") != null)
            setCodebase(contextPath + m_provider.getValue("codebase"));
        if(getArchive() == null)
            setArchive(m_provider.getValue("archive"));
        // Unlike code, codebase and archive, a provider classid always replaces any value already
        // set.
        if(m_provider.getValue("classid") != null)
            setActiveXClsid(m_provider.getValue("classid"));

        boolean activeX = "ActiveX".equalsIgnoreCase(m_provider.getValue("viewertype"));
        if(activeX && m_provider.getValue("codebase") != null)
            setActiveXDownloadUrl(contextPath + m_provider.getValue("codebase"));

        String tagMode = m_provider.getValue(TAGMODE);
        // 1 renders an APPLET tag, 2 an OBJECT tag
        int type = 1;
        // A provider whose viewertype is ActiveX always gets mode 2, even when its tagmode value
        // asks for an applet.
        if("object".equalsIgnoreCase(tagMode) || activeX)
            type = 2;
        setTagMode(type);

        m_cabbase = m_provider.getValue("cabbase");
    }

    public String getProviderName()
    {
        return m_providername;
    }

    public void setProviderName(String providername)
    {
        // Reloading happens only when the name changes, so setting the same name twice does not
        // re-add provider defaults.
        if(!m_providername.equals(providername))
        {
            m_providername = providername;
            loadDefaultParamValues();
        }
    }

    public ViewerProvider getProvider()
    {
        // The provider is cached after the first successful lookup; later calls return that
        // instance without reading the current name.
        if(m_provider == null)
            m_provider = IvfConfigHelper.getInstance().getProvider(m_providername);
        return m_provider;
    }

    public String getCabbase()
    {
        return m_cabbase;
    }

    public void setCabbase(String cabbase)
    {
        m_cabbase = cabbase;
    }

    public String getActionUrl(String urlName)
    {
        return (String)m_viewerActionUrls.get(urlName);
    }

    public void setActionUrl(String urlName, String url)
    {
        m_viewerActionUrls.put(urlName, url);
    }

    public String getParamValue(String paramName)
    {
        return (String)m_params.get(paramName);
    }

    public void setParamValue(String paramName, String paramValue)
    {
        // Blank or whitespace-only names are ignored, while a null value is stored as given.
        if(paramName != null && paramName.trim().length() > 0)
            m_params.put(paramName, paramValue);
    }

    public Map getParams()
    {
        return m_params;
    }
    
    public String getObjectId()
    {
        return m_objectId;
    }
    
    public void setObjectId(String objectId)
    {
        m_objectId = objectId;
    }
    
    public String getFormat()
    {
        return m_formatName;
    }
    
    public void setFormat(String format)
    {
        m_formatName = format;
    }
    
    public String getPageModifier()
    {
        return m_pageModifier;
    }
    
    public void setPageModifier(String pageModifier)
    {
        m_pageModifier = pageModifier;
    }

    public String getUserName()
    {
        // Read from the session binding on first call and cached for the life of the control.
        if(m_userName == null)
            m_userName = SessionManagerHttpBinding.getUsername();
        return m_userName;
    }
        
    /**
     * Requires m_provider to be set, as it is dereferenced here; onInit only calls this after a
     * provider was found. The object id is read now, so it must be set before onInit, and a null
     * id is appended as the text null.
     */
    public void initActionUrls(HttpServletRequest request)
    {
        IvfConfigHelper configHelper = IvfConfigHelper.getInstance();
        String requestUrl = Form.makeFullUrl(request, request.getContextPath());
        m_provider.getName();
        String requestStart = "?";
        if(getActionUrl("GetDocumentURL") == null) 
        {
            String getdocurl = configHelper.getIvfConfigParam("GetDocumentURL");
            // Chooses the separator for objectId: a configured value such as /getdoc.jsp?mode=x
            // yields /getdoc.jsp?mode=x&objectId=42, while /getdoc.jsp yields
            // /getdoc.jsp?objectId=42.
            if(getdocurl.indexOf('?') > 0)
                requestStart = "&";
            else 
                requestStart = "?";
            
            setActionUrl("GetDocumentURL", requestUrl + getdocurl + requestStart + "objectId=" + getObjectId());
        }
        
        if(getActionUrl("SaveDocumentURL") == null)
        {
            String savedocurl = configHelper.getIvfConfigParam("SaveDocumentURL");
            if(savedocurl.indexOf('?') > 0)
                requestStart = "&";
            else 
                requestStart = "?";
            
            setActionUrl("SaveDocumentURL", requestUrl + savedocurl + requestStart + "objectId="+getObjectId());
        }
        
        // Annotation URLs are only built when an object id is known, unlike the document URLs
        // above.
        if(getActionUrl("GetAnnotationURL") == null && getObjectId() != null)
        {
            String getannotaurl = configHelper.getIvfConfigParam("GetAnnotationURL");
            if(getannotaurl.indexOf('?') > 0)
                requestStart = "&";
            else 
                requestStart = "?";
            
            // The provider's annotation format is appended as annoformat, so the annotation
            // endpoints receive both the object and its format.
            setActionUrl("GetAnnotationURL", requestUrl + getannotaurl + requestStart + "objectId="+getObjectId()+"&annoformat="+m_provider.getValue("ImgAnnotationFormat"));
        }
        
        if(getActionUrl("SaveAnnotationURL") == null && getObjectId() != null)
        {
            String saveannotaurl = configHelper.getIvfConfigParam("SaveAnnotationURL");
            if(saveannotaurl.indexOf('?') > 0)
                requestStart = "&";
            else 
                requestStart = "?";
            
            setActionUrl("SaveAnnotationURL", requestUrl + saveannotaurl + requestStart + "objectId=" + getObjectId()+"&annoformat="+m_provider.getValue("ImgAnnotationFormat"));
        }

        if(getActionUrl("AuditTrailURL") == null)
        {
            String audittrailurl = configHelper.getIvfConfigParam("AuditTrailURL");

            setActionUrl("AuditTrailURL", requestUrl + audittrailurl);
        }
        
        if(getActionUrl("ErrURL") == null)
        	setActionUrl("ErrURL", requestUrl + "/wdk/imageviewer/errURL.jsp?objectId="+getObjectId());
    }

    public Map getConfigParams()
    {
        return m_configParams;
    }
    
    public void setConfigParam(String key, String value)
    {
        if(key != null && key.trim().length() > 0)
            m_configParams.put(key, value);
    }
    
    /**
     * Adds the provider's value for every mapped parameter name, skipping blank values; existing
     * entries are overwritten but never removed, so defaults from an earlier provider can remain.
     */
    private void loadDefaultParamValues()
    {
        ViewerProvider provider = getProvider();
        Enumeration names = null;
        String name = null;
        String value = null;
        if(provider != null)
        {
            names = provider.getParamMappingNames();
            while(names.hasMoreElements())
            {
                name = (String)names.nextElement();
                value = provider.getValue(name);
                if(value != null && value.trim().length() > 0)
                    setParamValue(name, value);
            }
        }
    }
}
