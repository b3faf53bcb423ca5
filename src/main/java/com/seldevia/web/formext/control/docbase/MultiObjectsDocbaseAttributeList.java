package com.seldevia.web.formext.control.docbase;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MultiObjectsDocbaseAttributeList is a composite control that provides a default list of
 * MultiObjectsDocbaseAttribute controls using DOM configuration information. MultiObjectsDocbaseAttribute
 * controls are used to render all of the visible attribute controls. This control extends
 * the com.seldevia.web.form.Control base class. 
 *
 * @see          com.seldevia.web.form.Control
 * @see          com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttribute
 */
public class MultiObjectsDocbaseAttributeList extends Control
{
    // Protected Variables

    /**
     * A String constant which is appended to create unique name prefix for this type
     * of control.
     */
    protected static final String ATTR_SEPARATOR = "__attribute__";

    /**
     * A String constant which is appended to create unique name prefixes
     */
    protected static final String MORE_ATTR_SEPARATOR = "__moreAttributes__";

    /**
     * A String constant which is appended to create unique method event prefixes
     */
    protected static final String ON_SHOW_OR_HIDE_MORE = "onShowOrHideMore";

    /**
     * A String constant indicating the style collapsed triangle.
     */
    static final String SHOW_MORE_TRIANGLE_STYLE = "<span class=\"disclosureTriangleClosed\">&nbsp;</span>";

    /**
     * A String constant indicating the style expanded triangle.
     */
    static final String HIDE_MORE_TRIANGLE_STYLE = "<span class=\"disclosureTriangleOpen\">&nbsp;</span>";
    
    /**
     * A String constant representing the default pre1 attribute for MultiObjectsDocbaseAttributeList
     */
    private static final String DEFAULT_PRE1 = "<tr";

    /**
     * A String constant representing the default pre2 attribute for MultiObjectsDocbaseAttributeList
     */
    private static final String DEFAULT_PRE2 = "><td scope='row' nowrap class='fieldlabel rightAlignment'>";

    /**
     * A String constant representing the default pre attribute for MultiObjectsDocbaseAttributeList
     */
    private static final String DEFAULT_PRE = "<tr><td scope='row' nowrap class='fieldlabel rightAlignment'>";

    /**
     * A String representing the first half of the default separator
     */
    private static final String DEFAULT_SEPARATOR_PRE = "<tr";

    /**
     * A String representing the second half of the default separator
     */
    private static final String DEFAULT_SEPARATOR_POST = "><td colspan=\"3\"><hr></td></tr>";

    /**
     * A String representing the whole multi-cell default separator.
     */
    private static final String DEFAULT_SEPARATOR = "<tr><td colspan=\"3\"><hr></td></tr>";

    /**
     * A String constant representing the default col1 attribute for MultiObjectsDocbaseAttributeList
     */
    private static final String DEFAULT_COL1 = "</td><td nowrap class='defaultcolumnspacer leftAlignment'>:</td><td>";

    /**
     * A String constant representing the default col2 attribute for MultiObjectsDocbaseAttributeList
     */
    private static final String DEFAULT_COL2 = "</td><td>";

    /**
     * A String constant representing the default post attribute for MultiObjectsDocbaseAttributeList
     */
    private static final String DEFAULT_POST = "</td></tr>";

    /**
     * A String constant representing the default pre attribute for Show More link
     */
    private static final String DEFAULT_MORE_LINK_PRE = "<tr><td colspan=\"4\" scope=\"row\">";

    /**
     * A String constant representing the default post attribute for Show More link
     */
    private static final String DEFAULT_MORE_LINK_POST = "</td></tr>";

    /**
     * A String constant. It is a fragment of the lookup key for the attribute list.
     */
    private static final String LOOKUP_KEY = "attributelist[id=";

    /**
     * A String constant. It is a fragment of the lookup key for the attribute list.
     */
    private static final String CLOSE_BRACKET = "]";
    
    /**
     * A String constant indicating the prefix of formext configuration root to lookup 
     */
    private final static String TAG_DISPLAYCONFIG_ROOT = "displayconfig.root.";
    
    /**
    * A String constant indicating the properties file name for this component
    */
   private final static String DEFAULT_NLS_BUNDLE = "com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeListNlsProp";


    // Private Variables

    private String m_objects        = null;
    private String m_attrConfigId   = null;
    private String m_cssClass       = null;
    private String m_separator      = DEFAULT_SEPARATOR;
    private String m_pre            = DEFAULT_PRE;
    private String m_post           = DEFAULT_POST;
    private String m_col1           = DEFAULT_COL1;
    private String m_col2           = DEFAULT_COL2;
    private String m_moreLinkPre    = DEFAULT_MORE_LINK_PRE;
    private String m_moreLinkPost   = DEFAULT_MORE_LINK_POST;
    /**
     * Category labels are shown by default. The tag only overrides this when its showcategorynames
     * attribute is set.
     */
    private boolean m_showCategoryNames = true;
    private NlsResourceBundle m_nlsResourceClass = null;

    /**
     * List of AttributeCategory objects that contain the display information for
     * Attributes within each Category.  The categories are read from the DOM.
     */
    private AttributeCategoryList m_categoryList = null;
    
    /**
     * List of CategoryInfo objects that store the categories information for client side.
     */
    private List<CategoryInfo> m_categoriesInfo = null;

    /**
     * List containing the names of all the categories to be displayed.  This list
     * is used to determine the categories that should be displayed.
     */
    private List<String> m_visibleCategories = null;
    
    /**
     * Flag indicating whether to refresh the "Show More" link inline or not
     * 
     * @see #setInlineRefresh(boolean)
     * @see #getInlineRefresh()
     */
    private boolean m_bInlineRefresh = true;

    /**
     * Sets the name of the DocbaseMultiObjects control whose attributes this list shows.
     *
     * @param objects - the name of the DocbaseMultiObjects control
     */
    public void setObjects(String objects)
    {
    		m_objects = objects;
    }

    /**
     * Gets the objects of this MultiObjectsDocbaseAttributeList component.
     *
     * @return objects of this MultiObjectsDocbaseAttributeList 
     */
    public String getObjects()
    {
    		return m_objects;
    }

    /**
     * Sets the configuration ID for this MultiObjectsDocbaseAttributeList component
     *
     * @param attrConfigId - the configuration ID of this component, which corresponds
     * to the DOM ID of the <attributelist> element.
     */
    public void setAttrConfigId(String attrConfigId)
    {
        m_attrConfigId = attrConfigId;
    }

    /**
     * Gets the configuration ID for this MultiObjectsDocbaseAttributeList component.
     *
     * @return the configuration ID for this MultiObjectsDocbaseAttributeList component
     */
    public String getAttrConfigId()
    {
        return m_attrConfigId;
    }

    /**
     * Sets the style sheet class name for the MultiObjectsDocbaseAttributeList
     *
     * @param value The css class name for this MultiObjectsDocbaseAttributeList.
     */
    @Override
    public void setCssClass(String value)
    {
        m_cssClass = value;
    }

    /**
     * Gets the style sheet class name for this MultiObjectsDocbaseAttributeList.
     *
     * @return The name of the style sheet class for this MultiObjectsDocbaseAttributeList
     */
    @Override
    public String getCssClass()
    {
        return m_cssClass;
    }

    /**
     * Used to indicate whether or not to display Category Labels.
     *
     * @param value true=show Category Labels (default)
     */
    public void setShowCategoryNames(boolean value)
    {
        m_showCategoryNames = value;
    }

    /**
     * Tells whether or not the Category Labels are to be rendered.
     *
     * @return boolean value indicate whether to display Category Labels
     */
    public boolean getShowCategoryNames()
    {
        return m_showCategoryNames;
    }

    /**
     * Sets an optional HTML pre text to be rendered at the beginning of each
     * attribute control.
     * <br>Default: <tr><td scope='row' nowrap class='fieldlabel rightAlignment'>
     *
     * @param value - an html string which will be
     * prepended to the rendering of each attribute control.
     */
    public void setPre(String value)
    {
        m_pre = value;
    }

    /**
     * Returns the first part of the default pre string, "<code>&#60;tr</code>".
     * @return the String of the pre element
     */
    String getPre1()
    {
        return DEFAULT_PRE1;
    }

    /**
     * Returns the second part of the default pre string, following "<code>&#60;tr</code>".
     * @return the String of the pre element
     */
    String getPre2()
    {
        return DEFAULT_PRE2;
    }

    /**
     * Returns the HTML pre string.
     *
     * @return the String of the pre element
     */
    public String getPre()
    {
        return m_pre;
    }

    /**
     * Sets an optional HTML post text to be rendered at the end of each
     * attribute control. The default is "</td></tr>".
     *
     * @param value - an html string which will be appended to the rendering of
     * each attribute control.
     */
    public void setPost(String value)
    {
        m_post = value;
    }

    /**
     * Returns the HTML post string.
     *
     * @return the String of the post element
     */
    public String getPost()
    {
        return m_post;
    }

    /**
     * Sets the String for column 1.
     *
     * @param value the data to display for column 1
     */
    public void setCol1(String value)
    {
        m_col1 = value;
    }

    /**
     * Returns the String for column 1.
     *
     * @return String the data to display for column 1
     */
    public String getCol1()
    {
        return m_col1;
    }

    /**
     * Sets the String for column 2.
     *
     * @param value the data to display for column 2
     */
    public void setCol2(String value)
    {
        m_col2 = value;
    }

    /**
     * Returns the String for column 2.
     *
     * @return String the data to display for column 2
     */
    public String getCol2()
    {
        return m_col2;
    }

    /**
     * Sets the html text presented before the Show More link
     *
     * @param moreLinkPre the html text
     */
    public void setMoreLinkPre(String moreLinkPre)
    {
    		m_moreLinkPre = moreLinkPre;
    }

    /**
     * Gets the html text presented before the Show More link
     *
     * @return the html text
     */
    public String getMoreLinkPre()
    {
        return m_moreLinkPre;
    }

    /**
     * Sets the html text presented after the Show More link
     *
     * @param moreLinkPost the html text
     */
    public void setMoreLinkPost(String moreLinkPost)
    {
    		m_moreLinkPost = moreLinkPost;
    }

    /**
     * Gets the html text presented after the Show More link
     *
     * @return the html text
     */
    public String getMoreLinkPost()
    {
        return m_moreLinkPost;
    }
    /**
     * Sets the String used to separate two individual attributes.
     *
     * @param separator the data used to separate two individual attributes
     */
    public void setSeparator(String separator)
    {
    		m_separator = separator;
    }

    /**
     * Returns the String used to separate two individual attributes.
     *
     * @return String the data to separate two individual attributes
     */
    public String getSeparator()
    {
        return m_separator;
    }
    
    /**
     * Returns the first part of the default separator, "<code>&#60;tr</code>".
     * @return the String of the separator's first part
     */
    String getSeparatorPre()
    {
        return DEFAULT_SEPARATOR_PRE;
    }
    
    /**
     * Returns the second part of the default separator, following "<code>&#60;tr</code>".
     * @return the String of the separator's second part
     */
    String getSeparatorPost()
    {
        return DEFAULT_SEPARATOR_POST;
    }    

    
    /**
     * This provide opportunity for filter the category list after it was built. 
     * Consumer have to set the category name list by calling setVisibleCategories(List)
     * before they use this attributelist.
     * 
     * @param visibleCategories category name list that is visible in UI
     */
    public void setVisibleCategories(List<String> visibleCategories)
    {
        m_visibleCategories = visibleCategories;
    }
    
    /**
     * Return the names of the visible categories
     * 
     * @return the list set by setVisibleCategories, or else the names of all categories
     * in the attribute category list
     */
    @SuppressWarnings("unchecked")
	public List<String> getVisibleCategories(){
        // Fills the list with every category name only when no list has been set. After that the
        // same list object is cached and returned, so callers that change the returned list change
        // which categories render. A later setVisibleCategories replaces it.
        if(m_visibleCategories == null){
            m_visibleCategories = new ArrayList<String>();
            List categories = getAttributeCategoryList().getCategories();
            for (int i=0; i < categories.size(); i++)
            {
                AttributeCategory cat = (AttributeCategory)categories.get(i);
                m_visibleCategories.add(cat.getName());
             }
        }
        return m_visibleCategories;
    }
    
    @SuppressWarnings("unchecked")
    public AttributeCategoryList getAttributeCategoryList() {
        // The category list is built once per control instance. Changing the objects or
        // attrConfigId afterwards does not rebuild it.
        if (m_categoryList == null) buildAttributeCategoryList();
        return m_categoryList;
    }
    
    /**
     * Returns the attribute categories.
     * @return a list of attribute categories
     */
    @SuppressWarnings("unchecked")
    public List<CategoryInfo> getCategoriesInfo() {
    	// Cached on first call in the order of getAttributeCategoryList().getCategories(). It is
    	// not rebuilt if the category list changes later.
    	if(m_categoriesInfo == null){
    		m_categoriesInfo = new ArrayList<CategoryInfo>();
    		List categories = getAttributeCategoryList().getCategories();
    		for (int i=0; i < categories.size(); i++)
			{
		      AttributeCategory cat = (AttributeCategory)categories.get(i);
		      CategoryInfo catInfo = new CategoryInfo(cat.getName(), cat.getDisplayName());
		      m_categoriesInfo.add(catInfo);
			}
    		
    	}
    	return m_categoriesInfo;
    }
    
    /**
     * Check whether the category name is visible. 
     * @param categoryName
     * @return boolean
     */
    public boolean isCategoryVisible(String categoryName){
        // Never empty by default: with no list set, every category built from the configuration
        // counts as visible.
        List visibleCategories = getVisibleCategories();
        if(visibleCategories ==null) return false;
        
        return visibleCategories.contains(categoryName);
    }
    
    /**
     * Flag indicating whether or not to refresh the "Show More" link inline
     * 
     * @param bInlineRefresh <code>true</code> to refresh inline 
     */
    public void setInlineRefresh(boolean bInlineRefresh)
    {
        m_bInlineRefresh = bInlineRefresh;
    }
    
    /**
     * Get the flag to indicate whether or not to refresh
     * the "Show More" link inline
     * 
     * @return boolean - <code>true</code> will refresh inline
     */
    public boolean getInlineRefresh()
    {
        return m_bInlineRefresh;
    }

    /**
     * This method shows or hides the extra attributes depending
     * upon the status of the link.  if it shows the extra attributes
     * it also changes the link label
     *
     * @param link The link or label for this MultiObjectsDocbaseAttributeList component
     * @param args ArgumentList
     */
    public void onShowOrHideMore(Link link, ArgumentList args)
    {
        boolean bShowMore;
        // For an inline (JSON) request the Link argument cannot be relied on. The link is looked
        // up again by the element name sent in args["JSON_SHOWHIDE_LINK_ELEMNAME"].
        boolean bInlineRequest = getForm().getFormRequest().isInlineRequest();
        //JSON will not pass the link, so we have to get the link back if it is inline disclosure;
        if(bInlineRequest)
        {
            link =(Link) getForm().getControlByElement(args.get("JSON_SHOWHIDE_LINK_ELEMNAME"));
        }
        // Labels include the triangle span markup, so the comparison below must use exactly these
        // concatenations. For example, a closed label is SHOW_MORE_TRIANGLE_STYLE followed by the
        // localized MSG_SHOW_MORE text.
        String showMoreStr = SHOW_MORE_TRIANGLE_STYLE+getNlsResourceBundle().getString("MSG_SHOW_MORE", LocaleService.getLocale());
        String showMoreTip = getNlsResourceBundle().getString("MSG_SHOW_MORE_TIP", LocaleService.getLocale());
        String hideMoreStr = HIDE_MORE_TRIANGLE_STYLE+getNlsResourceBundle().getString("MSG_HIDE_MORE", LocaleService.getLocale());
        String hideMoreTip = getNlsResourceBundle().getString("MSG_HIDE_MORE_TIP", LocaleService.getLocale());
        // State is read from the link label. Only an exact match with the show-more label expands;
        // any other label, including one built for another locale, is treated as expanded and
        // collapses.
        if (link.getLabel().equals(showMoreStr)) //need to show the secondary Docbase Attributes
        {
            bShowMore = true;
            link.setLabel(hideMoreStr);
            link.setToolTip(hideMoreTip);
        }
        else // need to hide the secondary Docbase Attributes
        {
            bShowMore = false;
            link.setLabel(showMoreStr);
            link.setToolTip(showMoreTip);
        }

        // Runs after the label is flipped. It uses bShowMore rather than the label, so the
        // controls always follow the direction chosen above.
        toggleVisibilityOfSecondaryControls(link, bShowMore);
        
        // Add inline render logic
        if(bInlineRequest)
        {
        		// Only inline requests get a JSON result carrying the new state, label and
        		// tooltip. When the form is not a Component nothing is sent back.
        		Map<String, Object> mapResult = new HashMap<String, Object>();
        		mapResult.put("JSON_KEY_IS_SHOW_MORE", bShowMore);
        		mapResult.put("JSON_KEY_SHOWHIDE_LINK_LABEL", link.getLabel());
        		mapResult.put("JSON_KEY_SHOWHIDE_LINK_TOOLTIP", link.getToolTip());
        		Form form = getForm();
        		if(form instanceof Component)
        			((Component) form).setRedirectJsonRendererUrl(mapResult);
        }
        	
    }
    
    /**
     * If inline refresh set to true and the rendering occurs in a mult-cell format,
     * then perform inline refreshing
     * 
     * @return boolean <code>true</code>: render inline refreshing
     */
    boolean isInlineRefresh()
    {
    	// Inline refresh needs the flag plus both the default pre and default separator, compared
    	// ignoring case. Any custom pre or separator turns inline refresh off even when the flag
    	// is true. getPre1()+getPre2() equals DEFAULT_PRE and getSeparatorPre()+getSeparatorPost()
    	// equals DEFAULT_SEPARATOR, and only those default split forms exist.
    	return m_bInlineRefresh && 	// inline refresh flag is on	
    		   DEFAULT_PRE.equalsIgnoreCase(getPre()) && // default multi-cell attributes
    		   DEFAULT_SEPARATOR.equalsIgnoreCase(getSeparator());  // default multi-cell separator
    }
    
    /**
     * Return the nls resource bundle class
     * @return the nls resource bundle for this control
     */
    protected NlsResourceBundle getNlsResourceBundle()
    {
        // Resolved once and cached. The lookup goes through getContext(), so the objects control
        // must already be on the form at first use.
        if(m_nlsResourceClass ==null)
        {
            m_nlsResourceClass =DocbaseAttributeListUtility.getNLSResourceBundle(getContext(),
                                    getLookupKey(),DEFAULT_NLS_BUNDLE);
        }
        return m_nlsResourceClass;
    }
    
    /**
     * This method hides or shows the secondary attributes
     * @param link
     * @param bShowMore
     */
    protected void toggleVisibilityOfSecondaryControls(Link link,
            boolean bShowMore)
    {
        AttributeCategoryList categoryList =getAttributeCategoryList();
        // Falls back to an empty super type when the objects control is not on the form, so
        // toggling still runs.
        String commonSuperType ="";
        DocbaseMultiObjects multiObjects = (DocbaseMultiObjects) getForm().getControl(getObjects());
        if(multiObjects!=null )
            commonSuperType=multiObjects.getCommonSuperType();
        // Show secondary attributes
        DocbaseAttributeListUtility.toggleVisibilityOfSecondaryControls(
                getForm(),
                link,
                categoryList,
                commonSuperType,
                getName(),
                MORE_ATTR_SEPARATOR,
                MultiObjectsDocbaseAttribute.class ,  // get shadow controls here
                bShowMore);
    }

    /**
     * This method builds a AttributeCategoryList object from the DOM object
     * (which is found using the attrConfigId and the objects value).  There is
     * a single AttributeCategoryList for all attributes that are present in all objects.
     *
     */
    private void buildAttributeCategoryList()
    {
        //get the ignored attributes
    	List ignoredAttributeNames = getIgnoredAttributesList();

        List primaryAttrList = createEmptyAttributesList();
        List secondaryAttrList = createEmptyAttributesList();

        // Requires a form and a DocbaseMultiObjects control named by getObjects(). The common
        // super type drives both the visible attributes and the configuration context.
        DocbaseMultiObjects multiObjects = getDocbaseMultiObjects();
        String commonSuperType = multiObjects.getCommonSuperType();

        //get the super type and lookup the DOM node
        //obtain the displayable attributes appropriate for supertype
        List visibleAttributes =
        	multiObjects.getMultiObjectsService().getVisibleCommonAttributes(commonSuperType);
        // Turns the visible attribute names into a lookup map. Only attributes in this map can be
        // taken from the configuration.
        Map visibleMap = convertToVisibleAttrMap(visibleAttributes);
		StringBuffer buf = new StringBuffer(64);
		// Config path is "displayconfig.root." plus the application name. For example, an
		// application name "x" gives "displayconfig.root.x".
		buf.append(TAG_DISPLAYCONFIG_ROOT).append(DocbaseAttributeListUtility.getDdApplicationName(getContext(), getLookupKey()));
        IConfigElement amd = ConfigService.getConfigLookup().lookupElement(buf.toString(), getContext());

        //create new AttributeCategoryList object
        m_categoryList = new AttributeCategoryList();
        DocbaseAttributeListUtility.readDOMObjects(amd,visibleMap,ignoredAttributeNames,
                m_categoryList,primaryAttrList,secondaryAttrList);

    }

    /**
     * Create an empty List object for attributes
     */
    private List<String> createEmptyAttributesList()
    {
        return new ArrayList<String>();
    }
    
    /**
     * Return the ignored attributes
     * @return A list for ignored attributes
     */
    private List<String> getIgnoredAttributesList()
    {
       List<String> ignoredAttributeNames = new ArrayList<String>(); 
       // object_name is always excluded from the list, whatever the configuration says.
       ignoredAttributeNames.add("object_name");
       return ignoredAttributeNames;
    }

    private Context getContext() {
    	Context currentContext = null;
    	Form form = this.getForm();
    	if (form instanceof Component)
    	{
    		// start from a copy of the current component's context
    		Component comp = (Component)form; 
    		// Works on a copy so that setting "type" below does not change the component's own
    		// context.
    		currentContext = new Context(comp.getContext());    		
    	}
    	
        // Without a Component form, a fresh Context is used and only "type" is set on it.
        Context context = currentContext == null? new Context():currentContext;
        DocbaseMultiObjects multiObjects = getDocbaseMultiObjects();
        String commonSuperType = multiObjects.getCommonSuperType();
        // Overrides any "type" already in the context with the common super type. Configuration
        // lookups then match the type shared by all the objects.
        context.set("type",commonSuperType);
        return context;
    }
    private String getLookupKey(){
        StringBuffer buf = new StringBuffer(128);
        // Builds the attributelist selector. For example, attrConfigId "attributes" gives
        // "attributelist[id=attributes]".
        buf.append(LOOKUP_KEY).append(getAttrConfigId()).append(CLOSE_BRACKET);
        return buf.toString();
    }

    /**
     * This method is used to retrieve the DocbaseMultiObjects control named by
     * the objects value.
     *
     * @return DocbaseMultiObjects control for this MultiObjectsDocbaseAttributeList object,
     * or null if there is no form
     */
    private DocbaseMultiObjects getDocbaseMultiObjects()
    {
        Form form = this.getForm();
        DocbaseMultiObjects docbaseMultiObjects = null;
        // Returns null when the control has no form. Callers that dereference the result need a
        // form.
        if (form != null)
        {
        		docbaseMultiObjects = (DocbaseMultiObjects) form.getControl(getObjects(), DocbaseMultiObjects.class);
        }
        return docbaseMultiObjects;
    }

    /**
     * This method convert visible attributes to visible map
     * @param visibleAttributes
     * @return visible attributes map
     */
    private Map convertToVisibleAttrMap(List visibleAttributes)
    {
        Map visibleMap = new HashMap();
        for(int i=0;i<visibleAttributes.size();i++)
        {
            Object key = visibleAttributes.get(i);
            // The map is used as a set: every visible attribute maps to TRUE, and duplicate names
            // collapse to one entry.
            visibleMap.put(key, Boolean.TRUE);
        }
        return visibleMap;
    }


}
