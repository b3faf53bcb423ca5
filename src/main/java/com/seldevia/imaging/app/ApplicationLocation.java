package com.seldevia.imaging.app;

import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.common.ClientSessionState;

import java.io.Serializable;

/**
 * Holds a docbase-path or component location. Every change republishes the derived location into
 * ClientSessionState under "location".
 */
public class ApplicationLocation implements Serializable, Cloneable {

  private String m_strCompId = null;

  private String m_strCompPath = null;

  private String m_strDocbase = null;

  private String m_strFolderPath = "";

  private boolean m_bIsDocbasePathCurrent = false;

  private String m_strTopCompId = null;

  private String m_strCompLocation = null;

  static final String STR_CONTEXT_LOCATION = "location";

  ApplicationLocation() {}

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Set the current application location based on the passed qualified id.
   */
  public void setAppLocation(String appLocation) {
    Trace.println("ApplicationLocation: client id = "
        + ClientSessionState.getClientId() + ", set appLocation ="
        + appLocation);

    tokenizeLocation(appLocation);
  }

  /**
   * Set the current application location using the passed docbase and doc path.
   */
  public void setAppLocation(String strDocbase, String strDocPath) {
    // strDocbase must not be null. For "repo" and "/A/B" this gives "/repo/A/B".
    if (strDocPath == null)
      strDocPath = "";

    StringBuffer sb = new StringBuffer(strDocbase.length()
        + strDocPath.length()
        + 1);
    sb.append('/');
    sb.append(strDocbase);
    sb.append(strDocPath);

    setAppLocation(sb.toString());
  }

  /**
   * Set the current application location using the passed docbase, component id,
   * and component path.
   */
  public void setAppLocation(String strDocbase,
      String strCompId,
      String strCompPath) {

    if (strCompPath == null)
      strCompPath = "";

    // The result has no leading slash, so it is parsed as a component location, e.g.
    // "repo.comp/x".
    StringBuffer sbLoc = new StringBuffer(strDocbase.length()
        + strCompId.length()
        + strCompPath.length()
        + 1);
    sbLoc.append(strDocbase);
    sbLoc.append('.');
    sbLoc.append(strCompId);
    sbLoc.append(strCompPath);

    setAppLocation(sbLoc.toString());
  }

  /**
   * Tokenize the given application location specifier and extract the component
   * id and base location from the given location specifier string.
   */
  private void tokenizeLocation(String strLocation) {
    int pos;

    // An empty string throws StringIndexOutOfBoundsException here.
    if (strLocation.charAt(0) == '/') { // starts with a slash? then we have a
      // classic location string, e.g.
      // '/docbase/Folder/Subfolder'
      pos = strLocation.indexOf('/', 1);
      if (pos != -1) {
        // "/repo/A/B" gives docbase "repo" and folder "/A/B". With no second slash, the docbase
        // keeps the leading slash: "/repo" stays "/repo".
        m_strDocbase = strLocation.substring(1, pos);
        m_strFolderPath = strLocation.substring(pos);
      } else {
        m_strDocbase = strLocation;
        m_strFolderPath = "";
      }

      m_bIsDocbasePathCurrent = true;
    } else { // otherwise we assume that the strLocation specifies a taskspace
      // component in a location string of the form
      // 'docbase.componentId[/componentPath]'
      pos = strLocation.indexOf('.');
      if (pos == -1) {
        throw new IllegalArgumentException("Malformed AppLocation: "
            + strLocation);
      }

      m_strDocbase = strLocation.substring(0, pos);

      // The search starts at index 1, not after the dot. In "repo.comp/p/q" it finds the first
      // slash, giving comp "comp" and path "/p/q".
      int pos2 = strLocation.indexOf('/', 1);
      if (pos2 != -1) {
        m_strCompId = strLocation.substring(pos + 1, pos2);
        m_strCompPath = strLocation.substring(pos2);

      } else {
        m_strCompId = strLocation.substring(pos + 1);
        m_strCompPath = null;

      }

      m_bIsDocbasePathCurrent = false;
    }


    updateComponentLocation();
  }

  /**
   * Update the current context component location.
   */
  private void updateComponentLocation() {
    // With a folder path current, the result is top component id plus folder path; otherwise it is
    // component id plus component path.
    m_strCompLocation = "";

    if (m_bIsDocbasePathCurrent) { // Check whether the classic docbase
      // path is current
      if (m_strTopCompId != null)
        m_strCompLocation = m_strTopCompId;
      if (m_strFolderPath != null)
        m_strCompLocation += m_strFolderPath;
    } else { // Generate full location
      if (m_strCompId != null)
        m_strCompLocation = m_strCompId;
      if (m_strCompPath != null)
        m_strCompLocation += m_strCompPath;
    }

    // An empty result removes the session attribute rather than storing "".
    if (m_strCompLocation.length() < 1) {
      ClientSessionState.removeAttribute(STR_CONTEXT_LOCATION);
      m_strCompLocation = null;
    } else
      ClientSessionState.setAttribute(STR_CONTEXT_LOCATION, m_strCompLocation);
  } // updateComponentLocation


}
