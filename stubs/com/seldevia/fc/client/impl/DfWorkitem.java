// Stand-in for the repository client library: a work item.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;

/**
 * Reads work item attributes from its record; pause sets the paused state from any state, while
 * resume only accepts a paused item and returns it to dormant, each saving at once.
 */
public class DfWorkitem extends DfPersistentObject implements IDfWorkitem
{
    public static final int PAUSED = 5;
    public static final int DORMANT = 0;

    public DfWorkitem(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public IDfId getWorkflowId() throws DfException { return getId("r_workflow_id"); }

    public IDfId getActDefId() throws DfException { return getId("r_act_def_id"); }

    public IDfId getQueueItemId() throws DfException { return getId("r_queue_item_id"); }

    public String getPerformerName() throws DfException { return getString("r_performer_name"); }

    public int getRuntimeState() throws DfException { return getInt("r_runtime_state"); }

    public int getSkillLevel() throws DfException { return getInt("r_skill_level"); }

    public String getExecOsError() throws DfException { return getString("r_exec_os_error"); }

    public IDfId getExecResultId() throws DfException { return getId("r_exec_results"); }

    public IDfCollection getPackages(String attrNames) throws DfException
    {
        String attrs = attrNames == null || attrNames.trim().length() == 0
            ? "r_object_id, r_package_name, r_package_type, r_component_id, r_component_name" : attrNames;
        return m_session.executeQuery("select " + attrs + " from dmi_package where r_workflow_id = "
            + DfUtil.toQuotedString(getWorkflowId().getId()) + " and r_act_seqno = " + getInt("r_act_seqno"), 0);
    }

    public void pause() throws DfException
    {
        setInt("r_runtime_state", PAUSED);
        save();
    }

    public void resume() throws DfException
    {
        if (getRuntimeState() != PAUSED)
            throw new DfException("DM_WORKITEM_E_NOT_PAUSED", "Work item " + getObjectId() + " is not paused");
        setInt("r_runtime_state", DORMANT);
        save();
    }
}
