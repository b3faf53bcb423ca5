/*
 * Lets the user pick one work queue and one policy in a modal dialog, then hands both choices back
 * to the calling component. On init it fills the queue drop-down, then the policy drop-down, from
 * a work queue service that is created once and cached in m_wqMgr. On commit it reads both
 * selections and stores them as return values under wq_name and policy_id, the keys
 * DocProfileAttributes.onReturnFromAdd reads.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Lets the user pick a work queue and a policy to add to a doc profile.
 */
public class DocProfileAdd extends Component
{
    public static final String QUEUE_DROPDOWN = "queuedropdown";
    public static final String POLICY_DROPDOWN = "policydropdown";
    public static final String DOCPROFILE_LABEL = "docprofilelabel";
    public static final String DOCPROFILE_TITLE = "docprofiletitle";
    public static final String PARAM_QUEUE_ID = "objectId";
    /**
     * Used both as the column read from the queue collection and as the return-value key for the
     * chosen queue name.
     */
    public static final String PARAM_WQ_NAME = "wq_name";
    /**
     * Return-value key for the chosen policy, which is stored as a DfId object rather than a
     * string.
     */
    public static final String PARAM_POLICY_ID = "policy_id";

    /**
     * Null until the first getWorkQueueService call; both fill methods reuse the same instance
     * after that.
     */
    private IWorkQueueMgmt m_wqMgr = null;

    public DocProfileAdd()
    {
    }

    @Override
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        try
        {
            // Queues are filled before policies, so if the queue query throws, the policy list
            // stays empty and the dialog still opens.
            initializeControls();
        }
        catch (DfException e)
        {

        }
        // Makes the dialog modal
        setModal(true);
    }

    /**
     * Initialize controls
     */
    protected void initializeControls() throws DfException
    {
        updateQueueNames();
        updatePolicies();
    }

    /**
     * Get the work queue service interface.
     */
    protected IWorkQueueMgmt getWorkQueueService() throws DfException
    {
        // Lazy creation: later calls skip this block and return the cached service.
        if (m_wqMgr == null)
        {
            IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
            m_wqMgr = QueueManagementUtil.createWorkQueueService(sMgr, SessionManagerHttpBinding.getCurrentDocbase());
            m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wqMgr;
    }

    /**
     * Update the queue names in the drop down control.
     */
    public void updateQueueNames() throws DfException
    {
        m_wqMgr = getWorkQueueService();
        IDfCollection wqCol = m_wqMgr.getWorkQueuesOfCategories(null, true, null);
        DropDownList ctl = (DropDownList) getControl(QUEUE_DROPDOWN, DropDownList.class);
        // Options are appended to whatever the list already holds, one per collection row, in the
        // order the service returns them.
        while (wqCol.next())
        {
            Option o = new Option();
            o.setLabel(wqCol.getString(PARAM_WQ_NAME));
            // Label and value are both the queue name, so the commit returns the name itself.
            o.setValue(wqCol.getString(PARAM_WQ_NAME));
            ctl.addOption(o);
        }
        wqCol.close();
    }

    /**
     * Update the policies in the drop down control.
     */
    public void updatePolicies() throws DfException
    {
        m_wqMgr = getWorkQueueService();
        IDfCollection policyCol = m_wqMgr.getWorkQueuePolicies();
        DropDownList ctl = (DropDownList) getControl(POLICY_DROPDOWN, DropDownList.class);
        while (policyCol.next())
        {
            Option o = new Option();
            o.setLabel(policyCol.getString("policy_name"));
            // The user sees the policy name, but the value is the object id string, so
            // onCommitChanges can build a DfId from it.
            o.setValue(policyCol.getString("r_object_id"));
            ctl.addOption(o);
        }
        policyCol.close();
    }

    @Override
    public boolean onCommitChanges()
    {
        DropDownList queueCtl = (DropDownList) getControl(QUEUE_DROPDOWN, DropDownList.class),
                policyCtl = (DropDownList) getControl(POLICY_DROPDOWN, DropDownList.class);
        String wq_name = queueCtl.getValue();
        // Wraps the selected id string so the caller receives an id object it can cast to IDfId.
        DfId policyId = new DfId(policyCtl.getValue());
        setReturnValue(PARAM_WQ_NAME, wq_name);
        setReturnValue(PARAM_POLICY_ID, policyId);
        return true;
    }
}
