/*
 * Builds the DQL for the workflow attachment locator as a union of SELECT statements, one per
 * container type and then one for the viewed document type. When the helper reports that a version
 * filter is required, selectable types are split into matching rows marked selectable and
 * non-matching rows; otherwise the inherited statements are used. appendStatement builds each
 * SELECT from the query's current select values, from clause, base view and where clauses. Those
 * are therefore set just before each append, and the version filter is removed right after.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.Expression;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

import java.util.ArrayList;
import java.util.List;

public class AttachmentLocatorQuery extends SysObjectLocatorQuery 
{
    private AttachmentLocatorQueryHelper m_helper;
    
    public AttachmentLocatorQuery(String[] versionLabel)
    {
        // The helper keeps the version labels and template id and builds the filter expressions
        // against this query's view alias.
        m_helper = new AttachmentLocatorQueryHelper(versionLabel,getViewAlias(), this);
        
        addSelectValue(getViewAlias() + ".i_chronicle_id", null);
    }
    
    public void setXFormTemplateId(String templateId)
    {
    	m_helper.setXFormTemplateId(templateId);    	
    }
    
	/**
	 * Determines if the version filter is required.
	 * 
	 * @return <code>true</code> if the version filter is required to evaluate
	 *         the query, <code>false</code> otherwise.
	 */
	public boolean isVersionFilterRequired()
	{
		return m_helper.isVersionFilterRequired();
	}

    /**
     * Builds the container part of the query, applying the version filter
     * when one is required.
     * @param buffer
     * @return String
     */
	protected String getContainerStatement(StringBuffer buffer)
	{
		
		if (!m_helper.isVersionFilterRequired())
		{
			return super.getContainerStatement(buffer);
		}

		return getContainerStatementFilterOnVersionLabel(buffer);
	}

	protected String getContainerStatementFilterOnVersionLabel(
		StringBuffer buffer)
	{
		List containers = null;

		String selectableType = getSelectableDocbaseType();
		boolean addSelectable = false;

		// When the selectable type is itself a container, it is queried first, ahead of the
		// configured container types.
		if (isContainerType(selectableType))
		{
			containers = new ArrayList();
			containers.add(selectableType);
			containers.addAll(getContainerTypes());
		}
		else
		{
			containers = getContainerTypes();
		}

		int i = 0;
		int n = containers.size();
		boolean unionNeeded = false;
		String containerForbidden = "";
		String ct = null;
		String viewBaseExpr = null;

		addSelectValue("'1'", "isfolder");

		if (isFlatListEnabled())
		{
			addSelectValue("''", "navigatable");
			addSelectValue("'y'", "notnavigatable");
		}
		else
		{
			addSelectValue("'y'", "navigatable");
			addSelectValue("''", "notnavigatable");
		}

		for (i = 0; i < n; i++)
		{
			ct = (String) containers.get(i);

			if (!isTypeExcluded(ct))
			{
				// Unions are used to produce a sorted list of container
				// trees (sorted by type).
				addSelectValue("" + i, "idunion");
				viewBaseExpr = getBaseView(ct);

				// Each type's base view is ANDed with the exclusions built from the types emitted
				// before it, so an object already listed under an earlier type is not listed
				// again; with no base view, the exclusions alone become the filter.
				if ((viewBaseExpr != null) && (viewBaseExpr.length() != 0))
				{
					if ((containerForbidden.length() > 0))
					{
						viewBaseExpr += (" and " + containerForbidden + " ");
					}
				}
				else
				{
					viewBaseExpr = containerForbidden;
				}

				if (viewBaseExpr.length() > 0)
				{
					setBaseViewExpression(new ParsedExpression("(" + viewBaseExpr + ')'));
				}
				else
				{
					setBaseViewExpression(null);
				}

				if (unionNeeded == true)
				{
					buffer.append(" union ");
				}
	
				if (areAllVersionsVisible())
				{
					setFromClause(ct + "(all) o");
				}
				else
				{
					setFromClause(ct + " o");
				}

				// A container type counts as selectable when it equals the selectable type or is a
				// subtype of it.
				addSelectable = ((selectableType != null) && (ct.equals(selectableType) || TypeUtil
					.isSubtypeOf(ct, selectableType)));

				// The same SELECT is emitted twice: first with the version filter and a 'y'
				// selectable value, then after union with AND NOT of the filter and an empty
				// value, so matching containers can be picked while the rest are still listed.
				if (addSelectable)
				{
					addSelectValue("'y'", "selectable");
					addWhereClause("AND", m_helper.getVersionFilter());
					appendStatement(buffer);
					// The filter is removed after each append so it does not carry into the next
					// statement.
					removeWhereClause(m_helper.getVersionFilter());
					buffer.append(" union ");
					addSelectValue("''", "selectable");
					addWhereClause("AND NOT", m_helper.getVersionFilter());
					appendStatement(buffer);
					removeWhereClause(m_helper.getVersionFilter());
				}
				else
				{
					// print as usual
					addSelectValue("''", "selectable");
					appendStatement(buffer);
				}

				if (containerForbidden.length() > 0)
				{
					containerForbidden += " and ";
				}

				// Exclusions accumulate; after dm_cabinet and dm_folder, for instance, the text is
				// ' not type(dm_cabinet)  and  not type(dm_folder) ', which is also what the
				// method returns.
				containerForbidden += (" not type(" + ct + ") ");
				unionNeeded = true;
			}
		}

		return containerForbidden;
	}

    /**
     * Adds the XForm filter and builds the non-container part of the query.
     */
    protected void getNonContainerStatement(StringBuffer buffer, String containerForbidden) 
    {      
    	// The XForm condition is added before either branch, so both the inherited and the
    	// filtered non-container statements include it.
    	addXFormWhereClause();
    	
		if (!m_helper.isVersionFilterRequired())
		{
			super.getNonContainerStatement(buffer, containerForbidden);
		}
		else
		{
			getNonContainerStatementFilterOnVersionLabel(buffer, containerForbidden);
		}
    }


	protected void getNonContainerStatementFilterOnVersionLabel(
		StringBuffer buffer, String forbidden)
	{
		String objectType = getViewDocbaseType();
		String selectableType = getSelectableDocbaseType();
		boolean addSelectable = false;

		String viewBaseExpr = null;

		// Nothing is appended for an unknown type, an excluded or container type, or a type
		// outside the selectable type's hierarchy; unlike containers, non-matching documents get
		// no AND NOT statement and are left out.
		if (!TypeUtil.isValidType(objectType))
		{
			return;
		}

		if (!isTypeExcluded(objectType) && !isContainerType(objectType))
		{
			addSelectable = ((selectableType != null) && (objectType
				.equals(selectableType) || TypeUtil.isSubtypeOf(objectType,
				selectableType)));

			if (!addSelectable)
			{
				// bail out
				return;
			}

			addSelectValue("'0'", "isfolder");

			// The fixed idunion value 100 sets these rows apart from the container indices.
			addSelectValue("100", "idunion");
			addSelectValue("''", "navigatable");
			addSelectValue("'y'", "notnavigatable");

			viewBaseExpr = getBaseView(objectType);

			if ((viewBaseExpr != null) && (viewBaseExpr.length() != 0))
			{
				if ((forbidden.length() > 0))
				{
					viewBaseExpr += (" and " + forbidden + " ");
				}
			} else
			{
				viewBaseExpr = forbidden;
			}

			if (viewBaseExpr.length() > 0)
			{
				setBaseViewExpression(new ParsedExpression("(" + viewBaseExpr + ')'));
			} else
			{
				setBaseViewExpression(null);
			}

			if (areAllVersionsVisible())
			{
				setFromClause(objectType + "(all) o");
			} else
			{
				setFromClause(objectType + " o");
			}

			addSelectValue("'y'", "selectable");
			addWhereClause("AND", m_helper.getVersionFilter());			
			appendStatement(buffer);
			removeWhereClause(m_helper.getVersionFilter());
		}
	}
    
    /**
     * Concatenates one SELECT from the current state: permit snippet, select type, select values,
     * the from clause as rewritten by getFromClause, and the where clauses; the trailing space
     * lets a following union attach.
     */
    private void appendStatement(StringBuffer buffer)
    {
    	buffer.append("SELECT");
    	buffer.append(" ");
    	buffer.append(getSelectForPermitSnippet());
    	buffer.append(" ");
    	buffer.append(getSelectType());
    	buffer.append(" ");
    	buffer.append(prepareSelectValuesSnippet());
    	buffer.append(" ");
    	buffer.append("FROM");
    	buffer.append(" ");
    	buffer.append(getFromClause());
    	buffer.append(" ");
    	buffer.append(prepareWhereClauseSnippet());
    	buffer.append(" ");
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
