package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.query.ExpressionSet;

/**
 * A {@link SysObjectLocator} that queries with an
 * UnfilteredContainerSysObjectLocatorQuery.
 */
public class UnfilteredContainerSysObjectLocator extends SysObjectLocator
{
	private QueryFilterSets m_prevViewDef = null;

	@Override
	protected LocatorQuery createQuery()
	{
		return new UnfilteredContainerSysObjectLocatorQuery();
	}


	@Override
	protected void updateControlsFromViewDef(String viewDefName, String viewDefType)
	{

		UnfilteredContainerSysObjectLocatorQuery uncQuery = (UnfilteredContainerSysObjectLocatorQuery) getQuery();
		// Where clauses and filter clauses are cleared on every update and rebuilt from the
		// current filter selections, so earlier filters do not accumulate.
		uncQuery.removeAllWhereClauses();
		uncQuery.m_vectFilterWhereClauses.clear();

		QueryFilterSets qfs = getViewDef(viewDefName, viewDefType);

		if (qfs != null)
		{
			// Dropdowns are repopulated only when the view definition object changes; the check
			// compares references, so an equal but separate object still repopulates them.
			if (qfs != m_prevViewDef)
			{
				populateDropDownsFromViewDef(qfs);
			}

			int numFilters = qfs.getNumberOfFilterSets();
			for (int i = 0; i < numFilters; i++)
			{
				DataDropDownList ddListAttribute = (DataDropDownList) getControl(
						"attributefilter" + i, DataDropDownList.class);

				String strIndex = ddListAttribute.getValue();
				// a filter index was selected
				if (strIndex != null && strIndex.length() > 0)
				{
					// The selected value is the filter item index, and a non-numeric value throws
					// NumberFormatException.
					int nIndex = Integer.parseInt(strIndex);

					// if specific doctype was selected in filter use that as
					// view docbase type instead of the initial docbase
					// type

					String strQueryDoctype = qfs.getFilterItemQueryType(nIndex, i);
					if (strQueryDoctype != null)
					{
						// When several filters each name a query type, the last selected filter
						// decides the view type and container types.
						uncQuery.setViewDocbaseType(strQueryDoctype);
					}
					else
					{
						uncQuery.setViewDocbaseType(getInitialDocbaseType());
					}

					// get query expression from viewdef and set it to
					// LocatorQuery object
					ExpressionSet queryExpression = qfs.getFilterItemQueryExpression(nIndex, i);
					if (queryExpression != null)
					{
						uncQuery.addFilterWhereClause("AND", queryExpression);
					}

					uncQuery.setContainerTypes(qfs.getFilterItemContainerTypes(nIndex, i));
				}

			}
		}
		else
		{
			// view def not found, show no filter fields
			for (int i = 0; i < 3; i++)
				getControl("attributefilter_panel" + i, Panel.class).setVisible(false);
		}
		m_prevViewDef = qfs; 
	}

}
