package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspWriter;

public class CancelCheckoutAppletTag extends DownloadContentAppletTag {
  public CancelCheckoutAppletTag() {
  }

  /**
   * Release tag resources.
   */
  public void release() {
    super.release();
  }

  /**
   * Overrides base classes renderEnd(); renders applet parameters.
   */
  protected void renderEnd(JspWriter out) throws java.io.IOException {
    super.renderEnd(out);
  }

  /**
   * Returns this tag's data class.
   */
  protected Class getControlClass() {
    // The class is loaded on first use and cached in a static field; a race only loads the same
    // class twice.
    return ((cancelCheckoutAppletClass == null) ? (cancelCheckoutAppletClass = classForName( CANCEL_CHECKOUT_CONTROL_CLASS )) : cancelCheckoutAppletClass);
  }

  /**
   * Indicates whether the given class is this tag's class.
   */
  protected boolean isNlsidHandlerClass(Class cl) {
    // This tag's class is resolved by name and cached, so only this exact class matches, not
    // subclasses.
    return( cl.equals( (cancelCheckoutAppletTagClass == null) ? (cancelCheckoutAppletTagClass = classForName( CANCEL_CHECKOUT_APPLET_CLASS_TAG )) : cancelCheckoutAppletTagClass ) );
  }

  /**
   * This tag is never a datafield handler.
   */
  protected boolean isDatafieldHandlerClass(Class cl) {
    return( false );
  }

  /**
   * Sets data class properties based on tag attributes.
   */
  protected void setControlProperties(Control control) {
    super.setControlProperties(control);
    CancelCheckoutApplet appletControl = (CancelCheckoutApplet)control;

    // The control and the tag both get the applet class name, so the rendered applet code and the
    // control state stay the same.
    appletControl.setCode(CANCEL_CHECKOUT_APPLET_CLASS);

    setCode(CANCEL_CHECKOUT_APPLET_CLASS);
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
  private final static String CANCEL_CHECKOUT_APPLET_CLASS     = "com.seldevia.web.contentxfer_5_2_5.applet.CancelCheckoutApplet";

  /**
   * Data class's fully qualified name.
   */
  private final static String CANCEL_CHECKOUT_CONTROL_CLASS    = "com.seldevia.web.contentxfer.control.CancelCheckoutApplet";

  /**
   * Tag class's fully qualified name.
   */
  private final static String CANCEL_CHECKOUT_APPLET_CLASS_TAG = "com.seldevia.web.contentxfer.control.CancelCheckoutAppletTag";

  // cached value for faster lookups, calculated based on class name
  static Class  cancelCheckoutAppletClass;
  static Class  cancelCheckoutAppletTagClass;
}
