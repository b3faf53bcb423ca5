/*
 * Control that handles the accessibility action of a select-all element and passes it to the form.
 * It finds the enclosing ActionMultiselect, builds arguments from that control's generic item plus
 * an accessible flag, and records the dynamic action in the session before a Component form
 * handles the event.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;

public class ActionMultiselectCheckAll extends Control
{

    public ActionMultiselectCheckAll()
    {
    }

    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    /**
     * With no enclosing ActionMultiselect, the original event arguments are forwarded unchanged.
     * The session attribute is set even when the form is not a Component and nothing handles the
     * event.
     */
    public final void onAccessibilityAction(Control control, ArgumentList argumentlist)
    {
        Control container;
        // walk up the container chain to the enclosing multiselect control
        for(container = this; container != null && !(container instanceof ActionMultiselect); container = container.getContainer());
        ArgumentList actionArgs = argumentlist;
        if(container != null)
        {
            ActionMultiselect actionmultiselect = (ActionMultiselect)container;
            actionArgs = new ArgumentList();
            actionArgs.add(actionmultiselect.getGenericItemArgs());
            actionArgs.add("accessible", "true");
        }
        getPageContext().getSession().setAttribute(ACCESSIBILITY_DYNAMIC_ACTION, "genericnoselect");
        Form form = getForm();
        ArgumentList argumentlist2 = null;
        if(form != null && (form instanceof Component))
            ((Component)form).onAccessibilityAction(control, actionArgs);
    }

    public static final String EVENT_ONACCESSIBILITYACTION = "onaccessibilityaction";
    public static final String ACCESSIBILITY_DYNAMIC_ACTION = "__dynamic_action__";
    private static final String s_strEventNames[] = {
        EVENT_ONACCESSIBILITYACTION
    };

}
