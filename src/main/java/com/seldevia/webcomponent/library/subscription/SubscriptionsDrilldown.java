package com.seldevia.webcomponent.library.subscription;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.config.Context;

/**
 * Component for showing the subscription content of the stream line panel
 */
public class SubscriptionsDrilldown extends Subscriptions
{
    // Preference name for streamline panel
    private static final String PREF_STREAMLINE_SUBSCRIPTIONS =
        "application.display.streamline_subscriptions_columns";

    /**
     * Initialise the Component
     * @param args the init arguments
     */
    public void onInit(ArgumentList args)
    {
        // The preference id must be set before super.onInit, because the base class builds its
        // columns and width helper from it during init.
        setColumnsPreferenceId(PREF_STREAMLINE_SUBSCRIPTIONS);
        super.onInit(args);
    }

    /**
     * This reads the same streamline_files page-size preference as the base class.
     */
    protected void readPreferences(Datagrid datagrid)
    {
        // re-read the preferences
        Integer pageSize = getConfigLookup().lookupInteger("application.display.streamline_files", new Context());
        if (pageSize != null)
            datagrid.getDataProvider().setPageSize(pageSize);
    }


}
