// Stand-in for the work queue service library: a document profile (dmc_workqueue_doc_profile).
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.TypedObjectImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes: doc_profile_name, and per work queue wq_name / wq_policy_id (repeating, same positions).
 */
public class DocProfileImpl extends TypedObjectImpl
{
    public String getDocProfileName() throws DfException
    {
        return obj().getString("doc_profile_name");
    }

    public void setDocProfileName(String name) throws DfException
    {
        obj().setString("doc_profile_name", name);
        obj().setString("object_name", name);
    }

    public int getWQNameCount() throws DfException
    {
        return obj().getValueCount("wq_name");
    }

    public String getWQName(int index) throws DfException
    {
        return obj().getRepeatingString("wq_name", index);
    }

    public IDfId getWQPolicyId(int index) throws DfException
    {
        return obj().getRepeatingId("wq_policy_id", index);
    }

    public void addWorkQueue(String workQueueName, IDfId policyId) throws DfException
    {
        obj().appendString("wq_name", workQueueName);
        obj().appendId("wq_policy_id", policyId);
    }

    public void removeAllWorkQueues() throws DfException
    {
        obj().removeAll("wq_name");
        obj().removeAll("wq_policy_id");
    }

    public IDfList canDestroy() throws DfException
    {
        List<Reason> reasons = new ArrayList<Reason>();
        WQ.checkDeletePermit(obj(), reasons);
        List<String> users = WQ.names(objSession(), "user_name",
            "select user_name from dmc_workqueue_user_profile where any doc_profile_name = ?", getDocProfileName());
        if (!users.isEmpty())
            reasons.add(new Reason(Reason.PROCESSORS, users));
        return Reason.list(reasons);
    }
}
