package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.applet.registry.CheckedOutObject;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.ClientRegistry;
import com.seldevia.web.contentxfer_5_2_5.common.ICheckedOutObjectsConstants;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.Enumeration;


public class CheckedOutObjectsApplet extends SecureApplet implements ICheckedOutObjectsConstants
{
  public CheckedOutObjectsApplet()
  {
    super();
  }

  /**
   * Full system access is needed to read the local client registry, and network access is needed
   * to talk back to the server.
   */
  protected void initPermissions()
  {
    addPrivilege("FullSystemAccess");
    addPrivilege("AllowNetConnections");
  }

  protected void initService()
  {
    setErrorMessage(s_lookup.getString("MSG_CHECKEDOUT_OBJECTS_APPLET_FAILED"));
  }

  /**
   * Builds an objectList XML document with one object element per checked-out registry entry. A
   * field that is null is left out, not written as an empty element. The values are appended
   * without escaping, so any markup characters in them pass straight into the XML.
   */
  protected  String executeImpl() throws Exception
  {

    // The XML is not returned; callers read it through getCheckedOutObjects, and the return value
    // is always the empty string.
    String result = "";
    StringBuffer strResult = new StringBuffer();
    ClientRegistry registry = ClientRegistry.getClientRegistry();

    strResult.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    strResult.append("<objectList>");


    String tmpStrValue = null;

    Enumeration checkedOutList = registry.enumCheckedOutObjects();
    while(checkedOutList.hasMoreElements())
    {
      strResult.append("<object>");
      CheckedOutObject checkedOutObject = (CheckedOutObject)checkedOutList.nextElement();

      tmpStrValue = checkedOutObject.getDocbaseId();
      if (tmpStrValue != null)
      {
        strResult.append("<docbaseId>");
        strResult.append(tmpStrValue);
        strResult.append("</docbaseId>");
      };

      tmpStrValue = checkedOutObject.getDocbaseName();
      if (tmpStrValue != null)
      {
        strResult.append("<docbaseName>");
        strResult.append(tmpStrValue);
        strResult.append("</docbaseName>");
      };

      tmpStrValue = checkedOutObject.getObjectId();
      if (tmpStrValue != null)
      {
        strResult.append("<objectId>");
        strResult.append(tmpStrValue);
        strResult.append("</objectId>");
      };
      
      tmpStrValue = checkedOutObject.getObjectName();
      if (tmpStrValue != null)
      {
        strResult.append("<objectName>");
        strResult.append(tmpStrValue);
        strResult.append("</objectName>");
      };

      tmpStrValue = checkedOutObject.getTitle();
      if (tmpStrValue != null)
      {
        strResult.append("<title>");
        strResult.append(tmpStrValue);
        strResult.append("</title>");
      };

      tmpStrValue = checkedOutObject.getFilePath();
      if (tmpStrValue != null)
      {
        strResult.append("<filePath>");
        strResult.append(tmpStrValue);
        strResult.append("</filePath>");
      };

      tmpStrValue = checkedOutObject.getType();
      if (tmpStrValue != null)
      {
        strResult.append("<type>");
        strResult.append(tmpStrValue);
        strResult.append("</type>");
      };

      tmpStrValue = checkedOutObject.getFormat();
      if (tmpStrValue != null)
      {
        strResult.append("<format>");
        strResult.append(tmpStrValue);
        strResult.append("</format>");
      };

      tmpStrValue = checkedOutObject.getFormatDescription();
      if (tmpStrValue != null)
      {
        strResult.append("<formatDesc>");
        strResult.append(tmpStrValue);
        strResult.append("</formatDesc>");
      };

      tmpStrValue = checkedOutObject.getDocbroker();
      if (tmpStrValue != null)
      {
        strResult.append("<docBroker>");
        strResult.append(tmpStrValue);
        strResult.append("</docBroker>");
      };

      tmpStrValue = checkedOutObject.getFolderPath();
      if (tmpStrValue != null)
      {
        strResult.append("<folderPath>");
        strResult.append(tmpStrValue);
        strResult.append("</folderPath>");
      };

      tmpStrValue = checkedOutObject.getDomainName();
      if (tmpStrValue != null)
      {
        strResult.append("<domainName>");
        strResult.append(tmpStrValue);
        strResult.append("</domainName>");
      };

      tmpStrValue = checkedOutObject.getUser();
      if (tmpStrValue != null)
      {
        strResult.append("<user>");
        strResult.append(tmpStrValue);
        strResult.append("</user>");
      };

      tmpStrValue = checkedOutObject.getMasterObjectId();
      if (tmpStrValue != null)
      {
        strResult.append("<masterObjectId>");
        strResult.append(tmpStrValue);
        strResult.append("</masterObjectId>");
      };

      tmpStrValue = checkedOutObject.getModified();
      if (tmpStrValue != null)
      {
        strResult.append("<modified>");
        strResult.append(tmpStrValue);
        strResult.append("</modified>");
      };

      tmpStrValue = checkedOutObject.getUserName();
      if (tmpStrValue != null)
      {
        strResult.append("<userName>");
        strResult.append(tmpStrValue);
        strResult.append("</userName>");
      };

      tmpStrValue = checkedOutObject.getVersion();
      if (tmpStrValue != null)
      {
        strResult.append("<version>");
        strResult.append(tmpStrValue);
        strResult.append("</version>");
      };

            strResult.append("</object>");
    }

        strResult.append("</objectList>");
    // The field stays "" until executeImpl has finished once, and each run replaces it.
    m_checkedOutObjects = strResult.toString();
    return result;

  }

  public String getCheckedOutObjects()
  {
    return m_checkedOutObjects;
  }


  private String m_checkedOutObjects = "";
  private static NLSContentXfer s_lookup = new NLSContentXfer();
}
