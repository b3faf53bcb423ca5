package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueDocProfile;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.admin.container.ITypedObjectContainer;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * A dialog box to create or edit the attributes of a doc profile.
 */
public class DocProfileAttributes extends Component
{
    private Vector m_wqNames = new Vector();
    private Vector m_policyNames = new Vector();
    private Vector m_policyIds = new Vector();
    private boolean m_bNewObject = false;
    private String m_objectId = null;
    private QueueManagementUtil m_qmUtil = new QueueManagementUtil();
    private IWorkQueueMgmt m_wqMgr = null;
    private IWorkQueueDocProfile m_wqDocProfile = null;

    public static final String COL_QUEUE_NAME = "queue_name";
    public static final String COL_POLICY_NAME = "policy_name";
    public static final String PARAM_OBJECT_ID = "objectId";
    public static final String PARAM_OBJECT_NAME = "objectname";
    public static final String NEW_DOCPROFILE_ID = "newobject";
    public static final String ACTION_REMOVE_DOCPROFILE = "docprofileremove";
    public static final String DOCPROFILE_NAME_CONTROL = "__DOCPROFILE_NAME_CONTROL";
    public static final String DOCPROFILE_MANAGER_CONTROL = "__DOCPROFILE_MANAGER_CONTROL";
    public static final String CONTROL_GRID = "__CONTROL_GRID";
    public static final String TYPE_WORKQUEUE_DOC_PROFILE = "dmc_workqueue_doc_profile";

    @Override
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Both an empty id and the "newobject" marker mean create mode; a missing objectId
        // argument would throw on length().
        m_objectId = args.get(PARAM_OBJECT_ID);
        // Storing the id in the context lets getString read it back later, including from
        // breadcrumb and banner lookups.
        getContext().set(PARAM_OBJECT_ID, m_objectId);
        m_bNewObject = (m_objectId.length() == 0) || NEW_DOCPROFILE_ID.equals(m_objectId);
        try
        {
            initializeControls();
            updateDocProfileDataGrid();
        }
        catch (DfException e)
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SHOWING_DOCPROFILE_ATTRIBUTES", e);
        }
        // Makes the dialog modal
        setModal(true);
    }

    /**
     * Overrides the title string with the "create new" title when creating a new object,
     * and returns the object name for MSG_OBJECT and MSG_HEADER.
     * @param id the resource string id
     * @return the resolved string
     */
    @Override
    public String getString(String id)
    {
        String str = null;
        // In create mode the title becomes the "create new" string; every other id falls through
        // to the normal lookup.
        if ("MSG_TITLE".equals(id) && WQObjectAttributesUtil.isCreateNewForGetString(this, NEW_DOCPROFILE_ID, PARAM_OBJECT_ID))
        {
            // In create new mode, override the title (used for the dialog and breadcrumb labels)
            // with the "create new ..." string
            str = super.getString("MSG_CREATE_NEW_TITLE");
        }
        else if (id.equals("MSG_OBJECT") || "MSG_HEADER".equals(id))
        {
            // Used for the banner, breadcrumbs etc in regular manager components
            // Get the object name which was passed in in the context
            // If we don't have it yet, use the object name from
            // the dmc_workqueue_doc_profile object in the DB
            String strObjid = WQObjectAttributesUtil.getComponentArgForGetString(this, PARAM_OBJECT_ID);
            // The passed-in name is used only for an existing object; otherwise, or if that name
            // is empty, the name is read from the doc profile.
            if ((strObjid != null) && (strObjid.length() > 0) && !strObjid.equals(NEW_DOCPROFILE_ID))
                str = WQObjectAttributesUtil.getComponentArgForGetString(this, PARAM_OBJECT_NAME);
            if ((str == null) || (str.length() == 0))
            {
                // If strObjid is non-null, including a new object, getWorkQueueDocProfileObject
                // may create the object it reads the name from.
                if (strObjid != null)
                {
                    try
                    {
                        str = getWorkQueueDocProfileObject().getDocProfileName();
                    }
                    catch (DfException ex)
                    {
                        // In case of error, we'd use the default object name
                        str = super.getString("MSG_OBJECT");
                    }
                }
                else
                    str = super.getString("MSG_OBJECT");
            }
        }
        else
            str = super.getString(id);
        return str;
    }

    /**
     * Handles "remove" action
     */
    @Override
    public void onaction(ActionControl control, ArgumentList args)
    {
        boolean bHandled = false;
        int i;
        String strAction = args.get("action");
        if (control instanceof ActionMultiselect)
            if (ACTION_REMOVE_DOCPROFILE.equals(strAction))
            {
                // If action was "Remove Profile"
                bHandled = true;
                String strSelection = args.get("selection");
                if (strSelection != null)
                {
                    ArgumentList[] amsItemArgs = ((ActionMultiselect) control).getMultiselectItemArgs();
                    // The selection string has one character per multiselect row, where '1' marks
                    // a selected row; e.g. "0101" removes rows 1 and 3.
                    for (i = 0; i < strSelection.length(); i++)
                        if (strSelection.charAt(i) == '1')
                            onRemoveWorkQueuePolicyRow(amsItemArgs[i].get(COL_QUEUE_NAME));
                }
            }
        if (!bHandled)
        {
            // Any action not handled here is passed on with the object id added, so the target
            // component knows which doc profile is meant.
            args.add(PARAM_OBJECT_ID, m_objectId);
            super.onaction(control, args);
        }
    }

    /**
     * For an existing profile, copies its queue and policy pairs into the three parallel vectors
     * that hold the edits until commit.
     */
    protected void initializeControls() throws DfException
    {
        if (m_bNewObject)
        {
            ((Label) getControl(DOCPROFILE_MANAGER_CONTROL, Label.class)).setLabel(getCurrentLoginUsername());
        }
        else
        {
            IWorkQueueDocProfile wqDp = getWorkQueueDocProfileObject();
            Text tc = (Text) getControl(DOCPROFILE_NAME_CONTROL, Text.class);
            tc.setValue(wqDp.getDocProfileName());
            // The name of an existing profile cannot be changed; only a new profile gets an
            // editable name.
            tc.setEnabled(false);
            ((Label) getControl(DOCPROFILE_MANAGER_CONTROL, Label.class)).setLabel(wqDp.getOwnerName());
            Hashtable policyIds = m_qmUtil.getWorkQueuePolicyHash(getWorkQueueService());
            int nCount = wqDp.getWQNameCount();
            IDfId policyId;
            for (int i = 0; i < nCount; i++)
            {
                policyId = wqDp.getWQPolicyId(i);
                m_wqNames.addElement(wqDp.getWQName(i));
                m_policyIds.addElement(policyId);
                // A policy id missing from the policy hash stores a null name, and the grid then
                // shows an empty policy cell.
                m_policyNames.addElement(policyIds.get(policyId));
            }
        }
    }

    /**
     * Handle selection of an object from the locator page.
     * @param strAction the action that initiated the selection
     * @param bSuccess if true, the user chose to commit the changes, else the user canceled
     */
    public void onCompleteSelectManager(String strAction, boolean bSuccess, Map settings) throws DfException
    {
        // Only a confirmed "userorgroupchooser" selection with a non-empty name replaces the
        // manager label.
        if (bSuccess && strAction.equals("userorgroupchooser"))
        {
            String strManager = QueueManagementUtil.getSelectedObjectNameFromLocator(settings);
            if ((strManager != null) && (strManager.length() > 0))
                ((Label) getControl(DOCPROFILE_MANAGER_CONTROL, Label.class)).setLabel(strManager);
        }
    }

    /**
     * Validates before any write and keeps the dialog open while fields are invalid.
     */
    @Override
    public boolean onCommitChanges()
    {
        validate();
        if (!getIsValid())
        {
            // Keep the dialog going. This will validate and show any errors
            return false;
        }
        try
        {
            IWorkQueueDocProfile wqDp = getWorkQueueDocProfileObject();
            wqDp.setDocProfileName(((Text) getControl(DOCPROFILE_NAME_CONTROL, Text.class)).getValue());
            wqDp.setOwnerName(((Label) getControl(DOCPROFILE_MANAGER_CONTROL, Label.class)).getLabel());
            // All queues are removed and then re-added from the vectors, so the saved list matches
            // the grid exactly, including removals.
            wqDp.removeAllWorkQueues();
            // The three vectors are parallel: index i in each one describes the same queue row, so
            // they must always change together.
            int nCount = m_wqNames.size();
            for (int i = 0; i < nCount; i++)
                wqDp.addWorkQueue((String) m_wqNames.elementAt(i), (IDfId) m_policyIds.elementAt(i));
            wqDp.save();
            return super.onCommitChanges();
        }
        catch (DfException e)
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_DOCPROFILE_ATTRIBUTES", e);
            return false;
        }
    }

    protected void updateControls()
    {
        try
        {
            updateDocProfileDataGrid();
        }
        catch (DfException e)
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_DOCPROFILE_LIST", e);
        }
    }

    /**
     * Called when the backing state should be updated, then the display updated.
     */
    @Override
    public void onRefreshData()
    {
        updateControls();
    }

    /**
     * Update the doc profile data grid using the internal data structure.
     */
    protected void updateDocProfileDataGrid() throws DfException
    {
        int i, nCount;
        String[] values = null;
        TableResultSet trs = null;
        Datagrid dg = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
        String[] columns =
        { COL_QUEUE_NAME, COL_POLICY_NAME };
        // The column names must match the grid's column ids, queue_name and policy_name, for the
        // rows to display.
        trs = new TableResultSet(columns);
        nCount = m_wqNames.size();
        for (i = 0; i < nCount; i++)
        {
            values = new String[2];
            values[0] = (String) m_wqNames.elementAt(i);
            values[1] = (String) m_policyNames.elementAt(i);
            trs.add(values);
        }
        // Clear out previous set of values
        dg.getDataProvider().clearResults();
        // Set session
        dg.getDataProvider().setDfSession(getDfSession());
        // Populate table result set
        dg.getDataProvider().setResultSet(trs, null);
    }

    /**
     * Adds the name and policy id that was returned to the internal list.
     */
    public void onReturnFromAdd(String strAction, boolean bSuccess, Map settings)
    {
        // Adding a queue already in the list replaces its policy instead of adding a second row,
        // so queue names stay unique.
        if (bSuccess && (settings != null) && (settings.size() != 0))
        {
            String queue_name = (String) settings.get("wq_name");
            IDfId policyId = (IDfId) settings.get("policy_id");
            if ((queue_name != null) && (policyId != null))
            {
                int nIndex = m_wqNames.indexOf(queue_name);
                if (nIndex >= 0)
                {
                    m_policyIds.setElementAt(policyId, nIndex);
                    // The name lookup returns null on a DfException, and that null is stored as
                    // the displayed policy name.
                    m_policyNames.setElementAt(getPolicyNameFromId(policyId), nIndex);
                }
                else
                {
                    m_wqNames.addElement(queue_name);
                    m_policyIds.addElement(policyId);
                    m_policyNames.addElement(getPolicyNameFromId(policyId));
                }
                updateControls();
            }
        }
    }

    /**
     * Get the work queue service interface.
     */
    protected IWorkQueueMgmt getWorkQueueService() throws DfException
    {
        if (m_wqMgr == null)
        {
            IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
            m_wqMgr = QueueManagementUtil.createWorkQueueService(sMgr, SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    /**
     * Get the policy name associated with the policy id passed in.
     */
    protected String getPolicyNameFromId(IDfId id)
    {
        try
        {
            Hashtable policyIds = m_qmUtil.getWorkQueuePolicyHash(getWorkQueueService());
            return (String) policyIds.get(id);
        }
        catch (DfException e)
        {
            return null;
        }
    }

    /**
     * Remove the queue name passed in from the internal data structure.
     */
    protected void onRemoveWorkQueuePolicyRow(String wq_name)
    {
        if ((wq_name == null) || (wq_name.length() == 0))
            return;
        // Removes the matching entry at the same index from all three vectors to keep them
        // aligned.
        int nIndex = m_wqNames.indexOf(wq_name);
        if (nIndex < 0)
            return;
        m_wqNames.removeElementAt(nIndex);
        m_policyIds.removeElementAt(nIndex);
        m_policyNames.removeElementAt(nIndex);
        updateControls();
    }

    protected String getWorkQueueDocProfileTypeName()
    {
        return TYPE_WORKQUEUE_DOC_PROFILE;
    }

    /**
     * Returns the doc profile object being managed by this component
     */
    protected IWorkQueueDocProfile getWorkQueueDocProfileObject() throws DfException
    {
        IWorkQueueDocProfile objReturn = null;
        Control cParent = getContainer();
        
        if (cParent instanceof ITypedObjectContainer)
        {
            objReturn = (IWorkQueueDocProfile) ((ITypedObjectContainer) cParent).getDfTypedObject();
        }
        else
        {
            if (m_wqDocProfile == null)
            {
                String strType = null;
                if (m_bNewObject)
                {
                    strType = WQObjectAttributesUtil.readTypeNameFromConfig(this, "objecttype",
                            getWorkQueueDocProfileTypeName());
                    // Creating the new object assigns an id, and m_objectId then stops being the
                    // "newobject" marker; m_bNewObject is not changed.
                    m_wqDocProfile = (IWorkQueueDocProfile) getDfSession().newObject(strType);
                    m_objectId = m_wqDocProfile.getObjectId().getId();
                }
                else
                {
                    // Existing object
                    m_wqDocProfile = (IWorkQueueDocProfile) getDfSession().getObject(DfcUtils.getClientX().getId(m_objectId));
                }
            }
            objReturn = m_wqDocProfile;
        }
        return objReturn;
    }
}
