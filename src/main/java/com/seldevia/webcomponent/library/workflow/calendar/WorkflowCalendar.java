package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflowcalendar.IWorkflowCalendar;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Properties page for creating or editing a custom workflow calendar. State is shared through the
 * model held by the top form, and the user input is kept in the fields below.
 */
public class WorkflowCalendar extends Component
{
    private IDfSessionManager           m_sessionMgr     = null;

    private String                      m_StrDocbaseName = null;
    /**
     * Column names of the usage table; they must match DATAGRID_DATAFIELD for the grid to show the
     * process names.
     */
    protected final String            m_priColNames[] = { "process_name" };
    /**
     * control name for control that lets the user enter a new calendar name
     */
    public static final String CALENDAR_NAME_CONTROL = "__CALENDAR_NAME_CONTROL";

    /**
     * control name for list editor that lets the user select a calendar to
     * select as the base for a newly creating calendar
     */
    public static final String BASE_CALENDAR_CONTROL = "__BASE_CALENDAR_CONTROL";

    /**
     * control name for the textarea to enter a calendar description
     */
    public static final String CALENDAR_DESC_CONTROL = "__CALENDAR_DESC_CONTROL";

    /**
     * control name for showing the list of workflow reference by this calendar
     */
    public static final String PANEL_REFERENCE_BY_WF_PROCESS = "__PANEL_REFERENCE_BY_WF_PROCESS";
    public static final String DATAGRID_WF_PROCESS = "__DATAGRID_WF_PROCESS";
    public static final String DATAGRID_DATAFIELD = "process_name";

    private String                      m_CalendarName   = null;

    private String                      m_CalendarDesc   = null;

    private String                      m_BaseCalendar   = null;

    protected String m_objectId = null;

    /**
     * standard constructor
     */
    public WorkflowCalendar()
    {
        super();
    }

    /**
     * initialization code is placed here
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        setSessionMgr();

        setDocbase();

        initControls();

        // A new calendar keeps the empty controls; an existing one is filled from the model.
        if (!getWorkflowCalendarPropertiesModel().isNew())
        {
            updateCalendarControls();
        }
        
        //should set modal to false. This will enable edit button on the activities tab
        setModal(false);
    }

    /**
     * init control and initial state
     */
    protected void initControls()
    {
        //We will display a list of base calendar to select from
        List calList = null;
        ListBox baseCalList = (ListBox) getControl(BASE_CALENDAR_CONTROL, ListBox.class);
        // Options are added at run time, so the list is made mutable first.
        baseCalList.setMutable(true);
        //add none option
        Option none = new Option();
        none.setLabel(getLocaleStr("MSG_BASE_CALENDAR_NAME_NONE"));
        // This value must match the literal checked in canCopyCalendar, where it means no events
        // are copied.
        none.setValue("0000000000000000");
        baseCalList.addOption(none);
        try
        {
            calList = getCalendarService().getAllWorkflowCalendars();
        }
        catch (DfException e)
        {
            // On failure the list keeps only the none option; the loop below tolerates the null
            // list.
            ErrorMessageService.getService().setNonFatalError(this,"MSG_ERROR_GETTING_BASE_CALENDAR", e);
        }
        for (int i = 0; calList != null && i < calList.size(); i++)
        {
            IWorkflowCalendar cal = (IWorkflowCalendar) calList.get(i);
            Option calOpt = new Option();
            calOpt.setLabel(cal.getName());
            calOpt.setValue(cal.getId());
            baseCalList.addOption(calOpt);
        }

        Panel calWfUsage = (Panel) getControl(PANEL_REFERENCE_BY_WF_PROCESS,Panel.class);
        // Hidden until updateCalendarControls finds workflows that use this calendar.
        calWfUsage.setVisible(false);
    }

    /**
     * update controls
     */
    protected void updateCalendarControls()
    {
        ListBox baseCalList = (ListBox) getControl(BASE_CALENDAR_CONTROL,ListBox.class);
        // The base calendar can only be chosen when the calendar is created.
        baseCalList.setEnabled(false);

        WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();
        Text name = (Text) getControl(CALENDAR_NAME_CONTROL, Text.class);
        name.setValue(propModel.getCalendarName());

        TextArea desc = (TextArea) getControl(CALENDAR_DESC_CONTROL,TextArea.class);
        desc.setValue(propModel.getCalendarDesc());

        //check if this calendar is used by any workflow calendar
        try
        {
            // Any failure here, such as a malformed id, is swallowed and the usage panel stays
            // hidden.
            IDfId calId = new DfId(propModel.getCalendarId());
            IWorkflowCalendar customCal = getCalendarService().getWorkflowCalendar(calId);            
            Set wfIds = customCal.getUsage();
            // An empty usage set keeps the panel hidden.
            if (wfIds.size() > 0) //calendar is used
            {
                Panel calWfUsage = (Panel) getControl(PANEL_REFERENCE_BY_WF_PROCESS,Panel.class);
                calWfUsage.setVisible(true);     
                wfCalUsageDataGrid(wfIds.iterator());
            }
        }
        catch (Exception e)
        {
            //can ignore this error   
        }        
    }

    /**
     * populate data grid content
     * 
     * @param wfIdIts
     */
    protected void wfCalUsageDataGrid(Iterator<IDfId> wfIdIts)
    {
        Datagrid g = (Datagrid) getControl(DATAGRID_WF_PROCESS,Datagrid.class);  
        TableResultSet table = new TableResultSet(m_priColNames);  
        while (wfIdIts.hasNext())
        {
            IDfId processId = wfIdIts.next();
            String processName = null;
            IDfProcess df = null;
            try
            {
                df = (IDfProcess) this.getDfSession().getObject(processId);
                // Processes that resolve to null are left out.
                if (df != null)
                {
                    processName = df.getObjectName();
                    String[] row = new String[] { processName };
                    table.add(row);
                }
            }
            catch (DfException e)
            {
                //processes that cannot be loaded are left out of the list
            }

        }
        ScrollableResultSetAdapter scrollTable = new ScrollableResultSetAdapter(table);
        // Old rows are cleared so the grid shows only the current usage.
        g.getDataProvider().clearResults();
        g.getDataProvider().setDfSession(this.getDfSession());
        g.getDataProvider().setScrollableResultSet(scrollTable);         
        
    }
     /**
     * {@inheritDoc}
     */
    public boolean canCommitChanges()
    {
        // The result of the base check is ignored; only the rules below decide.
        super.canCommitChanges();
        WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();
        String defaultCalName = propModel.getCalendarName();
        // A null or empty name fails without a message. The duplicate check below only runs when
        // the name differs from the model's, or when the model has no name yet.
        if (!isValidName(getCalendarName()))
        {
            return false;
        }
        else if ((isValidName(defaultCalName) && !defaultCalName
                .equals(getCalendarName()))
                || !isValidName(defaultCalName))
        {
            //check name if the name has been changed or we are creating a new
            //caledndar
            if (isCalendarExists(propModel, getCalendarName()))
            {
                ErrorMessageService.getService().setNonFatalError(this,
                        "MSG_ERROR_CALENDAR_EXIST",
                        new Object[] { getCalendarName() }, null);
                return false;
            }
        }
        return true;
    }

    /**
     * check to see if the input calendar exist, if it exist return true, else
     * return false
     * 
     * @param model
     * @param calName
     * @return true if exist, false if not
     */
    protected boolean isCalendarExists(WorkflowCalendarPropertiesModel model,
            String calName)
    {
        IWorkflowCalendar calendar = null;
        String calId = model.getCalendarId();
        try
        {
            calendar = getCalendarService().getWorkflowCalendar(
                    getCalendarName());
        }
        catch (DfException e)
        {
            //Ignore the exception here; the calendar is then treated as
            //not existing
        }
        // A same-named calendar only clashes when its id differs from the one being edited, so
        // keeping the current name passes. A failed lookup counts as no clash.
        return (calendar != null && !calendar.getId().equals(calId));
    }

    protected void setControlValues()
    {
        // Must run before canCommitChanges, which reads these fields rather than the controls.
        setCalendarName(((Text) getControl(CALENDAR_NAME_CONTROL, Text.class))
                .getValue());
        setCalendarDesc(((TextArea) getControl(CALENDAR_DESC_CONTROL,
                TextArea.class)).getValue());
        setBaseCalendar(((ListBox) getControl(BASE_CALENDAR_CONTROL,
                ListBox.class)).getValue());
    }

    public boolean onCommitChanges()
    {
        boolean isOK = false;
        WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();
        //save the initial parameters
        setControlValues();
        // The name validation reads the fields set just above.
        if (canCommitChanges())
        {
            try
            {
                // Editing only copies name and description into the model; nothing is persisted in
                // this method.
                if (!propModel.isNew())// we are editing an existing custom
                // calendar
                {
                    propModel.setCalendarName(getCalendarName());
                    propModel.setCalendarDesc(getCalendarDesc());
                    isOK = true;
                }
                else if (propModel.isNew())// we are creating a new one, check
                // if we need to load event
                // information from base calendar
                {
                    propModel.setCalendarName(getCalendarName());
                    propModel.setCalendarDesc(getCalendarDesc());
                    // After creation the id is valid, so a later commit of the same new calendar
                    // does not create it again.
                    if (!isValidId(propModel.getCalendarId()))
                    {
                        //no id system generated id, persist and get Id
                        propModel.creatWorkflowCalendar(getSessionMgr(),
                                getDocbaseName());
                        // Later readers of the init arguments see the new calendar's id.
                        getInitArgs().replace("objectId",
                                propModel.getCalendarId());
                    }
                    // canCopyCalendar changes the model when the base differs, so it is called
                    // once per commit.
                    if (canCopyCalendar())
                    {
                        propModel.copyCalendar(getSessionMgr(),
                                getDocbaseName(), getBaseCalendar());
                    }
                    isOK = true;
                }
            }
            catch (DfException e)
            {
                ErrorMessageService.getService().setNonFatalError(this,
                        "MSG_ERROR_CREATE_CALENDAR", e);
            }
        }
        return isOK;
    }

    /**
     * check if we can copy the base calendar and event to newly created
     * calendar
     * 
     * @return true if we can, false if we cannot
     */
    protected boolean canCopyCalendar()
    {
        WorkflowCalendarPropertiesModel propModel = getWorkflowCalendarPropertiesModel();
        // Choosing none starts the calendar with no copied events.
        if (getBaseCalendar().equals("0000000000000000"))
        {
            //we can just create base calendar with no event
            return false;
        }
        else if (propModel.getBaseCalendarName().equals(getBaseCalendar()))
        {
            //same then the one we already loaded, no need to reload
            return false;
        }
        else
        {
            //base calendar changed, then we need to reload the copy event from
            //the new base calendar
            propModel.setBaseCalendarName(getBaseCalendar());
            // Events from an earlier base are dropped before copying from the new one.
            propModel.resetEventGroupList();
            return true;
        }
    }

    /**
     * return the calendar name entered in the new calendar name control
     * 
     * @return calendarName - the name of the new Calendar
     * @uml.property name="m_CalendarName"
     */
    public String getCalendarName()
    {
        return m_CalendarName;
    }

    /**
     * @return the description of calendar
     * @uml.property name="m_CalendarDesc"
     */
    public String getCalendarDesc()
    {
        return m_CalendarDesc;
    }

    /**
     * set the calendar description
     * 
     * @param desc
     * @uml.property name="m_CalendarDesc"
     */
    public void setCalendarDesc(String desc)
    {
        m_CalendarDesc = desc;
    }

    /**
     * @return the id of based calendar we choosed
     * @uml.property name="m_BaseCalendar"
     */
    public String getBaseCalendar()
    {
        return m_BaseCalendar;
    }

    /**
     * set the id of base calendar
     */
    public void setBaseCalendar(String calId)
    {
        m_BaseCalendar = calId;
    }

    /**
     * sets the calendar name entered in the Name control
     * 
     * @uml.property name="m_CalendarName"
     */
    public void setCalendarName(String calName)
    {
        m_CalendarName = calName;
    }

    /**
     * return object id
     * @uml.property name="m_objectId"
     */
    public String getObjectId()
    {
        return m_objectId;
    }

    /**
     * set the value of object id
     * @param objectId
     * @uml.property name="m_objectId"
     */
    public void setObjectId(String objectId)
    {
        this.m_objectId = objectId;
    }

    /**
     * return the workflow calendar service object
     * 
     * @return IWorkflowCalendarMgmt
     * @throws DfException
     */
    protected IWorkflowCalendarMgmt getCalendarService() throws DfException
    {
        // Fails with a ClassCastException if the top form does not implement
        // IWorkflowCalendarContainer.
        return ((IWorkflowCalendarContainer) getTopForm()).getCalendarService();
    }

    /**
     * return the current calendar properties model
     * 
     * @return WorkflowCalendarPropertiesModel
     */
    protected WorkflowCalendarPropertiesModel getWorkflowCalendarPropertiesModel()
    {
        return ((IWorkflowCalendarContainer) getTopForm())
                .getWorkflowCalendarPropertiesModel();
    }

    /**
     * check if the input string is a valid id
     * 
     * @param id
     * @return true if valid id, false if no
     */
    public boolean isValidId(String id)
    {
        boolean isValid = false;
        // The null and length checks run before DfId.isObjectId, so null or empty input returns
        // false.
        if (id != null && id.length() > 0 && DfId.isObjectId(id))
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * check if the input string is a valid name
     * 
     * @param name
     * @return true if valid name, false if no
     */
    public boolean isValidName(String name)
    {
        boolean isValid = false;
        // Only null and empty are rejected; a name of spaces passes.
        if (name != null && name.length() > 0)
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * sets the current docbase name
     */
    public void setDocbase()
    {
        m_StrDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
    }

    /**
     * gets the session manager instance.
     * 
     * @return IDfSessionManager
     */
    public IDfSessionManager getSessionMgr()
    {
        // Fallback for calls made before onInit set the manager.
        if (m_sessionMgr == null)
        {
            setSessionMgr();
        }
        return m_sessionMgr;
    }

    /**
     * sets the session manager object.
     */

    public void setSessionMgr()
    {
        m_sessionMgr = SessionManagerHttpBinding.getSessionManager();
    }

    /**
     * gets the docbase name.
     * 
     * @return String docbase name
     */
    public String getDocbaseName()
    {
        // Fallback for calls made before onInit set the docbase.
        if (m_StrDocbaseName == null)
        {
            setDocbase();
        }
        return m_StrDocbaseName;
    }

    /**
     * convenience method to get a locale string.
     * 
     * @param key
     * @return String for the key
     */
    private String getLocaleStr(String key)
    {
        String message = getNlsClass().getString(key, LocaleService.getLocale());
        return message;
    }

}
