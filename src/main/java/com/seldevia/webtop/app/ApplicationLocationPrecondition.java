package com.seldevia.webtop.app;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Iterator;

/**
* This precondition ensures that an action is executed only in certain locations. Locations
* are defined as children of the "location" element and must match the location value stored
* in the application session context or, in case of component action bars, the component ID.
*/
public class ApplicationLocationPrecondition implements IActionPrecondition
{
    //***********************************************************************
    // constants
    //***********************************************************************

    static final String STR_PRECONDITION_PARAM = "location";

    //***********************************************************************
    // overriden from IActionPrecondition
    //***********************************************************************

    /**
    * Returns an array of required arguments necessary to execute the precondition.
    */
    public String[] getRequiredParams()
    {
        return new String[0];
    }

    /**
    * Returns a boolean to signal if an action with the specified configuration and the
    * given parameters in the specified context should be available.
    * @param    strAction  the name of the action
    * @param    config  the configuration element
    * @param    arg  the argument list passed with the action
    * @param    context  context where the action is resolved
    * @param    component  component that owns the action bar that contains the action
    */
    public boolean queryExecute(String strAction, IConfigElement config, ArgumentList arg, Context context,
                                Component component)
    {
        // Stays false unless a configured location matches, so an empty or missing "location" list
        // always hides the action.
        boolean bExecute = false;

        // An explicit "location" argument takes priority; the session location is consulted only
        // when it is absent and a component exists.
        String strCurLocation = arg.get(STR_PRECONDITION_PARAM);
        if (strCurLocation == null && component != null)
        {
            AppSessionContext sesscontext = AppSessionContext.get(component.getPageContext().getSession());
            strCurLocation = sesscontext.getAppLocation().getComponentLocation();
        }

        String strCompId = null;
        if (component != null)
        {
            strCompId = component.getComponentId();
        }

        //check all configured locations against the current location
        Iterator itLocatons = config.getChildElements(STR_PRECONDITION_PARAM);
        // Stops at the first match; later configured locations are not examined once the action is
        // allowed.
        while (itLocatons != null && itLocatons.hasNext() && !bExecute)
        {
            IConfigElement cfgLocation = (IConfigElement) itLocatons.next();
            String strCfgLocation = cfgLocation.getValue();
            // Empty or null configured values are skipped, so they never match anything.
            if (strCfgLocation != null && strCfgLocation.length() > 0)
            {
                //1. without processing the given argument list, check if
                //a configured location matches a component id
                if (strCompId != null && strCfgLocation.equals(strCompId))
                {
                    bExecute = true;
                }
                //2. check if a configured location matches the current application location
                //either exactly or as parent of the current location
                else if (strCurLocation != null && strCurLocation.length() > 0
                        && (strCfgLocation.equals(strCurLocation) || strCurLocation.startsWith(strCfgLocation + '/')))
                {
                    // The current location is a descendant of the configured one. Example: configured
                    // "a/b" matches current "a/b/c" but not "a/bc", because the slash is
                    // appended before the prefix test.
                    bExecute = true;
                }
            }
        }

        return bExecute;
    }
}
