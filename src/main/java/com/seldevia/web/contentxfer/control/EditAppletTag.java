package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class EditAppletTag extends CheckoutAppletTag {
    /**
     * The applet class is fixed for this tag whatever code attribute the page gives.
     */
    private static final String EDIT_APPLET_CLASS = "com.seldevia.web.contentxfer_5_2_5.applet.EditApplet";

    /**
     * Clean up member variables.
     */
    public void release() {
        super.release();
    }


    // Render the applet end
    protected void renderEnd(JspWriter out) throws IOException {
        // Adds nothing to CheckoutAppletTag's rendering.
        super.renderEnd(out);
    }

    /** Get whether this class is the class used to handle NLS id rendering.
     *  @param cl the desired class
     *  @return true if the specified class equals the NLS id handler class
     */
    protected boolean isNlsidHandlerClass(Class cl) {
          return cl.equals(editAppletTagClass == null ? (editAppletTagClass = classForName("com.seldevia.web.contentxfer.control.EditAppletTag")) : editAppletTagClass);
    }

    /** Get whether this class is the class used to handle datafield property.
     *  @param cl the desired class
     *  @return true if the specified class equals the handler class of this property
     */
    protected boolean isDatafieldHandlerClass(Class cl) {
        return false;
    }

    /** Return the control class. */
    protected Class getControlClass() {
        return editAppletClass == null ? (editAppletClass = classForName("com.seldevia.web.contentxfer.control.EditApplet")) : editAppletClass;
    }

    /**
     * Set the control props from the tag properties.
     * @param control - the Applet.
     */
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        EditApplet editApplet = (EditApplet)control;
        // Applied after super.setControlProperties, so it replaces any code set from the page. The
        // NLS bundle lookup in renderEnd starts from this name.
        editApplet.setCode(EDIT_APPLET_CLASS);
        // Also updates the tag's own code attribute, so later property passes on this instance
        // keep the same class.
        setCode(EDIT_APPLET_CLASS);
    }

    static Class editAppletClass;
    static Class editAppletTagClass;
    static Class classForName(String className){try{return Class.forName(className);}catch(ClassNotFoundException classnotfoundexception){throw new NoClassDefFoundError(classnotfoundexception.getMessage());}}
}
