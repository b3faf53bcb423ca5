package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspWriter;

public class CheckinRegistryCleanupAppletTag extends DownloadContentAppletTag {
  public CheckinRegistryCleanupAppletTag() {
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
    // No parameters are added here, so only the parameters from the base class are written.
    super.renderEnd(out);
  }

  /**
   * Returns this tag's data class.
   */
  protected Class getControlClass() {
    // The class is loaded on first use and cached in a static field; a race only loads the same
    // class twice.
    return ((checkinRegistryCleanupAppletClass == null) ? (checkinRegistryCleanupAppletClass = classForName( CHECKIN_REGISTRY_CLEANUP_CONTROL_CLASS )) : checkinRegistryCleanupAppletClass);
  }

  /**
   * Indicates whether the given class is this tag's class.
   */
  protected boolean isNlsidHandlerClass(Class cl) {
    // Only this exact tag class matches, not subclasses.
    return( cl.equals( (checkinRegistryCleanupAppletTagClass == null) ? (checkinRegistryCleanupAppletTagClass = classForName( CHECKIN_REGISTRY_CLEANUP_APPLET_CLASS_TAG )) : checkinRegistryCleanupAppletTagClass ) );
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
    CheckinRegistryCleanupApplet appletControl = (CheckinRegistryCleanupApplet)control;

    // The applet class name is set on both the control and the tag so the rendered code attribute
    // matches.
    appletControl.setCode(CHECKIN_REGISTRY_CLEANUP_APPLET_CLASS);

    setCode(CHECKIN_REGISTRY_CLEANUP_APPLET_CLASS);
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
  private final static String CHECKIN_REGISTRY_CLEANUP_APPLET_CLASS     = "com.seldevia.web.contentxfer_5_2_5.applet.CheckinRegistryCleanupApplet";

  /**
   * Data class's fully qualified name.
   */
  private final static String CHECKIN_REGISTRY_CLEANUP_CONTROL_CLASS    = "com.seldevia.web.contentxfer.control.CheckinRegistryCleanupApplet";

  /**
   * Tag class's fully qualified name.
   */
  private final static String CHECKIN_REGISTRY_CLEANUP_APPLET_CLASS_TAG = "com.seldevia.web.contentxfer.control.CheckinRegistryCleanupAppletTag";

  // checkout locations; never set by this tag
  private String  m_strCheckoutLocationUNIX     = null;
  /**
   * No method in this class reads or writes these fields.
   */
  private String  m_strCheckoutLocationWindows  = null;

  // cached value for faster lookups, calculated based on class name
  static Class  checkinRegistryCleanupAppletClass;
  static Class  checkinRegistryCleanupAppletTagClass;
}
