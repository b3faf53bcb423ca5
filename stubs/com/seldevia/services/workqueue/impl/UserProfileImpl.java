// Stand-in for the work queue service library: the profile of a processor (dmc_workqueue_user_profile).
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.workqueue.IUserSkillSet;

/**
 * Attributes: user_name; per skill level workqueue_name, doc_profile_name, skill_level (repeating, same
 * positions); the processor's skills in skill_info_ids / skill_values / skill_display_values.
 */
public class UserProfileImpl extends TypedObjectImpl
{
    public String getUserName() throws DfException
    {
        return obj().getString("user_name");
    }

    public void setUserName(String userName) throws DfException
    {
        obj().setString("user_name", userName);
        obj().setString("object_name", userName);
    }

    public int getSkillLevelCount() throws DfException
    {
        return obj().getValueCount("workqueue_name");
    }

    public String getWQName(int index) throws DfException
    {
        return obj().getRepeatingString("workqueue_name", index);
    }

    public String getDocProfileName(int index) throws DfException
    {
        return obj().getRepeatingString("doc_profile_name", index);
    }

    public int getSkillLevel(int index) throws DfException
    {
        return obj().getRepeatingInt("skill_level", index);
    }

    private int find(String workQueueName, String docProfileName) throws DfException
    {
        String dp = (docProfileName == null) ? "" : docProfileName;
        for (int i = 0; i < getSkillLevelCount(); i++)
        {
            if (getWQName(i).equals(workQueueName) && dp.equals(getDocProfileName(i)))
                return i;
        }
        return -1;
    }

    /** The level for a queue and document profile, falling back to the queue's level for any profile; -1 if none. */
    public int findSkillLevel(String workQueueName, String docProfileName) throws DfException
    {
        int i = find(workQueueName, docProfileName);
        if (i < 0)
            i = find(workQueueName, null);
        return (i < 0) ? -1 : getSkillLevel(i);
    }

    public void addSkill(String workQueueName, String docProfileName, int skillLevel) throws DfException
    {
        int i = find(workQueueName, docProfileName);
        if (i >= 0)
        {
            obj().setRepeatingInt("skill_level", i, skillLevel);
            return;
        }
        obj().appendString("workqueue_name", workQueueName);
        obj().appendString("doc_profile_name", docProfileName == null ? "" : docProfileName);
        obj().appendInt("skill_level", skillLevel);
    }

    /** Removes the levels of a queue (of every document profile when none is given); true when one was removed. */
    public boolean removeSkill(String workQueueName, String docProfileName) throws DfException
    {
        boolean removed = false;
        for (int i = getSkillLevelCount() - 1; i >= 0; i--)
        {
            if (getWQName(i).equals(workQueueName) && (docProfileName == null || docProfileName.equals(getDocProfileName(i))))
            {
                obj().remove("workqueue_name", i);
                obj().remove("doc_profile_name", i);
                obj().remove("skill_level", i);
                removed = true;
            }
        }
        return removed;
    }

    public void removeAllSkills() throws DfException
    {
        obj().removeAll("workqueue_name");
        obj().removeAll("doc_profile_name");
        obj().removeAll("skill_level");
    }

    public IUserSkillSet getSkillSet()
    {
        return new SkillSet(obj());
    }
}
