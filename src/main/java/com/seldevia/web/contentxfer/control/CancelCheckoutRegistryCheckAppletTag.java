package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspWriter;

public class CancelCheckoutRegistryCheckAppletTag extends UploadContentAppletTag {
  public CancelCheckoutRegistryCheckAppletTag() {
  }

  /**
   * Release tag resources.
   */
  public void release() {
    super.release();
  }

  /**
   * Returns this tag's data class.
   */
  protected Class getControlClass() {
    // The class is loaded on first use and cached in a static field; a race only loads the same
    // class twice.
    return ((cancelCheckoutRegistryCheckAppletClass == null) ? (cancelCheckoutRegistryCheckAppletClass = classForName( CANCEL_CHECKOUT_REG_CHECK_CONTROL_CLASS )) : cancelCheckoutRegistryCheckAppletClass);
  }

  /**
   * Sets data class properties based on tag attributes.
   */
  protected void setControlProperties(Control control) {
    super.setControlProperties(control);
    CancelCheckoutRegistryCheckApplet appletControl = (CancelCheckoutRegistryCheckApplet)control;

    // The applet class name is set on both the control and the tag so the rendered code attribute
    // matches.
    appletControl.setCode(CANCEL_CHECKOUT_REG_CHECK_APPLET_CLASS);
    setCode(CANCEL_CHECKOUT_REG_CHECK_APPLET_CLASS);
  }

  /**
   * Overrides base classes renderEnd(); renders applet parameters.
   */
  protected void renderEnd(JspWriter out) throws java.io.IOException {
    // Optional parameters are written before the base class ones, and null values are skipped
    // rather than rendered empty.
    CancelCheckoutRegistryCheckApplet appletControl = (CancelCheckoutRegistryCheckApplet)getControl();

    if( appletControl.getObjectId() != null)
      renderParameter("objectId", appletControl.getObjectId(), out);

    if( appletControl.getXmlExtensions() != null)
      renderParameter("xmlExtensions", appletControl.getXmlExtensions(), out);

    super.renderEnd(out);
  }


  /**
   * Loads a class and returns it to caller. Translates exceptions into NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      // A missing class is rethrown as an Error, which callers do not have to declare or catch.
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Applet code's fully qualified class name.
   */
  private final static String CANCEL_CHECKOUT_REG_CHECK_APPLET_CLASS      = "com.seldevia.web.contentxfer_5_2_5.applet.CancelCheckoutRegistryCheckApplet";

  /**
   * Data class's fully qualified name.
   */
  private final static String CANCEL_CHECKOUT_REG_CHECK_CONTROL_CLASS     = "com.seldevia.web.contentxfer.control.CancelCheckoutRegistryCheckApplet";

  // cached value for faster lookups, calculated based on class name
  static Class  cancelCheckoutRegistryCheckAppletClass;
}
