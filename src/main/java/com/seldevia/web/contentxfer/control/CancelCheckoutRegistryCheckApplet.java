package com.seldevia.web.contentxfer.control;

/**
 * Applet control for the registry check done when cancelling a checkout.
 *
 */
public class CancelCheckoutRegistryCheckApplet extends UploadContentApplet {

  public CancelCheckoutRegistryCheckApplet()
  {
  }

  public String getObjectId()
  {
    // This value may be null; the tag only renders this parameter when it is set.
    return( m_strObjectId );
  }
  public void setObjectId( String strObjectId )
  {
    m_strObjectId = strObjectId;
  }

  public String getXmlExtensions()
  {
    // This is passed through to the applet as one string, not split here.
    return( m_strXmlExtensions );
  }
  public void setXmlExtensions( String strXmlExtensions )
  {
    m_strXmlExtensions = strXmlExtensions;
  }

  /**
   * Holds the id of the object that was cancel checked out.
   */
  private String m_strObjectId = null;

  /**
   * Holds the (possibly multi-valued) XML extensions that got passed in.
   */
  private String m_strXmlExtensions = null;
}
