/*
 * Holds one skill info's fields so the model can use them. The constructor copies each value from
 * an IWorkQueueSkillInfo, including whether it is multiple-select, and turns its display texts and
 * valid values into lists of strings. Any DfException from those getters is passed to the caller.
 * The no-argument constructor leaves every field at its default.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workqueue.IWorkQueueSkillInfo;

import java.util.List;

/**
 * Transfer object used by the model.
 */
class WQSkillInfo
{
    IDfId r_object_id;
    String skill_name;
    String description;
    int data_type;
    List valid_values;
    List display_text;
    int operator;
    boolean multiple_select;

    WQSkillInfo()
    {

    }

    WQSkillInfo(IWorkQueueSkillInfo skillInfo)
        throws DfException
    {
        r_object_id = skillInfo.getObjectId();
        skill_name = skillInfo.getSkillName();
        description = skillInfo.getSkillDescription();
        data_type = skillInfo.getSkillType();
        operator = skillInfo.getSkillOperator();

        multiple_select = skillInfo.isMultipleSelect();

        display_text = QueueManagementUtil.toListOfString(skillInfo.getDisplayText());

        valid_values = QueueManagementUtil.toListOfString(skillInfo.getValidValues());
    }
}
