package com.seldevia.webcomponent.library.workflow.webwfm;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;

import java.text.MessageFormat;

/**
 * Embed the workflow manager applet into the web page
 * and Make sure the JVM version is ok before loading the applet
 */
public class WebWFMWithCheckJVM extends WebWFM {

    /**
     * Applet control name
     */
    final public static String CHECK_JVM_CONTROL_NAME = "__CheckJVM";

    /**
     * WebWFMHelper
     */
    private WebWFMHelper m_helper = null;


    /**
     * @see Component#onInit
     */
    public void onInit(ArgumentList args) {
        // The workflow editor is set up first; the JVM check applet is then added to the same
        // component.
        super.onInit(args);

        m_helper = new WebWFMHelper(this);
        m_helper.onInitApplet(args);
    }

    /**
     * Handles completion of the JVM check applet
     */
    public void onCheckJVMAppletComplete(Control ctl, ArgumentList args){
        // The helper picks the component page, so after the check this component may show nojvm or
        // installjvm instead of the editor.
        m_helper.onCheckJVMAppletComplete(ctl, args);
    }

    /**
     * @see Component#getString
     */
    public String getString(String name) {
        String msg = null;
        // Only this key is formatted with the detected JVM version; other keys come from the base
        // component.
        if (name.equals( "MSG_JVM_VERSION_DETECTED") ) {
            MessageFormat fmt = new MessageFormat(super.getString("MSG_JVM_VERSION_DETECTED"));
            Object args[] = { m_helper.getDetectedJVMVersion() };
            msg = fmt.format(args);
        }
        else
            msg = super.getString(name);

        return msg;
    }
}
