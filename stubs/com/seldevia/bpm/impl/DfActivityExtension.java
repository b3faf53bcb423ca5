// Stand-in for the process-engine library: the IDfActivityEx members of a dm_activity object.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

public class DfActivityExtension
{
    private final IDfPersistentObject m_activity;

    public DfActivityExtension(IDfPersistentObject activity)
    {
        m_activity = activity;
    }

    public IDfId getFormtemplateId() throws DfException
    {
        if (!m_activity.hasAttr(ProcessData.FORM_TEMPLATE_ID) || m_activity.getValueCount(ProcessData.FORM_TEMPLATE_ID) == 0)
            return DfId.DF_NULLID;
        return m_activity.getRepeatingId(ProcessData.FORM_TEMPLATE_ID, 0);
    }

    public String[] getVisibleVariableNames() throws DfException
    {
        return ProcessData.values(m_activity, ProcessData.VISIBLE_VAR_NAME);
    }

    public IDfId getActivityGroupId() throws DfException
    {
        return m_activity.hasAttr(ProcessData.ACT_GROUP_ID) ? m_activity.getId(ProcessData.ACT_GROUP_ID) : DfId.DF_NULLID;
    }

    public IDfActivityEx getActivityGroupObject() throws DfException
    {
        IDfId groupId = getActivityGroupId();
        if (groupId == null || groupId.isNull())
            return null;
        return (IDfActivityEx) BpmObjects.wrap(m_activity.getSession().getObject(groupId));
    }
}
