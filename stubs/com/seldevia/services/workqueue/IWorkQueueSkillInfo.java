// Stand-in for the work queue service library: the definition of a skill processors may have.
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueSkillInfo extends IDfSysObject
{
    String getSkillName() throws DfException;

    String getSkillDescription() throws DfException;

    int getSkillType() throws DfException;

    int getSkillOperator() throws DfException;

    boolean isMultipleSelect() throws DfException;

    IDfList getDisplayText() throws DfException;

    IDfList getValidValues() throws DfException;

    IDfList canDestroy() throws DfException;
}
