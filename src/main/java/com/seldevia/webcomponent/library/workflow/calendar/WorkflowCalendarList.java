/*
 * Lists the workflow calendars of the current repository in a datagrid. Initialization first
 * checks that the calendar service is installed and returns from the component if not. It then
 * reads the configured visible columns and marks the component and a Form container non-modal.
 * Each render fetches all calendars through a module created by the local client for the current
 * repository and session manager. It loads one row per calendar (id, name and a fixed type) into
 * the grid through a scrollable adapter.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflowcalendar.IWorkflowCalendar;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Lists the workflow calendars of the current repository.
 *
 */
public class WorkflowCalendarList extends Component
{
    /**
     * The set of columns visible to the user.
     */
    protected Set m_visibleColumns = null;

    /**
     * Filter control Id for filtering on calendars
     */
    public static final String CALENDAR_FILTER = "calendarfilter";

    /**
     * Value for filter all.
     */
    public static final String FILTER_ALL = "0";

    /**
     * Calendars control identifier.
     */
    public static final String CALENDAR_GRID = "calendarlistgrid";

    /**
     * Control identifier for a NO calendar label. Displayed on empty lists.
     */
    public static final String NO_CALENDAR_LABEL = "nocalendarlabel";

    /**
     * Calendar type.
     */
    public static final String TYPE_NAME_WF_CALENDAR = "workflow_calendar";

    /**
     * Action definition identifier for the edit operation.
     */
    public static final String EDIT_OPERATION = "editwfcalendar";

    /**
     * Object ID
     */
    public static final String COL_OBJ_ID = "r_object_id";

    /**
     * object name.
     */
    public static final String COL_OBJ_NAME = "object_name";

    /**
     * Object Type
     */
    public static final String COL_OBJ_TYPE = "r_object_type";

    /**
     * Column order of each grid row; rowData in updateWorkflowCalendarDatagrid follows it as id,
     * name, type.
     */
    protected final String[] m_priColNames = {COL_OBJ_ID, COL_OBJ_NAME, COL_OBJ_TYPE};

    /**
     * Component init.
     *
     * @param argumentList
     *            Reference to the list of arguments.
     */
    public void onInit(ArgumentList argumentList)
    {
        // Runs before the parent init; if the service is missing, setComponentReturn is called,
        // but initialization still continues.
        checkCalendarService();
        super.onInit(argumentList);
        // Null when no columns configuration element exists.
        m_visibleColumns = getColumnVisibility();
        Control container = getContainer();
        // Only a Form container is made non-modal; other containers are left unchanged.
        if (container instanceof Form)
        {
            Form form = (Form) container;
            form.setModal(false);
        }
        this.setModal(false);
    }

    /**
     * Updates view controls.
     */
    protected void updateListControls()
    {
        updateWorkflowCalendarDatagrid();
    }

    /**
     * Returns a set of visible columns.
     *
     * @return set of visible columns
     */
    protected Set getColumnVisibility()
    {
        HashSet visibleColumns = null;
        IConfigElement config = lookupElement("columns");
        if (config != null)
        {
            // Capacity 13 with load factor 1 holds up to 13 column names without rehashing.
            visibleColumns = new HashSet(13, 1f);
            Iterator iter = config.getChildElements("column");
            while (iter.hasNext())
            {
                IConfigElement colConfig = (IConfigElement) iter.next();
                Boolean visible = colConfig.getValueAsBoolean();
                // A column is left out only when its value is explicitly false; a missing value
                // counts as visible. Values true, none and false give a set with the first two
                // attributes.
                if ((visible != null) && !visible.booleanValue())
                    continue;
                visibleColumns.add(colConfig.getAttributeValue("attribute"));
            }
        }
        return visibleColumns;
    }

    /**
     * Returns user filter.
     *
     * @return user filter
     */
    private int getUserFilter()
    {
        int userFilter = 0;
        DropDownList filterList = (DropDownList) getControl(CALENDAR_FILTER, DropDownList.class);
        String filterValue = filterList.getValue();
        // Null, empty and non-numeric values all fall back to 0, which equals FILTER_ALL; "3"
        // gives 3.
        if ((filterValue != null) && (filterValue.length() > 0))
            try
            {
                userFilter = Integer.parseInt(filterValue);
            }
            catch (NumberFormatException ex)
            {
                userFilter = 0;
            }
        return userFilter;
    }

    /**
     * Renders the component.
     */
    public void onRender()
    {
        // The grid is rebuilt from the service on every render, before the parent draws it.
        updateListControls();
        super.onRender();
    }

    /**
     * Updates calendar's datagrid.
     */
    protected void updateWorkflowCalendarDatagrid()
    {
        List wcal = null;
        IWorkflowCalendarMgmt iwcmgmt = getCalendarService();
        // With no service module, the grid is left untouched.
        if (iwcmgmt != null)
        {
            try
            {
                wcal = iwcmgmt.getAllWorkflowCalendars();
            }
            catch (DfException ex)
            {
                // A read failure is reported as a non-fatal error; wcal stays null, the loop adds
                // no rows and the grid ends up empty.
                ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_GETTING_CALENDAR", ex);
            }
            Datagrid wcalGrid = (Datagrid) getControl(CALENDAR_GRID, Datagrid.class);
            TableResultSet tors = new TableResultSet(m_priColNames);
            for (int i = 0; wcal != null && i < wcal.size(); i++)
            {
                IWorkflowCalendar workcal = (IWorkflowCalendar) wcal.get(i);
                String[] rowData = new String[3];
                rowData[0] = workcal.getId();
                rowData[1] = workcal.getName();
                // Every row gets the same fixed type string, whatever the calendar object's own
                // type.
                rowData[2] = "dmc_calendar";
                tors.add(rowData);
            }
            // The table is wrapped in a scrollable adapter, and the provider is cleared and given
            // the session before the new rows are set.
            ScrollableResultSetAdapter adapter = new ScrollableResultSetAdapter(tors);
            wcalGrid.getDataProvider().clearResults();
            wcalGrid.getDataProvider().setDfSession(getDfSession());
            wcalGrid.getDataProvider().setScrollableResultSet(adapter);
        }

    }

    /**
     * Closes the component.
     *
     * @param control
     *            Reference to the buttom.
     * @param arguments
     *            Reference to the list of arguments.
     */
    public void onClose(Control control, ArgumentList arguments)
    {
        // Closing only returns from the component; nothing is saved here.
        setComponentReturn();
    }

    protected void checkCalendarService()
    {
        // Installation is checked against the session manager and repository bound to the current
        // HTTP session.
        boolean isInstalled = WorkflowCalendarPropertiesModel.isWFCalSeriveInstalled(this, SessionManagerHttpBinding.getSessionManager(),
                SessionManagerHttpBinding.getCurrentDocbase());
        if (!isInstalled)
            setComponentReturn();
    }

    private boolean isValidCalendar(IWorkflowCalendar calToCheck)
    {
        boolean isGood = false;
        try
        {
            // A calendar counts as valid only when it has at least one event group; if reading the
            // groups throws DfException, the result stays false.
            if (calToCheck.getEventGroups().size() > 0)
            {
                isGood = true;
            }
        }
        catch (DfException ex)
        {
            // a calendar whose event groups cannot be read is treated as invalid
        }
        return isGood;
    }

    public IWorkflowCalendarMgmt getCalendarService()
    {
        IWorkflowCalendarMgmt wsbo = null;
        try
        {
            IDfSessionManager sM = SessionManagerHttpBinding.getSessionManager();
            String repository = SessionManagerHttpBinding.getCurrentDocbase();
            // The module is created for the current repository, using the session manager bound to
            // the HTTP session.
            wsbo = (IWorkflowCalendarMgmt) DfcUtils.getClientX().getLocalClient().newModule(repository, IWorkflowCalendarMgmt.class.getName(), sM);

        }
        catch (DfException ex)
        {
            // A DfException becomes an unchecked WrapperRuntimeException carrying
            // MSG_ERROR_WF_SBO_NOT_INSTALLED, so callers handle no checked exception.
            throw new WrapperRuntimeException("MSG_ERROR_WF_SBO_NOT_INSTALLED", ex);
        }
        return wsbo;
    }
}
