/*
 * Reports the client's checked-out objects as an XML string. executeImpl reads every entry from
 * the client registry and writes them as an objectList document into m_checkedOutObjects. It
 * returns an empty string, so callers read the document afterwards through getCheckedOutObjects.
 * Until executeImpl completes, the getter gives the previous document, or an empty string before
 * the first run.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.applet.registry.CheckedOutObject;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.ClientRegistry;
import com.seldevia.web.contentxfer_5_2_5.common.ICheckedOutObjectsConstants;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;

import java.util.Enumeration;


public class CheckedOutObjectsApplet extends SecureApplet implements ICheckedOutObjectsConstants
{
  public CheckedOutObjectsApplet()
  {
    super();
  }

  protected void initPermissions()
  {
    addPrivilege("FullSystemAccess");
    addPrivilege("AllowNetConnections");
  }

  /**
   * Only sets the localised message used on failure; no other service setup happens here.
   */
  protected void initService()
  {
    setErrorMessage(s_lookup.getString("MSG_CHECKEDOUT_OBJECTS_APPLET_FAILED"));
  }

  /**
   * Builds an objectList XML document with one object element per checked-out registry entry. A
   * field that is null is left out, not written as an empty element. The values are encoded with
   * SafeXMLString before they are appended, so markup characters in them are written as character
   * references.
   */
  protected  String executeImpl() throws Exception
  {

    // Stays empty: the document is kept in m_checkedOutObjects rather than returned, so callers
    // must use getCheckedOutObjects.
    String result = "";
    StringBuffer strResult = new StringBuffer();
    // The registry instance comes from the static ClientRegistry.getClientRegistry, and its
    // enumeration supplies the entries walked below.
    ClientRegistry registry = ClientRegistry.getClientRegistry();

    // The declaration names UTF-8, but the string itself carries no encoding; whoever writes it
    // out as bytes must use UTF-8 to match.
    strResult.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    strResult.append("<objectList>");


    String tmpStrValue = null;

    // One object element is written per enumerated entry; an empty registry yields the declaration
    // followed by an empty objectList element.
    Enumeration checkedOutList = registry.enumCheckedOutObjects();
    while(checkedOutList.hasMoreElements())
    {
      // Fields follow a fixed order inside each object, docbaseId first and version last.
      strResult.append("<object>");
      // The cast assumes each element is a CheckedOutObject; any other type throws
      // ClassCastException and leaves m_checkedOutObjects unchanged.
      CheckedOutObject checkedOutObject = (CheckedOutObject)checkedOutList.nextElement();

      // encode returns null only for a null getter value, so the test below omits that field; an
      // empty value is kept and yields an empty element such as <docbaseId></docbaseId>.
      tmpStrValue = SafeXMLString.encode(checkedOutObject.getDocbaseId());
      if (tmpStrValue != null)
      {
        strResult.append("<docbaseId>");
        strResult.append(tmpStrValue);
        strResult.append("</docbaseId>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getDocbaseName());
      if (tmpStrValue != null)
      {
        strResult.append("<docbaseName>");
        strResult.append(tmpStrValue);
        strResult.append("</docbaseName>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getObjectId());
      if (tmpStrValue != null)
      {
        strResult.append("<objectId>");
        strResult.append(tmpStrValue);
        strResult.append("</objectId>");
      };
      
      tmpStrValue = SafeXMLString.encode(checkedOutObject.getObjectName());
      if (tmpStrValue != null)
      {
        strResult.append("<objectName>");
        strResult.append(tmpStrValue);
        strResult.append("</objectName>");
      };

      // A title such as A&B is written as <title>A&#x26;B</title>, with only the ampersand
      // escaped.
      tmpStrValue = SafeXMLString.encode(checkedOutObject.getTitle());
      if (tmpStrValue != null)
      {
        strResult.append("<title>");
        strResult.append(tmpStrValue);
        strResult.append("</title>");
      };

      // Only &, < and > are escaped, so quotes and apostrophes in a path pass through unchanged;
      // inside element content they need no escaping.
      tmpStrValue = SafeXMLString.encode(checkedOutObject.getFilePath());
      if (tmpStrValue != null)
      {
        strResult.append("<filePath>");
        strResult.append(tmpStrValue);
        strResult.append("</filePath>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getType());
      if (tmpStrValue != null)
      {
        strResult.append("<type>");
        strResult.append(tmpStrValue);
        strResult.append("</type>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getFormat());
      if (tmpStrValue != null)
      {
        strResult.append("<format>");
        strResult.append(tmpStrValue);
        strResult.append("</format>");
      };

      // The element is named formatDesc, not after the getter; readers of this XML must use the
      // element names.
      tmpStrValue = SafeXMLString.encode(checkedOutObject.getFormatDescription());
      if (tmpStrValue != null)
      {
        strResult.append("<formatDesc>");
        strResult.append(tmpStrValue);
        strResult.append("</formatDesc>");
      };

      // The tag is spelled docBroker with a capital B, unlike the getter getDocbroker, and XML
      // element names are case-sensitive.
      tmpStrValue = SafeXMLString.encode(checkedOutObject.getDocbroker());
      if (tmpStrValue != null)
      {
        strResult.append("<docBroker>");
        strResult.append(tmpStrValue);
        strResult.append("</docBroker>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getFolderPath());
      if (tmpStrValue != null)
      {
        strResult.append("<folderPath>");
        strResult.append(tmpStrValue);
        strResult.append("</folderPath>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getDomainName());
      if (tmpStrValue != null)
      {
        strResult.append("<domainName>");
        strResult.append(tmpStrValue);
        strResult.append("</domainName>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getUser());
      if (tmpStrValue != null)
      {
        strResult.append("<user>");
        strResult.append(tmpStrValue);
        strResult.append("</user>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getMasterObjectId());
      if (tmpStrValue != null)
      {
        strResult.append("<masterObjectId>");
        strResult.append(tmpStrValue);
        strResult.append("</masterObjectId>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getModified());
      if (tmpStrValue != null)
      {
        strResult.append("<modified>");
        strResult.append(tmpStrValue);
        strResult.append("</modified>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getUserName());
      if (tmpStrValue != null)
      {
        strResult.append("<userName>");
        strResult.append(tmpStrValue);
        strResult.append("</userName>");
      };

      tmpStrValue = SafeXMLString.encode(checkedOutObject.getVersion());
      if (tmpStrValue != null)
      {
        strResult.append("<version>");
        strResult.append(tmpStrValue);
        strResult.append("</version>");
      };

            // Closes the object element opened at the top of the loop, so an entry whose fields
            // are all null still appears as an empty object element.
            strResult.append("</object>");
    }

        strResult.append("</objectList>");
    // The document is stored only after the whole registry has been walked, so a failure part way
    // leaves the previous value in place.
    m_checkedOutObjects = strResult.toString();
    return result;

  }

  /**
   * Returns the document built by the last completed executeImpl, or an empty string before one
   * has finished.
   */
  public String getCheckedOutObjects()
  {
    return m_checkedOutObjects;
  }


  /**
   * Starts empty and is only ever set from toString, so the getter never returns null.
   */
  private String m_checkedOutObjects = "";
  private static NLSContentXfer s_lookup = new NLSContentXfer();
}
