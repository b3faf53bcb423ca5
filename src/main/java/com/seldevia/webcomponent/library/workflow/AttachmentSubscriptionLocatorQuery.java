/*
 * Extends the subscriptions query with the attachment version filter and optional XForm join,
 * delegated to an AttachmentLocatorQueryHelper on this query's view alias; each row also selects
 * i_chronicle_id.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.Expression;
import com.seldevia.webcomponent.library.subscription.SubscriptionsQuery;

public class AttachmentSubscriptionLocatorQuery extends SubscriptionsQuery
{
    private AttachmentLocatorQueryHelper m_helper;
    
    public AttachmentSubscriptionLocatorQuery(String[] versionLabels)
    {
        m_helper = new AttachmentLocatorQueryHelper(versionLabels, getViewAlias(), this);
        
        addSelectValue(getViewAlias() + ".i_chronicle_id", null);        
    }
    
    public void setXFormTemplateId(String templateId)
    {
    	m_helper.setXFormTemplateId(templateId);    	
    }
    
    protected void getNonContainerStatement(StringBuffer buffer, String containerForbidden) 
    {
    	// The XForm condition is added before the inherited non-container statement so that
    	// statement includes it.
    	addXFormWhereClause();
    	super.getNonContainerStatement(buffer, containerForbidden);
	}
    
    /**
     * The version filter is present only while the inherited snippet is built and is removed
     * afterwards, so later calls start from the same where clauses.
     */
    protected String prepareWhereClauseSnippet()
    {
        boolean addVersionFilter = m_helper.isVersionFilterRequired();
        if (addVersionFilter)
        {
            addWhereClause("AND",m_helper.getVersionFilter());
        }
        String result = super.prepareWhereClauseSnippet();        
        if (addVersionFilter)
        {
            removeWhereClause(m_helper.getVersionFilter());
        }
        return result;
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
