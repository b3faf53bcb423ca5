/*
 * Action control holding a boolean value that changes only through setValue, because updateState
 * ignores its arguments. It always accepts focus and adds the accessibility action event to the
 * inherited event names.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Util;

public class ActionMultiselectCheckbox extends ActionControl
{

    public ActionMultiselectCheckbox()
    {
        m_bValue = false;
    }

    public String[] getEventNames()
    {
        return Util.concatarray(super.getEventNames(), s_strEventNames);
    }

    public void updateState(ArgumentList argumentlist)
    {
    }

    public boolean canAcceptFocus()
    {
        return true;
    }

    public void setValue(boolean value)
    {
        m_bValue = value;
    }

    public boolean getValue()
    {
        return m_bValue;
    }

    public static final String EVENT_ONACCESSIBILITYACTION = "onaccessibilityaction";
    private static final String s_strEventNames[] = {
        "onaccessibilityaction"
    };
    private boolean m_bValue;

}
