/*
 * Adapts a repository group object to the IObjectAdapter attribute interface. It maps exactly
 * three attribute names (group_name, group_address and owner_name) onto the group's getters and
 * setters. The group is passed in at construction and shared by every call. setAttributeValue
 * writes onto that group directly, save does nothing itself, and repository errors surface as
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.IObjectAdapter;

import java.util.List;
import java.util.Vector;

public class GroupObjectAdapter implements IObjectAdapter
{
    private IDfGroup m_groupObject = null;

    public GroupObjectAdapter(IDfGroup groupObject)
    {
        m_groupObject = groupObject;
    }

    public List getAttributeValue(String name)
    {
        // A null or unrecognised name yields an empty list, and a recognised name yields a
        // one-element list.
        Vector list = new Vector();
        if(name != null)
        {
            try
            {
                if(name.equals("group_name"))
                    list.add(m_groupObject.getGroupName());
                if(name.equals("group_address"))
                    list.add(m_groupObject.getGroupAddress());
                if(name.equals("owner_name"))
                    list.add(m_groupObject.getOwnerName());
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException("Failed to get attribute value from the group object " + e.getMessage());
            }
        }
        return list;
    }

    public void setAttributeValue(String name, List list)
    {
        try
        {
            // Only the first list element is used, and it is read before the name is checked, so
            // the list needs at least one String element even when the name is null or unknown.
            String value = (String)list.get(0);
            if(name != null)
                if(name.equals("group_name"))
                    m_groupObject.setGroupName(value);
                else
                if(name.equals("group_address"))
                    m_groupObject.setGroupAddress(value);
                else
                if(name.equals("owner_name"))
                    m_groupObject.setOwnerName(value);
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException("Error in setting attribute values for user " + e.getMessage());
        }
    }

    public void save()
    {
    }

    public String getObjectId()
    {
        String returnId = null;
        try
        {
            IDfId idGroup = m_groupObject.getObjectId();
            // Returns null both when the group has no id object and when the id it reports is the
            // null id.
            if(idGroup != null && !idGroup.isNull())
                returnId = idGroup.toString();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return returnId;
    }
}
