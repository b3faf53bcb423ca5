package com.seldevia.webcomponent.library.importrendition;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.httpimportrendition.HttpImportRenditionContainer;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This component expects an argument with the name objectId and a valid id of object.
 *
 *  <p><b>Form Controls</b></p>
 *  <ul>
 *    <li><b>object</b>: A docbase object control bound to the object.</li>
 *    <li><b>obj_icon</b>: Displays the icon for the object's type and format.</li>
 *    <li><b>fileBrowse</b>: A file browse control for selecting the file.</li>
 *    <li><b>formatList</b>: A drop down list of the visible formats in the docbase.</li>
 *  </ul>
 */
public class ImportRendition extends Component
{
  public static final String OBJECT           = "object";
  public static final String OBJ_ICON                  = "obj_icon";
  public static final String FORMAT_LIST               = "formatList";

        //control fields
  private DataDropDownList m_formatList    = null;
  private String   m_strExtensionMap = null;
  private boolean  m_bHTTP         = false;
        static Class docbaseObjectClass;
        static Class docbaseIconClass;
        static Class panelClass;
        static Class dataDropDownListClass;


  public void onInit(ArgumentList arg)
  {
    super.onInit(arg);

    //loading the object
    String strObjectId = arg.get("objectId");

    // The Class object is resolved on first use and cached in the static field for later calls.
    DocbaseObject docbaseObj = (DocbaseObject)getControl(OBJECT, docbaseObjectClass == null ?
            (docbaseObjectClass = loadClass("com.seldevia.web.formext.control.docbase.DocbaseObject")) :
            docbaseObjectClass);
    docbaseObj.setObjectId(strObjectId);

    IDfSysObject sysObj = null;

    //reading the object attributes for displaying the icon
    try
    {
      // If the object cannot be read, the DfException is dropped, the icon keeps its defaults and
      // initialisation goes on.
      sysObj = (IDfSysObject)getDfSession().getObject(new DfId(strObjectId));
      IDfType dfType = sysObj.getType();

      String strTypeName = dfType.getName();
      String strFormat = sysObj.getContentType();

      DocbaseIcon icon = (DocbaseIcon)getControl(OBJ_ICON, docbaseIconClass == null ?
              (docbaseIconClass = loadClass("com.seldevia.web.formext.control.docbase.DocbaseIcon")):
              docbaseIconClass);
      icon.setFormat(strFormat);
      icon.setType(strTypeName);

    }catch (DfException e)
    {
    }


    //See if the container is HTTP container
    Control container = getContainer();
    if (container instanceof HttpImportRenditionContainer)
    {
      m_bHTTP = true;
    }

    // initPanels reads m_bHTTP, so the container check must run first. initFormatControl also
    // builds m_strExtensionMap.
    initFormatControl();
    initPanels();
  }





  /**
   * Sets the DfSession on the format list before rendering.
   */
  public void onRender ()
  {
    super.onRender();

    //Set the DfSession on the controls that need DfSession to work.
    m_formatList.getDataProvider().setDfSession(getDfSession());
  }




  /**
   * Get the mapping of DOS extensions to their formats.
   * @return Mapping of DOS extensions to formats where each extension-format pair
   *         is seperated by '='. And, pairs are separated by ';'.
   */
  public String getExtensionMap()
  {
    // Null until onInit has run.
    return m_strExtensionMap;
  }



  /**
   * Returns the name of file selected.
   *
   * @return The full file path.
   */
  public String getFilePath()
  {
    FileBrowse fileBrowse = (FileBrowse)getControl("fileBrowse");
    return fileBrowse.getValue();
  }

  /**
   *  Return the selected format to which the file is imported.
   */
  public String getFormat()
  {
    // Valid only after onInit has created m_formatList.
    return m_formatList.getValue();
  }



  /*------------------ private and protected methods ------------------*/
  private void initPanels()
  {
    Panel httppanel = (Panel) getControl("httpoptions",panelClass == null ?
            (panelClass = loadClass("com.seldevia.web.form.control.Panel")):
            panelClass);
    Panel appletpanel = (Panel) getControl("appletoptions",panelClass == null ?
            (panelClass = loadClass("com.seldevia.web.form.control.Panel")):
            panelClass);

    if (httppanel != null)
    {
      // Exactly one of the two option panels is shown, the HTTP one only under an
      // HttpImportRenditionContainer.
      httppanel.setVisible(m_bHTTP);
      appletpanel.setVisible(!m_bHTTP);
    }
  }



  /**
   * This method initializes the DropDownList control containing the
   * Format list
   */
  private void initFormatControl()
  {
    // do a DQL query and get a collection of the format names and
    // descriptions
    TableResultSet resultSet = new TableResultSet(new String[] { "name",
      "description" });

    IDfQuery query = DfcUtils.getClientX().getQuery();
    query.setDQL("select name, description from dm_format where is_hidden=0 order by description");

    IDfCollection iCollection = null;

    try
    {
      // The collection is closed in the finally block whether or not iteration throws; a failure
      // while closing is ignored.
      iCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

      while (iCollection.next())
      {
        String strName = iCollection.getString("name");
        String strDescription = iCollection.getString("description");

        resultSet.add(new String[]
            {
              strName, strDescription
            });
      }
    }
    catch (DfException e)
    {
      // A failed format query aborts initialisation with an unchecked exception.
      throw new WrapperRuntimeException("Unable to query format types from docbase!", e);
    } finally
    {
      try
      {
        if (iCollection != null)
        {
          iCollection.close();
        }
      }
      catch (DfException e)
      {
      }
    }

    m_formatList = (DataDropDownList) getControl(FORMAT_LIST, dataDropDownListClass == null ?
            (dataDropDownListClass = loadClass("com.seldevia.web.form.control.databound.DataDropDownList")):
            dataDropDownListClass);
    m_formatList.getDataProvider().setResultSet(resultSet, null);

    // initialize the Format list to "crtext"
    m_formatList.setValue("crtext");

    //Read the default formats and build the mapping of dos extension to
    //formats. And set this value in the member variable m_strExtensionMap.
    readConfiguredDefaultFormats();
  }



  /**
   * Read the configuration for the default formats mapped to the dos extensions and fill the
   * variable m_strExtensionMap. This function gaurantees that each extension is mapped to
   * only one format.
   */
  private void readConfiguredDefaultFormats()
  {
    // Starting with ';' puts every pair between two separators: a config entry doc=msw8 followed
    // by a docbase row txt=crtext gives ";doc=msw8;txt=crtext;".
    StringBuffer extFormatMap = new StringBuffer(";");

    HashSet extensions = new HashSet();

    //retrieve the configured mapping from extensions to format
    IConfigElement configElement = lookupElement("default_formats");

    // content element in xml/config file.
    if (configElement != null)
    {
      // get format child element.
      Iterator itrDefaultFormats = configElement.getChildElements("format");

      // iterate through the list of format children.
      while (itrDefaultFormats.hasNext())
      {
        // save the format child element.
        IConfigElement child = (IConfigElement)itrDefaultFormats.next();

        if (child != null)
        {
          String strDosExtension = child.getAttributeValue("dos_extension");
          String strFormatName = child.getAttributeValue("name");

          if (strDosExtension != null && strFormatName != null)
          {
            // Configured entries are added before the docbase rows, so they win for their
            // extension. The same extension configured twice aborts with an exception rather than
            // picking one.
            if (!extensions.contains(strDosExtension))
            {
              extFormatMap.append(strDosExtension).append('=').append(strFormatName).append(';');
              extensions.add(strDosExtension);
            }
            else
            {
              throw new WrapperRuntimeException("Duplicate format entries for "
                      + "a dos_extension in the config file.");
            }
          }
        }
      }
    }

    // do a DQL query and get a collection of the format names and
    // dos extensions
    IDfQuery query = DfcUtils.getClientX().getQuery();
    // The formats jpeg_lres and jpeg_th never get a default mapping here.
    query.setDQL("SELECT name,description,dos_extension FROM dm_format WHERE is_hidden=0 AND " +
                 "name NOT IN ('jpeg_lres', 'jpeg_th') ORDER BY name");

    IDfCollection iCollection = null;

    try
    {
      iCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);

      // interate through each row in the result and
      // add extensions not already mapped
      while (iCollection.next())
      {
        String strFormatName = iCollection.getString("name");
        String strDosExtension = iCollection.getString("dos_extension");

        // Formats with an empty dos_extension are left out of the map.
        if (strDosExtension.length() > 0)
        {
          // Stripping a leading dot makes ".txt" and "txt" the same key in both the set and the
          // map.
          if (strDosExtension.charAt(0) == '.')
          {
            strDosExtension = strDosExtension.substring(1);
          }

          // Docbase rows only fill extensions that are still unmapped. Rows come ordered by name,
          // so among formats sharing an extension the first name alphabetically is kept.
          if (!extensions.contains(strDosExtension))
          {
            extFormatMap.append(strDosExtension).append('=').append(strFormatName).append(';');
            extensions.add(strDosExtension);
          }
        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Unable to query format types from docbase!", e);
    } finally
    {
      try
      {
        if (iCollection != null)
        {
          iCollection.close();
        }
      }
      catch (DfException e)
      {
      }
    }

    m_strExtensionMap = extFormatMap.toString();
  }


  /**
   * Converts the checked ClassNotFoundException into an error so this can be called inside
   * expressions. Only the message is kept, not the cause.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
