/*
 * Builds the workflow template query by adding AND where clauses before handing off to the base
 * class. Non-container statements always exclude system templates through the helper's filter. The
 * view statement also restricts object_name to the preset entries when there are any.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

public class UserWorkflowTemplateLocatorQuery extends SysObjectLocatorQuery
{
   /**
    * Built when the field is initialized, so getViewAlias is called while the object is still
    * being constructed.
    */
   private WorkflowTemplateLocatorQueryHelper m_helper = new WorkflowTemplateLocatorQueryHelper(getViewAlias(), this);
   
   protected void getNonContainerStatement(StringBuffer buff, String select)
   {
       // Added before the base builds the statement, so the filter is part of what goes into buff.
       addFilterSystemTemplatesWhereClause();
       super.getNonContainerStatement(buff, select); 
   }  

    /**
     *  Adds a where clause that filters out system templates.
     */
    protected void addFilterSystemTemplatesWhereClause()
    {
        ParsedExpression expr = m_helper.getSystemTemplateFilter();
        addWhereClause("AND", expr);
    }
   
    protected String getViewStatement()
    {
        String presetQuery = getPresetEntriesAsQueryString();
        // A null or empty preset string adds no restriction, so every template stays visible.
        if(presetQuery != null && presetQuery.length() > 0)
        {
            presetQuery = " object_name in " + presetQuery; 
            ParsedExpression pExpr = new ParsedExpression(presetQuery);   
            addWhereClause("AND", pExpr);
        }
        return super.getViewStatement();
    }
}
