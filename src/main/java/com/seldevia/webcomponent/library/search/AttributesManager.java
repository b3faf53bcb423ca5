package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the smart list's display attributes, the column descriptor list and the query builder's
 * result attributes in step for the search result listing. Either init or update must run before
 * getColumnsAsList, getColumnDescriptorList or getCustomAttributes, since those fields stay null
 * until then.
 */
public class AttributesManager implements Serializable
{
    /** The list of custom attributes by which the body view of the results will be configured */
    private List<String> m_customAttributes;

    /** The list of column(s) that the user has selected */
    private List<String[]> m_selectedColumns = new ArrayList<String[]>();

    /** The object that holds all of the columns and is aware of the user's preferences */
    private ComponentColumnDescriptorList m_columnDescriptorList = null;

    /** Name of the provided configuration element */
    private String m_strConfigElementName;

    /** Preference Id as specified in display_preferences component */
    private String m_strPreferenceId;

    /**
     * The list of attributes that must exist for proper function in the ViewerPane (folders are identified by r_link_cnt > 0, etc..)
     */
    private String m_mandatoryAttrs[] = new String[] { "r_object_id", "object_name",
            "r_object_type", "r_lock_owner", "owner_name",
            "r_link_cnt", "r_is_virtual_doc", "r_content_size",
            "a_content_type", "i_is_reference", "r_assembled_from_id",
            "r_has_frzn_assembly", "a_compound_architecture",
            "i_is_replica", "r_policy_id"
    };

    /** This is used to determine if an attribute is going to be computed or not */
    private static final String s_strComputedSearchAttributes[] = new String[] { "score",
            "summary", "r_full_score"
    };
    private static final List<String> s_computedSearchAttributesList = Arrays.asList(s_strComputedSearchAttributes);

    /** The component which uses this manager */
    private Component m_component;

    /** The model object hold the search info of the component */
    private SearchInfo m_searchInfo;

    /**
     * Creates an instance of a AttributesManager
     * 
     * @param component
     * @param searchInfo
     * @param configElementName
     *            the configuration element name which defines the columns:
     * 
     *            <pre>
     *            
     *            	 <code>
     *                  &lt;component id=&quot;www&quot;&gt;
     *              		&lt;column id=&quot;w&quot; label=&quot;w&quot; attribute=&quot;r_object_id&quot; label_key=&quot;gg&quot; required_flag=&quot;true&quot;/&gt;
     *              		&lt;column id=&quot;w&quot; label=&quot;w&quot; attribute=&quot;asf_pipelinename&quot; alias=&quot;pipelineName&quot; required_flag=&quot;false&quot;/&gt;
     *          		&lt;/component&gt;
     *                       </code>
     *            
     *            </pre>
     * 
     * @param preferenceId
     *            the preference Id as specified in display_preferences component
     */
    public AttributesManager(Component component, SearchInfo searchInfo, String configElementName, String preferenceId)
    {
        m_component = component;
        m_searchInfo = searchInfo;
        m_strConfigElementName = configElementName;
        m_strPreferenceId = preferenceId;
    }

    /**
     * Initializes the AttributesManager In the following case, it sets the columns from the preferences: - A new search is done - a saved search is opened In the
     * following case, it sets the columns from the query definition: - an adhoc query is done
     */
    public void init()
    {
        // A definition that already carries display attributes wins over the stored preferences,
        // so that query's columns are shown as they are. With none, the preferences decide the
        // columns and then refill the definition.
        if (m_searchInfo.getSmartListDefinition().getDisplayAttributeCount() > 0)
            setAttributesFromQuery();
        else
            setAttributesFromPreferences();
    }

    /**
     * Updates the state of the column manager when the user makes modifications in the preferences
     * 
     * @param preferenceId
     */
    public void update(String preferenceId)
    {
        m_strPreferenceId = preferenceId;
        setAttributesFromPreferences();
    }

    /**
     * Sets the custom attributes based on the ones the user has selected
     * 
     * @param attributes
     */
    public void update(List<String[]> attributes)
    {
        setSelectedColumns(attributes);

        // Only the attribute name at index 0 of each pair is written to the definition. The labels
        // survive only in m_selectedColumns, where getAttributeLabel looks them up.
        List<String> l = buildColumnList(attributes);
        updateDisplayAttributes(l);
        // This must come after updateDisplayAttributes, because every step below reads the display
        // attributes that were just written.
        setAttributesFromQuery();
    }

    /**
     * This methods clears the existing display attributes list and adds the list provided in the parameter
     * 
     * @param attributes
     */
    private void updateDisplayAttributes(List<String> attributes)
    {
        IDfSmartListDefinition newSmartListDef = (m_searchInfo.getSmartListDefinition());
        // The old attributes are cleared first so that ones the user deselected do not remain in
        // the definition.
        newSmartListDef.clearDisplayAttributes();
        for (String attr : attributes)
        {
            newSmartListDef.addDisplayAttribute(attr);
        }
    }

    /**
     * This function build the list of columns. Every element in the first list is an array of String of following form: <attribute name , locale specific column
     * label > This list will be used to store the selected columns in the preferences
     * 
     * @param attributes
     * @return
     */
    private List<String> buildColumnList(List<String[]> attributes)
    {
        List<String> l = new ArrayList<String>(attributes.size());

        for (String[] s : attributes)
        {
            // Every array must hold at least one element, or this throws
            // ArrayIndexOutOfBoundsException.
            l.add(s[0]);
        }
        return l;

    }

    /**
     * Returns the custom attributes
     * 
     * @return
     */
    public String[] getCustomAttributes()
    {
        // This throws NullPointerException if called before init or update has set
        // m_customAttributes.
        String a[] = new String[m_customAttributes.size()];
        a = m_customAttributes.toArray(a);
        return a;
    }

    /**
     * Returns the columns of the list view grid
     * 
     * @return a List which contains an array of two strings, the first is the attribute of the column and the second one is the label
     */
    public List<String[]> getColumnsAsList()
    {
        assert m_columnDescriptorList != null;
        List<ColumnDescriptor> columns = m_columnDescriptorList.getColumnDescriptors();
        List<String[]> result = new ArrayList<String[]>();

        for (ColumnDescriptor c : columns)
        {
            if (c.isVisible())
                result.add(new String[] { c.getAttribute(), c.getLabel() });
        }
        return result;
    }

    /**
     * Sets the list of columns and attributes for the body view of the search result listing based on the query used to do the search. It creates the list of column
     * for the body view. It also creates the list of custom attributes for the body view
     */
    private void setAttributesFromQuery()
    {
        // Order matters here. Custom attributes are computed first because
        // setResultsAttributesFromQuery reads them. Columns are rebuilt second because that step
        // asserts m_columnDescriptorList is set.
        setCustomAttributesFromQuery();
        setColumnsFromQuery();
        setResultsAttributesFromQuery();
    }

    /**
     * Updates the custom attributes from the Query
     */
    private void setCustomAttributesFromQuery()
    {
        IDfSearchTypeAssistant assistant = getQueryTypeAssistant(m_searchInfo);
        List<String> allAttributes = getAllAttributes();
        // With no type assistant, meaning no query builder or no object type, nothing can be
        // checked against a type. Every attribute, mandatory ones included, is then treated as
        // custom and none is added as a result attribute.
        if (assistant != null)
        {
            m_customAttributes = getCustomAttributes(allAttributes, assistant);
        }
        else
        {
            m_customAttributes = allAttributes;
        }
    }

    private IDfSearchTypeAssistant getQueryTypeAssistant(SearchInfo searchInfo)
    {
        try
        {
            IDfSearchTypeAssistant assistant = null;
            String typeName = getType();
            if (typeName != null)
                assistant = searchInfo.getSearchMetadataMgr().getTypeAssistant(typeName);
            return assistant;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }

    }

    private String getType()
    {
        String typeName = null;
        // A null query builder yields a null type, which makes getQueryTypeAssistant return null.
        if (m_searchInfo.getQueryBuilder() != null)
            typeName = m_searchInfo.getQueryBuilder().getObjectType();
        return typeName;
    }

    private List<String> getCustomAttributes(List<String> listAllAttrs, IDfSearchTypeAssistant assistant)
    {
        List<String> result = new ArrayList<String>();
        for (String attr : listAllAttrs)
        {
            if (isACustomAttribute(attr, assistant))
                result.add(attr);
        }
        return result;
    }

    /**
     * An attribute counts as custom only when it is non-empty, is not one of the computed search
     * attributes (score, summary, r_full_score), and the type assistant does not know it.
     */
    private boolean isACustomAttribute(String attributeName, IDfSearchTypeAssistant assistant)
    {
        boolean isCustom = false;
        if (attributeName != null && attributeName.length() > 0 && !s_computedSearchAttributesList.contains(attributeName))
        {
            if (!isSupportedByTypeAssistant(attributeName, assistant))
                isCustom = true;
        }
        return isCustom;
    }

    private boolean isSupportedByTypeAssistant(String attributeName, IDfSearchTypeAssistant assistant)
    {
        boolean result = false;

        try
        {
            // r_object_id is always treated as supported, so it never becomes a custom attribute
            // even when the assistant does not report it.
            if (assistant.hasAttribute(attributeName) || "r_object_id".equals(attributeName))
                result = true;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return result;
    }

    /**
     * Updates the Query with the list attributes which need to be fetched with the result
     */
    private void setResultsAttributesFromQuery()
    {
        assert m_columnDescriptorList != null;
        // Without a query builder there is nowhere to register result attributes, so the query is
        // left unchanged.
        if (m_searchInfo.getQueryBuilder() == null)
            return;

        // getAllAttributes returns a fresh list, so removing entries from it leaves the definition
        // untouched.
        List<String> allAttributes = getAllAttributes();

        for (String attr : m_customAttributes)
        {
            // remove takes out only the first match, and getAllAttributes never adds a mandatory
            // attribute that is already present. An attribute repeated in the display list can
            // therefore still be added once.
            if (allAttributes.contains(attr))
                allAttributes.remove(attr);
        }

        // Only attributes the type assistant knows, plus r_object_id and the computed ones, are
        // requested as result attributes. Custom attributes are excluded.
        for (String attr : allAttributes)
        {
            m_searchInfo.getQueryBuilder().addResultAttribute(attr);
        }
    }

    /**
     * Gets all the attributes from the query
     * 
     * @return
     */
    private List<String> getAllAttributes()
    {
        // The mandatory attributes are appended after the display attributes and skipped when
        // already present. For example, display [object_name, title] gives [object_name, title,
        // r_object_id, r_object_type, ...].
        List<String> result = getDisplayAttributesAsList();

        // Verify we have mandatory attributes if not add them
        for (String attr : Arrays.asList(m_mandatoryAttrs))
        {
            if (!result.contains(attr))
                result.add(attr);
        }

        return result;
    }

    /**
     * Rests the columns to the original status based on preferences
     */
    private void resetColumnsFromPref()
    {
        // The old descriptor list is detached as a control listener before it is replaced, so the
        // component does not keep notifying a stale list.
        if (m_columnDescriptorList != null)
            m_component.removeControlListener(m_columnDescriptorList);

        m_columnDescriptorList = new ComponentColumnDescriptorList(m_component, m_strConfigElementName, m_strPreferenceId);
        CollaborationService.getInstance().updateVisibleColumns(m_columnDescriptorList);
    }

    /**
     * Updates the columns from the Query object
     */
    private void setColumnsFromQuery()
    {
        resetColumnsFromPref();
        assert m_columnDescriptorList != null;
        // The visible columns follow the definition's display-attribute order. Hidden preference
        // columns are appended afterwards so they stay available for re-selection.
        List<ColumnDescriptor> columns = getColumnsForDisplayAttr(m_columnDescriptorList);

        // verify the columnDescriptorList to get rid of already unchecked columns
        // Any column which is not visible and is not in the list should be kept.
        for (ColumnDescriptor column : (List<ColumnDescriptor>)m_columnDescriptorList.getColumnDescriptors())
        {
            // Visible preference columns that are absent from the display attributes are dropped
            // here. This is how columns the user unchecked disappear.
            if (!containsColumn(columns, column.getAttribute()) && !column.isVisible())
                columns.add(column);
        }
        m_columnDescriptorList.setColumnDescriptors(columns);
        m_columnDescriptorList.updateFormCellLists(m_component);
    }

    private boolean containsColumn(List<ColumnDescriptor> columns, String attribute)
    {
        boolean result = false;

        for (ColumnDescriptor column : columns)
        {
            // The loop has no break, so it scans the whole list even after a match; the result is
            // the same either way.
            if (attribute.equals(column.getAttribute()))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the list of columns that corresponds to the list of attributes ther are being shown.
     * 
     * @param columnDescriptorList
     * @return
     */
    private List<ColumnDescriptor> getColumnsForDisplayAttr(ComponentColumnDescriptorList columnDescriptorList)
    {
        List<String> attributeList = getDisplayAttributesAsList();
        List<ColumnDescriptor> result = new ArrayList<ColumnDescriptor>(attributeList.size());
        ColumnDescriptor newColumn = null;
        ColumnDescriptor oldColumn = null;
        for (String attribute : attributeList)
        {
            oldColumn = columnDescriptorList.get(attribute);

            // The attribute has no column in the configuration. Its label is taken from the type
            // assistant, then from the user's selection, then from the repository type, and
            // finally falls back to the raw attribute name.
            if (oldColumn == null)
            {
                IDfQueryBuilder qBuilder = m_searchInfo.getQueryBuilder();
                if (qBuilder != null)
                {

                    String typeName = qBuilder.getObjectType();
                    try
                    {
                        IDfSearchTypeAssistant assistant = null;
                        String attrLabel = null;
                        // This assumes a non-null assistant for the query's object type. A null
                        // would throw NullPointerException on the next line.
                        assistant = m_searchInfo.getSearchMetadataMgr().getTypeAssistant(typeName);
                        if (assistant.hasAttribute(attribute))
                            attrLabel = assistant.getAttributeLabel(attribute);
                        if ((attrLabel == null) || (attrLabel.length() <= 0))
                            attrLabel = getAttributeLabel(attribute);
                        newColumn = new ColumnDescriptor(attribute, attrLabel, true);
                    }
                    catch (DfException e)
                    {
                        throw new WrapperRuntimeException(e);
                    }
                }
                else
                {
                    String attrLabel = getAttributeLabel(attribute);
                    // When there is no query builder, the descriptor is built with the
                    // four-argument form and a null alias.
                    newColumn = new ColumnDescriptor(attribute, null, attrLabel, true);
                }
            }
            else
            {
                // A copy is made instead of reusing the old descriptor, so every column in this
                // list starts out visible.
                newColumn = new ColumnDescriptor(oldColumn.getAttribute(), oldColumn.getAlias(), oldColumn.getLabel(), true);
            }
            result.add(newColumn);
        }
        return result;

    }

    private String getAttributeLabel(String attribute)
    {
        String attrLabel = attribute;
        // search the selected columns list for the attribute.
        // if found, determine its label - if defined, return that,
        // otherwise fall through and look in the type

        if (getSelectedColumns().size() > 0)
        {

            for (String[] column : getSelectedColumns())
            {
                if (attribute.equals(column[0]))
                {
                    // A single-element entry carries no label, so the raw name is kept.
                    if (column.length < 2)
                    {
                        break;
                    }
                    else if ((column[1] != null) && (column[1].length() > 0))
                    {
                        attrLabel = column[1];
                        break;
                    }
                    attrLabel = getAttributeLabelFromType(attribute);
                    break;
                }
            }
        }
        else
        {
            attrLabel = getAttributeLabelFromType(attribute);
        }
        return attrLabel;
    }

    private String getAttributeLabelFromType(String attribute)
    {
        String attrLabel = attribute;
        // The types are searched in configuration order, and the first non-empty label_text found
        // is used.
        List<String> docbaseTypes = ColumnListUtil.getDocbaseTypes(getDocbaseTypesConfig());
        IDfSessionManager sessionMgr = null;
        IDfSession currentSession = null;
        try
        {
            // the session belongs to application
            String strCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            sessionMgr = SessionManagerHttpBinding.getSessionManager();
            currentSession = sessionMgr.getSession(strCurrentDocbase);
            for (String docbaseType : docbaseTypes)
            {
                IDfType typeObj = currentSession.getType(docbaseType);
                if ((typeObj != null) && ((typeObj.findTypeAttrIndex(attribute) >= 0)))
                {
                    String typeLabel = currentSession.getTypeDescription(docbaseType, attribute, null, null).getString("label_text");
                    if ((typeLabel != null) && (typeLabel.length() > 0))
                        return typeLabel;
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            // The session is released in finally, including on the early return, so it never leaks
            // from the manager.
            if (currentSession != null)
                sessionMgr.release(currentSession);
        }
        return attrLabel;
    }

    private IConfigElement getDocbaseTypesConfig()
    {
        IConfigElement displayPreferencesConfig = null;
        final String preferenceSelector = "component[id=display_preferences].preferences";
        displayPreferencesConfig = ConfigService.getConfigLookup().lookupElement(preferenceSelector, new Context());
        if (displayPreferencesConfig == null)
            return displayPreferencesConfig;

        for (Iterator<IConfigElement> eIt = displayPreferencesConfig.getChildElements("preference"); eIt.hasNext(); /* */)
        {
            IConfigElement e = eIt.next();
            // getAttributeValue("id") is called on every preference element, so an element without
            // an id attribute throws NullPointerException here.
            if (e.getAttributeValue("id").equals(m_strPreferenceId))
            {
                return e;
            }
        }
        // When no preference matches m_strPreferenceId, the whole preferences element is returned
        // instead.
        return displayPreferencesConfig;
    }

    private List<String> getDisplayAttributesAsList()
    {
        List<String> result = new ArrayList<String>();

        IDfEnumeration attrsEnum = m_searchInfo.getSmartListDefinition().getDisplayAttributes();

        while (attrsEnum.hasMoreElements())
        {
            result.add((String) attrsEnum.nextElement());
        }
        return result;
    }

    /**
     * Updates the columns based on configuration and preferences
     */
    private void setAttributesFromPreferences()
    {
        // The columns must come first, since they refill the definition's display attributes that
        // the next two steps read.
        setColumnsAndQueryFromPref();
        setCustomAttributesFromQuery();
        setResultsAttributesFromQuery();
    }

    /**
     * Updates the columns from the preferences information
     */
    private void setColumnsAndQueryFromPref()
    {
        resetColumnsFromPref();
        assert m_columnDescriptorList != null;
        List<ColumnDescriptor> columns = m_columnDescriptorList.getColumnDescriptors();
        IDfSmartListDefinition slDefinition = m_searchInfo.getSmartListDefinition();
        slDefinition.clearDisplayAttributes();
        for (ColumnDescriptor column : columns)
        {
            // Only visible columns become display attributes, in the order of the descriptor list.
            if (column.isVisible())
                slDefinition.addDisplayAttribute(column.getAttribute());
        }

        m_columnDescriptorList.updateFormCellLists(m_component);

    }

    /**
     * Gets the list of mandatory columns of the body view of the result listing
     * 
     * @return the list of mandatory attribute names
     */
    public List<String> getMandatory()
    {
        List<String> result = new ArrayList<String>(m_mandatoryAttrs.length);
        for (String mandatory : m_mandatoryAttrs)
        {
            result.add(mandatory);
        }
        return result;
    }

    /**
     * Sets the list of mandatory columns of the body view of the result listing
     * 
     * @param attributeList
     *            the list of attributes
     */
    public void setMandatory(List<String> attributeList)
    {
        // The given list is copied, so later changes to it do not affect the mandatory attributes.
        // This takes effect on the next init or update.
        String[] array = new String[attributeList.size()];
        attributeList.toArray(array);
        m_mandatoryAttrs = array;
    }

    public ComponentColumnDescriptorList getColumnDescriptorList()
    {
        return m_columnDescriptorList;
    }

    private List<String[]> getSelectedColumns()
    {
        return m_selectedColumns;
    }

    private void setSelectedColumns(List<String[]> selectedColumns)
    {
        m_selectedColumns = selectedColumns;
    }

}
