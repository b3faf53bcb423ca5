/*
 * Shows where a workflow task came from and where it can go next. On init it reads the
 * showtaskinfo config, then binds grids. Previous activities go to one grid. Next activities go
 * either to a single unfiltered grid or, for a manual transition, to separate forward and reject
 * grids. Panels for sections that are switched off or have no activities are hidden. The task is
 * taken from the top form, which must be an ITaskStateContainer.
 */
package com.seldevia.webcomponent.library.workflow.taskinfo;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

public class TaskInfo extends Component
{
    /**
     * Set by readConfig, which onInit runs before updateControls reads these flags.
     */
    private boolean m_bShowPrev;
    private boolean m_bShowNext;
    public static final String VIEW_PREV_PANEL_CONTROL_NAME = "__VIEW_PREV_PANEL_CONTROL_NAME";
    public static final String VIEW_NEXT_PANEL_CONTROL_NAME = "__VIEW_NEXT_PANEL_CONTROL_NAME";
    public static final String NEXT_NON_MANUAL_PANEL_CONTROL_NAME = "__NEXT_NON_MANUAL_PANEL_CONTROL_NAME";
    public static final String NEXT_MANUAL_PANEL_CONTROL_NAME = "__NEXT_MANUAL_PANEL_CONTROL_NAME";
    public static final String NEXT_REJECT_MANUAL_PANEL_CONTROL_NAME = "__NEXT_REJECT_MANUAL_PANEL_CONTROL_NAME";
    public static final String NEXT_FORWARD_MANUAL_PANEL_CONTROL_NAME = "__NEXT_FORWARD_MANUAL_PANEL_CONTROL_NAME";
    public static final String NEXT_FORWARD_MANUAL_DATAGRID_CONTROL_NAME = "__NEXT_FORWARD_MANUAL_DATAGRID_CONTROL_NAME";
    public static final String NEXT_REJECT_MANUAL_DATAGRID_CONTROL_NAME = "__NEXT_REJECT_MANUAL_DATAGRID_CONTROL_NAME";
    public static final String NEXT_NON_MANUAL_DATAGRID_CONTROL_NAME = "__NEXT_NON_MANUAL_DATAGRID_CONTROL_NAME";
    public static final String PREV_DATAGRID_CONTROL_NAME = "__PREV_DATAGRID_CONTROL_NAME";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        readConfig();
        updateControls();
    }

    protected void updateControls()
    {
        try
        {
            // Each getInboxTask call reads the task state again from the top form; this copy is
            // used only for the transition checks.
            IWorkflowTask inboxTask = getInboxTask();
            ((Panel)getControl(VIEW_PREV_PANEL_CONTROL_NAME, Panel.class)).setVisible(m_bShowPrev);
            if(m_bShowPrev)
            {
                Datagrid prevGrid = (Datagrid)getControl(PREV_DATAGRID_CONTROL_NAME, Datagrid.class);
                setResultSet(prevGrid, new ScrollableResultSetAdapter(new PrevTaskInfoResultSet(getDfSession(), getInboxTask(), getNlsClass())));
            }
            ((Panel)getControl(VIEW_NEXT_PANEL_CONTROL_NAME, Panel.class)).setVisible(m_bShowNext);
            // When the transition is manual, the non-manual panel is hidden, and the forward and
            // reject grids are each filled or have their panel hidden. Otherwise the manual panel
            // is hidden and one grid gets every next activity.
            if(m_bShowNext)
                if(inboxTask.isManualTransition())
                {
                    ((Panel)getControl(NEXT_NON_MANUAL_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
                    if(inboxTask.hasForwardActivities())
                    {
                        Datagrid forwardGrid = (Datagrid)getControl(NEXT_FORWARD_MANUAL_DATAGRID_CONTROL_NAME, Datagrid.class);
                        setResultSet(forwardGrid, new ScrollableResultSetAdapter(new NextForwardTaskInfoResultSet(getDfSession(), getInboxTask(), getNlsClass())));
                    } else
                    {
                        ((Panel)getControl(NEXT_FORWARD_MANUAL_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
                    }
                    if(inboxTask.hasRejectActivities())
                    {
                        Datagrid rejectGrid = (Datagrid)getControl(NEXT_REJECT_MANUAL_DATAGRID_CONTROL_NAME, Datagrid.class);
                        setResultSet(rejectGrid, new ScrollableResultSetAdapter(new NextRejectTaskInfoResultSet(getDfSession(), getInboxTask(), getNlsClass())));
                    } else
                    {
                        ((Panel)getControl(NEXT_REJECT_MANUAL_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
                    }
                } else
                {
                    ((Panel)getControl(NEXT_MANUAL_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
                    Datagrid nextGrid = (Datagrid)getControl(NEXT_NON_MANUAL_DATAGRID_CONTROL_NAME, Datagrid.class);
                    setResultSet(nextGrid, new ScrollableResultSetAdapter(new NextTaskInfoResultSet(getDfSession(), getInboxTask(), getNlsClass())));
                }
        }
        catch(DfException e)
        {
            // The result-set constructors throw the checked DfException; it is rethrown unchecked
            // so that onInit need not declare it.
            throw new WrapperRuntimeException(e);
        }
    }

    private void setResultSet(Datagrid datagrid, ScrollableResultSet resultSet)
    {
        // If the provider already has a data handler, the new set is sorted by the provider's
        // current column, direction and mode (when a column is set) and passed to refresh.
        // Otherwise it is attached with setScrollableResultSet.
        DataProvider dataProvider = datagrid.getDataProvider();
        if(dataProvider.getDataHandler() != null)
        {
            // keep the grid's current sort order when refreshing
            String sortColumnName = dataProvider.getSortColumnName();
            if(sortColumnName != null && sortColumnName.length() > 0)
                resultSet.sort(dataProvider.getSortColumnName(), dataProvider.getSortDirection(), dataProvider.getSortMode());
            dataProvider.refresh(resultSet);
        } else
        {
            dataProvider.setScrollableResultSet(resultSet);
        }
    }

    protected void readConfig()
    {
        // Both sections show by default when no showtaskinfo element exists. Once the element
        // exists, a child that yields null turns its section off, so an element with only previous
        // set to true hides the next section.
        m_bShowNext = true;
        m_bShowPrev = true;
        IConfigElement element = lookupElement("showtaskinfo");
        if(element != null)
        {
            Boolean showPrevious = element.getChildValueAsBoolean("previous");
            m_bShowPrev = showPrevious != null && showPrevious.booleanValue();
            Boolean showNext = element.getChildValueAsBoolean("next");
            m_bShowNext = showNext != null && showNext.booleanValue();
        }
    }

    private IWorkflowTask getInboxTask()
    {
        // A top form that is not an ITaskStateContainer fails here with ClassCastException, and
        // the task state must be an IWorkflowTask.
        ITaskStateContainer container = (ITaskStateContainer)getTopForm();
        return (IWorkflowTask)container.getTaskState();
    }
}
