/*
 * Extends the Versions component so its version grid gets the current repository session and a
 * freshly built query on every render, and refreshes the grid's data provider on every data
 * refresh.
 */
package com.seldevia.webcomponent.library.imaging.versions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.library.versions.Versions;

/**
 * Wrapper around the "Versions" component.
 * 
 */
public class TaskspaceVersions extends Versions
{
        public static final String CONTROL_GRID = "versiondatagrid";

        public void onInit(ArgumentList args)
        {
                super.onInit(args);
        }

        public void onRefreshData()
        {
                super.onRefreshData();

                Datagrid versiondatagrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);
                // Runs after the superclass refresh so the grid reloads on top of it.
                versiondatagrid.getDataProvider().refresh();
        }


        public void onRender() 
        {
                super.onRender();

                Datagrid versiondatagrid = (Datagrid)getControl(CONTROL_GRID, Datagrid.class);

                // Set again on each render, before the query, so the provider works with the
                // component's current session.
                versiondatagrid.getDataProvider().setDfSession(getDfSession());

                // Set the query built from the visible attributes and the init arguments.
                String query = getQuery( getVisibleAttrsQueryString(), getInitArgs());
                versiondatagrid.getDataProvider().setQuery(query);
        }
}
