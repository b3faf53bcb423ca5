package com.seldevia.webcomponent.library.workflow.webwfm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.clientdetect.CheckJVMApplet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.Version;

import java.util.Vector;

/**
 * WebWFMHelper
 * Checks the client JVM for a host component and selects the page to show.
 */
public class WebWFMHelper {

    /**
     * Applet control name
     */
    final public static String CHECK_JVM_CONTROL_NAME = "__CheckJVM";

    /**
     * JVM version needed
     */
    protected static final String REQUIRED_JVM_VERSION = "1.4.1";

    /**
     * Component pages
     */
    protected static final String NO_JVM_WFM_PAGE = "nojvm";
    protected static final String WEB_WFM_PAGE = "webwfm";
    protected static final String INSTALL_JVM_PAGE = "installjvm";

    /**
     * Whether it is a Windows platform
     */
    private Boolean m_isWindowsPlatform = null;

    /**
     * JVM version detected
     */
    private String m_detectedJVMVersion = null;

    /**
     * Host component
     */
    protected Component m_component = null;

    /**
     * Creates WebWFMHelper
     *
     * @param component component to host the helper
     */
    public WebWFMHelper(Component component) {
        // The helper needs a host component for every call, so null is rejected at construction.
        if (component == null)
            throw new NullPointerException();

        m_component = component;
    }

    /**
     * Creates the JVM check applet control on the host component
     */
    public void onInitApplet(ArgumentList args) {
        m_component.getControl(CHECK_JVM_CONTROL_NAME, CheckJVMApplet.class);
    }

    /**
     * Handles completion of the JVM check applet and selects the component page
     */
    public void onCheckJVMAppletComplete(Control ctl, ArgumentList args){
        // Stays nojvm when the applet reports nothing or not exactly two values.
        String page = NO_JVM_WFM_PAGE;

        CheckJVMApplet applet = (CheckJVMApplet) m_component.getControl(CHECK_JVM_CONTROL_NAME, CheckJVMApplet.class);
        Object appletValue = applet.getValue();
        if (appletValue != null) {
            Vector env = (Vector) appletValue;
            if (env.size() == 2) {
                // Element 0 is the platform flag as text and element 1 is the JVM version string.
                m_isWindowsPlatform = new Boolean(((String) env.elementAt(0)));
                m_detectedJVMVersion = (String) env.elementAt(1);

                if (verifyJVMVersion(m_detectedJVMVersion))
                    page = WEB_WFM_PAGE;
                else if (m_isWindowsPlatform.booleanValue())
                    page = INSTALL_JVM_PAGE;
            }
        }

        m_component.setComponentPage(page);
    }

    public String getDetectedJVMVersion() {
        return m_detectedJVMVersion;
    }

    /**
     * Compare the detected Jvm version with the required version to make
     * sure that JVM is ok for running applets
     */
    protected boolean verifyJVMVersion(String detectedJVMVersion) {
        // An empty or missing version never passes.
        if (detectedJVMVersion == null || detectedJVMVersion.length() == 0)
            return false;

        // Drops the update suffix, so "1.4.2_05" is compared as "1.4.2", which passes against
        // 1.4.1.
        int pos = detectedJVMVersion.indexOf('_');
        if (pos > 0)
            detectedJVMVersion = detectedJVMVersion.substring(0, pos);

        Version detect = new Version(detectedJVMVersion);

        // Versions equal to or newer than 1.4.1 are accepted.
        return (detect.compareTo(REQUIRED_JVM_VERSION) >= 0);
    }
}
