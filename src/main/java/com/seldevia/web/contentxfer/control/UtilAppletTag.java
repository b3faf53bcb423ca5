/*
 * JSP tag for the utility applet. It takes an operation and an object id as attributes and copies
 * them onto a UtilApplet control along with a fixed applet class name. At render end it writes
 * them, plus the client user locations read from configuration, before SecureAppletTag adds its
 * own parameters. Attribute values live on the tag until release clears them, and rendering reads
 * only the control.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag for the content transfer utility applet, which runs a single
 * operation code on an optional object id.
 */
public class UtilAppletTag
    extends SecureAppletTag {

    /**
     * Fixed applet class; the tag has no attribute for choosing another.
     */
    private static final String UTIL_APPLET_CLASS = "com.seldevia.web.contentxfer_5_2_5.applet.ContentXferUtilApplet";

    private static final String OPERATION_PARAMETER = "operation";     // string of operation code
    private static final String OBJECTID_PARAMETER  = "objectid";      // string of object id

    public void release() {
        super.release();
        m_strOperation = null;
        m_strObjectId  = null;
    }

    public void setOperation(String strOperation) {
        m_strOperation = strOperation;
    }

    public void setObjectid(String strObjectId) {
        m_strObjectId = strObjectId;
    }

    protected void renderEnd(JspWriter out)
        throws IOException {

    	UtilApplet utilApplet = (UtilApplet)getControl();

        // -------------------------------------------------------------------
        // Set the applet parameters.
        //
        if (utilApplet.getOperation() != null) {
            renderParameter(OPERATION_PARAMETER, utilApplet.getOperation(), out);
        }
        if (utilApplet.getObjectId() != null) {
            renderParameter(OBJECTID_PARAMETER, utilApplet.getObjectId(), out);
        }
        
        // Looked up on every render; a missing or empty value leaves the parameter out, so the
        // applet gets userLocationWindows or userLocationUNIX only when configured.
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        String strUserLocationWindows = lookup.lookupString("application.contentxfer.client.userlocationwindows", context);
        if (strUserLocationWindows != null && strUserLocationWindows.length() > 0) {
            renderParameter("userLocationWindows", strUserLocationWindows, out);
        }
        String strUserLocationUNIX = lookup.lookupString("application.contentxfer.client.userlocationunix", context);
        if (strUserLocationUNIX != null && strUserLocationUNIX.length() > 0) {
            renderParameter("userLocationUNIX", strUserLocationUNIX, out);
        }
        
        // SecureAppletTag then writes its own parameters and in turn calls its superclass, so all
        // of these land inside the same OBJECT element.
        super.renderEnd(out);
    }

    protected Class getControlClass() {
    	return cachedUtilAppletClass == null ? (cachedUtilAppletClass = loadClass("com.seldevia.web.contentxfer.control.UtilApplet")) : cachedUtilAppletClass;
    }

	protected void setControlProperties(Control control) {
	    super.setControlProperties(control);

    	UtilApplet utilApplet = (UtilApplet)control;

    	// Set after the superclass call, so this overwrites any code the superclass applied, on
    	// both the control and this tag.
    	utilApplet.setCode(UTIL_APPLET_CLASS);
    	this.setCode(UTIL_APPLET_CLASS);
    	
    	// Only given attributes are copied; a null keeps the control's existing value.
    	if (m_strOperation != null) {
    		utilApplet.setOperation(m_strOperation);
    	}

    	if (m_strObjectId != null) {
    		utilApplet.setObjectId(m_strObjectId);
    	}
	}

    // variables
    private String  m_strOperation   = null;
    private String  m_strObjectId    = null;

    static Class cachedUtilAppletClass;
    /**
     * Hides SecureAppletTag's static loadClass with the same behaviour: a missing class becomes a
     * NoClassDefFoundError.
     */
    static Class loadClass(String className){
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException cnfe){
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }	
}
