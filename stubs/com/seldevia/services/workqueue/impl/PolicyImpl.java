// Stand-in for the work queue service library: a work queue policy (dmc_workqueue_policy).
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.TypedObjectImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes: policy_name, policy_threshold, policy_max_priority, policy_init_priority, policy_incr_priority,
 * policy_percent_qc, policy_priority_module.
 */
public class PolicyImpl extends TypedObjectImpl
{
    public String getPolicyName() throws DfException
    {
        return obj().getString("policy_name");
    }

    public void setPolicyName(String name) throws DfException
    {
        obj().setString("policy_name", name);
        obj().setString("object_name", name);
    }

    public int getMaxThreshold() throws DfException
    {
        return obj().getInt("policy_threshold");
    }

    public void setMaxThreshold(int threshold) throws DfException
    {
        obj().setInt("policy_threshold", threshold);
    }

    public int getMaxPriority() throws DfException
    {
        return obj().getInt("policy_max_priority");
    }

    public void setMaxPriority(int priority) throws DfException
    {
        obj().setInt("policy_max_priority", priority);
    }

    public int getInitialPriority() throws DfException
    {
        return obj().getInt("policy_init_priority");
    }

    public void setInitialPriority(int priority) throws DfException
    {
        obj().setInt("policy_init_priority", priority);
    }

    public int getIncrementPriority() throws DfException
    {
        return obj().getInt("policy_incr_priority");
    }

    public void setIncrementPriority(int priority) throws DfException
    {
        obj().setInt("policy_incr_priority", priority);
    }

    public int getPercentQualityCheck() throws DfException
    {
        return obj().getInt("policy_percent_qc");
    }

    public void setPercentQualityCheck(int percent) throws DfException
    {
        obj().setInt("policy_percent_qc", percent);
    }

    public String getPriorityModule() throws DfException
    {
        return obj().getString("policy_priority_module");
    }

    public void setPriorityModule(String moduleName) throws DfException
    {
        obj().setString("policy_priority_module", moduleName);
    }

    public IDfList canDestroy() throws DfException
    {
        List<Reason> reasons = new ArrayList<Reason>();
        WQ.checkDeletePermit(obj(), reasons);
        List<String> queues = WQ.names(objSession(), "wq_name", "select wq_name from dmc_workqueue where wq_policy_id = ?", obj().getObjectId());
        if (!queues.isEmpty())
            reasons.add(new Reason(Reason.IN_USE, queues));
        return Reason.list(reasons);
    }
}
