package com.seldevia.webcomponent.library.workflow.webwfm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.ComboContainer;

import java.text.MessageFormat;

/**
 * Check to see if the JVM version is ok before
 * actually embedding the workflow manager applet
 */
public class WebWFMContainer extends ComboContainer {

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
     * JVM version detected
     */
    protected String m_detectedJVMVersion = null;

    /**
     * WebWFMHelper
     */
    private WebWFMHelper m_helper = null;

    /**
     * @see Component#onInit
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);

        // The helper creates the JVM check applet on this container; page selection waits for the
        // applet's completion event.
        m_helper = new WebWFMHelper(this);
        m_helper.onInitApplet(args);
    }

    /**
     * Handles completion of the JVM check applet
     */
    public void onCheckJVMAppletComplete(Control ctl, ArgumentList args){
        // The helper chooses between the nojvm, installjvm and webwfm pages from the applet
        // result.
        m_helper.onCheckJVMAppletComplete(ctl, args);
    }

    /**
     * @see Component#getString
     */
    public String getString(String name) {
        String msg = null;
        // Only this key is formatted, with the detected JVM version as argument {0}; before the
        // check completes that version is null.
        if (name.equals( "MSG_JVM_VERSION_DETECTED") ) {
            MessageFormat fmt = new MessageFormat(super.getString("MSG_JVM_VERSION_DETECTED"));
            Object args[] = { m_helper.getDetectedJVMVersion() };
            msg = fmt.format(args);
        }
        else
            msg = super.getString(name);

        return msg;
    }

    /**
     * Compare the detected Jvm version with the required version to make
     * sure that JVM is ok for running applets
     */
    protected boolean verifyJVMVersion(String detectedJVMVersion) {
        // Delegates so this container and the helper apply the same version rule.
        return m_helper.verifyJVMVersion(detectedJVMVersion);
    }

}
