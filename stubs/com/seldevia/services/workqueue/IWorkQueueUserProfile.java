// Stand-in for the work queue service library: the profile of a work queue processor (its queues, document profiles and skill levels).
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IWorkQueueUserProfile extends IDfSysObject
{
    String getUserName() throws DfException;

    void setUserName(String userName) throws DfException;

    int getSkillLevelCount() throws DfException;

    String getWQName(int index) throws DfException;

    String getDocProfileName(int index) throws DfException;

    int getSkillLevel(int index) throws DfException;

    int findSkillLevel(String workQueueName, String docProfileName) throws DfException;

    void addSkill(String workQueueName, String docProfileName, int skillLevel) throws DfException;

    boolean removeSkill(String workQueueName, String docProfileName) throws DfException;

    void removeAllSkills() throws DfException;

    IWorkQueueSkillSet getSkillSet() throws DfException;
}
