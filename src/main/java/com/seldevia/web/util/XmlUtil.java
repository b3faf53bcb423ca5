package com.seldevia.web.util;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlUtil {
  private static String[] s_arrXmlExtensions = null;


  /**
   * Returns whether the extension of the given file is an xml extension, either
   * by its format class or by the configured list of xml file extensions.
   * @param strFileName Name of file
   * @param dfSession Session used to look up the format
   * @return true if the extension is an xml extension
   */
  public static boolean isXmlExtension(String strFileName, IDfSession dfSession) {
    boolean bSuccess = false;
    // A name whose only dot is at index 0, like ".xml", or that has no dot at all, is never
    // treated as xml.
    int index = strFileName.lastIndexOf('.');
    if (index > 0) {
      String extension = strFileName.substring(index + 1);
      if (extension != null && extension.length() > 0) {
        // The format table is checked first; the configured extension list is the fallback only
        // when that lookup does not find an XML format class.
        bSuccess = getIsXMLExtensionFromFormat(extension, dfSession);
        if (!bSuccess) {
          String[] xmlFileExtensions = getXmlFileExtensions();
          for (int i = 0; xmlFileExtensions != null && i < xmlFileExtensions.length; i++) {
            if (extension.equalsIgnoreCase(xmlFileExtensions[i])) {
              bSuccess = true;
              break;
            }
          }
        }
      }
    }
    return bSuccess;
  }


  /**
   * Checks format table for the given extension.  Format_class in the table is
   * checked for "XML", and if found, isXMLExtension is returned true.
   * @param extension
   * @param dfSession
   */
  private static boolean getIsXMLExtensionFromFormat(String extension, IDfSession dfSession) {
    boolean isXMLExtension = false;
    try {
      // Single quotes are doubled so the extension remains a single quoted literal inside the DQL
      // qualification.
      String qualification = FORMAT_QUERY_PREFIX + extension.replace("'", "''") + "'";
      IDfPersistentObject persObj = dfSession.getObjectByQualification(qualification);
      if (persObj != null && persObj instanceof IDfFormat) {
        IDfFormat format = (IDfFormat) persObj;
        int index = 0;
        if (format.hasAttr("format_class")) {
          // findString returns -1 when the repeating attribute has no value equal to "XML".
          index = format.findString("format_class", XML_FILES_CATEGORY);
          if (index != -1) {
            isXMLExtension = true;
          }
        }
      }
    } catch (DfException e) {
      // A lookup failure is printed and treated as "not XML", so the caller falls through to the
      // configured list.
      e.printStackTrace();
    }

    return isXMLExtension;
  }

  /**
   * Retrieves the list of xml file extensions for the system.
   */
  private static synchronized String[] getXmlFileExtensions() {
    // Computed once and cached for the life of the class. If the config element is missing,
    // nothing is cached and the lookup is retried on the next call.
    if (s_arrXmlExtensions  == null) {
      List listXmlExtents = new ArrayList(NUMBER_OF_EXTENSIONS);
      Context ctx = Context.getApplicationContext();
      IConfigElement xmlExtentElem = ConfigService.getConfigLookup().lookupElement(CONFIG_XML_EXTENSIONS, ctx);
      if (xmlExtentElem != null) {
        Iterator iter = xmlExtentElem.getChildElements(CONFIG_EXTENSION);
        while (iter.hasNext()) {
          IConfigElement extentsElem = (IConfigElement) iter.next();
          String extension = extentsElem.getValue();
          listXmlExtents.add(extension);
        }
        s_arrXmlExtensions = new String[listXmlExtents.size()];
        listXmlExtents.toArray(s_arrXmlExtensions);
      }
    }
    return s_arrXmlExtensions;
  }

  private static final String     CONFIG_XML_EXTENSIONS =
      "application.xmlfile_extensions";
  private static final String     CONFIG_EXTENSION      = "extension";
  private static final String     FORMAT_QUERY_PREFIX   =
      "dm_format where dos_extension = '";
  private static final String     XML_FILES_CATEGORY    = "XML";
  private static final int        NUMBER_OF_EXTENSIONS  = 10;
}
