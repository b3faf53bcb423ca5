// Stand-in for the work queue service library: the skills of a work queue or of a processor, kept on its object.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IUserSkillSet;

/**
 * The skill info ids are the repeating attribute skill_info_ids of the object; a processor's values (joined by
 * the separator) are in skill_values and skill_display_values at the same position. Changes are written to the
 * object; the caller saves it.
 */
class SkillSet implements IUserSkillSet
{
    static final String SEP = "\u0001";

    private final IDfPersistentObject m_obj;

    SkillSet(IDfPersistentObject obj)
    {
        m_obj = obj;
    }

    public int getCount() throws DfException
    {
        return m_obj.getValueCount("skill_info_ids");
    }

    public IDfId getSkillInfoId(int index) throws DfException
    {
        return m_obj.getRepeatingId("skill_info_ids", index);
    }

    public void addSkill(IDfId skillInfoId) throws DfException
    {
        if (m_obj.findId("skill_info_ids", skillInfoId) < 0)
            m_obj.appendId("skill_info_ids", skillInfoId);
    }

    public void removeAllSkills() throws DfException
    {
        m_obj.removeAll("skill_info_ids");
        if (m_obj.hasAttr("skill_values"))
        {
            m_obj.removeAll("skill_values");
            m_obj.removeAll("skill_display_values");
        }
    }

    public boolean containsAllSkills(IDfList skillInfoIds) throws DfException
    {
        for (int i = 0; skillInfoIds != null && i < skillInfoIds.getCount(); i++)
        {
            if (m_obj.findId("skill_info_ids", skillInfoIds.getId(i)) < 0)
                return false;
        }
        return true;
    }

    private IDfPersistentObject info(int index) throws DfException
    {
        return m_obj.getSession().getObject(getSkillInfoId(index));
    }

    public String getSkillName(int index) throws DfException
    {
        return info(index).getString("skill_name");
    }

    public int getSkillDataType(int index) throws DfException
    {
        return info(index).getInt("skill_type");
    }

    private IDfList split(String attr, int index) throws DfException
    {
        DfList l = new DfList();
        if (!m_obj.hasAttr(attr) || index >= m_obj.getValueCount(attr))
            return l;
        String v = m_obj.getRepeatingString(attr, index);
        if (v != null && v.length() > 0)
        {
            for (String part : v.split(SEP, -1))
                l.appendString(part);
        }
        return l;
    }

    public IDfList getValues(int index) throws DfException
    {
        return split("skill_values", index);
    }

    public IDfList getValuesInDisplayText(int index) throws DfException
    {
        return split("skill_display_values", index);
    }

    private static String join(IDfList values) throws DfException
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; values != null && i < values.getCount(); i++)
        {
            if (i > 0)
                b.append(SEP);
            b.append(values.getString(i));
        }
        return b.toString();
    }

    /** The display texts of values: those of the skill's valid values at the same position, else the values. */
    private String display(IDfId skillInfoId, IDfList values) throws DfException
    {
        IDfPersistentObject info = m_obj.getSession().getObject(skillInfoId);
        DfList out = new DfList();
        for (int i = 0; values != null && i < values.getCount(); i++)
        {
            String v = values.getString(i);
            int at = info.findString("valid_values", v);
            out.appendString((at >= 0 && at < info.getValueCount("display_text")) ? info.getRepeatingString("display_text", at) : v);
        }
        return join(out);
    }

    public void addSkill(IDfId skillInfoId, IDfList values) throws DfException
    {
        int at = m_obj.findId("skill_info_ids", skillInfoId);
        if (at >= 0)
        {
            updateSkill(skillInfoId, values);
            return;
        }
        m_obj.appendId("skill_info_ids", skillInfoId);
        m_obj.appendString("skill_values", join(values));
        m_obj.appendString("skill_display_values", display(skillInfoId, values));
    }

    public void updateSkill(IDfId skillInfoId, IDfList values) throws DfException
    {
        int at = m_obj.findId("skill_info_ids", skillInfoId);
        if (at < 0)
        {
            addSkill(skillInfoId, values);
            return;
        }
        m_obj.setRepeatingString("skill_values", at, join(values));
        m_obj.setRepeatingString("skill_display_values", at, display(skillInfoId, values));
    }

    public void removeSkill(IDfId skillInfoId) throws DfException
    {
        int at = m_obj.findId("skill_info_ids", skillInfoId);
        if (at < 0)
            return;
        m_obj.remove("skill_info_ids", at);
        if (m_obj.hasAttr("skill_values") && at < m_obj.getValueCount("skill_values"))
        {
            m_obj.remove("skill_values", at);
            m_obj.remove("skill_display_values", at);
        }
    }
}
