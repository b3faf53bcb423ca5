/*
 * Enables a save-search-template command only for a search whose query definition is a query
 * builder, and only when the search template service is enabled on the relevant docbase.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.library.search.SearchInfo;

public class SaveSearchTemplatePrecondition
        implements IActionPrecondition
{
	public SaveSearchTemplatePrecondition()
	{
	}

	public String[] getRequiredParams()
	{
		return (new String[] {
			"queryId"
		});
	}

	public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList args, Context context, Component component)
	{
		boolean enabled = false;
		String queryId = args.get("queryId");
		if(queryId != null && queryId.length() > 0)
		{
			SearchInfo srcInfo = SearchInfo.getInstance(queryId);
			if(srcInfo != null)
			{
				// The docbase stored with the search wins. The session's current docbase is used
				// only when that property is missing or empty.
				String docbaseName = (String)srcInfo.getProperties().get("current_docbase");
				if(docbaseName == null || docbaseName.length() == 0)
					docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
				if(SearchUtil.isSearchTemplateServiceEnabled(docbaseName))
				{
					// The result comes straight from the smart list's query definition, so any
					// query that is not a query builder leaves the command disabled, even with the
					// service present.
					enabled = srcInfo.getSmartListDefinition().getQueryDefinition().isQueryBuilder();
					// Guarded by Trace.SEARCH, so the message string is built only when search
					// tracing is on.
					if(Trace.SEARCH)
					{

						Trace
							.println((new StringBuilder
								("The search template service is installed on the docbase ")).append(SessionManagerHttpBinding.getCurrentDocbase()).append(" but the queryId '").append(queryId).append("' is not a queryBuilder.").toString());
					}
				}
			}
		}
		return enabled;
	}
}
