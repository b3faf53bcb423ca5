package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.TabValueSelector;

import java.util.Iterator;

/**
 * A field handler class that encapsulates determination of value of a tab
 * in the tab bar. The tab is selected by its name.
 */
public class TabbarFieldHandler
	extends UIValidationFieldHandler
{

    /**
     * Returns the value of the tab whose name is given by the "name" parameter,
     * or null if there is no such tab.
     */
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        // Stays null when the parameters are empty, the property is not "tabValue", or no tab has
        // the requested name.
        String strValue = null;

        if (arglistParameters != null && !arglistParameters.isEmpty() &&
			TabbarFieldHandler.VALUE.equals(strProperty))
        {
            Tab tab;
            // Casts to Tabbar without checking.
            for (Iterator iTabs = ((Tabbar) control).getTabs(); iTabs.hasNext(); )
            {
                tab = (Tab) iTabs.next();
                String strName = tab.getName();

                // A tab with a null name throws NullPointerException here.
                if (strName.equals(arglistParameters.get("name")))
                    return tab.getValue();
            }
        }

        return strValue;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        // Lists every tab by name so a script can pick the tab whose value is checked.
        TabValueSelector tabSelector = new TabValueSelector();

        Tab tab;
        for (Iterator iTabs = ((Tabbar) control).getTabs(); iTabs.hasNext(); )
        {
            tab = (Tab) iTabs.next();

            tabSelector.addTab(tab.getName());
        }

        return tabSelector;
    }

    private static final String VALUE = "tabValue";
}
