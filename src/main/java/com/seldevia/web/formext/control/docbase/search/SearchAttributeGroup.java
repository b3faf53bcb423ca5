package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * In "Find" or "Advanced" search, this control allows the definition of search terms including details of the attribute to search, search operation 
 * (including case-sensitivity) and search value.
 */
public class SearchAttributeGroup extends SearchControl
{
    /** Suffix of the names of the search attribute controls created by this group. */
    private static final String SEARCH_ATTR_SUFFIX = "_SearchAttr";

    private boolean m_fLogicalOr = false;
    /**
     * only attributes that are selected are listed here. This will not have a null entry unless
     * this is java null.
     */
    private Vector m_vecCriteria = new Vector();
    /**
     * Parallel to m_vecCriteria. The tag at each index belongs to the search attribute at the same
     * index, so every insert and remove must touch both vectors at the same position. It is
     * transient, so onRecover rebuilds it from m_vecCriteria.
     */
    private transient Vector m_vecCriteriaTag = new Vector();
    private String m_defaultAttributeName = null;
    private String m_strInitialAttributes = null;
    private transient AttributeFilter m_attributeFilter = null;
    private String m_strHeight = null;
    private String m_strWidth = null;
    private String m_strSize = null;
    private String m_strValueWidth = null;
    private boolean m_isCaseVisible = false;
    private String m_logicalOperatorPos = null;

    /**
     * <p>List of SearchAttributeName options that are in the current search context
     */
    private List m_listAttributeNameOptions = new ArrayList(DEFAULT_ATTRIBUTES_CAPACITY);

    /**
     * hashmap with key=attribute name
     * value= list of search operation options for that attribute name
     */
    private HashMap m_hashSearchOperationsOptions = new HashMap(DEFAULT_ATTRIBUTES_CAPACITY);
    /**
     * hashmap with key=AttributeName value=TagClass
     * Some of the mapping may be to the default tag class.
     */
    private HashMap m_hashTagClasses = new HashMap(DEFAULT_ATTRIBUTES_CAPACITY);
    /**
     * hashmap with key=AttributeName value=ControlClass
     * Some of the mapping may be to the default control class.
     */
    private HashMap m_hashControlClasses = new HashMap(DEFAULT_ATTRIBUTES_CAPACITY);

    /**
     * hashtable with key=AttributeName value = hashtable with key = property name
     * value = property value.
     * Some of the mapping may be to the default property values.
     */
    private HashMap m_hashHashTagProperties = new HashMap(DEFAULT_ATTRIBUTES_CAPACITY);

    /**
     * The default tag class to use if it is defined. If this value is null then
     * SearchAttribute and SearchAttributeTag are used.
     */
    private Class m_defTagClass = null;
    /** The default control class to use if it is defined.
     * If this value is null then some default control is used.
     */
    private Class m_defControlClass = null;

    /**
     * The default properties to use if they are defined.
     */
    private HashMap m_defHashTagProperties = null;
    /** <p>Link at the end of the list used to add another property.</p> */
    private Link m_linkAdd;
    /** <p>Bound Flag.</p> */
    private boolean m_fBound = false;
    /** <p>Whether the first attribute has been bound.</p> */
    private boolean m_fFirstBound = false;

    /**
     * Initial value for capacity of list of attributes.
     */
    private static final int DEFAULT_ATTRIBUTES_CAPACITY = 64;

    /** Whether or not this attribute group is currently being browsed. If not, it will be hidden.*/
    private boolean m_opened = true;

    /**
     * Initializes the control.
     *
     * @param arguments
     */
    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        initControl();
    }

    /**
     * Initializes the control.
     */
    private void initControl()
    {
        initAttributeNameOptions();
        String strAttrName = getValidAttributeName();
        if (m_opened)
        {
            // Initialize the control with the valid criteria only if the property is opened.
            // Otherwise, we don't want to hold anything.
            List listOfInitialAttributes = parseCommaSeparatedValue(m_strInitialAttributes);
            // With no initial-attribute list, a single property is created only when the add link
            // is visible. Otherwise updateSearchCriteria adds it later.
            if (listOfInitialAttributes != null)
            {
                createNewProperties(listOfInitialAttributes, strAttrName);
            }
            else
            {
                if (getAddLink().isVisible())
                {
                    createNewProperty(strAttrName, -1);
                }
            }
        }
    }

    /**
     * On recover we must recreate all the transient data.
     */
    public void onRecover()
    {
        super.onRecover();

        // Keep the recovered attributes in their original order. Each one is appended back with
        // position -1, which rebuilds m_vecCriteria and a matching m_vecCriteriaTag in the same
        // order.
        Vector sourceVect = m_vecCriteria;
        // Start with fresh vectors; the recovered attributes are added back below.
        m_vecCriteria = new Vector();
        m_vecCriteriaTag = new Vector();

        for (int i = 0; i < sourceVect.size(); i++)
        {
            SearchAttribute searchAttr = (SearchAttribute) sourceVect.elementAt(i);
            // createTag sets the container again when it appends. Detaching first means the
            // attribute is re-added to this group instead of being left attached from the
            // recovered state.
            searchAttr.setContainer(null);
            recoverSearchAttributeTags(searchAttr, -1);
        }
    }

    /**
     * This is used by onRecover() to recreate the search attribute tag of an attribute.
     *
     * @param sourceSearchAttr
     * @param pos
     * argument
     */
    private void recoverSearchAttributeTags(SearchAttribute sourceSearchAttr, int pos)
    {
        Class tagClass = null;
        Class controlClass = null;
        HashMap controlProperties = null;

        String attributeName = sourceSearchAttr.getAttribute();

        if (attributeName != null)
        {
            //Check to see if any control class exists for this
            //attribute name.
            controlClass = (Class) m_hashControlClasses.get(attributeName);
            tagClass = (Class) m_hashTagClasses.get(attributeName);
            controlProperties = (HashMap) m_hashHashTagProperties.get(attributeName);
        }

        // With no registered control class for the attribute name, the default tag and properties
        // are used. If no default control was ever registered, the plain SearchAttributeTag is
        // used, so the tag class is never null when it is instantiated.
        if (controlClass == null)
        {
            //revert to the default control.
            controlClass = m_defControlClass;
            tagClass = m_defTagClass;
            controlProperties = m_defHashTagProperties;
            //Default controls are not set then revert to our implementation of controls
            if (m_defControlClass == null)
            {
                tagClass = SearchAttributeTag.class;
            }
        }
        createTag(sourceSearchAttr, pos, tagClass, controlProperties);
    }

    /**
     * Set the name of the default attribute name.
     *
     * @param attributeName
     * name of attribute to display when no criteria is set
     * @jsp:attribute description=" the name of the default attribute name" required="false" rtexprvalue="true"
     */
    public void setDefaultAttributeName(String attributeName)
    {
        m_defaultAttributeName = attributeName;
    }

    /**
     * Set the attribute names that should initially be selected, show a list
     * of attribute names as comma separate.
     *
     * @param comaSeparatedValues
     * initial list - attribute names in a comma separated list
     * @jsp:attribute description=" Set the attribute names that should
     * initially be selected, show a list of attribute names as comma separate" required="false" rtexprvalue="true"
     */
    public void setInitialAttributesName(String comaSeparatedValues)
    {
        m_strInitialAttributes = comaSeparatedValues;
    }

    /**
     * example: 18,19 . Attribute types not included as options in the UI.
     * @param excludeTypes
     * comma separated list of attribute types not to include in
     * the query
     * @jsp:attribute description=" example: 18,19 . Attribute types not included as options in the UI" required="false" rtexprvalue="true"
     */
    public void setExcludeTypes(String excludeTypes)
    {
        getAttributeFilter().setExcludeTypes(excludeTypes);
    }

    /** <p>Gets Attribute Filter.</p> */
    private AttributeFilter getAttributeFilter()
    {
        if (m_attributeFilter == null)
        {
            m_attributeFilter = new AttributeFilter();
        }
        return m_attributeFilter;
    }

    /**
     * example: title,owner_name . Attribute types not included as options in the UI.
     * @param excludeNames
     * comma separated list of attribute names not to include in
     * the query - valid values represent standard DQL Attribute names
     * (title,owner_name,keywords etc)
     * @jsp:attribute description=" example: title,owner_name . Attribute types not included as options in the UI" required="false" rtexprvalue="true"
     */
    public void setExcludeNames(String excludeNames)
    {
        getAttributeFilter().setExcludeNames(excludeNames);
    }

    /** <p>Sets Width.</p> */
    public void setWidth(String width)
    {
        m_strWidth = width;
    }

    /** <p>Sets Value Width.</p> */
    public void setValueWidth(String width)
    {
        m_strValueWidth = width;
    }

    /** <p>Sets Height.</p> */
    public void setHeight(String height)
    {
        m_strHeight = height;
    }

    /**
     * <p>Sets Size.</p>
     * @param size
     * Specify the size of the search boxes.
     */
    public void setSize(String size)
    {
        m_strSize = size;
    }

    /**
     * <p>Sets the Case Visibility.</p>
     * 
     * @param isVisible
     * Set this field to TRUE if the case checkbox should always be displayed
     * even if the search type does not usually support the case sensitivity
     * option.
     */
    public void setCaseVisible(boolean isVisible)
    {
        m_isCaseVisible = isVisible;
    }

    /**
     * <p>Sets Logical Operator Position.</p>
     * @param pos
     * Specify the position of the logical operator control.
     */
    public void setLogicalOperatorPos(String pos)
    {
        m_logicalOperatorPos = pos;
    }

    /** <p>Gets the Search Attributes.</p> */
    public SearchAttribute[] getSearchAttributes()
    {
        SearchAttribute[] rValue = new SearchAttribute[m_vecCriteria.size()];
        rValue = (SearchAttribute[]) m_vecCriteria.toArray(rValue);
        return rValue;
    }

    /** <p>Gets the Search Attribute Tags.</p> */
    protected SearchAttributeTag[] getSearchAttributeTags()
    {
        SearchAttributeTag[] rValue = new SearchAttributeTag[m_vecCriteriaTag.size()];
        rValue = (SearchAttributeTag[]) m_vecCriteriaTag.toArray(rValue);
        return rValue;
    }

    /**
     * <p>Add a special type of SearchAttribute that will be added to the list
     * of SearchAttribute that the user can select when searching on
     * a particular type.
     *
     * @param searchAttrTag a SearchAttributeTag derivation class.
     *
     */
    public void addSelectableSearchAttribute(SearchAttributeTag searchAttrTag)
    {
        SearchAttribute searchAttribute = (SearchAttribute) searchAttrTag.getControl();
        String attrName = searchAttrTag.getAttribute();

        if (attrName != null && attrName.length() >= 1)
        {
            if (!m_listAttributeNameOptions.contains(attrName))
            {
                //Does not contain the specified attribute then add to the list.
                Option option = new Option();
                option.setValue(attrName);
                option.setLabel(searchAttrTag.getLabel());

                m_listAttributeNameOptions.add(option);
            }

            // Operation options, tag class, control class and properties are all keyed by
            // attribute name. Registering the same name again overwrites them.
            m_hashSearchOperationsOptions.put(attrName, searchAttribute.getSearchOperationDropDownList().getOptions());

            m_hashTagClasses.put(attrName, searchAttrTag.getClass());

            m_hashControlClasses.put(attrName, searchAttribute.getClass());

            m_hashHashTagProperties.put(attrName, searchAttrTag.getControlProperties());

            // The first named tag becomes the default when none is set. A later unnamed tag may
            // replace it only with the same class.
            if (m_defTagClass == null)
            {
                // The first defined tag also becomes the default tag to use.
                m_defTagClass = searchAttrTag.getClass();
                m_defControlClass = searchAttribute.getClass();
                m_defHashTagProperties = searchAttrTag.getControlProperties();
            }
        }
        else
        {
            // we have an attributename that is not a proper one so it can only
            // be the default tag
            // Set up the default search attribute in this group (SearchAttributeGroup).
            if (m_defTagClass != null && m_defTagClass != searchAttrTag.getClass())
            {
                throw new IllegalArgumentException("A default control tag has already been defined");
            }

            m_defTagClass = searchAttrTag.getClass();
            m_defControlClass = searchAttribute.getClass();
            m_defHashTagProperties = searchAttrTag.getControlProperties();
        }
    }

    /**
     * <p>Returns the default selectable attributes for a given type in a particular docbase.</p>
     * @return a list containing all of the selectable attributes.
     */
    protected List getDefaultSelectableAttributes()
    {
        List lsttemp = new ArrayList(50);
        try
        {
            RepositorySearch rs = getRepositorySearch();
            String szType = rs.getObjectType();
            IDfSearchTypeAssistant typeAssistant = rs.getSearchMetadataMgr().getTypeAssistant(szType);
            if (typeAssistant != null)
            {
                IDfEnumeration enumer = typeAssistant.getAttributeNames();
                while (enumer.hasMoreElements())
                {
                    String szAtr = (String) enumer.nextElement();
                    int attrType = typeAssistant.getType().getTypeAttrDataType(szAtr);
                    // Excluded names and data types never appear as options.
                    if (getAttributeFilter().isExcludedAttributeName(szAtr, attrType)
                            == true)
                    {
                        continue;
                    }
                    String label = typeAssistant.getAttributeLabel(szAtr);
                    Option tempAtr = new Option();
                    tempAtr.setValue(szAtr);
                    tempAtr.setLabel(label);
                    lsttemp.add(tempAtr);
                }
                // The options are sorted for display. The type assistant's order is not kept.
                SearchDropDownList.sortAsStrings(lsttemp);
            }
            else
            {
                // No type assistant is available for this type.
                Trace.error(this,"Failed to retrieve attribute names for type [" + szType
                        + "] in docbase: [" + rs.getLookupDocbase() + "]", null);
            }
            return lsttemp;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * method to update the search criteria before it is sent to the server.
     * This update is valid this control or any of its attributes and operations.
     * (eg. firstname begins with smi ). This will also update any child searchcriteria.
     * @return true if some type of error occurs. Currently always returns false.
     */
    public boolean updateSearchCriteria()
    {
        // If the list is not yet initialized then initialize it from the dql metadata.
        initAttributeNameOptions();

        //Now update each of the child search criteria properties i.e. attribute name and its
        // list of operations
        SearchAttribute[] saa = getSearchAttributes();
        // Without an add link the user has no way to add a criterion, so an empty group always
        // gets one attribute.
        if (getAddLink().isVisible() == false && saa.length == 0)
        {
            //There is no attribute, so add default attribute to show search attribute
            String strAttr = getValidAttributeName();
            createNewProperty(strAttr, -1);
            saa = getSearchAttributes();
        }
        for (int i = 0; i < saa.length; i++)
        {
            SearchAttribute sa = saa[i];

            SearchDropDownList attributeDropDownList = sa.getAttributeDropDownList();
            attributeDropDownList.setOptions(m_listAttributeNameOptions);
            attributeDropDownList.setToolTip(getToolTip());

            // Replaces a value no longer among the options with a valid one, and returns the value
            // used for the operation lookup.
            String szAttr = attributeDropDownList.ensureValidValue();

            sa.getLogicalOperatorDropDown().setToolTip(getString("MSG_LOGOPERATOR_TIP"));
            //Search Operations list is more complicated - need to get the mapping of chosen attribute name to the list of search operations.
            //note. This list could be null.
            if (szAttr != null)
            {
                List atrOpts = (List) m_hashSearchOperationsOptions.get(szAttr);

                // An empty or missing operation list leaves the attribute's current operations
                // unchanged.
                if (atrOpts != null && atrOpts.size() > 0)
                {
                    sa.getSearchOperationDropDownList().setOptions(atrOpts);
                }
            }

            sa.setEnabled(isEnabled());

            // In the instance that add link is not visible - make attribute not
            // modifiable - no insertion or removal of this search attribute.
            if (getAddLink().isVisible() == false)
            {
                // Make the uneditable.
                sa.getLogicalOperatorDropDown().setVisible(false);
                sa.setIsRemovable(false);
            }

            // Now update the searchcriteria based on display.
            sa.updateSearchCriteria();
        }
        super.updateSearchCriteria();
        return false;
    }

    /** <p>Initials Attribute Name Options.</p> */
    private void initAttributeNameOptions()
    {
        RepositorySearch rs = getRepositorySearch();
        // The options are rebuilt when the search scope changed, since selectable attributes
        // depend on the object type, or when they were never loaded.
        if (rs.hasSearchScopesChanged() || m_listAttributeNameOptions.size() < 1)
        {
        //reinit the names
        m_listAttributeNameOptions = getDefaultSelectableAttributes();
        }
    }

    /**
     * <p>Gets a Valid Attribute Name. </p>
     * @return A valid attribute name or <code>null</code> if none is available.
     *
     */
    private String getValidAttributeName()
    {
        RepositorySearch rs = getRepositorySearch();
        String strAttribut = null;

        // User has specified which default attribute to show first.
        // Give precedence to defaultAttributeName.
        if (SearchDropDownList.containsOption(m_listAttributeNameOptions, m_defaultAttributeName))
        {
            strAttribut = m_defaultAttributeName;
        }
        else
        {
            try
            {
                IDfSearchTypeAssistant typeAssistant = rs.getSearchMetadataMgr().getTypeAssistant(rs.getObjectType());
                strAttribut = (typeAssistant != null) ? typeAssistant.getDefaultAttribute() : null;
                // When the options list is empty, the type's default is returned even if it is not
                // selectable.
                if (strAttribut != null && !m_listAttributeNameOptions.isEmpty())
                {
                    if (!SearchDropDownList.containsOption(m_listAttributeNameOptions, strAttribut))
                    {
                        // The type specified default attribute is not available in the selectable
                        // attribute names, so use the first selectable one.
                        Option opt = (Option) m_listAttributeNameOptions.get(0);
                        strAttribut = opt.getValue();
                    }
                }
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        return strAttribut;
    }

    /** <p>Gets the "Add Property" Link.</p> */
    protected Link getAddLink()
    {
        if (m_linkAdd == null)
        {
            // Created once and cached. The link's onclick calls onAddProperty on this group.
            m_linkAdd = (Link) getForm().createControl(getElementName("_ctrAdd"), 0, Link.class);
            m_linkAdd.setEventHandler("onclick", "onAddProperty", this);
        }

        // Follows this group's enabled state on every call, because it is read again on each
        // render and binding.
        m_linkAdd.setEnabled(isEnabled());
        // The link text changes from "select a property" to "select another property" once any
        // attribute exists.
        if (getSearchAttributes().length == 0)
        {
            m_linkAdd.setLabel(getString("MSG_SELECT_A_PROPERTY", this));
            m_linkAdd.setToolTip(getString("MSG_SELECT_A_PROPERTY_TOOLTIP", this));
        }
        else
        {
            m_linkAdd.setLabel(getString("MSG_SELECT_ANOTHER_PROPERTY", this));
            m_linkAdd.setToolTip(getString("MSG_SELECT_ANOTHER_PROPERTY_TOOLTIP", this));
        }
        m_linkAdd.setCssClass("miniButton");

        return m_linkAdd;
    }

    /**
     * onSelectAttribute - called by onChange event for attribute dropdown. To re generate the search operation dropdown list and visiblity of upper dropdown.
     * @param sa - SelectAttribute
     */
    public void onSelectAttribute(SearchAttribute sa)
    {
        String strAttr = sa.getAttribute();
        // get logical operator
        String logicalop = sa.getLogicalOperatorDropDown().getValue();
        // The attribute must already belong to this group; an index of -1 would throw. It is
        // rebuilt at the same index so that its position and logical operator are kept while the
        // control class changes to suit the new attribute name.
        int intIndex = m_vecCriteria.indexOf(sa);
        m_vecCriteria.remove(intIndex);
        m_vecCriteriaTag.remove(intIndex);

        sa.setIsRemovable(true);
        sa.removeContainedControls();
        remove(sa);

        // Removal from the form frees the control name, so getNextSearchAttributeName can reuse it
        // for the replacement.
        getForm().remove(sa);

        SearchAttribute newsa = createNewProperty(strAttr, intIndex);
        newsa.getLogicalOperatorDropDown().setValue(logicalop);

        // Refreshes the operation list for the newly chosen attribute.
        updateSearchCriteria();
    }

    /**
     * add new property to property list.
     * @param control - the add link
     * @param args - arguments list
     * @jsp:bodyparameter required="false" rtexprvalue="true"
     */
    public void onAddProperty(Control control, ArgumentList args)
    {
        String attributeName = getValidAttributeName();
        createNewProperty(attributeName, -1);
        updateSearchCriteria();
        // Focus returns to the add link after the property is added.
        control.setFocus();
    }

    /**
     * Creates a safe name and initializes with the Attribute.
     * @param strAttr
     * @param pos
     * argument
     */
    private SearchAttribute createNewProperty(String strAttr, int pos)
    {
        if (strAttr == null)
        {
            strAttr = getValidAttributeName();
            // if this type does not have a default attribute then use any
            // of the previous attributes which would be the most logical
            // one to use in a search.
            if (strAttr == null && m_vecCriteria.size() > 0)
            {
                SearchAttribute sa = (SearchAttribute) m_vecCriteria.elementAt(m_vecCriteria.size() - 1);
                strAttr = sa.getAttribute();
            }
        }

        Class tagClass = null;
        Class controlClass = null;
        HashMap controlProperties = null;

        if (strAttr != null)
        {
            //Check to see if any control class exists for this
            //attribute name.
            controlClass = (Class) m_hashControlClasses.get(strAttr);
            tagClass = (Class) m_hashTagClasses.get(strAttr);
            controlProperties = (HashMap) m_hashHashTagProperties.get(strAttr);
        }

        // The lookup is keyed by attribute name. A name without its own registered tag falls back
        // to the default tag, and finally to the built-in SearchAttribute and SearchAttributeTag.
        if (controlClass == null)
        {
            //revert to the default control.
            controlClass = m_defControlClass;
            tagClass = m_defTagClass;
            controlProperties = m_defHashTagProperties;
            //Default controls are not set then revert to our implementation of controls
            if (controlClass == null)
            {
                controlClass = SearchAttribute.class;
                tagClass = SearchAttributeTag.class;
            }
        }

        // Control names must be unique on the form, hence the first unused suffix number.
        SearchAttribute sa = (SearchAttribute) getForm().createControl(getNextSearchAttributeName(), controlClass);
        sa.setRepositorySearch(getRepositorySearch());
        sa.setAttribute(strAttr);
        sa.getAttributeDropDownList().setVisible(true);
        if (m_strHeight != null)
        {
            sa.setHeight(m_strHeight);
        }
        if (m_strWidth != null)
        {
            sa.setWidth(m_strWidth);
        }
        if (m_strValueWidth != null)
        {
            sa.setValueWidth(m_strValueWidth);
        }
        if (m_strSize != null)
        {
            sa.setSize(m_strSize);
        }
        sa.setCaseVisible(m_isCaseVisible);
        sa.setLogicalOperatorPos(m_logicalOperatorPos);
        sa.setOnRemoveHandler(this, "onRemoveProperty");
        createTag(sa, pos, tagClass, controlProperties);
        return sa;
    }

    /**
     * Gets the next attribute name that is not in use.
     * The name is the next available in the following series:
     * MyTag_SearchAttr0
     * MyTag_SearchAttr1
     * MyTag_SearchAttr2
     * ..
     * where MyTag is the name of this html tag.
     * @return the first unused search attribute name
     */
    private String getNextSearchAttributeName()
    {
        int i = 0;
        String strSearchAttrName = getName() + SEARCH_ATTR_SUFFIX;
        String strNextSafeName = null;
        // This always ends, because only a finite number of names are in use. For example, with
        // _SearchAttr0 and _SearchAttr2 in use, _SearchAttr1 is returned.
        while (strNextSafeName == null)
        {
            String strNextName = strSearchAttrName + i;
            if (isExistingSearchAttribute(strNextName) == false)
            {
                strNextSafeName = strNextName;
            }
            i++;
        }
        return strNextSafeName;
    }

    /**
     * <p>Returns true if this name is an existing control (attribute).</p>
     * <p>It is used to establish whether the search attribute control name list
     * uses this string.</p>
     */
    private boolean isExistingSearchAttribute(String strName)
    {
        boolean isInUse = false;
        if (strName != null)
        {
            SearchAttribute[] saa = getSearchAttributes();
            for (int i = 0; i < saa.length && !isInUse; i++)
            {
                if (strName.equals(saa[i].getName()))
                {
                    isInUse = true;
                }
            }
        }

        return isInUse;
    }

    /**
     * Creates the tag. There may be a default tag.
     * @param sa SearchAttribute
     * @param pos
     * @param tagClass
     * @param controlProperties the properties for the tag
     * argument
     */
    private void createTag(SearchAttribute sa, int pos, Class tagClass, HashMap controlProperties)
    {
        try
        {
            SearchAttributeTag tag =
                    (SearchAttributeTag) tagClass.newInstance();

            tag.setName(sa.getName());
            if (controlProperties != null)
            {
                tag.setControlProperties(sa, controlProperties);
            }
            else
            {
                // Set the default attributes
                tag.setAndorvisible("true");
                tag.setRemovable("true");
            }

            // java.util.Vector doc states that its methods are synchronized.
            if (pos >= 0 && pos < m_vecCriteria.size())
            {
                //insert at this position
                m_vecCriteria.add(pos, sa);
                m_vecCriteriaTag.add(pos, tag);

                // Re-add all attributes to the container to update the order.
                List lstContainedControls = getContainedControlsList();
                SearchAttribute[] saa = getSearchAttributes();
                for (int i = 0; i < saa.length; i++)
                {
                    saa[i].setContainer(null);
                    lstContainedControls.remove(saa[i]);
                    saa[i].setContainer(SearchAttributeGroup.this);
                }
            }
            else
            {
                //append at the end of the list, no need to re-add the other attributes.
                m_vecCriteria.add(sa);
                m_vecCriteriaTag.add(tag);
                sa.setContainer(SearchAttributeGroup.this);
            }
        }
        catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * remove property from list.
     * @param search - the search attribute to remove
     * @param args - arguments list
     * @jsp:bodyparameter required="false" rtexprvalue="true"
     */
    public void onRemoveProperty(SearchAttribute search, ArgumentList args)
    {
        removeProperty(search);
    }

    /**
     * <p>Remove searchAttribute property</p>
     */
    private void removeProperty(SearchAttribute search)
    {
        // The tag is removed at the same index as its attribute to keep the two vectors aligned. A
        // control not in this group is ignored.
        int position = m_vecCriteria.indexOf(search);
        if (position >= 0)
        {
            m_vecCriteriaTag.remove(position);
            m_vecCriteria.remove(position);

            // The attribute is marked removable before removal, because hidden-add-link groups
            // mark attributes non-removable.
            search.setIsRemovable(true);
            search.removeContainedControls();
            remove(search);

            getForm().remove(search);

            // Refreshes the remaining attributes and the add link label after the removal.
            updateSearchCriteria();
        }
    }

    /**
     * Clears the property list and recreates the initial properties.
     */
    public void clear()
    {
        Form form = getForm();
        for (int i = 0; i < m_vecCriteria.size(); i++)
        {
            SearchAttribute sa = (SearchAttribute) m_vecCriteria.get(i);
            sa.setIsRemovable(true);
            form.remove(sa);
            remove(sa);
            // Remove any specific dropdowns or text control it may contain.
            sa.removeContainedControls();
        }

        // Now the group becomes a clean slate to start with
        m_vecCriteria = new Vector();
        m_vecCriteriaTag = new Vector();

        // Rebuilds the initial properties on the empty vectors, as on first initialization.
        initControl();

        updateSearchCriteria();
    }

    /**
     * Adds an expression set for each search attribute of this control, each one nested
     * in the previous one, starting from the given expression set.
     */
    public void buildQuery(IDfQueryBuilder builder, IDfExpressionSet exprSetRoot) throws DfException
    {
        SearchAttribute[] saa = getSearchAttributes();
        //for each searchattribute
        IDfExpressionSet currExprSet = exprSetRoot;
        // When parsing back we are parsing AND(A,AND(B,AND(C,D)))
        // We should start adding in the other direction.
        for (int x = saa.length - 1; x >= 0; x--)
        {
            SearchAttribute sa = saa[x];
            int bool_op = sa.isLogicalOrOperation() ? 1 : 0;
            currExprSet = currExprSet.addExpressionSet(bool_op);
            sa.buildQuery(builder, currExprSet);
        }
    }

    /**
     * Binding expressions to control.
     * In short if it was added via the querybuilder then we need to
     * get it back in some way. We have no guarantee that the id from
     * intermediate builds will match the id on the server. Therefore
     * using (or abusing) the builder equals method is the best way.
     */
    public int bindExpression(IDfQueryBuilder builder,  IDfExpressionSet currentExprSet, ISearchControl parentControl, IDfExpression dfExpression, int cancel, int furtherNotify, Set forbidden, Map pushExprMap)
    throws Exception
    {
        // Status values used by this binding: 500 means the expression was bound to an attribute,
        // and 400 means it was not. When the result is 600, the group is left unbound and the
        // forbidden set is not updated.
        int rValue = 400;

        // A set of one group has been done and there is no need to redo it.
        if (m_fBound == false && cancel >= 500)
        {
            // Clear existing attributes
            deleteAllAttributes();
            // Work on a copy so that expressions consumed here reach the caller's forbidden set
            // only when binding finishes with a result other than 600.
            Set safeforbidden = new HashSet(forbidden);

            // 1. dfExpression instanceof IDfAttrExpression = attributevalue ,
            if (currentExprSet.getLogicalOperator() == 0 && dfExpression instanceof IDfAttrExpression)
            {
                rValue = bindChildExpression(builder, currentExprSet, parentControl, dfExpression, cancel, furtherNotify, safeforbidden, pushExprMap);
                if (rValue == 500)
                {
                    safeforbidden.add(dfExpression);
                }
            }
            else if (dfExpression instanceof IDfExpressionSet) // 2. dfExpression is expressionSet
            {
                if (currentExprSet.getLogicalOperator() == 0)
                {
                    // Get first level see if match
                    // If match then add else go down one level...
                    currentExprSet = RepositorySearch.bindEmptyExpressionSet((IDfExpressionSet) dfExpression, safeforbidden);
                }
                else if (currentExprSet.getLogicalOperator() == 1)
                {
                    //since this one has only one element, and other one has more than one, children match - so no match at this level
                    if (getSearchAttributes().length < 2)
                    {
                        currentExprSet = null;
                    }
                }
                if (currentExprSet != null)
                {
                    rValue = bindParentExpression(builder, currentExprSet, cancel, furtherNotify, forbidden, safeforbidden, pushExprMap);
                }
            }

            if (rValue != 600)
            {
                forbidden.addAll(safeforbidden);
                // Add at least one empty attribute.
                // Normally there should be at least one attrname set.
                String strAttr = getValidAttributeName();
                // Restore any configured initial attributes that binding did not produce, so the
                // group never renders with fewer than the configured properties.
                addInitialAttributes(strAttr);
                m_fBound = true;
                //sets state to indicate binding has been done
                }
        }
        return rValue;
    }

    /** <p>Remove all Attributes.</p> */
    private void deleteAllAttributes()
    {
        // Iterate backwards because removeProperty shrinks m_vecCriteria.
        for (int i = m_vecCriteria.size() - 1; i >= 0; i--)
        {
            SearchAttribute searchAttr = (SearchAttribute) m_vecCriteria.get(i);
            if (searchAttr != null)
            {
                //Remove at index i.
                removeProperty(searchAttr);
            }
        }
    }

    /**
     * <p>Recreate the search attributes. After binding a group, not all the properties need to be kept
     * if the expression set for this group does not exist.</p>
     */
    private void addInitialAttributes(String strAttr)
    {
        List listOfAttributes = parseCommaSeparatedValue(m_strInitialAttributes);
        if (listOfAttributes != null)
        {
            createMissingProperties(listOfAttributes, strAttr);
        }
    }

    /** <p>Parse comma separated list.</p> */
    private List parseCommaSeparatedValue(String strCSV)
    {
        List rValue = null;
        // A null list means no initial attributes were configured, and callers then skip creating
        // them.
        if (strCSV != null)
        {
            //which has a comma separate element set.
            rValue = StringUtil.splitString(strCSV, ",");
        }
        return rValue;
    }

    /**
     * <p>Create all of the properties and set their values to null.</p>
     *
     * @param listOfAttributes - list of attributes names to set
     * @param strDefaultAttrName name of default attribute which is used if the list of attribute names is
     * a properties not allowed.
     */
    private void createNewProperties(List listOfAttributes, String strDefaultAttrName)
    {
        int max = listOfAttributes.size();
        for (int i = 0; i < max; i++)
        {
            String strAttributeName = (String) listOfAttributes.get(i);
            // Names that are not selectable for this type are replaced by the default attribute,
            // so each listed entry still yields one property.
            if (SearchDropDownList.containsOption(m_listAttributeNameOptions, strAttributeName))
            {
                createNewProperty(strAttributeName, -1);
            }
            else
            {
                createNewProperty(strDefaultAttrName, -1);
            }
        }
    }

    /**
     * <p>Create only the missing properties.</p>
     *
     * <p>This is used when the group contains some of the required properties for the list
     * and the others must be added.</p>
     *
     * @param listOfAttributes
     * @param strDefaultAttribute
     * name of default attribute which is used if the list of attribute names is
     * a properties not allowed.
     */
    private void createMissingProperties(List listOfAttributes, String strDefaultAttribute)
    {
        List listAttributeNames = getDisplayedAttributes();
        int max = listOfAttributes.size();
        for (int i = 0; i < max; i++)
        {
            String strAttributeName = (String) listOfAttributes.get(i);
            if (!SearchDropDownList.containsOption(m_listAttributeNameOptions, strAttributeName))
            {
                //Does not contain the attribute, then set to the default.
                strAttributeName = strDefaultAttribute;
            }
            // Removing from a copy counts duplicates. For the list "title,title" with one title
            // displayed, only one new title property is created.
            if (listAttributeNames.remove(strAttributeName) == false)
            {
                // property is not displayed
                createNewProperty(strAttributeName, -1);
            }
        }
    }

    /** <p>Gets Displayed Attributes.</p> */
    private List getDisplayedAttributes()
    {
        List listAttributeNames = new ArrayList(m_vecCriteria.size());
        for (int i = 0; i < m_vecCriteria.size(); i++)
        {
            listAttributeNames.add(((SearchAttribute) m_vecCriteria.elementAt(i)).getAttribute());
        }
        return listAttributeNames;
    }

    /**
     * binding expression set to this control.
     * @param dfExpressionSet - expressionset to bind
     * @param nCount - further notification.
     */
    private int bindParentExpression(IDfQueryBuilder builder, IDfExpressionSet dfExpressionSet, int cancel, int nCount, Set forbidden, Set safeforbidden, Map pushExprMap)
    throws Exception
    {
        int rValue = 400;
        IDfEnumeration enumExpress = dfExpressionSet.getExpressions();
        // Stop walking the expressions as soon as the group becomes bound. With the add link
        // hidden or disabled, that happens after the first match.
        while (enumExpress.hasMoreElements() && m_fBound == false)
        {
            IDfExpression dfExpression = (IDfExpression) enumExpress.nextElement();
            if (forbidden.contains(dfExpression) == false)
            {

                rValue = bindChildExpression(builder, dfExpressionSet, this, dfExpression, cancel, nCount, safeforbidden, pushExprMap);
                // A matched expression is recorded so that later bindings do not claim it again.
                if (rValue == 500)
                {
                    safeforbidden.add(dfExpression);
                }
                else if (rValue == 400 && dfExpression instanceof IDfExpressionSet)
                {
                    rValue = bindParentExpression(builder, (IDfExpressionSet) dfExpression, cancel, nCount, safeforbidden, forbidden, pushExprMap);
                    if (rValue == 500)
                    {
                        safeforbidden.add(dfExpression);
                    }
                }
            }
        }
        if (rValue == 500)
        {
            safeforbidden.add(dfExpressionSet);
        }
        return rValue;
    }

    /**
     * binding attributs and only one expression for a search attribute.
     * Assuming that each attribute gets only on expression. The first one found. It will work
     * for the simple case where each attribute is used once but can lead to unpredictable behavior
     * in cases where several attributes exist.
     */
    private int bindChildExpression(IDfQueryBuilder builder, IDfExpressionSet dfExpressionSet, ISearchControl parentControl,
            IDfExpression dfExpression, int cancel,  int nCount, Set forbidden, Map pushExprMap)
    throws Exception
    {
        // do the binding for the attribute.
        int rValue = 400;
        if (m_fBound == false)
        {
            boolean fMatch = false;
            String strAttr = null;
            if (dfExpression instanceof IDfExpressionSet)
            {
                fMatch = true;
            }
            else if (dfExpression instanceof IDfAttrExpression)
            {
                strAttr = ((IDfAttrExpression) dfExpression).getAttrName();
                // Attribute expressions match only names that are selectable for the current
                // object type, after the exclude filters are applied.
                List opts = getDefaultSelectableAttributes();
                if (SearchDropDownList.containsOption(opts, strAttr))
                {
                    fMatch = true;
                }
            }

            if (fMatch == true)
            {
                SearchAttribute searchAttribute = null;
                // The first match reuses the attribute already at index 0 instead of creating one.
                // Later matches insert a new attribute at the front.
                if (m_fFirstBound == false && m_vecCriteria.size() > 0)
                {
                    searchAttribute = (SearchAttribute) m_vecCriteria.get(0);
                }
                else
                {
                    //Create new property with the specified attribute name.
                    searchAttribute = createNewProperty(strAttr, 0);
                }
                // The new or reused attribute needs its dropdown options refreshed before it can
                // bind its operation and value.
                updateSearchCriteria();
                rValue = searchAttribute.bindExpression(builder, dfExpressionSet, parentControl, dfExpression, cancel, nCount, forbidden, pushExprMap);

                // A failed bind removes the attribute so that it does not render as an empty
                // criterion.
                if (rValue != 500)
                {
                    // The expression does not match this attribute, therefore it should be removed,
                    // so that it does not render back in the UI.
                    onRemoveProperty(searchAttribute, null);
                    // When the further-notify argument is 600, a failure is reported as 400 (no
                    // match) instead of passing the child's code through.
                    if (nCount == 600)
                    {
                        rValue = 400;
                    }
                }
                else
                {
                    //At this point we know the first one matched.
                    m_fFirstBound = true;

                    // Without a usable add link the user cannot add more properties, so only one
                    // expression is bound.
                    if (getAddLink().isVisible() == false || getAddLink().isEnabled() == false)
                    {
                        // Only bind one expression.
                        m_fBound = true;
                    }
                }
            }
        }
        return rValue;
    }

    /** Indicate that we support expressionsets.*/
    public boolean isExpressionSetControl()
    {
        return true;
    }

    /** <p>Whether it is a logical OR.</p> */
    public boolean isLogicalOrOperation()
    {
        return m_fLogicalOr;
    }

    /** <p>Set the Logical OR operation flag.</p> */
    public void setLogicalOr(boolean or)
    {
        m_fLogicalOr = or;
    }

    /**
     * <p>Set that the property is opened.</p>
     */
    public void setOpened(boolean opened)
    {
        m_opened = opened;
    }

    /**
     * <p>Returns true if the property is opened.</p>
     */
    public boolean isOpened()
    {
        return m_opened;
    }
}
