/*
 * Renders a checkout applet tag by reusing the DownloadContentAppletTag behaviour and plugging in
 * CheckoutApplet as the control class. After the superclass copies its properties onto the
 * control, setControlProperties pins the applet code to one fixed class name, both on the control
 * and on the tag. Both Class objects it needs are resolved by name on first use and cached in
 * static fields.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class CheckoutAppletTag extends DownloadContentAppletTag {
    public CheckoutAppletTag() {
    }

    public void release() {
        super.release();
    }

    protected void renderEnd(JspWriter out)
            throws IOException {
        super.renderEnd(out);
    }

    protected Class getControlClass() {
        if (checkoutAppletClass == null)
            checkoutAppletClass = classForName("com.seldevia.web.contentxfer.control.CheckoutApplet");
        return checkoutAppletClass;
    }

    protected boolean isNlsidHandlerClass(Class cl) {
        // True only when cl is exactly CheckoutAppletTag, not a subclass; the Class is resolved on
        // the first call and then reused from the static field.
        return cl.equals(checkoutAppletTagClass != null ? checkoutAppletTagClass : (checkoutAppletTagClass = classForName("com.seldevia.web.contentxfer.control.CheckoutAppletTag")));
    }

    protected boolean isDatafieldHandlerClass(Class cl) {
        return false;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        CheckoutApplet checkoutApplet = (CheckoutApplet) control;
        // Runs after the superclass call, so this fixed code replaces any code value that the call
        // set on the control.
        checkoutApplet.setCode("com.seldevia.web.contentxfer_5_2_5.applet.CheckoutApplet");
        setCode("com.seldevia.web.contentxfer_5_2_5.applet.CheckoutApplet");
    }

    /**
     * Same class name as the literals used in setControlProperties.
     */
    private static final String CHECKOUT_APPLET_CLASS = "com.seldevia.web.contentxfer_5_2_5.applet.CheckoutApplet";
    static Class checkoutAppletClass;
    static Class checkoutAppletTagClass;

    // Resolves a class by name, turning a missing class into NoClassDefFoundError
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
