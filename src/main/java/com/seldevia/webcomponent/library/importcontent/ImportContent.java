package com.seldevia.webcomponent.library.importcontent;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.control.LinkDetectorApplet;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.StringInputControl;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.XmlUtil;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;
import com.seldevia.webcomponent.library.httpimportcontent.HttpImportContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ImportContent extends Component
{

    /**
     * Name of the format list control.
     */
    public static final String FORMAT_LIST = "formatList";

    /**
     * Format name used when the file format is unknown.
     */
    private static final String UNKNOWN_FORMAT = "unknown";

    /**
     * The folder ID passed in as an argument.
     */
    private String m_strFolderId = null;

    /**
     * The list that holds all of the docbase types.
     */
    private DataDropDownList m_typeList = null;

    /**
     * The list that holds all of the docbase formats.
     */
    private DataDropDownList m_formatList = null;

    private DataDropDownList m_categoryList = null;

    /**
     * The file name with full path.
     */
    private String m_strFilenameWithPath = "";

    /**
     * The variable stores the flag specifying if the upload file is XML parseable
     */
    private boolean m_bIsXmlParseable = false;

    /**
     * Maps DOS file extensions to the docbase format names.
     */
    private Map m_extensionMap = new HashMap(311, 1.0F);

    /**
     * This label is for Checkin/Import application to show to the user that the file format
     * is unknown to Documentum, and ask the user whether to specify the correct format
     * manually or continue with the unknown format
     */
    private Label m_unknownFormatLabel = null;

    /**
     * List to cache all the format names from the docbase. This list is parsed to validate
     * the format name before it can be set to the format list.
     */
    private List m_docbaseFormatNames = new LinkedList();

    /**
     * Set up the type the wizard opens in.
     */
    @Override
    public void onInit(ArgumentList arg)
    {
        super.onInit(arg);

        m_strFolderId = arg.get("objectId");
        m_strFilenameWithPath = arg.get("filenameWithPath");

        // Setup label which displays the file is an unknown format and
        // asks the user to confirm the correct format manually
        m_unknownFormatLabel = (Label) getControl(
                "unknown_format_info_label", Label.class);
        m_unknownFormatLabel.setVisible(false);

        // The type and format controls must be set up before autoFill, which reads m_formatList,
        // m_docbaseFormatNames and m_extensionMap.
        initTypeListControl(arg.get("type"));
        initFormatControl();
        Label labelFileNameWithPath = (Label) getControl("filename", Label.class);
        String strFilename = UploadUtil.getFilenameFromPath(m_strFilenameWithPath);
        labelFileNameWithPath.setLabel(strFilename);

        // Provide the default values for import wizards
        autoFill();

        // Get the file extensions that can be linked with an application.
        String strAppParseableFileExt = getParseableFileExtensions(getDfSession());

        // Check if the current upload file is XML parseable
        m_bIsXmlParseable = isXmlParseable(m_strFilenameWithPath, getDfSession());

        // This reset has to come after isXmlParseable and before the category setup below, or the
        // HTTP container would show the category list and move to the applet page.
        Control container = getContainer();
        if (container != null && container instanceof HttpImportContainer)
        {
            // XML application detection and categories are not used
            // within the HttpImportContainer.
            m_bIsXmlParseable = false;
        }

        // Setup the category list
        m_categoryList = (DataDropDownList) getControl("xmlCategoryList", DataDropDownList.class);
        // Called with "" so the category list starts with the single "none" row; the applet result
        // later replaces it in onXMLAppListUpdated.
        populateCategories("");
        // Hide the category related elements, if it is not our situation
        if (!m_bIsXmlParseable)
        {
            m_categoryList.setVisible(false);
            Label label = (Label) getControl("xmlCategoryListLabel", Label.class);
            label.setVisible(false);
        }
        else
        {
            // Pass the arguments to the application detection applet
            LinkDetectorApplet appletLinkDetector = (LinkDetectorApplet) getControl(
                    "xmlappdetectorapplet", LinkDetectorApplet.class);
            appletLinkDetector.setLocale(LocaleService.getLocale().toString());
            HttpServletRequest request = (HttpServletRequest) getPageContext()
            .getRequest();
            String strContextPath = request.getContextPath();
            // Set the URL for our uploading servlet
            appletLinkDetector.setXmlAppServletURL(strContextPath + "/wdk5-xmlutil");
            appletLinkDetector.setParseableFileExt(strAppParseableFileExt);
            // Operation code passed to the applet
            appletLinkDetector.setOperation("1");
            appletLinkDetector.setCurrentRootFile(m_strFilenameWithPath);

            // Auto-commit is paused while the applet page is shown; onXMLAppListUpdated resumes
            // it, so every pause is matched only if the applet reports back.
            if (container instanceof ComboContainer)
            {
                ComboContainer comboContainer = (ComboContainer) container;
                comboContainer.pauseAutoCommit();
            }

            // Proceed onto the applet page to detect the application
            setComponentPage("xmlappdetect");
        }

        // Set the docbase object to be used for validation
        DocbaseObject docbaseObj = (DocbaseObject) getControl("obj", DocbaseObject.class);
        docbaseObj.setType(arg.get("type"));
    }

    /**
     * Set the session on the type and format lists on every render.
     */
    @Override
    public void onRender()
    {
        // The session is set again on each render, since the one held from onInit may no longer be
        // the current session.
        m_typeList.getDataProvider().setDfSession(getDfSession());
        m_formatList.getDataProvider().setDfSession(getDfSession());
        super.onRender();
    }

    /**
     * Event handler for type picker.
     */
    public void onSelectType(DropDownList list, ArgumentList arg)
    {
        // Both wizard containers are told about the new type, and the validation object is retyped
        // so its checks match the new type.
        Form container = getForm();
        if (container instanceof ImportContainer)
        {
            ((ImportContainer) container).setObjectType(list.getValue());
        }
        if (container instanceof HttpImportContainer)
        {
            ((HttpImportContainer) container).setObjectType(list.getValue());
        }

        DocbaseObject docbaseObj = (DocbaseObject) getControl("obj", DocbaseObject.class);
        docbaseObj.setType(list.getValue());
    }

    /**
     * Check that the properties are valid, as far as the form controls
     * go.
     */
    @Override
    public boolean onCommitChanges()
    {
        // Check if the current component has captured a valid result
        if (getIsValid())
        {
            return true;
        }
        return false;
    }

    /**
     * This function is to handle the result obtained from the xml application applet.
     * Based on the return from the applet, the function will take necessary
     * actions to reflect the change with regard to the new application information.
     */
    public void onXMLAppListUpdated(Control control, ArgumentList args)
    {
        LinkDetectorApplet appletLinkDetector = (LinkDetectorApplet) getControl(
                "xmlappdetectorapplet", LinkDetectorApplet.class);
        // The applet returns categories as "description,id" entries separated by semicolons, the
        // format populateCategories parses.
        String strXmlCategories = (String) appletLinkDetector.getResult();
        populateCategories(strXmlCategories);
    
        Control container = getContainer();
        if (container instanceof ComboContainer)
        {
            ComboContainer comboContainer = (ComboContainer) container;
            comboContainer.resumeAutoCommit();
        }
    
        // Return to the main inner page for import checkin
        setComponentPage("start");
    }

    /**
     * Getter method for the folder ID.
     */
    public String getFolderId()
    {
        return m_strFolderId;
    }

    /**
     * Getter method for the filename with full path.
     */
    public String getFilePath()
    {
        return m_strFilenameWithPath;
    }

    /**
     * Getter method for the object name.
     */
    public String getObjectName()
    {
        Text textObjectName = (Text) getControl("attribute_object_name", Text.class);
        String strObjectName = textObjectName.getValue();
        return strObjectName;
    }

    /**
     * Getter method for the format.
     */
    public String getFormat()
    {
        String strFormat = m_formatList.getValue();
        return strFormat;
    }

    /**
     * Getter method for the type.
     */
    public String getType()
    {
        String strType = m_typeList.getValue();
        return strType;
    }

    /**
     * Get the XML category name.
     */
    public String getXmlCategory()
    {
        String strXmlCategory = m_categoryList.getValue();
        return strXmlCategory;
    }

    /**
     * Get the attributes and its values set up on controls.
     */
    public String getPropertySettings()
    {
        // Walks every control depth first and gathers the values that apply to the current type
        // into one encoded string.
        Visitor visitor = new Visitor(getType());
        visitDepthFirst(visitor);
        return visitor.getPropertySettings();
    }

    /**
     * This function is to return the list of the parseable file extensions that can link
     * with an application.
     */
    public static String getParseableFileExtensions(IDfSession session)
    {
        // The session argument is not used; the extension list comes from DfXMLUtils alone.
        return DfXMLUtils.getParseableFileExt();
    }

    /**
     * To check if the filename has an XML parseable extension.
     */
    public static boolean isXmlParseable(String strFilenameWithPath,
            IDfSession session) throws RuntimeException
    {
        return XmlUtil.isXmlExtension(strFilenameWithPath, session);
    }

    /**
     * Fill in the default format and object name from the file name.
     */
    private void autoFill()
    {
        // Autofill format list based on configured
        // file extension to format name mapping
        Map configuredDefaultFormatMap = readConfiguredDefaultFormats();

        // Get the extension from the filename
        String strFileExtension = UploadUtil
        .extractExtension(m_strFilenameWithPath);
        // A configured default wins only when the name is also a real docbase format. Otherwise
        // the extension map built from dm_format is used, and when that has nothing the value
        // becomes "unknown". A file with no extension keeps the "unknown" value set in
        // initFormatControl.
        if (strFileExtension != null)
        {
            String strFormat = null;
            boolean bFormatNameExists = false;
            strFormat = (String) configuredDefaultFormatMap
            .get(strFileExtension);
            if (strFormat != null)
            {
                bFormatNameExists = m_docbaseFormatNames.contains(strFormat);
                if (bFormatNameExists)
                {
                    m_formatList.setValue(strFormat);
                }
            }

            if (!bFormatNameExists)
            {
                strFormat = (String) m_extensionMap.get(strFileExtension);
                if ((strFormat != null) && (strFormat.length() > 0))
                {
                    m_formatList.setValue(strFormat);
                }
                else
                {
                    m_formatList.setValue(UNKNOWN_FORMAT);
                }
            }
        }

        // If this is an unknown format, display a warning message
        // asking the user to help with the format information.
        String strSelectedFormat = m_formatList.getValue();
        // Only "unknown" shows the warning label; onInit hides it first so it does not linger.
        if ((strSelectedFormat != null) && (strSelectedFormat.equals(UNKNOWN_FORMAT)))
        {
            m_unknownFormatLabel = (Label) getControl(
                    "unknown_format_info_label", Label.class);
            m_unknownFormatLabel.setVisible(true);
        }

        // Make the default file name to be the object name
        Text textObjectName = (Text) getControl("attribute_object_name", Text.class);
        String strFilename = UploadUtil.getFilenameFromPath(m_strFilenameWithPath);
        textObjectName.setValue(strFilename);
    }

    /**
     * Read the default format mapping from the component configuration.
     */
    private Map readConfiguredDefaultFormats()
    {
        // Entries missing either attribute are ignored. A second entry for the same extension
        // aborts with an exception instead of overriding the first.
        Map defaultFormatMap = new HashMap(23, 1.0F);

        // Extract all configured default formats
        IConfigElement configElement = lookupElement("default_formats");
        if (configElement != null)
        {
            Iterator itrDefaultFormats = configElement.getChildElements("format");
            while (itrDefaultFormats.hasNext())
            {
                IConfigElement child = (IConfigElement) itrDefaultFormats
                .next();
                if (child != null)
                {
                    String strDosExtension = child.getAttributeValue("dos_extension");
                    String strFormatName = child.getAttributeValue("name");

                    if ((strDosExtension != null) && (strFormatName != null))
                    {
                        // Duplicate mapping between DOS file extension
                        // and format name is not allowed
                        if (defaultFormatMap.containsKey(strDosExtension))
                        {
                            throw new WrapperRuntimeException(
                            "Duplicate format entries for a dos_extension in the config file.");
                        }
                        else
                        {
                            defaultFormatMap.put(strDosExtension, strFormatName);
                        }
                    }
                }
            }
        }
        return defaultFormatMap;
    }

    private void populateCategories(String strCategories)
    {
        String[] colNames = {"id", "description"};
        Vector rowValues = new Vector();
        String defaultValue = null;

        // Check if we are empty category or not
        if (strCategories != null && strCategories.length() > 0)
        {
            // Entries are "description,id" pairs separated by semicolons
            String strRemainingCategories = strCategories;
            String strApp = null;
            int posSemicolon;
            int posComma;
            // Each entry runs up to the next ';', or to the end of the string. The text after the
            // last comma in an entry becomes the id, and everything before it becomes the
            // description, so "Books,bk;Docs,dc" gives ids bk and dc. Entries without a comma are
            // dropped silently.
            while (strRemainingCategories != null && strRemainingCategories.length() > 0)
            {
                posSemicolon = strRemainingCategories.indexOf(';');
                if (posSemicolon != -1)
                {
                    strApp = strRemainingCategories.substring(0, posSemicolon);
                    strRemainingCategories = strRemainingCategories
                    .substring(posSemicolon + 1);
                }
                else
                {
                    strApp = strRemainingCategories;
                    strRemainingCategories = "";
                }
                posComma = strApp.indexOf(',');
                if (posComma != -1)
                {
                    String[] row = new String[2];
                    row[0] = strApp.substring(posComma + 1);
                    String description = strApp.substring(0, posComma);
                    row[1] = description;

                    rowValues.add(row);

                    // The first well-formed entry becomes the selected value. If none parse, the
                    // selection is "", even though the list has no rows.
                    if (defaultValue == null)
                    {
                        defaultValue = row[0];
                    }
                }
            }

        }
        else
        {
            // Empty category
            String[] row = new String[2];
            row[0] = "";
            row[1] = this.getString("MSG_NONE");

            rowValues.add(row);
        }

        TableResultSet resultSet = new TableResultSet(rowValues, colNames);
        m_categoryList.getDataProvider().setScrollableResultSet(resultSet);

        if (defaultValue == null)
        {
            m_categoryList.setValue("");
        }
        else
        {
            m_categoryList.setValue(defaultValue);
        }
    }

    /**
     * Setup up the format list control.
     */
    private void initFormatControl()
    {
        TableResultSet resultSet = new TableResultSet(new String[] {"name", "description"});

        IDfQuery query = DfcUtils.getClientX().getQuery();
        query
        .setDQL("SELECT name,description,dos_extension FROM dm_format WHERE is_hidden=0 AND name NOT IN ('jpeg_lres', 'jpeg_th')"
                + " ORDER BY description");

        IDfCollection iCollection = null;

        try
        {
            iCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while (iCollection.next())
            {
                String strName = iCollection.getString("name");
                String strDescription = iCollection.getString("description");
                // Needed to determine the extension to format name mapping
                String strDosExtension = iCollection.getString("dos_extension");

                resultSet.add(new String[] {strName, strDescription});

                // Add the format name to the document base format
                // name list
                m_docbaseFormatNames.add(strName);

                // Map the extension to the format name; a later format
                // with the same extension replaces an earlier one
                if (!strDosExtension.equals(""))
                {
                    m_extensionMap.put(strDosExtension, strName);
                }
            }
        }
        catch (DfException getFormatException)
        {
            throw new WrapperRuntimeException(
            "Unable to query format types from docbase!",
            getFormatException);
        }
        finally
        {
            // Closing the collection in finally releases it even when iteration fails; a failure
            // to close is ignored so it cannot hide the original exception.
            try
            {
                if (iCollection != null)
                {
                    iCollection.close();
                }
            }
            catch (DfException cleanupException)
            {
            }
        }

        m_formatList = (DataDropDownList) getControl(FORMAT_LIST, DataDropDownList.class);
        m_formatList.getDataProvider().setResultSet(resultSet, null);
        m_formatList.getDataProvider().setDfSession(getDfSession());
        // Starts at "unknown" so that a file without an extension still gets a defined format.
        m_formatList.setValue(UNKNOWN_FORMAT);
    }

    /**
     * Query and populate the document type list for a given language.
     */
    private int populateTypeList(TableResultSet resultSet, String strLanguage)
    {
        String strTypeQuery = null;
        // The localized query is used only when a language is given and the docbase passes the 4.2
        // version check; a null language always selects the plain query.
        if (strLanguage != null && ServerUtil.compareDocbaseVersion(4, 2))
        {
            // localized query string
            StringBuffer buf = new StringBuffer(256);
            buf
            .append(
            "select b.type_name, b.label_text from dmi_type_info a, dmi_dd_type_info b where")
            .append(
            " (any a.r_supertype='dm_sysobject' and not any r_supertype='dm_folder') and (a.r_type_name = b.type_name)").append(
            " and (b.nls_key = '").append(strLanguage).append(
            "') and (b.business_policy_id = '0000000000000000') and not (b.life_cycle = 3) order by 2,1");
            strTypeQuery = buf.toString();
        }
        else
        {
            // plain query string
            strTypeQuery = "select r_type_name as type_name, r_type_name as label_text from dmi_type_info where any r_supertype='dm_sysobject' and not any r_supertype='dm_folder' order by 1";
        }

        IDfCollection iCollection = null;
        int nItems = 0;
        try
        {
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(strTypeQuery);
            iCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while (iCollection.next())
            {
                String strTypeName = iCollection.getString("type_name");
                String strLabel = iCollection.getString("label_text");
                String strDescription = strLabel + " (" + strTypeName + ")";

                resultSet.add(new String[] {strTypeName, strDescription});
                nItems++;
            }
        }
        catch (DfException getTypesException)
        {
            throw new WrapperRuntimeException(
            "Unable to query document types from docbase!",
            getTypesException);
        }
        finally
        {
            try
            {
                if (iCollection != null)
                {
                    iCollection.close();
                }
            }
            catch (DfException cleanupException)
            {
            }
        }
        return nItems;
    }

    /**
     * Initializes the object type controls.
     */
    private void initTypeListControl(String strType)
    {
        TableResultSet resultSet = new TableResultSet(new String[] {"type_name",
        "label_text"});

        if (ServerUtil.compareDocbaseVersion(4, 2))
        {
            // valid Documentum locale support
            String strDefLang = LocaleService.getLocale().getLanguage();
            // Try the user's locale first; if it yields no types, try "en" unless that was already
            // the locale; if that also yields none, fall back to the unlocalized query. Because
            // all three calls append to the same result set, a fallback only runs when the earlier
            // calls added zero rows, so no type is listed twice.
            if (populateTypeList(resultSet, strDefLang) == 0
                    && (strDefLang.equals("en") || populateTypeList(resultSet, "en") == 0))
            {
                // query 'en' locale types failed, failover to non-locale query
                populateTypeList(resultSet, null);
            }
        }
        else
        {
            // invalid Documentum locale support
            populateTypeList(resultSet, null);
        }

        m_typeList = (DataDropDownList) getControl("objectTypeList", DataDropDownList.class);
        m_typeList.getDataProvider().setResultSet(resultSet, null);
        m_typeList.getDataProvider().setDfSession(getDfSession());
        m_typeList.setValue(strType);
    }

    /**
     * Visitor to get properties and values set up on controls.
     */
    private final class Visitor implements IVisitor
    {

        /**
         * The type is resolved once here, so controls are checked against the type chosen when
         * getPropertySettings was called. A lookup failure is rethrown as a runtime exception.
         */
        public Visitor(String strType)
        {
            try
            {
                m_dfType = getDfSession().getType(strType);
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(
                "Failed to get object type: " + strType, e);
            }
        }

        public boolean visit(Control control)
        {
            try
            {
                if (control.isEnabled())
                {
                    // consider only the enabled controls
                    if (control instanceof DocbaseAttributeValue)
                    {
                        DocbaseAttributeValue value = (DocbaseAttributeValue) control;
                        if (value.isDirty())
                        {
                            // consider value changed
                            String strAttrName = "dmf_" + value.getAttribute();
                            List lis = (List) m_map.get(strAttrName);
                            if (lis == null)
                            {
                                // not exist
                                lis = new ArrayList();
                                m_map.put(strAttrName, lis);
                            }

                            // get the control set value
                            if (value.isRepeating())
                            {
                                // repeating control
                                Vector vec = value.getValues();
                                StringBuffer buf = new StringBuffer(128);
                                if (vec != null)
                                {
                                    // with set values
                                    for (int i = 0; i < vec.size(); i++)
                                    {
                                        // retrieve
                                        if (i > 0)
                                        {
                                            // add separator
                                            buf.append("__prs__");
                                        }

                                        String strVecValue = (String) vec.get(i);
                                        String strFormattedValue = value.getActualValue(strVecValue);
                                        // Boolean attribute values are rewritten from "T" to
                                        // "true"; any other value becomes "false".
                                        if (value.getDataType() == IDfAttr.DM_BOOLEAN)
                                        {
                                            strFormattedValue = strFormattedValue.equals("T")
                                            ? "true" : "false";
                                        }
                                        buf.append(strFormattedValue);
                                    }
                                }
                                lis.add(value.getActualValue(buf.toString()));
                            }
                            else
                            {
                                // single control
                                lis.add(value.getActualValue(value.getValue()));
                            }
                        }
                    }
                    else
                    {
                        // plain controls
                        String strName = control.getName();
                        if (strName == null)
                        {
                            // no name
                            return true;
                        }
                        // Plain controls count only if their name is an attribute of the chosen
                        // type; unnamed or unmatched controls are skipped, but the visit still
                        // continues.
                        if (m_dfType.findTypeAttrIndex(strName) == -1)
                        {
                            // does not support
                            return true;
                        }

                        List lis = (List) m_map.get(strName);
                        if (lis == null)
                        {
                            // not exist
                            lis = new ArrayList();
                            m_map.put(strName, lis);
                        }

                        // get the control set value
                        if (control instanceof StringInputControl)
                        {
                            lis.add(((StringInputControl) control).getValue());
                        }
                        else if (control instanceof BooleanInputControl)
                        {
                            lis.add(Boolean.valueOf(((BooleanInputControl) control).getValue()));
                        }
                    }
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to get attributes", e);
            }

            return true;
        }

        public String getPropertySettings()
        {
            StringBuffer buf = new StringBuffer(256);

            // build
            Iterator it = m_map.keySet().iterator();
            boolean bSeparator = false;
            while (it.hasNext())
            {
                String strAttr = (String) it.next();
                List lis = (List) m_map.get(strAttr);
                for (int nIdx = 0; nIdx < lis.size(); nIdx++)
                {
                    // possible more than one set values
                    if (bSeparator)
                    {
                        buf.append("~~pfs~~");
                    }
                    else
                    {
                        bSeparator = true;
                    }
                    // values may be strings or booleans
                    buf.append(strAttr).append("~~pfs~~").append(
                    lis.get(nIdx));
                }
            }

            return buf.toString();
        }

        IDfType m_dfType = null;
        Map m_map = new HashMap(11, 1.0F);
    }

}
