package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.search.DfQueryFormatException;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.io.IOException;
import java.util.Map;

/**
 * Launches the edit component for a saved search, but only when the stored query definition was
 * built with the query builder.
 */
public class ViewSearchAction
    extends LaunchComponentWithPermitCheck implements IActionPrecondition
{

	/**
	 * @return the names of the arguments needed by this action precondition
	 */
	public String[] getRequiredParams()
	{
		return new String[]{"objectId"};
	}

	/**
	 * Method can execute
	 *
	 * @param strActionName
	 * @param config
	 * @param arguments
	 * @param context
	 * @param component
	 * @return can execute
	 */
	public boolean queryExecute(String strActionName, IConfigElement config,
								ArgumentList arguments, Context context,
								Component component)
	{
		// Rules: a blank querydeftype passes unless contentType is non-blank and not
		// "dm_internal". A non-blank querydeftype must be "query_builder", and then a non-blank
		// contentType must also be "dm_internal".
		String querydeftype = arguments.get("querydeftype");
		String contentType = arguments.get("contentType");
		boolean canExecute = true;
		if ( ( querydeftype == null ) || ( querydeftype.trim()
			.length() == 0 ) )
		{
			if ( ( contentType != null ) && ( contentType.trim()
				.length() > 0 ) )
			{
				// The blank test trims, but this comparison is exact, so " dm_internal " is
				// refused.
				canExecute = "dm_internal".equals(contentType);
			}

		}
		else
		{
			canExecute = "query_builder".equals(querydeftype) ||
				"".equals(querydeftype);
			if ( ( contentType != null ) && ( contentType.trim()
				.length() > 0 ) && canExecute)
			{
				canExecute = canExecute &&
					"dm_internal".equals(contentType);
			}
		}
		return canExecute;
	}

	/**
	 * Launch the edit component for a saved query builder search
	 *
	 * @param sAction
	 * @param config
	 * @param arguments
	 * @param context
	 * @param component
	 * @param mCtx
	 * @return true if the component is launched, false otherwise
	 */
	@SuppressWarnings("unchecked")
    public boolean execute(String sAction, IConfigElement config, ArgumentList arguments,
							Context context, Component component, Map mCtx)
	{
		// check if passed in any argument
		String objectId = arguments.get("objectId");
		// Refuses a missing or empty id before any repository call.
		if ( ( objectId == null ) || ( objectId.length() < 1 ) )
		{
			throw new IllegalArgumentException(
				"object id must be specified");
		}
		IDfQueryDefinition queryDef = null;
		Exception error = null;
		boolean doShowEditComp = false;
		try
		{

			// IOException, DfQueryFormatException and DfException are kept in error rather than
			// thrown. They end up as the cause of the non-fatal message below.
			queryDef = SearchUtil.getSearchStoreService().loadSearch(
				objectId).getSmartListDefinition(SearchUtil.getSearchService()).getQueryDefinition();
			if (queryDef != null)
			{
				doShowEditComp = queryDef.isQueryBuilder();
			}
		}
		catch (IOException ioe)
		{
			error = ioe;
		}
		catch (DfQueryFormatException dqe)
		{
			error = dqe;
		}
		catch (DfException dfe)
		{
			error = dfe;
		}
		// Any failure to load, a null definition, or a definition not built with the query builder
		// all lead to the same MSG_UNSUPPORTED_SEARCH_TYPE message. In the last two cases error is
		// null.
		if (doShowEditComp)
		{

			// The result of the launch, including its permit check, becomes the return value.
			doShowEditComp = super.execute(sAction, config, arguments, context, component, mCtx);	
		}
		else
		{
			WebComponentErrorService.getService().setNonFatalError(component,
					                                       "MSG_UNSUPPORTED_SEARCH_TYPE", error);
		}
		return doShowEditComp;
	}

}
