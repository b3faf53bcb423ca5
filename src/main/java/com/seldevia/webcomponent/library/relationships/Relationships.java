package com.seldevia.webcomponent.library.relationships;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Relationships extends ObjectGrid
{

    /**
     * A list of visible attributes. This is used to determine which fields 
	 * need to be selected when executing the query to retrieve Relationships.
     */
    private HashSet m_visibleAttrsList = new HashSet(13,1);
        
    /**
     * Literal flag placed first in each half of the union so a row tells whether the shown object
     * is the parent (1) or the child (0) of the relation.
     */
    private static final String STR_SOURCE_PARENT_TRUE_ATTR = "'1' as is_source_parent,";
    
    private static final String STR_SOURCE_PARENT_FALSE_ATTR = "'0' as is_source_parent,";

    /**
     * The first two columns must stay r_object_id and the relation's own id, since both halves of
     * the union append this list after the caller's attributes and must line up column for column.
     */
    private static final String INTERNAL_ATTRS = "sysobj.r_object_id,rel.r_object_id as relationobjectid," +
                                                // following are synthetic attrs 
                                                "object_name,r_link_cnt,r_is_virtual_doc,owner_name,r_object_type," + // internal renditions of title,attachedcount,objecttype
                                                "a_content_type,r_lock_owner,r_content_size,i_is_reference,r_assembled_from_id,"+ // synthetic attrs
                                                "r_has_frzn_assembly,a_compound_architecture,i_is_replica,r_policy_id "; // filterattrs

    private static final String PREF_CLASSIC_RELATIONSHIPS = "application.display.classic_relationships_columns";
    
	/**
	 * Initialize the component.  Called by the framework.
	 * @param args Various arguments used by the component
	 */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Runs after super.onInit so the set filled during base initialisation is handed to the
        // grid.
        setVisibleAttributes(m_visibleAttrsList);
    }
    
	/**
	 * Returns the query for relationships
	 * @param strAttrs comma separated string of the datagrid's attributes to select
	 * @param args Various arguments used by the component
	 * @return The relationship's query
	 */
    protected String getQuery(
            String strAttrs,
            ArgumentList args)
    {
        // this is the dql query that is used to get datagrid contents 
        StringBuffer strQuery = new StringBuffer(768);

		String strParentId = args.get("objectId");
		
		// objectId is required; both the lookup and the relationship query are built around it.
		if ( strParentId == null )
			throw new IllegalArgumentException(getString("MSG_MISSING_MANDATORY_PARAMS"));

		
		String strChronicleId = "";
		String strVLabels = "";

        IDfSession session = this.getDfSession();
        try
        {
            // The "(all)" qualifier lets a non-current version be looked up, so the chronicle id
            // and labels come from the exact version passed in.
            StringBuffer strRepQry = new StringBuffer("select i_chronicle_id, r_version_label,r_object_id from dm_sysobject (all)" +
												" where r_object_id='");
            strRepQry.append(DfUtil.escapeQuotedString(strParentId));
            strRepQry.append("' order by r_object_id");
            IDfQuery q  = DfcUtils.getClientX().getQuery();
            q.setDQL(strRepQry.toString());
            IDfCollection coll = null;
            try
            {
                coll = q.execute(session, IDfQuery.READ_QUERY);
                if(coll.next())
                {
                    IDfTypedObject ido = coll.getTypedObject();
                    strChronicleId = ido.getString("i_chronicle_id");
                    // Labels are joined with "','" so that, wrapped in the quotes of the IN list
                    // below, a version labelled 1.0 and CURRENT yields in ('1.0','CURRENT').
                    int nLabels = ido.getValueCount("r_version_label");
                    for (int i = 0; i < nLabels; i++)
                        strVLabels += (i > 0 ? "','" : "") + DfUtil.escapeQuotedString(ido.getRepeatingString("r_version_label", i));
                }
                else
                {
                    // Without a row the chronicle id and labels would stay empty and the
                    // relationship query below could not be built meaningfully, so the lookup
                    // fails here.
                    throw new WrapperRuntimeException("Could not get the object's version labels or chronicle id." +
															"  The object may be invalid.");
                }
            }
            finally
            {
                // The collection is closed even when the lookup throws, and only if it is not
                // already closed.
                if(coll != null && coll.getState() != IDfCollection.DF_CLOSED_STATE)
                    coll.close();
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        
        // Rows where the shown object is the parent: a relation with an empty child_label points
        // at one exact version by r_object_id, otherwise at whichever version of the chronicle
        // carries that label.
        strQuery = strQuery.append("SELECT ").append(STR_SOURCE_PARENT_TRUE_ATTR).append(strAttrs).append(INTERNAL_ATTRS)
                       .append(" FROM dm_sysobject (all) sysobj,dm_relation rel ")
					   .append("WHERE (rel.parent_id = '").append(DfUtil.escapeQuotedString(strParentId)).append("') AND")
					   .append(" (((rel.child_label is NULLSTRING) AND (sysobj.r_object_id = rel.child_id))")
                       .append(" OR ((rel.child_label is not NULLSTRING) AND (sysobj.i_chronicle_id = rel.child_id) AND ANY sysobj.r_version_label=rel.child_label))")
                       .append(" AND (rel.relation_name <> 'dmc_topic_relation') ")
                       .append(" AND (rel.relation_name <> 'dmc_rich_text_relation') ");

        // Rows where the shown object is the child: matched either by its own id, or by its
        // chronicle id plus any of its version labels; "union" also drops rows repeated across the
        // two halves.
        strQuery.append(" union SELECT ").append(STR_SOURCE_PARENT_FALSE_ATTR).append(strAttrs).append(INTERNAL_ATTRS)
                    .append(" FROM dm_sysobject (all) sysobj,dm_relation rel ")
					.append("WHERE (sysobj.r_object_id = rel.parent_id)").append(" AND")
				.append(" (((rel.child_label is NULLSTRING) AND (rel.child_id='")
				.append(DfUtil.escapeQuotedString(strParentId))
				.append("')) OR ((rel.child_label is not NULLSTRING) AND (rel.child_id='")
				.append(strChronicleId)
				.append("') AND rel.child_label in ('")
				.append(strVLabels)
				.append("') ))")
				.append(" AND (rel.relation_name <> 'dmc_topic_relation') ")
				.append(" AND (rel.relation_name <> 'dmc_rich_text_relation') ")
				.append(" ORDER BY 1");

        return strQuery.toString();
    }
    
    /**
     * Read the attributes that need to be visible in the datagrid.
     */
    protected void readVisibleAttrs()
    {
        IConfigElement config = lookupElement("columns");
        if(config != null)
        {
            Iterator iter = config.getChildElements("column");
            while(iter.hasNext()) 
            {
                IConfigElement column = (IConfigElement)iter.next();

				// read the value of the column    
                Boolean bval = column.getValueAsBoolean();
                // A column whose value is explicitly false is hidden; a column with no boolean
                // value counts as visible.
                if(bval != null && !bval.booleanValue())
                    continue;

                String attr = column.getAttributeValue("attribute");
                m_visibleAttrsList.add(attr);
                // add non-dmr_object type to be fetched at refresh time
                bval = column.getAttributeValueAsBoolean("is_docbase_object_attr");
                // Attributes flagged as not stored on the object are still shown but are kept out
                // of the select list built in getVisibleAttrsQueryString.
                if (bval != null && !bval.booleanValue())
                    m_nonDocbaseObjectAttrs.add(attr);
            }

        } // eo if ( config != null )
    }

    /**
     * Returns a comma separated string of visible attributes to be fetched at
     * datagrid refresh.
     * @return comma separated list of attribute values
     */
    protected String getVisibleAttrsQueryString()
    {
        StringBuffer strBuf = new StringBuffer(128);
        Iterator iter = m_visibleAttrsList.iterator();
        while ( true == iter.hasNext() )
        {
            String strAttrName = (String)iter.next();
            // exclude the non-dmr_object type attributes for which values
            // need to be fetched from IDfDocumbaseObject
            if ( m_nonDocbaseObjectAttrs.contains(strAttrName) == false )
            {
                // Each name carries a trailing comma because INTERNAL_ATTRS is appended directly
                // after this string in the query.
                strBuf.append(strAttrName).append(',');
            }
        }
        return strBuf.toString();
    }

    /**
     * Assign the values to the attribute.  This enables modification of the 
	 * visible attribute fields.
     * 
     * @param attrList  List of visible attrs that need to be kept visible.
     */
    private void setVisibleAttributes(Set attrList)
    {
        // An empty set is not passed on, so when no column is configured the grid keeps its
        // existing visible columns.
        if ( attrList != null && attrList.size() != 0 )
            m_datagrid.setVisibleColumns(attrList);
    }

    protected String getColumnsPreferenceId()
	{
		String str = lookupString("columnpreferenceid", false);
		// A missing or empty configured id falls back to the classic relationships preference key.
		if ( str == null || str.length() == 0 )
		{
			str = PREF_CLASSIC_RELATIONSHIPS;
		}
		return str;
	}
    
}
