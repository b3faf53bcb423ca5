/*
 * Base for locator configurations, holding the id, type, label, NLS string, multi-select flag and
 * raw parameter element that every locator kind shares. parseLocatorData fills these fields from a
 * locator XML string. Subclasses that need their own parameters override it, call it first, and
 * then read m_locatorParams in parseLocatorParams.
 */
package com.seldevia.imaging.processmanager.configuration.data.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationProcessor;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class AbstractTaskSpaceLocatorData implements Serializable 
{
    protected String m_locatorId;
    protected String m_locatorType;
    protected String m_locatorLabel;
    protected String m_locatorNlsString;
    protected Boolean m_locatorMultiSelect;
    /**
     * Kept as a DOM element so a subclass can read its own parameter tags later; null when no
     * locator_params tag was found.
     */
    protected Element m_locatorParams;
    
    public String getLocatorId() 
    {
        return m_locatorId;
    }

    public void setLocatorId(String locatorId) 
    {
        this.m_locatorId = locatorId;
    }

    public String getLocatorType() 
    {
        return m_locatorType;
    }

    public void setLocatorType(String locatorType) 
    {
        this.m_locatorType = locatorType;
    }

    public String getLocatorLabel() 
    {
        return m_locatorLabel;
    }

    public void setLocatorLabel(String locatorLabel) 
    {
        this.m_locatorLabel = locatorLabel;
    }
    
    public String getLocatorNlsString() 
    {
        return m_locatorNlsString;
    }

    public void setLocatorNlsString(String m_locatorNlsString) 
    {
        this.m_locatorNlsString = m_locatorNlsString;
    }
    
    public Boolean getLocatorMultiSelect() 
    {
        return m_locatorMultiSelect;
    }

    public void setLocatorMultiSelect(Boolean locatorMultiSelect) 
    {
        this.m_locatorMultiSelect = locatorMultiSelect;
    }
    
    public void parseLocatorData (String locatorXML) throws ConfigServiceException
    {
        // Only these two entities are turned back into angle brackets, so that an escaped locator
        // document can be parsed; other entities such as &amp; are left for the parser.
        locatorXML = locatorXML.replaceAll("&lt;", "<");
        locatorXML = locatorXML.replaceAll("&gt;", ">");

        Document doc = TaskSpaceApplicationProcessor.getDocument(locatorXML);
        Element locator = doc.getDocumentElement();
        // Each tag is looked up among all descendants of the root, and only the first match is
        // used.
        Node locatorIdNode = locator.getElementsByTagName(TAG_LOCATOR_ID).item(0);
        Node locatorTypeNode = locator.getElementsByTagName(TAG_LOCATOR_TYPE).item(0);
        Node locatorLabelNode = locator.getElementsByTagName(TAG_LOCATOR_LABEL).item(0);
        Node locatorMultiSelectNode = locator.getElementsByTagName(TAG_LOCATOR_MULTISELECT).item(0);
        Node locatorParamsNode = locator.getElementsByTagName(TAG_LOCATOR_PARAMS).item(0);
        m_locatorId = TaskSpaceUtil.getValue(locatorIdNode);
        m_locatorType = TaskSpaceUtil.getValue(locatorTypeNode);
        // The locator_label text goes into the NLS string, not m_locatorLabel, which parsing
        // leaves unchanged; the subclasses' toXML methods write the label back from the NLS
        // string.
        m_locatorNlsString = TaskSpaceUtil.getValue(locatorLabelNode);
        // Boolean.valueOf gives TRUE only for the text true, in any letter case; any other value,
        // including null, gives FALSE, so the field is never null after parsing.
        m_locatorMultiSelect = Boolean.valueOf(TaskSpaceUtil.getValue(locatorMultiSelectNode));
        m_locatorParams = (Element)locatorParamsNode;
    }
    /**
     * Tag names shared with the subclasses, which reuse them when writing their XML.
     */
    public static final String TAG_SELECTION_DIALOG_BOX = "selection_dialog_box";
    public static final String TAG_LOCATOR = "locator";
    public static final String TAG_LOCATOR_ID = "locator_id";
    public static final String TAG_LOCATOR_TYPE = "locator_type";
    public static final String TAG_LOCATOR_LABEL = "locator_label";
    public static final String TAG_LOCATOR_MULTISELECT = "locator_multiselect";
    public static final String TAG_LOCATOR_PARAMS = "locator_params";
}
