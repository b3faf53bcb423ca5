package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 *
 * Implementation of Save Search.
 */


public class SaveSearchAction
    implements IActionPrecondition {

    public SaveSearchAction() {}
    
    /**
     * @return - parameters that are required for action precondition execution.
     */
    public String[] getRequiredParams()
    {
        // queryId is the only argument queryExecute reads.
        return new String[]{
                "queryId"
        };
    }
    
    /**
     * The following command parameters determine whether Save Search option will be enabled:
     * 
     * @param action - command name.
     * @param cfgElement - commad definition in actions file.
     * @param args - command parameters passed in URL.
     * @param context - object that was clicked by the mouse, unused here.
     * @param component - calling component, unused here.
     * @return boolean value for enabling the command, true if enabled, false if disabled.
     */

    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList args, Context context, Component component) 
    {
        boolean enabled = false;
        String queryId = args.get("queryId");
        // Any non-empty queryId enables Save Search. The id is not looked up, so it is not checked
        // against an existing search.
        if(queryId != null && queryId.length() > 0)
            enabled = true;
        return enabled;
    }
}
