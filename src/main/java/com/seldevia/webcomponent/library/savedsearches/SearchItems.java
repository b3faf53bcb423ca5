/*
 * Sends the user to one of two saved-search views and remembers the choice. onInit uses an
 * explicit compselection argument if present, otherwise the stored "lastsearchitemsview"
 * preference. Each display method writes the view it picks back to that preference and then jumps
 * to it, so a later visit without the argument reopens the same view.
 */
package com.seldevia.webcomponent.library.savedsearches;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.SearchUtil;

public class SearchItems extends Component
{
  public static final String SEARCH_ITEMS_COMPONENT = "searchitems";
  public static final String SEARCH_STORE_COMPONENT = "searchstoreclassic";
  public static final String SEARCH_STORE_TEMPLATE_COMPONENT = "searchstoretemplate";
  public static final String PARAM_COMPONENT_SELECTION = "compselection";
  public static final String LAST_SEARCH_ITEMS_VIEW_PREF = "lastsearchitemsview";

  public void onInit(ArgumentList a_list) {
    super.onInit(a_list);
    String componentToDisplay = a_list.get( PARAM_COMPONENT_SELECTION );
    // The selector is removed so it is not passed on to the target component with the rest of the
    // arguments.
    a_list.remove( PARAM_COMPONENT_SELECTION );
    if ( componentToDisplay != null )
    {
      // Only the exact value "searchstoreclassic" picks the classic view; any other non-null value
      // takes the template path.
      if ( SEARCH_STORE_COMPONENT.equals( componentToDisplay ) )
        displaySearchStore( a_list );
      else
        displaySearchStoreTemplate( a_list );
    }
    else
    {
      String viewPreference = getViewPreferences();
      if ( SEARCH_STORE_COMPONENT.equals( viewPreference ) )
        displaySearchStore( a_list );
      else
        displaySearchStoreTemplate( a_list );
    }
  }

  private void displaySearchStoreTemplate( ArgumentList a_list )
  {
    // The template view is used only when the search template service is enabled for the current
    // docbase. Otherwise the classic view is stored and shown instead, so the preference records
    // what was actually displayed.
    boolean templateEnabled = SearchUtil.isSearchTemplateServiceEnabled( getCurrentDocbase() );
    if ( templateEnabled )
    {
      setViewPreferences( SEARCH_STORE_TEMPLATE_COMPONENT );
      setComponentJump( SEARCH_STORE_TEMPLATE_COMPONENT, a_list, getContext() );
    }
    else
    {
      setViewPreferences( SEARCH_STORE_COMPONENT );
      setComponentJump( SEARCH_STORE_COMPONENT, a_list, getContext() );
    }
  }

  private void displaySearchStore( ArgumentList a_list )
  {
      setViewPreferences( SEARCH_STORE_COMPONENT );
      setComponentJump( SEARCH_STORE_COMPONENT, a_list, getContext() );
  }

  private String getViewPreferences()
  {
    IPreference pref	= EnvironmentService.getEnvironment().getPreferenceContract();
    String viewPreference = null;
    try
    {
      viewPreference = pref.lookupString( LAST_SEARCH_ITEMS_VIEW_PREF, EnvironmentConfigScope.USER );
    }
    catch (EnvironmentPreferenceException epe)
    {
      // A failure to read the preference surfaces as an unchecked WrapperRuntimeException, which
      // aborts onInit.
      throw new WrapperRuntimeException( epe );
    }
    // A missing value means the template view. "searchstoreclassic" in any letter case maps to the
    // classic name, and any other value maps to the template name.
    if ( viewPreference == null )
      viewPreference = SEARCH_STORE_TEMPLATE_COMPONENT;

    if ( SEARCH_STORE_COMPONENT.equalsIgnoreCase( viewPreference ) )
      viewPreference = SEARCH_STORE_COMPONENT;
    else // any other -> template
      viewPreference = SEARCH_STORE_TEMPLATE_COMPONENT;

    return viewPreference;
  }

  private void setViewPreferences( String a_viewToSet )
  {
    if ( a_viewToSet != null )
    {
      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      try
      {
        pref.writeString( LAST_SEARCH_ITEMS_VIEW_PREF, a_viewToSet, EnvironmentConfigScope.USER );
      }
      catch (EnvironmentPreferenceException epe)
      {
        throw new WrapperRuntimeException( epe );
      }
    }
  }

}
