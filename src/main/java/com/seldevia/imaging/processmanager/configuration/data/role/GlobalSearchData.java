package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class stores data that is required to show a search bar on the top of the task space.
 *
 */

public class GlobalSearchData implements Serializable
{
	protected String m_tab;
    protected String m_globalSearchTemplateName, m_globalSearchTemplateField;
    /**
     * Defaults to true, so the search bar shows unless the XML says otherwise.
     */
    protected boolean m_bShowGlobalSearchTemplate = true;
    protected String m_globalSearchTooltip, m_globalSearchButtonText;
    private static final String TAG_GLOBAL_SEARCH = "globalsearchtemplate";
    private static final String TAG_SHOW_SEARCH = "showsearchboxontop";
    private static final String TAG_SEARCH_TAB_ID = "searchtab";
    private static final String TAG_SEARCH_TEMPLATE_NAME = "searchtemplatename";
    private static final String  TAG_SEARCH_TERM = "searchterm";
    private static final String  TAG_MASK_TEXT = "masktext";
    private static final String  TAG_SEARCHBUTTON_TEXT = "searchbuttontext";

    public GlobalSearchData(){
    }

    /**
     * Constructs a global search object with necessary data. 
     *
     * @param element
     *            element that contains global search properties
     */
    public GlobalSearchData(Element element){
        // Only direct child elements are examined; the last occurrence of a repeated tag wins and
        // unknown tags are ignored.
        NodeList nList = element.getChildNodes();
        for(int i=0;i<nList.getLength();i++){
            Node childElement = nList.item(i);
            if(Node.ELEMENT_NODE == childElement.getNodeType()) {
                Element child = (Element)childElement;
                String nodeName = child.getNodeName();
                if(nodeName.equals(TAG_SHOW_SEARCH)){
                    // Any text other than "true" in any case, including a missing value, hides the
                    // search bar.
                    m_bShowGlobalSearchTemplate = Boolean.valueOf(TaskSpaceUtil.getValue(child));
                }
                if(nodeName.equals(TAG_SEARCH_TAB_ID)){
                	m_tab = TaskSpaceUtil.getValue(child);
                }
                if(nodeName.equals(TAG_SEARCH_TEMPLATE_NAME)){
                    m_globalSearchTemplateName = TaskSpaceUtil.getValue(child);
                }
                if(nodeName.equals(TAG_MASK_TEXT)){
                    m_globalSearchTooltip = TaskSpaceUtil.getValue(child);
                }
                if(nodeName.equals(TAG_SEARCHBUTTON_TEXT)){
                    m_globalSearchButtonText = TaskSpaceUtil.getValue(child);
                }
                if(nodeName.equals(TAG_SEARCH_TERM)){
                    m_globalSearchTemplateField = TaskSpaceUtil.getValue(child);
                }
            }
        }
    }

    /**
     * Return the search bar mask/tooltip text. 
     * 
     * @return search bar mask/tooltip text
     */
    public String getGlobalSearchTooltip() { return m_globalSearchTooltip; }

    /**
     * Set the search bar mask/tooltip text with the specified text value. 
     * 
     * @param value
     *            search bar mask/tooltip text value
     * @throws ConfigServiceException 
     */
    public void setGlobalSearchTooltip(String value) throws ConfigServiceException {
        // Unlike the search field setter, which stores an empty string in place of null, this
        // setter rejects null.
        if(value == null)
            throw new ConfigServiceException("The mask text value cannot be null.");
        this.m_globalSearchTooltip = value;
    }

    /**
     * Return the search bar button text. 
     * 
     * @return search bar button text
     */
    public String getGlobalSearchButtonText() { return m_globalSearchButtonText; }

    /**
     * Set the search bar button text with the specified text value. 
     * 
     * @param value
     *            search bar button text value
     * @throws ConfigServiceException 
     */
    public void setGlobalSearchButtonText(String value) throws ConfigServiceException {
        if(value == null)
            throw new ConfigServiceException("The button text value cannot be null.");
        this.m_globalSearchButtonText = value;
    }

    /**
     * Return the search bar template attribute which would be saved to database. 
     * 
     * @return search bar template attribute which would be saved to database
     */
    public String getGlobalSearchField() { return this.m_globalSearchTemplateField; }
    
    /**
     * Set the search bar template field with the specified field value. 
     * 
     * @param value
     *          	search bar template field value
     * @throws ConfigServiceException 
     */
    public void setGlobalSearchField(String value) throws ConfigServiceException {
        // Null becomes an empty string so that toXML never writes the text "null" for this field.
        m_globalSearchTemplateField = (value == null) ? "" : value ;
    }

    /**
     * Return the search bar template name. 
     * 
     * @return search bar template name
     */
    public String getGlobalSearchTemplateName() { return m_globalSearchTemplateName; }

    /**
     * Set the search bar template name with the specified template id. 
     * 
     * @param value
     *            search bar template id value
     * @throws ConfigServiceException 
     */
    public void setGlobalSearchTemplateName(String value) throws ConfigServiceException {
        if(value == null)
            throw new ConfigServiceException("The template id value cannot be null.");
        this.m_globalSearchTemplateName = value;
    }

    /**
     * Return if search bar is available on task space.
     * 
     * @return whether search bar is available or not
     */
    public boolean isShowGlobalSearchTemplate() { return m_bShowGlobalSearchTemplate; }
    
    /**
     * Set the search bar based on show value. 
     * 
     * @param value
     *            search bar show
     * 
     */
    public void setIsShowGlobalSearchTemplate(boolean value) { m_bShowGlobalSearchTemplate = value; }

    /**
     * Return the XML representation of the global search object.
     * 
     * @return XML representation of the global search object.
     */
    public String toXML(){
        // Fields never set, such as the tab, are written as the text "null". No value is escaped.
        return "<" + TAG_GLOBAL_SEARCH +">" + 
        "<" + TAG_SHOW_SEARCH +">" + isShowGlobalSearchTemplate()+ "</" + TAG_SHOW_SEARCH +">" + 
        "<" + TAG_SEARCH_TAB_ID +">" + getTab() + "</" + TAG_SEARCH_TAB_ID + ">" +
        "<" + TAG_SEARCH_TEMPLATE_NAME +">" + getGlobalSearchTemplateName() + "</" + TAG_SEARCH_TEMPLATE_NAME +">" + 
        "<" + TAG_SEARCH_TERM +">" + getGlobalSearchField() + "</" + TAG_SEARCH_TERM +">" +
        "<" + TAG_MASK_TEXT +">" + getGlobalSearchTooltip() + "</" + TAG_MASK_TEXT +">" +
        "<" + TAG_SEARCHBUTTON_TEXT +">" + getGlobalSearchButtonText() + "</" + TAG_SEARCHBUTTON_TEXT +">" +
        "</" + TAG_GLOBAL_SEARCH +">";
    }

    /**
     * Return the tab id where global search is enabled.
     * 
     * @return tab id where global search is enabled
     */
	public String getTab() {
		return m_tab;
	}
	
    /**
     * Set the tab id for global search. 
     * 
     * @param tab
     *            tab id
     * 
     */
	public void setTab(String tab) {
		m_tab = tab;
	}
}
