/*
 * A JSP tag that collects check-in attributes from the page and turns them into applet parameters.
 * The attribute setters store values in the tag, and setControlProperties copies each non-null one
 * onto a CheckinApplet control and sets its applet code. renderEnd then reads the control back and
 * writes one parameter per non-null property, one per checkin-from-file entry and the property
 * settings, before handing over to the superclass. release clears the stored attributes so a
 * reused tag starts empty.
 */
package com.seldevia.web.contentxfer.control;

import com.seldevia.web.form.Control;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.jsp.JspWriter;

public class CheckinAppletTag extends UploadContentAppletTag {
  public CheckinAppletTag() {
  }

  /**
   * Release tag resources.
   */
  public void release() {
    super.release();

    // Clearing these fields matters because setControlProperties skips null attributes. Without
    // it, an attribute set on an earlier use of this tag instance would be copied onto the next
    // control.
    m_strObjectId       = null;
    m_strNodeId         = null;
    m_strVersion        = null;
    m_strFormat         = null;
    m_strLabel          = null;
    m_strDescription    = null;
    m_strMakeCurrent    = null;
    m_strKeepLocalFile  = null;
    m_strRetainLock     = null;
    m_strDescendants    = null;
    m_strChildIds       = null;
    m_strXmlExtensions  = null;
    m_strAttributeList  = null;
  }

  //
  // Simple attributes
  //

  public void setObjectId(String strObjectid) {
    // Both spellings of the attribute name, setObjectId and setObjectid, store into the same
    // field. The same pairing is used for node id, make current, keep local file, retain lock,
    // child ids, xml extensions and attribute list.
    setObjectid(strObjectid);
  }
  public void setObjectid(String strObjectId) {
    m_strObjectId = strObjectId;
  }

  public void setNodeId(String strNodeId) {
    setNodeid(strNodeId);
  }
  public void setNodeid(String strNodeId) {
    m_strNodeId = strNodeId;
  }

  public void setVersion(String strVersion) {
    m_strVersion = strVersion;
  }

  public void setFormat(String strFormat) {
    m_strFormat = strFormat;
  }

  public void setLabel(String strLabel) {
    m_strLabel = strLabel;
  }

  public void setDescription(String strDescription) {
    m_strDescription = strDescription;
  }

  public void setMakeCurrent(String strMakecurrent) {
    setMakecurrent(strMakecurrent);
  }
  public void setMakecurrent(String strMakeCurrent) {
    m_strMakeCurrent = strMakeCurrent;
  }

  public void setKeepLocalFile(String strKeeplocalfile) {
    setKeeplocalfile(strKeeplocalfile);
  }
  public void setKeeplocalfile(String strKeepLocalFile) {
    m_strKeepLocalFile = strKeepLocalFile;
  }

  public void setRetainLock(String strRetainlock) {
    setRetainlock(strRetainlock);
  }
  public void setRetainlock(String strRetainLock) {
    m_strRetainLock = strRetainLock;
  }

  public void setDescendants(String strDescendants) {
    m_strDescendants = strDescendants;
  }

  public void setChildIds(String strChildids) {
    setChildids(strChildids);
  }
  public void setChildids(String strChildIds) {
    m_strChildIds = strChildIds;
  }

  public void setXmlExtensions(String strXmlextensions) {
    setXmlextensions(strXmlextensions);
  }
  public void setXmlextensions(String strXmlExtensions) {
    m_strXmlExtensions = strXmlExtensions;
  }

  public void setAttributeList(String strAttributelist) {
    setAttributelist(strAttributelist);
  }
  public void setAttributelist(String strAttributeList) {
    m_strAttributeList = strAttributeList;
  }

  /**
   * Overrides base classes renderEnd(); renders applet parameters.
   */
  protected void renderEnd(JspWriter out) throws java.io.IOException {
    // The cast relies on getControl returning the CheckinApplet type named by getControlClass; any
    // other control type would throw ClassCastException here.
    CheckinApplet appletCtrl = (CheckinApplet)getControl();

    // Each property is written only when set, so an omitted attribute produces no parameter rather
    // than an empty one.
    if (appletCtrl.getObjectId() != null)
      renderParameter("objectId", appletCtrl.getObjectId(), out);

    if (appletCtrl.getNodeId() != null)
      renderParameter("nodeId", appletCtrl.getNodeId(), out);

    if (appletCtrl.getVersion() != null)
      renderParameter("version", appletCtrl.getVersion(), out);

    if (appletCtrl.getFormat() != null)
      renderParameter("format", appletCtrl.getFormat(), out);

    if (appletCtrl.getLabel() != null)
      renderParameter("label", appletCtrl.getLabel(), out);

    if (appletCtrl.getDescription() != null)
      renderParameter("description", appletCtrl.getDescription(), out);

    if (appletCtrl.getMakeCurrent() != null)
      renderParameter("makeCurrent", appletCtrl.getMakeCurrent(), out);

    if (appletCtrl.getKeepLocalFile() != null)
      renderParameter("keepLocalFile", appletCtrl.getKeepLocalFile(), out);

    if (appletCtrl.getRetainLock() != null)
      renderParameter("retainLock", appletCtrl.getRetainLock(), out);

    if (appletCtrl.getDescendants() != null)
      renderParameter("descendants", appletCtrl.getDescendants(), out);

    if (appletCtrl.getChildIds() != null)
      renderParameter("childIds", appletCtrl.getChildIds(), out);

    if (appletCtrl.getXmlExtensions() != null)
      renderParameter("xmlExtensions", appletCtrl.getXmlExtensions(), out);

    if (appletCtrl.getAttributeList() != null)
      renderParameter("attributeList", appletCtrl.getAttributeList(), out);

    Hashtable objectsInfo = appletCtrl.getCheckinFromFileInfo();
    if (objectsInfo != null && objectsInfo.size() > 0)
    {
      // Each entry becomes a parameter named by its object id, with its file info as the value.
      // Hashtable key order is unspecified, so these parameters can appear in any order.
      // Enumerating the getter's copy leaves the control's own table untouched.
      Enumeration e = objectsInfo.keys();
      while (e.hasMoreElements())
      {
        String strKey = (String)e.nextElement();
        String strValue = (String)objectsInfo.get(strKey);

        renderParameter(strKey, strValue, out);
      }
    }

    // The property settings are rendered as an applet parameter; the only tag attribute that sets
    // them is the superclass's propertySettings.
    if (appletCtrl.getPropertySettings() != null)
           renderParameter("propertySettings", appletCtrl.getPropertySettings(), out);


    // Runs after all of this tag's parameters, so whatever the superclass writes at the end
    // follows them in the output.
    super.renderEnd(out);
  }

  /**
   * Returns this tag's data class.
   */
  protected Class getControlClass() {
    // The first call loads the control class by name and stores it in the static field, so later
    // calls on any instance reuse it without another lookup.
    return ((checkinAppletClass == null) ? (checkinAppletClass = classForName( CHECKIN_CONTROL_CLASS )) : checkinAppletClass);
  }

  /**
   * Indicates whether the given class is this tag's class.
   */
  protected boolean isNlsidHandlerClass(Class cl) {
    // Compares with equals on Class objects, so only CheckinAppletTag itself matches, not a
    // subclass.
    return( cl.equals( (checkinAppletTagClass == null) ? (checkinAppletTagClass = classForName( CHECKIN_APPLET_CLASS_TAG )) : checkinAppletTagClass ) );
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
    // The superclass's properties are applied first. Then the applet code is set, on both the
    // control and the tag, to the check-in applet class.
    super.setControlProperties(control);
    CheckinApplet appletControl = (CheckinApplet)control;

    appletControl.setCode(CHECKIN_APPLET_CLASS);

    setCode(CHECKIN_APPLET_CLASS);

    // Only non-null attributes are copied, so a value already on the control is kept when the page
    // omits that attribute.
    if (m_strObjectId != null)
      appletControl.setObjectId(m_strObjectId);

    if (m_strNodeId != null)
      appletControl.setNodeId(m_strNodeId);

    if (m_strVersion != null)
      appletControl.setVersion(m_strVersion);

    if (m_strFormat != null)
      appletControl.setFormat(m_strFormat);

    if (m_strLabel != null)
      appletControl.setLabel(m_strLabel);

    if (m_strDescription != null)
      appletControl.setDescription(m_strDescription);

    if (m_strMakeCurrent != null)
      appletControl.setMakeCurrent(m_strMakeCurrent);

    if (m_strKeepLocalFile != null)
      appletControl.setKeepLocalFile(m_strKeepLocalFile);

    if (m_strRetainLock != null)
      appletControl.setRetainLock(m_strRetainLock);

    if (m_strDescendants != null)
      appletControl.setDescendants(m_strDescendants);

    if (m_strChildIds != null)
      appletControl.setChildIds(m_strChildIds);

    if (m_strXmlExtensions != null)
      appletControl.setXmlExtensions(m_strXmlExtensions);

    if (m_strAttributeList != null)
      appletControl.setAttributeList(m_strAttributeList);
  }

  /**
   * Loads a class and returns it to caller. Translates exceptions into NoClassDefFoundError.
   */
  static Class classForName(String className) {
    // Wraps the checked ClassNotFoundException in NoClassDefFoundError, keeping its message, so
    // the lazy lookups in getControlClass and isNlsidHandlerClass need no throws clause.
    try {
      return Class.forName(className);
    }
    catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Upload applet's fully qualified class name
   */
  private final static String CHECKIN_APPLET_CLASS     = "com.seldevia.web.contentxfer_5_2_5.applet.CheckinApplet";

  /**
   * Data class's fully qualified name.
   */
  private final static String CHECKIN_CONTROL_CLASS    = "com.seldevia.web.contentxfer.control.CheckinApplet";

  /**
   * Tag class's fully qualified name.
   */
  private final static String CHECKIN_APPLET_CLASS_TAG = "com.seldevia.web.contentxfer.control.CheckinAppletTag";

  // attributes associated with this tag.
  private String m_strObjectId       = null;
  private String m_strNodeId         = null;
  private String m_strVersion        = null;
  private String m_strFormat         = null;
  private String m_strLabel          = null;
  private String m_strDescription    = null;
  private String m_strMakeCurrent    = null;
  private String m_strKeepLocalFile  = null;
  private String m_strRetainLock     = null;
  private String m_strDescendants    = null;
  private String m_strChildIds       = null;
  private String m_strXmlExtensions  = null;
  private String m_strAttributeList  = null;

  // cached value for faster lookups, calculated based on class name
  static Class  checkinAppletClass;
  /**
   * Filled on the first call to isNlsidHandlerClass, just as checkinAppletClass is filled by
   * getControlClass.
   */
  static Class  checkinAppletTagClass;
}
