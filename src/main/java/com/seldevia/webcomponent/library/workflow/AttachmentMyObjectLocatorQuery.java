/*
 * Extends the my-objects query with the attachment version filter, a system workflow template
 * filter and the optional XForm join, each through a helper built on this query's view alias. The
 * version and template filters exist only while prepareWhereClauseSnippet runs. The XForm
 * condition is added in getNonContainerStatement and the relation alias in getFromClause.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.Expression;
import com.seldevia.webcomponent.library.myobjects.MyObjectsQuery;

public class AttachmentMyObjectLocatorQuery extends MyObjectsQuery
{
	private AttachmentLocatorQueryHelper m_helper;
	private WorkflowTemplateLocatorQueryHelper m_templateHelper;
	
	public AttachmentMyObjectLocatorQuery(int nDaysFilter, String [] versionLabels)
	{
		super(nDaysFilter);
		m_templateHelper = new WorkflowTemplateLocatorQueryHelper(getViewAlias(), this);
		m_helper = new AttachmentLocatorQueryHelper(versionLabels, getViewAlias(), this);
		addSelectValue(getViewAlias() + ".i_chronicle_id", null);		
	}
	
    public void setXFormTemplateId(String templateId)
    {
    	m_helper.setXFormTemplateId(templateId);    	
    }

	/**
	 * Both filters are added, the inherited snippet is built, and then both are removed, so
	 * repeated calls do not stack the same clauses.
	 */
	protected String prepareWhereClauseSnippet() 
	{
	    boolean addVersionFilter = m_helper.isVersionFilterRequired();
	    if (addVersionFilter)
	    {
	        addWhereClause("AND",m_helper.getVersionFilter());
	    }
	    // add the system workflow template filter
		addWhereClause("AND", m_templateHelper.getSystemTemplateFilter());
		String result = super.prepareWhereClauseSnippet();
		removeWhereClause(m_templateHelper.getSystemTemplateFilter());
		
		if (addVersionFilter)
		{
			removeWhereClause(m_helper.getVersionFilter());
		}

		return result;
	}
	
	protected void getNonContainerStatement(StringBuffer buf, String forbidden)
	{
    	addXFormWhereClause();
		super.getNonContainerStatement(buf, forbidden);
	}
	
    public String getFromClause()
    {    	
        return m_helper.getFromClauseForXForm(m_strFromClause);
    }
    
    protected void addXFormWhereClause()
    {
    	Expression expr = m_helper.getXFormWhereClause();
    	if (expr != null)
    	{
    		addWhereClause("AND", expr);	
    	}
    	
    }    
}
