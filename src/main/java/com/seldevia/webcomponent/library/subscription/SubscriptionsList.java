/*
 * Classic list variant of the subscriptions component. It takes its column preference id and its
 * page size from classic display settings, and sends folder navigation, version views and assembly
 * views to list-style components.
 */
package com.seldevia.webcomponent.library.subscription;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

public class SubscriptionsList extends Subscriptions
{
    public void onInit(ArgumentList arguments)
    {
        // Set before super.onInit so the id is already in place while the superclass initialises.
        setColumnsPreferenceId("application.display.classic_subscriptions_columns");
        super.onInit(arguments);
    }

    protected void readPreferences(Datagrid datagrid)
    {
        IConfigLookup configlookup = getConfigLookup();
        Integer integer = configlookup.lookupInteger("application.display.classic", new Context());
        // When the setting is absent, the data provider keeps its existing page size.
        if(integer != null)
        {
            DataProvider dp = datagrid.getDataProvider();
            dp.setPageSize(integer);
        }
    }

    protected String getVDMComponent()
    {
        return "vdmlist";
    }

    protected String getAssemblyComponent()
    {
        return "assemblylist";
    }

    protected void navigateToFolderPath(String strFolderPath)
    {
        ArgumentList arglist = new ArgumentList();
        arglist.add("folderPath", strFolderPath);
        setComponentJump("doclist", arglist, getContext());
    }

    private static final String PREF_CLASSIC_SUBSCRIPTIONS = "application.display.classic_subscriptions_columns";
}
