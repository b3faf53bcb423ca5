/*
 * Base for router task dialogs, built on TaskComponent. It gives typed access to the router task,
 * shows or hides the sign-off panel according to the task, and reads the router message and the
 * chosen next paths from form controls. Next-path checkboxes are found by the
 * NEXT_ROUTER_CHECKBOX_CONTROL_NAME prefix plus the path string, the same naming that
 * updateNextPathCheckboxes uses when it creates them.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.TextArea;

/**
 * A base class for router task actions.  Implement common functionalities of
 * router tasks here.
 *
 */
public abstract class RouterTaskActionComponent extends TaskComponent
{
    public static final String ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME =
        "__ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME";
    public static final String ROUTER_MESSAGE_TEXT_AREA_CONTROL_NAME =
        "__ROUTER_MESSAGE_TEXT_AREA_CONTROL_NAME";
    public static final String NEXT_ROUTER_LIST_PANEL_CONTROL_NAME =
        "__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME";
    public static final String NEXT_ROUTER_DATAGRID_CONTROL_NAME =
        "__NEXT_ROUTER_DATAGRID_CONTROL_NAME";
    public static final String NEXT_ROUTER_CHECKBOX_CONTROL_NAME =
        "__NEXT_ROUTER_CHECKBOX_CONTROL_NAME";

    public RouterTaskActionComponent()
    {
    }

    protected IRouterTask getRouterTask()
    {
        // A task that is not an IRouterTask makes this cast throw ClassCastException.
        return((IRouterTask)(getTask()));
    }

    protected void updateSignoffPanel()
    {
        try
        {
            IRouterTask routertask = getRouterTask();
            Panel panelSignoff =
                (Panel)(getControl(
                SIGNOFF_PANEL_CONTROL_NAME, Panel.class));
            // The panel, and the password box inside it, is shown and enabled only when sign-off
            // is required; a missing panel is ignored by both helpers.
            boolean bNeedsSignOff = routertask.isSignOffRequired();
            if(!bNeedsSignOff)
            {
                hideAndDisableControl(panelSignoff);
            }
            else
            {
                unhideAndEnableControl(panelSignoff);
            }
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    protected String readRouterMessageValue()
    {
        // Returns "" when the text area is not on the page.
        String strRouterMessage = "";
        // extract router message value from text area
        TextArea textAreaRouterMessage =
            (TextArea)(getControl(
            ROUTER_MESSAGE_TEXT_AREA_CONTROL_NAME));
        if (textAreaRouterMessage != null)
        {
            strRouterMessage = textAreaRouterMessage.getValue();
        }
        return(strRouterMessage);
    }

    protected IDfList readPathsSelected(IDfList paths)
    {
        try
        {
            // populate the selected paths from the checkboxes
            int cPaths = paths.getCount();
            // The result keeps the input order and holds only paths whose checkbox exists and is
            // checked.
            DfList newPaths = new DfList(2, cPaths);
            String strPath;
            for (int i = 0; i < cPaths; ++i)
            {
                strPath = (String) paths.get(i);
                Checkbox checkbox =
                    (Checkbox)(getControl(
                    NEXT_ROUTER_CHECKBOX_CONTROL_NAME + strPath));
                // A missing checkbox counts as unselected; for example, paths ["A", "B"] with only
                // A's checkbox checked give ["A"].
                if (checkbox != null && checkbox.getValue())
                {
                   newPaths.appendString(strPath);
                }
            }
            return newPaths;
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }
}
