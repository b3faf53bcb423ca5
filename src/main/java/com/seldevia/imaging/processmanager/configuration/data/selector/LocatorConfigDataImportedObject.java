/*
 * Locator for imported objects that adds a target folder and an importer name, both read from the
 * locator parameters. parseLocatorData first lets the base class fill the common fields and the
 * parameter element, then parseLocatorParams reads the two values from it. toXML writes the whole
 * locator back in the same tag layout, and the importer name doubles as the profile name.
 */
package com.seldevia.imaging.processmanager.configuration.data.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LocatorConfigDataImportedObject extends AbstractTaskSpaceLocatorData 
    implements ITaskSpaceLocatorConfigData 
{
    private String m_targetFolder;
    private String m_importerName;
    
    /**
     * Minimal form: no label, NLS string or parameters, and multi-select off; the target folder
     * and importer name stay null until parsed or set.
     */
    public LocatorConfigDataImportedObject(String locatorId, String type)
    {
        super();
        
        m_locatorId = locatorId;
        m_locatorType = type;
        m_locatorLabel = null;
        m_locatorNlsString = null;
        m_locatorMultiSelect = Boolean.FALSE;
        m_locatorParams = null;
    }
    
    public LocatorConfigDataImportedObject(String locatorId, String type, 
            String label, String nlsString, Boolean multi, Element params)
    {
        super();
        
        m_locatorId = locatorId;
        m_locatorType = type;
        m_locatorLabel = label;
        m_locatorNlsString = nlsString;
        m_locatorMultiSelect = multi;
        m_locatorParams = params;
    }
    
    public String getTargetFolder() 
    {
        return m_targetFolder;
    }
    public void setTargetFolder(String targetFolder) 
    {
        this.m_targetFolder = targetFolder;
    }
    public String getImporterName() 
    {
        return m_importerName;
    }
    public void setImporterName(String importerName) 
    {
        this.m_importerName = importerName;
    }

    @Override
    public void parseLocatorData (String locatorXML) throws ConfigServiceException
    {
        // Must run first, because it sets m_locatorParams, which parseLocatorParams reads next.
        super.parseLocatorData(locatorXML);
        this.parseLocatorParams();
    }

    public String getLocatorProfileName ()
    {
        return m_importerName;
    }

    public void parseLocatorParams() throws ConfigServiceException 
    {
        // Without a parameter element, both fields keep their current values.
        if (m_locatorParams == null)
        {
            return;
        }
        // For example, parameters holding target_folder /Inbox and importer_name scan give a
        // target folder of /Inbox and an importer name of scan, which getLocatorProfileName then
        // returns.
        Node targetFolderNode = m_locatorParams.getElementsByTagName(TAG_TARGET_FOLDER).item(0);
        Node importerNameNode = m_locatorParams.getElementsByTagName(TAG_IMPORTER_NAME).item(0);
        m_targetFolder = TaskSpaceUtil.getValue(targetFolderNode);
        m_importerName = TaskSpaceUtil.getValue(importerNameNode);
    }

    public String toXML ()
    {
        StringBuffer xmlBff = new StringBuffer();
        xmlBff.append("<").append(TAG_LOCATOR).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_ID).append(">");
        xmlBff.append(m_locatorId).append("</").append(TAG_LOCATOR_ID).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_TYPE).append(">");
        xmlBff.append(m_locatorType).append("</").append(TAG_LOCATOR_TYPE).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_LABEL).append(">");
        // The label tag is filled from the NLS string, the field that parseLocatorData reads it
        // into, so a parse followed by a write keeps the same label.
        xmlBff.append(this.m_locatorNlsString).append("</").append(TAG_LOCATOR_LABEL).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_MULTISELECT).append(">");
        // The flag must be non-null here because toString is called on it; StringBuffer writes any
        // other null field as the text null.
        xmlBff.append(this.m_locatorMultiSelect.toString()).append("</").append(TAG_LOCATOR_MULTISELECT).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_PARAMS).append(">");
        xmlBff.append("<").append(TAG_TARGET_FOLDER).append(">");
        xmlBff.append(this.m_targetFolder).append("</").append(TAG_TARGET_FOLDER).append(">");
        xmlBff.append("<").append(TAG_IMPORTER_NAME).append(">");
        xmlBff.append(this.m_importerName).append("</").append(TAG_IMPORTER_NAME).append(">");
        xmlBff.append("</").append(TAG_LOCATOR_PARAMS).append(">");
        xmlBff.append("</").append(TAG_LOCATOR).append(">");
        return xmlBff.toString();
    }
    
    public static final String TAG_TARGET_FOLDER = "target_folder";
    public static final String TAG_IMPORTER_NAME = "importer_name";
}
