// Stand-in for the work queue service library: the skills required by a work queue.
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueSkillSet
{
    int getCount() throws DfException;

    IDfId getSkillInfoId(int index) throws DfException;

    void addSkill(IDfId skillInfoId) throws DfException;

    void removeAllSkills() throws DfException;

    boolean containsAllSkills(IDfList skillInfoIds) throws DfException;
}
