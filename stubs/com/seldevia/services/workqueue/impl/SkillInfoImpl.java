// Stand-in for the work queue service library: the definition of a skill (dmc_wq_skill_info).
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.impl.TypedObjectImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes: skill_name, skill_description, skill_type, skill_operator, multiple_select, valid_values and
 * display_text (repeating, same positions).
 */
public class SkillInfoImpl extends TypedObjectImpl
{
    public String getSkillName() throws DfException
    {
        return obj().getString("skill_name");
    }

    public String getSkillDescription() throws DfException
    {
        return obj().getString("skill_description");
    }

    public int getSkillType() throws DfException
    {
        return obj().getInt("skill_type");
    }

    public int getSkillOperator() throws DfException
    {
        return obj().getInt("skill_operator");
    }

    public boolean isMultipleSelect() throws DfException
    {
        return obj().getBoolean("multiple_select");
    }

    public IDfList getDisplayText() throws DfException
    {
        return WQ.strings(obj(), "display_text");
    }

    public IDfList getValidValues() throws DfException
    {
        return WQ.strings(obj(), "valid_values");
    }

    public IDfList canDestroy() throws DfException
    {
        List<Reason> reasons = new ArrayList<Reason>();
        WQ.checkDeletePermit(obj(), reasons);
        List<String> queues = WQ.names(objSession(), "wq_name",
            "select wq_name from dmc_workqueue where any skill_info_ids = ?", obj().getObjectId());
        if (!queues.isEmpty())
            reasons.add(new Reason(Reason.IN_USE, queues));
        return Reason.list(reasons);
    }
}
