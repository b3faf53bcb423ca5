package com.seldevia.web.formext.docbase;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;

/**
 *this class gets/sets the show hidden object preference setting from the preference store.
 */
public class HiddenObjectUtil
{
    /**
     * The preference key and the config path share the same string, so a saved preference shadows
     * the configured default.
     */
    private static final String PREF_SHOW_HIDDEN_OBJECT = "application.display";
    private static final String SHOW_HIDDEN_OBJECT_CONFIG_PATH = "application.display";
    private static final String INITIAL_USER_STATE_ELEM = "hiddenobject";

    /**
     * gets the show hidden object preference setting from preference store first,
     * if it's not there, it gets it from the configuration.
     *
     * @return the show hidden object preference setting
     */
    public static boolean getShowHiddenObjectPreference()
    {
        IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();

        boolean displayHiddenObject = false;
        // A stored user preference takes priority over the application configuration.
        Boolean bDisplayHiddenObject = preferenceStore.readBoolean(PREF_SHOW_HIDDEN_OBJECT);
        if (bDisplayHiddenObject != null)
        {
            displayHiddenObject = bDisplayHiddenObject.booleanValue();
        }
        else
        { 
            // get from the config
            IConfigElement icfgElement = ConfigService.getConfigLookup().lookupElement(
            	SHOW_HIDDEN_OBJECT_CONFIG_PATH,Context.getApplicationContext());

            if (icfgElement != null)
            {
                // Only the exact string "true" turns the setting on; any other value, a missing
                // element or a missing config element leaves it false.
                String strValue = icfgElement.getChildValue(INITIAL_USER_STATE_ELEM);
                if (strValue != null)
                {
                    if (strValue.equals("true"))
                    {
                        displayHiddenObject = true;
                    }
                }
            }
        }

        return displayHiddenObject;
    }

    /**
     * sets the show hidden object preference setting in the preference store.
     *
     * @param bDisplayHiddenObject - whether hidden objects are shown
     */
    public static void setShowHiddenObjectPreference(boolean bDisplayHiddenObject)
    {
        IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();

        Boolean boolDisplayHiddenObject  = Boolean.valueOf(bDisplayHiddenObject);
        preferenceStore.writeBoolean(PREF_SHOW_HIDDEN_OBJECT, boolDisplayHiddenObject);
    }
}
