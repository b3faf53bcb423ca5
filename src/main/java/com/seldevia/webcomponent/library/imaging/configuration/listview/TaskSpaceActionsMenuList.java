/*
 * Lists the action menus of the application named by the session's app attribute in a datagrid,
 * with a show-inherited checkbox and a nested menu configuration view for a chosen entry.
 * setUpGrid pulls the menus through getMenus, which applies the checkbox, and builds one
 * five-value row per menu that ends with an origin type string for local, inherited or excluded
 * inherited menus. The column names are the inherited visible columns followed by menu_origin.
 * removeItems deletes the posted ids through the application manager and reports a failure as a
 * user message.
 */
package com.seldevia.webcomponent.library.imaging.configuration.listview;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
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

public class TaskSpaceActionsMenuList extends TaskSpaceListViewComponent
{

    public void onInit(ArgumentList argumentlist)
    {
        // Checked at start, so getMenus includes inherited menus until the user clears it; the
        // prompt preference set below equals SHOWPROMPT_PREF_VALUE.
        Checkbox checkbox = (Checkbox)getControl("showinherited", com.seldevia.web.form.control.Checkbox.class);
        checkbox.setValue(true);
        super.onInit(argumentlist);
        String appName = (String)SessionState.getAttribute("app");
        getContext().set("appname", appName);
        m_showPromptPreference = "confirmdeletemenus.showprompt";
    }

    protected void setUpGrid()
        throws ConfigServiceException
    {
        Datagrid datagrid = (Datagrid)getControl("datagrid", com.seldevia.web.form.control.databound.Datagrid.class);
        Vector vector = new Vector();
        List list = getMenus();
        Vector row = null;
        String status = null;
        String origin = null;
        String actionName = null;
        TaskSpaceActionMenu taskspaceactionmenu;
        // Rows are appended in the update clause, after each body pass has filled them, so no
        // menus means an empty grid.
        for(Iterator iterator = list.iterator(); iterator.hasNext(); vector.add(row))
        {
            taskspaceactionmenu = (TaskSpaceActionMenu)iterator.next();
            status = getString("MSG_ADDED_MENU");
            row = new Vector();
            actionName = taskspaceactionmenu.getName();
            // The menu name fills both of the first two row positions.
            row.add(actionName);
            row.add(actionName);
            // Local defaults hold unless the menu is inherited; then excluded menus get the
            // excluded origin and status, and the others get the inherited pair.
            origin = "dmc_taskspace_menu";
            if(taskspaceactionmenu.isInherited())
                if(taskspaceactionmenu.isExcluded())
                {
                    origin = "dmc_taskspace_inheritedmenu_excluded";
                    status = getString("MSG_EXCLUDED_MENU");
                } else
                {
                    origin = "dmc_taskspace_inheritedmenu";
                    status = getString("MSG_INHERITED_MENU");
                }
            row.add(status);
            row.add(taskspaceactionmenu.getProperties().m_definingApp);
            row.add(origin);
        }

        String columns[] = (String[])m_visibleColumns.toArray(new String[0]);
        // The extra slot holds menu_origin. For example, three visible columns give four names,
        // with menu_origin fourth.
        String columnNames[] = new String[columns.length + 1];
        System.arraycopy(columns, 0, columnNames, 0, columns.length);
        columnNames[columns.length] = "menu_origin";
        TableResultSet tableresultset = new TableResultSet(vector, columnNames);
        DataProvider dataprovider = datagrid.getDataProvider();
        // With a data handler present, any set sort column is reapplied before refreshing with the
        // new rows; otherwise the rows are installed as the scrollable result set.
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

    private List<TaskSpaceActionMenu> getMenus()
        throws ConfigServiceException
    {
        String filterName = "all_Menus";
        // The manager comes from the session's app attribute here, while removeItems uses the
        // inherited application name.
        TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager((String)SessionState.getAttribute("app"), getCurrentDocbase());
        List<TaskSpaceActionMenu> list = taskspaceapplicationmanager.getMenus();
        // Case zero and default share one branch, so any filter value leads to the all-menus name.
        switch(getFilter())
        {
        case TYPE_ALL_MENUS:
        default:
            filterName = STR_TYPE_ALL_MENUS;
            break;
        }
        Checkbox checkbox = (Checkbox)getControl("showinherited", com.seldevia.web.form.control.Checkbox.class);
        // An unchecked box sends the list through the inherited getCurrentAppConfigData; a checked
        // box returns the manager's list untouched.
        return! checkbox.getValue() ? getCurrentAppConfigData(list) : list;
    }

    public void onSelectAction(Control control, ArgumentList argumentlist)
    {
        // Nests the actionmenuconfig component under this one with the current arguments and
        // context.
        setComponentNested("actionmenuconfig", argumentlist, getContext(), this);
    }

    @Override
    protected void removeItems(ArgumentList argumentlist)
    {
        try
        {
            TaskSpaceApplicationManager taskspaceapplicationmanager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
            String objectIds[] = argumentlist.getValues("objectId");
            // Every id posted as objectId is passed to a single delete call.
            taskspaceapplicationmanager.deleteMenu(objectIds);
        }
        catch(ConfigServiceException taskspaceconfigexception)
        {
            // The failure goes to the trace log and to the user as MSG_DELETE_FAILED, carrying the
            // exception text.
            Trace.error("Failed to delete menu.", taskspaceconfigexception);
            MessageService.addMessage(this, "MSG_DELETE_FAILED", new String[] {
                taskspaceconfigexception.getMessage()
            });
        }
    }

    private int getFilter()
    {
        // Parses the drop-down's value, falling back to 0 for a null, empty or non-numeric value;
        // "2" yields 2 and "x" yields 0.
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
    private static final String MSG_EXCLUDED_MENU = "MSG_EXCLUDED_MENU";
    private static final String MSG_ADDED_MENU = "MSG_ADDED_MENU";
    private static final String MSG_INHERITED_MENU = "MSG_INHERITED_MENU";
    public static final String FILTER_CONTROL = "_filter";
    /**
     * Being final with a constant initialiser makes this a compile-time constant, which the switch
     * needs for its case label even though it is not static.
     */
    private final int TYPE_ALL_MENUS = 0;
    private final String STR_TYPE_ALL_MENUS = "all_Menus";
    public static final String SHOWPROMPT_PREF_VALUE = "confirmdeletemenus.showprompt";
    /**
     * Origin strings placed last in each row for local, inherited and excluded inherited menus.
     */
    private static final String TASKSPACE_MENU = "dmc_taskspace_menu";
    private static final String TASKSPACE_INHERITEDMENU = "dmc_taskspace_inheritedmenu";
    private static final String TASKSPACE_INHERITEDMENU_EXCLUDED = "dmc_taskspace_inheritedmenu_excluded";
    private static final String MENU_ORIGIN = "menu_origin";
}
