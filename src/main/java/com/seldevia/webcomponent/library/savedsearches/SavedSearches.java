/*
 * Lists saved dm_query objects, sorted by name, in a paged datagrid, optionally narrowed by one of
 * several configured DQL filters picked from a drop-down. onInit must run initFilter before
 * updateQuery, because updateQuery reads the drop-down's value and uses it as an index into
 * m_arrWhere, which initFilter fills in the same order as the drop-down rows. Page size is taken
 * from configuration on every init and render.
 */
package com.seldevia.webcomponent.library.savedsearches;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.util.ArrayList;
import java.util.Iterator;

public class SavedSearches extends Component
{
	public static final String DMQUERY_GRID = "_savedsearches_grid";
	public static final String FILTER_CONTROL_NAME = "filterctrl";
	
    public SavedSearches()
    {
        m_arrWhere = new ArrayList( 5 );
    }

    public void onInit( ArgumentList args )
    {
        super.onInit(args);
        initHelpButton();
        setPreferences();
		initFilter();
		// initFilter has just set the drop-down to "0", so the first query uses the first
		// configured filter.
		updateQuery();
        
        // With no caller form there is nothing to return to, so the close panel is hidden.
        if( getTopForm().getCallerForm( ) == null )
        {
            Panel panelCtrl = ( Panel )getControl( "closepanel", Panel.class );
            panelCtrl.setVisible( false );
        }
    }

    public void onRender()
    {
        super.onRender();
        initHelpButton();
        setPreferences();

        Datagrid datagrid = ( Datagrid )getControl( DMQUERY_GRID, Datagrid.class );
        datagrid.getDataProvider( ).refresh( );
        datagrid.getDataProvider( ).setDfSession( getDfSession( ) );
    }

	public void onSelectFilter(DataDropDownList control, ArgumentList args)
    {
		updateQuery();
    }
    
    public void onClickClose( Control control, ArgumentList args )
    {
        Form topform = getTopForm( );
        // The return path depends on whether the top form is a component or a plain form.
        if( topform instanceof com.seldevia.web.formext.component.Component )
            ( ( com.seldevia.web.formext.component.Component )topform ).setComponentReturn( );
        else
            topform.setFormReturn( );
    }
    
	protected void updateQuery()
	{
		String strQuery = "select upper(object_name), object_name, r_object_type, r_object_id, r_lock_owner, owner_name, r_content_size, a_content_type, i_is_reference, i_is_replica, r_policy_id from dm_query ";
        DataDropDownList	dropdownFilter = (DataDropDownList)getControl(FILTER_CONTROL_NAME, DataDropDownList.class );
		String strItemIdx = dropdownFilter.getValue();

		// A null or empty value, as when no filters are configured, leaves the query unfiltered.
		if(strItemIdx != null && strItemIdx.length() > 0)
		{
			int idxWhere = Integer.parseInt(strItemIdx);
			
			// The clause is appended right after "from dm_query ", so the stored text must begin
			// with its own keyword such as where; for value "2" the third configured clause is
			// used.
			String strWhere = (String)m_arrWhere.get(idxWhere);
			// A filter with no dqlfilter element stored null here and so adds no condition.
			if(strWhere != null)
				strQuery += strWhere;
		}

		// Column 1 is upper(object_name), so rows sort by name regardless of case.
		strQuery += " order by 1";

        Datagrid grid;
        grid = ( Datagrid )getControl( DMQUERY_GRID, Datagrid.class );
		grid.getDataProvider().setQuery(strQuery);
	}
	
    public void onRefreshData()
    {
        super.onRefreshData();
        Datagrid grid = ( Datagrid )getControl( DMQUERY_GRID, Datagrid.class );
        grid.getDataProvider().refresh();
    }

	protected void setPreferences()
	{
	      IConfigLookup lookup = getConfigLookup( );
	      Context c = new Context( );
	      String strLookupPath = "application.display.classic";
	      Integer nItems = lookup.lookupInteger( strLookupPath, c );
	      // A missing setting leaves the grid's page size unchanged.
	      if( nItems != null )
	        {
	        Datagrid grid = ( Datagrid )getControl( DMQUERY_GRID, Datagrid.class );
	          grid.getDataProvider( ).setPageSize( nItems.intValue( ) );
	        }
	}

	
	//-------------  private funcs -----
	
	private void initFilter()
	{
		TableResultSet		resultSet = new TableResultSet( new String[] { "filterid", "displayname" } );
		Iterator			iterFilters;
		IConfigElement		cfgFilter, cfgDisplayName, cfgWhere;
		String				strWhere, strDispName;
		int					nFilters = 0;
		IConfigElement 		configFilterSet = lookupElement("queryfilterset");

		if( configFilterSet != null)
		{
			for(iterFilters = configFilterSet.getChildElements("queryfilter"); iterFilters.hasNext();)
			{
				cfgFilter = (IConfigElement)iterFilters.next();
				cfgDisplayName = cfgFilter.getChildElement("displayname");
				
				// A filter without a displayname still gets a row, shown with an empty label.
				strDispName = "";
				
				if(cfgDisplayName != null)
					strDispName = cfgDisplayName.getValue();
				
				cfgWhere = cfgFilter.getChildElement("dqlfilter");
				strWhere = null;
				
				if(cfgWhere != null)
					strWhere = cfgWhere.getValue();
				
				// The filter id is the running position, so the second queryfilter gets id "1" and
				// its clause sits at m_arrWhere index 1.
				resultSet.add(new String[] { Integer.toString(nFilters), strDispName });

				m_arrWhere.add(strWhere);
				nFilters++;
			}
		}
		
		
		DataDropDownList dwlist = (DataDropDownList)getControl(FILTER_CONTROL_NAME, DataDropDownList.class );

		// With no filters the drop-down is hidden and never gets a value.
		if(nFilters==0)
			dwlist.setVisible(false);
		else
		{
			dwlist.setVisible(true);
			dwlist.getDataProvider().setScrollableResultSet(resultSet);
			dwlist.setValue("0");
		}
	}

    /**
     * Holds each filter's DQL clause, or null, at the index matching its drop-down id.
     */
    private ArrayList m_arrWhere;

    private void initHelpButton()
    {
        Button helpButton = ( Button )getControl( "help", Button.class );
        if( helpButton != null )
        {
            // The help button is hidden only in a portal environment.
            if( EnvironmentService.getEnvironment( ).isPortalEnvironment( ) )
                helpButton.setVisible( false );
            else
                helpButton.setVisible( true );
        }
    }

    
}
