// Stand-in for the work queue service library: the skills (with values) of a work queue processor.
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IUserSkillSet extends IWorkQueueSkillSet
{
    String getSkillName(int index) throws DfException;

    int getSkillDataType(int index) throws DfException;

    IDfList getValues(int index) throws DfException;

    IDfList getValuesInDisplayText(int index) throws DfException;

    void addSkill(IDfId skillInfoId, IDfList values) throws DfException;

    void updateSkill(IDfId skillInfoId, IDfList values) throws DfException;

    void removeSkill(IDfId skillInfoId) throws DfException;
}
