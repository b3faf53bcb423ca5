/*
 * Holds the version labels and XForm template id for an attachment query and turns them into DQL
 * pieces. These are a version-label filter, built once and cached, and a dm_relation join with its
 * where clause. Building the version filter also switches the owning query to all versions.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

import java.io.Serializable;

public class AttachmentLocatorQueryHelper implements Serializable
{
    private String []m_versionLabels = null;
    private Expression m_versionFilter = null;
    private Boolean m_bVersionFilterRequired;
    private SysObjectLocatorQuery m_parent;
    private String m_viewAlias = "";
    private String m_formTemplateId = null;

    public AttachmentLocatorQueryHelper(
        String[] versionLabels,
        String viewAlias,
        SysObjectLocatorQuery parent)
    {
        if (parent == null)
        {
            throw new NullPointerException("Argument cannot be null.");
        }
        m_parent = parent;

        if (viewAlias != null)
        {
            m_viewAlias = viewAlias;
        }

        // The labels are copied, so later changes to the caller's array do not affect the filter.
        if (versionLabels != null)
        {
        	m_versionLabels = new String[versionLabels.length]; 
            System.arraycopy(versionLabels, 0, m_versionLabels,0,versionLabels.length);
       
        }
    }
    
    public void setXFormTemplateId(String templateId)
    {
    	// An empty id is stored as null, so null and empty both mean no XForm filter.
    	if ( templateId == null || templateId.length() == 0)
		{
    		m_formTemplateId = null;
    	} 
    	else
    	{
    		m_formTemplateId = templateId;
    	}
    }
    
    public String getFromClauseForXForm( String currentFromClause)
    {
    	 // For example 'dm_document o' becomes 'dm_document o, dm_relation fr ' when a template id
    	 // is set; cabinet and folder from clauses are returned unchanged.
    	 if ((m_formTemplateId != null)
            && !currentFromClause.startsWith("dm_cabinet")
            && !currentFromClause.startsWith("dm_folder"))
      {
    		 return (currentFromClause + ", dm_relation fr ");
      }
      else
      {
         return currentFromClause;	
      } 
    	
    }
    
    protected Expression getXFormWhereClause()
    {
    	if (m_formTemplateId == null)
    	{
    		return null;
    	}
    	
        StringBuffer buf = new StringBuffer(256);
        buf.append("(");
        buf.append("fr.relation_name='dm_xfm_instance_form'");
        buf.append(" and fr.child_id='" + escapeDql(m_formTemplateId) +"'");
        // The join uses the alias o, matching the o alias AttachmentLocatorQuery gives its from
        // clauses.
        buf.append(" and fr.parent_id = o.r_object_id");
        buf.append(")");
        return new ParsedExpression(buf.toString());
    	
    }

    /**
     * Determines if the version filter is required.
     *
     * The version filter is required if the version label filter contains
     * something else than "CURRENT" as version label.
     *
     * @return <code>true</code> if the version filter is required to evaluate
     *         the query, <code>false</code> otherwise.
     */
    public boolean isVersionFilterRequired()
    {

        // Computed once and cached. Null or empty labels, or exactly {"CURRENT"}, give false;
        // {"1.0"} or {"CURRENT", "1.0"} give true. The comparison with CURRENT is case-sensitive.
        if (m_bVersionFilterRequired == null)
        {
            m_bVersionFilterRequired = Boolean.FALSE;

            if (m_versionLabels != null && m_versionLabels.length != 0)
            {
                if (m_versionLabels.length != 1 || !m_versionLabels[0].equals("CURRENT"))
                {
                    m_bVersionFilterRequired = Boolean.TRUE;
                }
            }
        }               
        return m_bVersionFilterRequired.booleanValue();
    }
    
    public Expression getVersionFilter()
    {
		// Returns null when no filter is required.
		if (m_versionFilter == null && isVersionFilterRequired())
		{
			StringBuffer buf = new StringBuffer(256);
			// One label becomes (any r_version_label='1.0'), matching rows that carry that label.
			if (m_versionLabels.length == 1)
			{
				// simple case
				buf.append("(any ").append(
					"r_version_label").append("='")
					.append(escapeDql(m_versionLabels[0])).append("')");
			}
			else
			{
				// With alias o and labels A and B the text is (0 < (SELECT COUNT(*) FROM
				// dm_sysobject (ALL) oa2 WHERE oa2.i_chronicle_id=o.i_chronicle_id AND ANY
				// r_version_label='A') AND 0 < (...'B')).
				String viewAlias = m_viewAlias.length() > 0 ? m_viewAlias
					+ '.' : "";
				String innerAlias = m_viewAlias + "a2";

				buf.append('(');
				for (int i = 0; i < m_versionLabels.length; i++)
				{
					if (i != 0)
						buf.append(" AND ");

					// every label must exist on some version of the same chronicle
					buf.append("0 < (SELECT COUNT(*) FROM dm_sysobject (ALL) ")
					.append(innerAlias)
						.append(" WHERE ")
						.append(innerAlias).append(".i_chronicle_id=")
						.append(viewAlias).append("i_chronicle_id AND ANY ")
						.append("r_version_label")
						.append("='").append(escapeDql(m_versionLabels[i])).append(
							"')");
				}

				buf.append(')');
			}

			// Labels other than CURRENT can sit on non-current versions, so the parent query is
			// told to include all versions.
			m_parent.setAllVersionsVisible(true);
			m_versionFilter = new ParsedExpression(buf.toString());
		}
	   return m_versionFilter;
    }

    // doubles single quotes so a value can be placed inside a DQL string literal
    private static String escapeDql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
