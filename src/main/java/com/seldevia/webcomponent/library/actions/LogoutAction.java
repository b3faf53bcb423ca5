/*
 * Extends the session logout so that modified VDM nodes are saved first. When ModifiedVDMNodes
 * reports changes, execute stores its call arguments in fields and runs the savechanges action
 * with itself as listener. Each onComplete checks again: it reruns savechanges while modified
 * nodes remain and logs out with the stored arguments once none do. With no modified nodes,
 * execute goes straight to the inherited logout.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Map;

public class LogoutAction extends com.seldevia.web.formext.session.LogoutAction
    implements IActionCompleteListener
{

    public LogoutAction()
    {
        // The fields carry one pending logout from execute to onComplete. A later execute on the
        // same instance overwrites them.
        m_configElement = null;
        m_arguments = null;
        m_context = null;
        m_component = null;
        m_completionArgs = null;
    }

    public boolean execute(String argumentName, IConfigElement element, ArgumentList arguments, Context context, Component component, Map completionArgs)
    {
        if(ModifiedVDMNodes.getInstance().doModifiedNodesExist())
        {
            m_configElement = element;
            m_arguments = arguments;
            m_context = context;
            m_component = component;
            m_completionArgs = completionArgs;
            // Returns the result of starting savechanges, not of the logout itself.
            return ActionService.execute("savechanges", arguments, context, component, this);
        } else
        {
            return super.execute(argumentName, element, arguments, context, component, completionArgs);
        }
    }

    public void onComplete(String argumentName, boolean result, Map completionArgs)
    {
        if(ModifiedVDMNodes.getInstance().doModifiedNodesExist())
        {
            // The result flag is not consulted; only the modified-node check decides whether to
            // save again or log out.
            ActionService.execute("savechanges", m_arguments, m_context, m_component, this);
        } else
        {
            // Logs out with the config, arguments, context, component and completion map stored by
            // execute.
            doLogout(m_configElement, m_arguments, m_context, m_component, m_completionArgs);
        }
    }

    private IConfigElement m_configElement;
    private ArgumentList m_arguments;
    private Context m_context;
    private Component m_component;
    private Map m_completionArgs;
}
