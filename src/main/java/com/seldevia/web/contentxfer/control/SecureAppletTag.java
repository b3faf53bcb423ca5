package com.seldevia.web.contentxfer.control;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * JSP tag that renders the secure applet's OBJECT parameters and copies its tag attributes onto a
 * SecureApplet control.
 */
public class SecureAppletTag
    extends DmAppletTag {

    /**
     * Releases any resources allocated by this tag.
     * 
     */
    public void release() {
        // Superclass state is cleared first, then this tag's attributes are reset to null so a
        // reused tag instance carries no values into the next page.
        super.release();

        m_strLocale            = null;
        m_strExecutionMgrClassName = null;
        m_strSuccessHandler    = null;
        m_strSuccessHandlerArg = null;
        m_strErrorHandler      = null;
        m_strErrorHandlerArg   = null;
        m_strAutoExecute = null;
        m_strEncodeResult = null;
        m_strRegistryLocationUNIX = null;
    }

    /**
     * Sets the value of the locale attribute of the corresponding control.
     * 
     */
    public void setLocale(String strLocale) {
        m_strLocale = strLocale;
    }

    /**
     * Mixed-case alias that forwards to the lower-case setter, so either attribute spelling ends
     * up in the same field.
     */
    public void setExecutionMgrClassName(String strExecutionMgrClassName) {
        this.setExecutionmgrclassname(strExecutionMgrClassName);
    }

    /**
     * Sets the value of the execution manager class name attribute of
     * the corresponding control.
     * 
     */
    public void setExecutionmgrclassname(String strExecutionMgrClassName)  {
        m_strExecutionMgrClassName = strExecutionMgrClassName;
    }

    /**
     * Sets the value of the success handler attribute of the corresponding
     * control.
     * 
     */
    public void setSuccesshandler(String strSuccessHandler)  {
        m_strSuccessHandler = strSuccessHandler;
    }

    /**
     * Sets the value of the success handler argument attribute of the
     * corresponding control.
     * 
     */
    public void setSuccesshandlerarg(String strSuccessHandlerArg)  {
        m_strSuccessHandlerArg = strSuccessHandlerArg;
    }

    /**
     * Sets the value of the error handler attribute of the corresponding
     * control.
     * 
     */
    public void setErrorhandler(String strErrorHandler)  {
        m_strErrorHandler = strErrorHandler;
    }

    /**
     * Sets the value of the error handler argument attribute of the
     * corresponding control.
     * 
     */
    public void setErrorhandlerarg(String strErrorHandlerArg)  {
        m_strErrorHandlerArg = strErrorHandlerArg;
    }

    /**
     * Sets the value of the flag to execute operation automatically.
     * Boolean value in string format.
     * 
     */
    public void setAutoexecute(String strAutoExecute) {
        m_strAutoExecute = strAutoExecute;
    }

    public void setEncoderesult(String encodeResult) {
        m_strEncodeResult = encodeResult;
    }

    /**
     * Sets the location of the Windows Registry file on Unix systems.
     */
    public void setRegistryLocationUNIX(String strRegistryLocationUNIX) {
       this.setRegistrylocationunix(strRegistryLocationUNIX);
    }

    public void setRegistrylocationunix(String strRegistryLocationUNIX) {
        m_strRegistryLocationUNIX = strRegistryLocationUNIX;
    }

    /**
     * Handles object construction by using the activity event handling of
     * DmAppletTag to add parameters within the OBJECT tag.
     * 
     */
    protected void renderEnd(JspWriter out)
        throws IOException {
        // The cast holds only because getControlClass returns SecureApplet or a subclass of it.
        SecureApplet secureApplet = (SecureApplet)getControl();
        HttpServletRequest request = (HttpServletRequest)getForm().getPageContext().getRequest();

        // Each optional parameter is rendered only when the control holds a value, so the applet
        // sees it as absent rather than as an empty string.
        if (secureApplet.getExecutionMgrClassName() != null) {
            renderParameter("executionMgrClassName", secureApplet.getExecutionMgrClassName(), out);
        }

        if (secureApplet.getLocale() != null) {
            renderParameter("locale", secureApplet.getLocale(), out);
        }        
        if (secureApplet.getSuccessHandler() != null) {
            renderParameter("successHandler", secureApplet.getSuccessHandler(), out);
        }
        if (secureApplet.getSuccessHandlerArg() != null) {
            renderParameter("successHandlerArg", secureApplet.getSuccessHandlerArg(), out);
        }
        if (secureApplet.getErrorHandler() != null) {
            renderParameter("errorHandler", secureApplet.getErrorHandler(), out);
        }
        if (secureApplet.getErrorHandlerArg() != null) {
            renderParameter("errorHandlerArg", secureApplet.getErrorHandlerArg(), out);
        }
        // The form URL, element name and request id are emitted only when some handler is set,
        // because they are needed only to call a handler back.
        if (secureApplet.getSuccessHandler()!= null ||
            secureApplet.getErrorHandler() != null) {
            String strUrlBase = secureApplet.getForm().getUrl();
            renderParameter("action", strUrlBase, out);
            renderParameter("handler", secureApplet.getForm().getElementName(), out);
            renderParameter("requestId", secureApplet.getForm().getFormRequest().getRequestId().toString(), out);
        }

        // Set the AutoExecute attribute.
        if (secureApplet.getAutoExecute() != null) {
            renderParameter("autoExecute", secureApplet.getAutoExecute(), out);
        } else {
            renderParameter("autoExecute", "true", out);
        }

        // Always rendered. An unset attribute arrives here as "false", because
        // Boolean.valueOf(null) is false in setControlProperties.
        renderParameter("encodeResult", String.valueOf(secureApplet.isEncodeResult()), out);

        // In order for the response to get routed back to the correct control
        // in the client, set the RSLT_KEY parameter to contain the ElementName
        // of the SecureAppletTag.
        renderParameter("RSLT_KEY", this.getControl().getElementName(), out);

        // Set the RSLT_SRVLT parameter to contain the location of the servlet
        // listening for the response from the applet.
        String strContextPath = ((HttpServletRequest)getControl().getPageContext().getRequest()).getContextPath();
        // The context path is escaped as an HTML attribute. For a context path of "/wdk" the value
        // is "/wdk/wdk5-appletresultsink".
        renderParameter("RSLT_SRVLT", SafeHTMLString.escapeAttribute(strContextPath+"/wdk5-appletresultsink"), out);

        // "JSESSN_ID" is only rendered for Macintosh.
        ClientInfo clientInfo = ClientInfoService.getInfo();
        if (clientInfo.isPlatform(ClientInfo.MACOS)) {
            // The servlet session id is the fallback. A JSESSIONID cookie sent by the client takes
            // precedence.
            String strJSessionId = request.getSession().getId();
            Cookie [] cookies = request.getCookies();

            // getCookies returns null when the request carries no cookies, so null is checked
            // before the loop.
            if (cookies != null && cookies.length > 0) {

                for (int k = 0; k < cookies.length; k++) {
                    // Cookie names are checked for null before equals is called on them.
                    if (cookies[k].getName() != null) {
                        if (cookies[k].getName().equals("JSESSIONID")) {
                            strJSessionId = cookies[k].getValue();
                            break;
                        }
                    }
                }
            }

            renderParameter("JSESSN_ID", strJSessionId, out);
        }

        // Set the parameter registryLocationUNIX.  It will determine
	    // the location of the Windows Registry file.
        if (secureApplet.getRegistryLocationUNIX() != null) {
            renderParameter("registryLocationUNIX", secureApplet.getRegistryLocationUNIX(), out);
        }

        // The subclass parameters are written before super.renderEnd, which is presumed to close
        // the OBJECT tag; parameters written after it would fall outside.
        super.renderEnd(out);
    }

    protected Class getControlClass() {
        // Lazily caches the control class. An unresolvable name becomes NoClassDefFoundError. The
        // static field is written without synchronization, so concurrent first calls may each load
        // the class, and both get the same result.
        return cachedSecureAppletClass == null ? (cachedSecureAppletClass = loadClass("com.seldevia.web.contentxfer.control.SecureApplet")) : cachedSecureAppletClass;
    }

    protected boolean isNlsidHandlerClass(Class cl) {
        return cl.equals(cachedSecureAppletTagClass == null ? (cachedSecureAppletTagClass = loadClass("com.seldevia.web.contentxfer.control.SecureAppletTag")) : cachedSecureAppletTagClass);
    }

    protected boolean isDatafieldHandlerClass(Class cl)  {
        return false;
    }

    /**
     * Copies non-null tag attributes onto the control, so attributes left unset keep the control's
     * existing values.
     */
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        SecureApplet secureApplet = (SecureApplet)control;

        if (m_strLocale != null) {
            secureApplet.setLocale(m_strLocale);
        }
        if (m_strExecutionMgrClassName != null) {
            secureApplet.setExecutionMgrClassName(m_strExecutionMgrClassName);
        }
        if (m_strSuccessHandler != null) {
            secureApplet.setSuccessHandler(m_strSuccessHandler);
        }
        if (m_strSuccessHandlerArg != null) {
            secureApplet.setSuccessHandlerArg(m_strSuccessHandlerArg);
        }
        if (m_strErrorHandler != null) {
            secureApplet.setErrorHandler(m_strErrorHandler);
        }
        if (m_strErrorHandlerArg != null) {
            secureApplet.setErrorHandlerArg(m_strErrorHandlerArg);
        }
        if (m_strAutoExecute != null) {
            secureApplet.setAutoExecute(m_strAutoExecute);
        }
        if (m_strRegistryLocationUNIX != null) {
            secureApplet.setRegistryLocationUNIX(m_strRegistryLocationUNIX);
        }

        // Unlike the other attributes, this is set unconditionally. A null or non-"true" string
        // sets false.
        secureApplet.setEncodeResult(Boolean.valueOf(m_strEncodeResult));
    }

    // variables
    private String m_strLocale                = null;
    private String m_strExecutionMgrClassName = null;
    private String m_strSuccessHandler        = null;
    private String m_strSuccessHandlerArg     = null;
    private String m_strErrorHandler          = null;
    private String m_strErrorHandlerArg       = null;
    private String m_strAutoExecute           = null;
    private String m_strEncodeResult          = null;
    private String m_strRegistryLocationUNIX;

    static Class cachedSecureAppletClass, cachedSecureAppletTagClass;
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe){
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }   
}
