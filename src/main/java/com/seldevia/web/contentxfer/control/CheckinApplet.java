/*
 * Holds the check-in settings for an upload applet as string properties, plus a table that maps
 * object ids to file information for checking in from files. The check-in tag fills these through
 * the setters, then reads them back through the getters when it writes the applet's parameters. A
 * property left null is treated as not set and produces no parameter.
 */
package com.seldevia.web.contentxfer.control;

import java.util.Hashtable;

/**
 * Applet control that holds the parameters for checking in objects.
 *
 */
public class CheckinApplet extends UploadContentApplet {

  // Public entry points from the tag

  public void addCheckInFromFileInfo(String strObjectId, String strNodeFileInfo) {
    // Hashtable.put throws NullPointerException on a null id or null info. Adding the same object
    // id again replaces its earlier info, so each id holds at most one entry.
    m_checkInFromFiletable.put(strObjectId, strNodeFileInfo);
  }

  // Accessors
  public Hashtable getCheckinFromFileInfo() {
    // Returns a shallow copy, so a caller adding or removing entries does not change this
    // control's table. The id and info strings themselves are shared.
    return (Hashtable)m_checkInFromFiletable.clone();
  }

  public String getNodeId() {
    return(m_strNodeId);
  }
  public void setNodeId(String strNodeId) {
    m_strNodeId = strNodeId;
  }

  public String getObjectId() {
    return (m_strObjectId);
  }
  public void setObjectId(String strObjectId) {
    m_strObjectId = strObjectId;
  }

  public String getVersion() {
    return (m_strVersion);
  }
  public void setVersion(String strVersion) {
    m_strVersion = strVersion;
  }

  public String getFormat() {
    return (m_strFormat);
  }
  public void setFormat(String strFormat) {
    m_strFormat = strFormat;
  }

  public String getLabel() {
    return (m_strLabel);
  }
  public void setLabel(String strLabel) {
    m_strLabel = strLabel;
  }

  public String getDescription() {
    return (m_strDescription);
  }
  public void setDescription(String strDescription) {
    m_strDescription = strDescription;
  }

  public String getMakeCurrent() {
    return (m_strMakeCurrent);
  }
  public void setMakeCurrent(String strMakeCurrent) {
    m_strMakeCurrent = strMakeCurrent;
  }

  public String getKeepLocalFile() {
    return (m_strKeepLocalFile);
  }
  public void setKeepLocalFile(String strKeepLocalFile) {
    m_strKeepLocalFile = strKeepLocalFile;
  }

  public String getRetainLock() {
    return (m_strRetainLock);
  }
  public void setRetainLock(String strRetainLock) {
    m_strRetainLock = strRetainLock;
  }

  public String getDescendants() {
    return (m_strDescendants);
  }
  public void setDescendants(String strDescendants) {
    m_strDescendants = strDescendants;
  }

  public String getChildIds() {
    return (m_strChildIds);
  }
  public void setChildIds(String strChildIds) {
    m_strChildIds = strChildIds;
  }

  public String getXmlExtensions() {
    return (m_strXmlExtensions);
  }
  public void setXmlExtensions(String strXmlExtensions) {
    m_strXmlExtensions = strXmlExtensions;
  }

  public String getAttributeList() {
    return (m_strAttributeList);
  }
  public void setAttributeList(String strAttributeList) {
    m_strAttributeList = strAttributeList;
  }

  // Private member variables and methods

  // holds parameters / applet tags for this control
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

  /**
   * Created with the control and never reassigned, so the getter never returns null. Keys are
   * object ids and values are the info strings passed to addCheckInFromFileInfo.
   */
  private Hashtable m_checkInFromFiletable = new Hashtable();
}
