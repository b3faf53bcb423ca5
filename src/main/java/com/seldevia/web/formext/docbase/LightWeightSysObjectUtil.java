package com.seldevia.web.formext.docbase;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * This is the utility class to be used by lightweight sysobjects
 * The methods in this class are static
 */
public class LightWeightSysObjectUtil
{
    private static final boolean    DEFAULT_HIDE_SHARED_PARENT  = true;//For shared case, parent info should be hidden by default

    /**
     * The leading space keeps the hint from fusing with the last token of the query.
     */
    private static final String     QUERY_HIDE_SHARED_PARENT_HINT = " enable (HIDE_SHARED_PARENT)";
    private static final String     CONFIG_ELE_NAME = "application.lightweight-sysobject.hide-shared-parent";

    /**
     * Appends the hide-shared-parent hint when the application config enables it; without a config
     * element the default applies, so the hint is added. Example: "select ..." becomes "select ...
     * enable (HIDE_SHARED_PARENT)".
     */
    public static String addHideSharedParentHintToQuery(String strQuery)
    {
        IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(CONFIG_ELE_NAME, Context.getApplicationContext());
        boolean hideSharedParent = DEFAULT_HIDE_SHARED_PARENT;
        if (configElement != null)
            hideSharedParent = configElement.getValueAsBoolean();
        if(hideSharedParent)
        {
            return strQuery + QUERY_HIDE_SHARED_PARENT_HINT;
        }

        return strQuery;
    }
}
