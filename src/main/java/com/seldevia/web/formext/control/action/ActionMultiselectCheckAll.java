package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;

/**
 * Select-all control. In accessible mode its event is forwarded to the enclosing component with
 * the multiselect's generic item arguments.
 */
public class ActionMultiselectCheckAll extends Control
{

    public ActionMultiselectCheckAll()
    {
    }

    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public final void onAccessibilityAction(Control control, ArgumentList argumentlist)
    {
        Control control1;
        // walk up the container chain to the enclosing multiselect control
        for(control1 = this; control1 != null && !(control1 instanceof ActionMultiselect); control1 = control1.getContainer());
        // Without an enclosing multiselect, the incoming arguments are passed through unchanged.
        ArgumentList argumentlist1 = argumentlist;
        if(control1 != null)
        {
            ActionMultiselect actionmultiselect = (ActionMultiselect)control1;
            // A new list is built, so the generic item's own arguments are not modified by adding
            // accessible=true.
            argumentlist1 = new ArgumentList();
            argumentlist1.add(actionmultiselect.getGenericItemArgs());
            argumentlist1.add("accessible", "true");
        }
        // This session attribute is set even when the form is not a Component and no handler runs.
        getPageContext().getSession().setAttribute("__dynamic_action__", "genericnoselect");
        Form form = getForm();
        ArgumentList argumentlist2 = null;
        if(form != null && (form instanceof Component))
            ((Component)form).onAccessibilityAction(control, argumentlist1);
    }

    public static final String EVENT_ONACCESSIBILITYACTION = "onaccessibilityaction";
    public static final String ACCESSIBILITY_DYNAMIC_ACTION = "__dynamic_action__";
    private static final String s_strEventNames[] = {
        "onaccessibilityaction"
    };

}
