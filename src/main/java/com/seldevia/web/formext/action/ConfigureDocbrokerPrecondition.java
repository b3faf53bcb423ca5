/*
 * Enables an action only when the session binding provides a docbroker client that reports
 * docbroker modification as enabled; the action name, arguments, config and component are ignored.
 */
package com.seldevia.web.formext.action;

import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class ConfigureDocbrokerPrecondition implements IActionPrecondition
{
    public String [] getRequiredParams()
    {
        // An empty array means no parameters are required.
        return new String [] {};
    }

    public boolean queryExecute(String strAction, IConfigElement precondition, ArgumentList argumentList, Context context, Component component)
    {
        boolean enableAction = false;
        IDfDocbrokerClient dbkClient = SessionManagerHttpBinding.getDocbrokerClient();
        // Without a client the action stays disabled.
        if(dbkClient != null)
            enableAction = dbkClient.isDocbrokerModificationEnabled();
        return enableAction;
    }
 
}
