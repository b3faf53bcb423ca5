/*
 * Lists the task space actions of the application named by the session's app attribute in a
 * datagrid, with a checkbox to hide inherited ones and a nested configuration view for a chosen
 * action. setUpGrid gets the list from getActions, which applies the checkbox, and builds one
 * five-value row per action. Each row ends with an origin type string that tells local, inherited
 * and excluded inherited actions apart. The column names are the inherited visible columns plus an
 * extra action_origin name. removeItems deletes the posted object ids through the application
 * manager and turns a failure into a user message.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TaskSpaceActionsList extends TaskSpaceListViewComponent
{

    public void onInit(ArgumentList argumentlist)
    {
        // Starts checked, so getActions returns inherited actions as well until the user clears
        // the box; the prompt preference set below matches SHOWPROMPT_PREF_VALUE.
        Checkbox checkbox = (Checkbox)getControl("showinherited", com.seldevia.web.form.control.Checkbox.class);
        checkbox.setValue(true);
        super.onInit(argumentlist);
        String appName = (String)SessionState.getAttribute("app");
        getContext().set("appname", appName);
        m_showPromptPreference = "confirmdeleteactions.showprompt";
    }

    protected void setUpGrid()
        throws ConfigServiceException
    {
        Datagrid datagrid = (Datagrid)getControl("datagrid", com.seldevia.web.form.control.databound.Datagrid.class);
        Vector vector = new Vector();
        List list = getActions();
        Vector row = null;
        String status = null;
        String origin = null;
        String actionname = null;
        TaskSpaceAction taskspaceaction;
        // Each row is appended in the loop's update clause after its body has filled it, so an
        // empty action list gives an empty grid.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); vector.add(row))
        {
            taskspaceaction = (TaskSpaceAction)iterator.next();
            status = getString("MSG_ADDED_ACTION");
            row = new Vector();
            actionname = taskspaceaction.getName();
            // The name is added twice, filling the first two row positions.
            row.add(actionname);
            row.add(actionname);
            // Origin and status start as the local, added values; only an inherited action
            // switches them, to the excluded pair when it is also excluded and to the inherited
            // pair otherwise.
            origin = "dmc_taskspace_action";
            if(taskspaceaction.isInherited())
                if(taskspaceaction.isExcluded())
                {
                    origin = "dmc_taskspace_inheritedaction_excluded";
                    status = getString("MSG_EXCLUDED_ACTION");
                } else
                {
                    origin = "dmc_taskspace_inheritedaction";
                    status = getString("MSG_INHERITED_ACTION");
                }
            row.add(status);
            row.add(taskspaceaction.getProperties().m_definingApp);
            row.add(origin);
        }

        String columns[] = (String[])m_visibleColumns.toArray(new String[0]);
        // One slot more than the visible columns, for the origin name. For example, with four
        // visible columns the array holds five names and action_origin is fifth, the same position
        // as the origin value in each row.
        String columnNames[] = new String[columns.length + 1];
        System.arraycopy(columns, 0, columnNames, 0, columns.length);
        columnNames[columns.length] = "action_origin";
        TableResultSet tableresultset = new TableResultSet(vector, columnNames);
        DataProvider dataprovider = datagrid.getDataProvider();
        // An attached data handler gets the current sort reapplied, if a sort column is set, and
        // then a refresh with the new rows; without one the rows become the scrollable result set.
        if(dataprovider.getDataHandler() != null)
        {
            if(dataprovider.getSortColumnName() != null)
                dataprovider.sort(dataprovider.getSortColumnName(), dataprovider.getSortDirection(), dataprovider.getSortMode());
            dataprovider.refresh(tableresultset);
        } else
        {
            dataprovider.setScrollableResultSet(tableresultset);
        }
        dataprovider.setScrollableResultSet(tableresultset);
    }

    private List<TaskSpaceAction> getActions()
        throws ConfigServiceException
    {
        String filterName = "all_Actions";
        // Unlike removeItems, the manager is looked up by the session's app attribute rather than
        // the inherited application name.
        TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager((String)SessionState.getAttribute("app"), getCurrentDocbase());
        List<TaskSpaceAction> list = taskspaceapplicationmanager.getActions();
        // Every filter value, parsed or defaulted, reaches the same branch, since case zero and
        // default share it.
        switch(getFilter())
        {
        case TYPE_ALL_ACTIONS:
        default:
            filterName = STR_TYPE_ALL_ACTIONS;
            break;
        }
        Checkbox checkbox = (Checkbox)getControl("showinherited", com.seldevia.web.form.control.Checkbox.class);
        // With the box unchecked the list goes through the inherited getCurrentAppConfigData; with
        // it checked the manager's list is returned unchanged.
        return! checkbox.getValue() ? getCurrentAppConfigData(list) : list;
    }

    public void onSelectAction(Control control, ArgumentList argumentlist)
    {
        // Opens the tabconfig component nested inside this one, passing on the request arguments
        // and this component's context.
        setComponentNested("tabconfig", argumentlist, getContext(), this);
    }

    @Override
    protected void removeItems(ArgumentList argumentlist)
    {
        try
        {
            TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            String objectIds[] = argumentlist.getValues("objectId");
            // All ids posted as objectId are deleted in one call.
            taskspaceapplicationmanager.deleteAction(objectIds);
        }
        catch(ConfigServiceException taskspaceconfigexception)
        {
            // A failure is traced and shown to the user as MSG_DELETE_FAILED, with the exception's
            // message as its argument.
            Trace.error("Failed to delete action.", taskspaceconfigexception);
            MessageService.addMessage(this, "MSG_DELETE_FAILED", new String[] {
                taskspaceconfigexception.getMessage()
            });
        }
    }

    private int getFilter()
    {
        // Returns the drop-down value as an int, or 0 when it is null, empty or not a number; for
        // example "3" gives 3 and "abc" gives 0.
        DropDownList dropdownlist = (DropDownList)getControl(FILTER_CONTROL, com.seldevia.web.form.control.DropDownList.class);
        int i = 0;
        String value = dropdownlist.getValue();
        if(value != null && value.length() > 0)
            try
            {
                i = Integer.parseInt(value);
            }
            catch(NumberFormatException _ex) { }
        return i;
    }

    private static final String MSG_DELETE_FAILED = "MSG_DELETE_FAILED";
    private static final String MSG_EXCLUDED_ACTION = "MSG_EXCLUDED_ACTION";
    private static final String MSG_ADDED_ACTION = "MSG_ADDED_ACTION";
    private static final String MSG_INHERITED_ACTION = "MSG_INHERITED_ACTION";
    public static final String FILTER_CONTROL = "_filter";
    /**
     * Final with a constant initialiser, so it is a compile-time constant and may serve as a case
     * label although it is not static.
     */
    private final int TYPE_ALL_ACTIONS = 0;
    private final String STR_TYPE_ALL_ACTIONS = "all_Actions";
    public static final String SHOWPROMPT_PREF_VALUE = "confirmdeleteactions.showprompt";
    /**
     * Origin type strings written into each row's last position, one each for local, inherited and
     * excluded inherited actions.
     */
    private static final String TASKSPACE_ACTION = "dmc_taskspace_action";
    private static final String TASKSPACE_INHERITEDACTION = "dmc_taskspace_inheritedaction";
    private static final String TASKSPACE_INHERITEDACTION_EXCLUDED = "dmc_taskspace_inheritedaction_excluded";
    private static final String ACTION_ORIGIN = "action_origin";
}
