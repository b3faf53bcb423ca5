/*
 * Shows the click prompt in a non-modal dialog and, on OK, runs the action the prompt selected
 * with the prompt's own arguments. The container is its own completion listener. onComplete sets a
 * flag, and the next render returns from the component.
 */
package com.seldevia.webcomponent.library.vdm.clickactionprompt;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.DialogContainer;

import java.util.Map;

public class ClickActionPromptContainer extends DialogContainer implements IActionCompleteListener
{
    private boolean m_actionCompleted = false;

    public ClickActionPromptContainer()
    {
        super();
    }

    public void onInit(final ArgumentList list)
    {
        super.onInit(list);
        setModal(false);
    }

    public void onOk(Control control, ArgumentList list)
    {
        if(canCommitChanges() && onCommitChanges())
        {
            String action = ((ClickActionPrompt)getContainedComponent()).getSelectedAction();
            executeAction(action);
        }
    }

    public void onComplete(String actionName, boolean succeeded, Map params)
    {
        m_actionCompleted = true;
    }

    public void onRender()
    {
        super.onRender();
        if (m_actionCompleted)
        {
            setComponentReturn();
        }
    }

    private void executeAction(String actionName)
    {
        ArgumentList args = getContainedComponentArgs();
        // The container is passed both as the calling component and as the listener, which is how
        // onComplete gets called.
        ActionService.execute(actionName, args, getContext(), this, this);
    }
}
