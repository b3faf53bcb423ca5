package com.seldevia.web.contentxfer.server;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

/**
 *
 *  An encode/decode utility class to handle content associations between
 *   documents in the Docbase and the local drive.
 *
 */
public class RegistryInfoUtil
{
  /**
   *  Registry file separator to tokenize the fields in a registry entry
   */
  public static String REGISTRY_STRING_SEPARATOR = ";";

  /**
   * Encode a standard String which can be registered as an association between
   * a document in the Docbase and a file on the local drive.
   *
   * @param session      the current session connection.
   * @param object       the Docbase document being checked out to the local drive.
   * @param strFilePath  the local file path that Documentum will bind its content to.
   * @return the encoded string representing the Docbase/ local drive association
   */
  public static String encode(IDfSession session, IDfSysObject object, String strFilePath)
      throws DfException
  {
   // Fields are joined by ";"; within a value "%" is written "%25" and ";" is written "%3B" (see
   // escape), so a separator inside a name or path does not move the later fields.
   StringBuffer result = new StringBuffer("");
   String strDocbaseId = session.getDocbaseId();
   String strDocbaseName = session.getDocbaseName();
   String strFileName = strFilePath;
   String strFormat = "-";
   String strFormatDescription = "-";

   // If the format cannot be read, the format fields keep "-" as their placeholder instead of
   // failing the encode.
   try {
   strFormat = object.getFormat().getName();
   strFormatDescription = object.getFormat().getDescription();
  }catch(DfException e){}

  String strObjName = object.getObjectName();
  String strType = object.getTypeName();
  String strUser = session.getUser(null).getUserOSName();
  String strUserName = object.getOwnerName();

  // do the docbroker details thing
  IDfTypedObject docbrokerMap = session.getDocbrokerMap();
  String strDocbrokerName = docbrokerMap.getString("host_name");
  // The docbroker field has the same "host,,port" shape that ContentXferServerSender builds.
  strDocbrokerName = strDocbrokerName + "," + ",";
  strDocbrokerName = strDocbrokerName + docbrokerMap.getString("port_number");

  result.append(escape(strDocbaseId)).append(REGISTRY_STRING_SEPARATOR);             //  Docbase ID (0)
  result.append(escape(strDocbaseName)).append(REGISTRY_STRING_SEPARATOR);           //  Docbase Name (1)
  result.append(escape(strDocbrokerName)).append(REGISTRY_STRING_SEPARATOR);         //  Docbroker Name (2)
  result.append(escape(strFileName)).append(REGISTRY_STRING_SEPARATOR);              //  Local File Path  (3)
  result.append(escape(strFormat)).append(REGISTRY_STRING_SEPARATOR);                //  Format Name (4)
  result.append(escape(strFormatDescription)).append(REGISTRY_STRING_SEPARATOR);     //  Format Description (5)
  result.append(escape(strObjName)).append(REGISTRY_STRING_SEPARATOR);               //  Object Name (6)
  result.append(escape(strType)).append(REGISTRY_STRING_SEPARATOR);                   //  Type Name (7)
  result.append(escape(strUser)).append(REGISTRY_STRING_SEPARATOR);                   //  User OS Name (8)
  // The last field has no separator after it, so a full entry has exactly ten fields numbered 0 to
  // 9.
  result.append(escape(strUserName));                                                 //  Owner Name (9)

   return result.toString();
  }

  /**
   * Escapes one field: "%" becomes "%25" and the separator ";" becomes "%3B". CheckinApplet's
   * decodeRegistryInfo undoes both.
   */
  private static String escape(String strValue)
  {
   return String.valueOf(strValue).replace("%", "%25").replace(REGISTRY_STRING_SEPARATOR, "%3B");
  }
}
