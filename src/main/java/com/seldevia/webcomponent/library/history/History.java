package com.seldevia.webcomponent.library.history;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Lists audit trail entries for one object, with an optional filter that switches between versions
 * of that object.
 */
public class History extends ObjectGrid
{
    // Member variables.
    private HashSet         m_visibleAttrsList          = new HashSet(13, (float)1);
    private HashMap         m_nlsLookupTable            = null;

	// Property/Control edit query fields names.
    public static final String STR_VERSIONS_FILTER   = "version_filter";
    public static final String STR_VERSIONS_PANEL    = "versions_panel";

    private String m_strObjectId                = null;
    private String m_strSelectedVersionObjectId = null;

    private static final String STR_SELECT        = "SELECT ";
    private static final String STR_FROM_CLAUSE   = " FROM dm_audittrail WHERE ";
    private static final String STR_ORDER_BY      = " ORDER BY time_stamp DESC";

    private static final String STR_DUMMY         = "'1' as dummy";

    // This will be initialized to default, which may be overwritten by value in configuration.
    private String m_strQueryConditionFormat = "audited_obj_id = {r_object_id}";

    /**
     * Initializes the member variables, and kicks off the query.
     */
    public void onInit(ArgumentList args)
    {
        m_strObjectId = args.get("objectId");

        // objectId is mandatory. Without it the component fails during init.
        if(m_strObjectId == null)
        {
        	throw new IllegalArgumentException(getString("MSG_MISSING_MANDATORY_PARAMS"));
        }

        boolean bIsFolder = FolderUtil.isFolderType(m_strObjectId);
        boolean bIsNote = CollaborationService.isNotePageType(m_strObjectId);

        String strVersionsComboQuery;

        // Folders and note pages get no versions filter.
        if (bIsFolder || bIsNote)
        {
            // Hide the versions filter ddlist box.
            Panel panelVersions = (Panel)this.getControl(STR_VERSIONS_PANEL, Panel.class);
            panelVersions.setVisible(false);

        }
        else
        {
            // Display versions of selected doc.
            strVersionsComboQuery = getVersionsComboQuery(m_strObjectId);
            DataDropDownList ddlVersions = (DataDropDownList)this.getControl(STR_VERSIONS_FILTER, DataDropDownList.class);
            ddlVersions.getDataProvider().setQuery(strVersionsComboQuery);
            ddlVersions.getDataProvider().setDfSession(getDfSession());
            ddlVersions.setValue(m_strObjectId);
            
        }
        
        // This string may have been overwritten in configuration. 
        String strQueryCond = lookupString("queryconditionstring");
        // A blank configured value keeps the default condition. Any replacement must contain
        // {r_object_id} to target the object.
        if (strQueryCond != null && strQueryCond.trim().length() > 0)
            m_strQueryConditionFormat = strQueryCond;

        super.onInit(args);

        setVisibleAttributes(m_visibleAttrsList);
    }

    /**
     * Passes in the target versions' objectId to the getQuery() method.
     *
     * @param ctrlComp
     * @param args
     *
     */
    public void onSelectVersionFilter(DataDropDownList ctrlComp, ArgumentList args)
    {
        m_strSelectedVersionObjectId = ctrlComp.getValue();
        
        String query = getQuery(this.getVisibleAttrsQueryString(), args);
        setQuery(query);
    }

    /**
     * Query for the audit trail, which has the query format
     * "SELECT attr1,attr2,'1' as dummy FROM dm_audittrail WHERE audited_obj_id = {r_object_id} ORDER BY time_stamp DESC".
     *
     * The query conditional phrase contains the target object's id to retrieve.
     */
    protected String getQuery(String columns, ArgumentList args)
    {
        // No version has been picked yet, so the query targets the object passed in.
        if (m_strSelectedVersionObjectId == null)
        {
            m_strSelectedVersionObjectId = m_strObjectId;
        }

        // The id is quoted after its quotes are doubled, so ab'c becomes 'ab''c'.
        String strTargetId = "'" + escapeQuotes(m_strSelectedVersionObjectId) + "'";  // surround with '.
        String strQueryCond = StringUtil.replace(m_strQueryConditionFormat, "{r_object_id}", strTargetId);

        StringBuffer sbQuery = new StringBuffer(128);
        sbQuery.append(STR_SELECT);
        sbQuery.append(columns);
        // The columns string ends in a comma, which the dummy column completes. With no columns
        // the query still reads "SELECT '1' as dummy FROM ...".
        sbQuery.append(STR_DUMMY);
        sbQuery.append(STR_FROM_CLAUSE);
        sbQuery.append(strQueryCond);
        sbQuery.append(STR_ORDER_BY);

        return sbQuery.toString();
    }

    /**
     * Looks up the id in the lookup table first, then in the NLS resources.
     * Falls back to the id itself when no NLS string exists.
     */
    public String getString(String strNlsId)
    {
        String strValue = null;
        if (strNlsId == null)
        {
            throw new IllegalArgumentException("Trying to lookup a null Nls Id.");
        }

        // The table is loaded on the first call only. readLookupTableFromConfig always leaves it
        // non-null.
        if (m_nlsLookupTable == null)
            readLookupTableFromConfig();

        // in case the original strNlsId not in nls file.
        strValue = strNlsId;
        if (m_nlsLookupTable.containsKey(strNlsId))
            strValue = (String)m_nlsLookupTable.get(strNlsId);

        if( super.stringExists(strValue))
            strValue = super.getString(strValue);

        return strValue;
    }

    /**
     * Reads the visible attributes from the "columns" configuration.
     */
    protected void readVisibleAttrs()
    {
    	IConfigElement colsConfig = this.lookupElement("columns");
        if (colsConfig == null)
            return;

        Iterator it = colsConfig.getChildElements("column");
        while (it.hasNext())
        {
            IConfigElement columnEl = (IConfigElement)it.next();
            Boolean visible = columnEl.getValueAsBoolean();
            // Columns with no visible value count as visible. Only an explicit false skips them.
            if ((visible != null) && !visible.booleanValue())
            {
                continue;
            }

            String attrName = columnEl.getAttributeValue("attribute");

            m_visibleAttrsList.add(attrName);

            // Put in fake attribute list. The fake value is not a docbase object attribute.
            Boolean bIsDocbaseObjAttr = columnEl.getAttributeValueAsBoolean("is_docbase_object_attr");
            // These columns stay in the visible set for the grid but are left out of the SELECT
            // list by getVisibleAttrsQueryString.
            if (bIsDocbaseObjAttr != null && !bIsDocbaseObjAttr.booleanValue())
            {
                m_nonDocbaseObjectAttrs.add(attrName);
            }
        }
    }

    /**
     * Format an "attr1,attr2,attr3," string in order to be embedded in a query.
     *
     * The trailing comma is followed by the dummy column in the query.
     */
    protected String getVisibleAttrsQueryString()
    {
        StringBuffer sbColumns = new StringBuffer(128);

        Iterator it = m_visibleAttrsList.iterator();
        while (it.hasNext())
        {
            String attrName = (String)it.next();
            if (m_nonDocbaseObjectAttrs.contains(attrName))
                continue;

            sbColumns.append(attrName);
            sbColumns.append(',');
        }

        return sbColumns.toString();
    }

    /**
     * Called from onInit() to set the visible columns of the datagrid.
     */
    private void setVisibleAttributes(Set attrSet)
    {
        // A null or empty set leaves the grid's columns as they are.
        if(attrSet != null && attrSet.size() != 0)
        {
            this.m_datagrid.setVisibleColumns(attrSet);
        }
    }

    /**
     * Generate a query to retrieve a string of target object's versions.
     *
     * @param strObjectId
     * @return the query string generated
     */
    private String getVersionsComboQuery(String strObjectId)
    {
    	StringBuffer sbQuery = new StringBuffer(256);
    	// Returns every version that shares the object's chronicle, most recently modified first,
    	// with r_object_id breaking ties. "(all)" keeps non-current versions in the list.
    	sbQuery.append("SELECT r_object_id,r_version_label ")
    		   .append("FROM dm_sysobject (all) WHERE i_chronicle_id IN ")
    		   .append("(SELECT i_chronicle_id_i ")
    		   .append("FROM dm_sysobject (all) WHERE r_object_id_i = '")
    		   .append(escapeQuotes(strObjectId))
    		   .append("') ORDER BY r_modify_date DESC, r_object_id");

    	return sbQuery.toString();
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted DQL literal.
     */
    private static String escapeQuotes(String strValue)
    {
        if (strValue == null)
            return null;

        // Quotes are doubled, so O'Neil becomes O''Neil. A null value returns null.
        return StringUtil.replace(strValue, "'", "''");
    }

    /**
     * Reads the NLS lookup table from the "lookuptable" configuration.
     */
    private void readLookupTableFromConfig()
    {
        // The map is created before the config check so that a missing "lookuptable" still leaves
        // an empty, non-null table.
        m_nlsLookupTable = new HashMap(29, (float)1);

        IConfigElement colsConfig = this.lookupElement("lookuptable");
        if (colsConfig == null)
            return;

        Iterator it = colsConfig.getChildElements("lookup");
        while (it.hasNext())
        {
            IConfigElement columnEl = (IConfigElement)it.next();

            String lookupKey = columnEl.getAttributeValue("key");
            String nlsKey = columnEl.getAttributeValue("nlsid");
            // Entries that lack a key or an nlsid are skipped. For a repeated key, the last entry
            // wins.
            if (lookupKey != null &&
                nlsKey != null )
            {
                m_nlsLookupTable.put(lookupKey, nlsKey);
            }
        }
    }
}
