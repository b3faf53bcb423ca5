/*
 * Search view locator that adds a list of search template names read from the locator parameters.
 * parseLocatorData fills the common fields through the base class and then appends every
 * template_name value to the list. toXML writes the locator back with the templates inside a
 * search_templates element, and the first template serves as the profile name.
 */
package com.seldevia.imaging.processmanager.configuration.data.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocatorConfigDataSearchView 
    extends AbstractTaskSpaceLocatorData implements ITaskSpaceLocatorConfigData 
{
    /**
     * Both constructors create this list empty, so parseLocatorParams can append to it without a
     * null check.
     */
    private List<String> m_searchTemplates;
    
    public LocatorConfigDataSearchView(String locatorId, String type)
    {
        m_locatorId = locatorId;
        m_locatorType = type;
        m_locatorLabel = null;
        m_locatorNlsString = null;
        m_locatorMultiSelect = Boolean.FALSE;
        m_locatorParams = null;
        m_searchTemplates = new ArrayList<String>();
    }
    
    public LocatorConfigDataSearchView(String locatorId, String type, 
            String label, String nlsString, Boolean multi, Element params)
    {
        m_locatorId = locatorId;
        m_locatorType = type;
        m_locatorLabel = label;
        m_locatorNlsString = nlsString;
        m_locatorMultiSelect = multi;
        m_locatorParams = params;
        m_searchTemplates = new ArrayList<String>();
    }
    
    public String getSearchTemplate() 
    {
        // Requires at least one template; on an empty list, get(0) throws
        // IndexOutOfBoundsException.
        return m_searchTemplates.get(0);
    }

    public List<String> getSearchTemplates()
    {
        return m_searchTemplates;
    }
    
    public void setSearchTemplates(List<String> searchTemplates)
    {
        this.m_searchTemplates = searchTemplates;
    }

    @Override
    public void parseLocatorData (String locatorXML) throws ConfigServiceException
    {
        super.parseLocatorData(locatorXML);
        parseLocatorParams();
    }

    public String getLocatorProfileName ()
    {
        // Uses the same first-template rule as getSearchTemplate, so an empty list throws here
        // too.
        return m_searchTemplates.get(0);
    }

    public void parseLocatorParams() throws ConfigServiceException 
    {
        if (m_locatorParams == null)
        {
            return;
        }
        NodeList nodes = 
            m_locatorParams.getElementsByTagName(TAG_TEMPLATE_NAME);
        int nodecnt = nodes.getLength();
        // Templates are found at any depth under the parameters, with or without the
        // search_templates wrapper, and are appended in document order; the list is not cleared
        // first, so parsing twice adds each name again.
        for (int i = 0; i < nodecnt; i ++)
        {
            Element formNode = (Element)nodes.item(i);
            m_searchTemplates.add(TaskSpaceUtil.getValue(formNode));
        }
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
        // The label is written from the NLS string, which is where parseLocatorData stores it.
        xmlBff.append(this.m_locatorNlsString).append("</").append(TAG_LOCATOR_LABEL).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_MULTISELECT).append(">");
        // The flag must be non-null, because toString is called on it.
        xmlBff.append(this.m_locatorMultiSelect.toString()).append("</").append(TAG_LOCATOR_MULTISELECT).append(">");
        xmlBff.append("<").append(TAG_LOCATOR_PARAMS).append(">");
        xmlBff.append("<").append(TAG_SEARCH_TEMPLATES).append(">");
        // An empty list still produces an empty search_templates element.
        for (String searchTemplate:this.m_searchTemplates)
        {
            xmlBff.append("<").append(TAG_TEMPLATE_NAME).append(">");
            xmlBff.append(searchTemplate).append("</").append(TAG_TEMPLATE_NAME).append(">");
        }
        xmlBff.append("</").append(TAG_SEARCH_TEMPLATES).append(">");
        xmlBff.append("</").append(TAG_LOCATOR_PARAMS).append(">");
        xmlBff.append("</").append(TAG_LOCATOR).append(">");
        return xmlBff.toString();
    }
    
    public static final String TAG_SEARCH_TEMPLATES = "search_templates";
    public static final String TAG_TEMPLATE_NAME = "template_name";
}
