/*
 * System-object query that narrows non-container results to workflow templates the current user
 * owns and drops system templates. Both filters are added as AND where clauses just before the
 * base class builds the statement.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

public class MyUserWorkflowTemplateLocatorQuery extends SysObjectLocatorQuery {
	/**
	 * The helper receives the view alias and this query; its system-template filter is the first
	 * clause added below.
	 */
	private WorkflowTemplateLocatorQueryHelper m_helper = new WorkflowTemplateLocatorQueryHelper(
			getViewAlias(), this);

	protected void getNonContainerStatement(StringBuffer sql, String alias) {

		// add the template filters before the statement is generated
		addFilterSystemTemplatesWhereClause();
		super.getNonContainerStatement(sql, alias);
	}

	protected void addFilterSystemTemplatesWhereClause() {
		addWhereClause("AND", m_helper.getSystemTemplateFilter());

		// add filter for current owner
		addWhereClause("AND", new ParsedExpression(
				getViewAlias() + ".owner_name=USER"));
	}
}
