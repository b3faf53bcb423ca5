/*
 * Builds the locator query for subscriptions. When no folder path is set, it adds dm_user and
 * dm_relation to the from clause and uses a base view that keeps objects linked by a
 * dm_subscription relation to the user matching USER; otherwise it defers to the parent query.
 */
package com.seldevia.webcomponent.library.subscription;

import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

public class SubscriptionsQuery extends SysObjectLocatorQuery
{
    public boolean setAllVersionsVisible(boolean value)
    {
        boolean retValue = true;
        // Outside a container, r_version_label is selected as an empty string and all-versions is
        // forced off, so the method returns true only when viewing a container and the superclass
        // also returns true.
        if(!isViewingContainer())
        {
            addSelectValue("''", "r_version_label");
            value = false;
            retValue = false;
        } else
        {
            addSelectValue("o.r_version_label", "r_version_label");
        }
        retValue = super.setAllVersionsVisible(value) && retValue;
        return retValue;
    }

    public void setFromClause(String strClause)
    {
        if(m_strFolderPath != null && m_strFolderPath.length() > 0)
            super.setFromClause(strClause);
        else
            super.setFromClause(strClause + ",dm_user u, dm_relation r");
    }

    protected String getBaseView(String strType)
    {
        String strClause = null;
        String folderPath = getContainerPath();
        if(folderPath != null && folderPath.length() > 0)
            strClause = super.getBaseView(strType);
        else
            strClause = "r.relation_name='dm_subscription' and u.user_name = USER and u.r_object_id = r.child_id and r.parent_id = o.r_object_id ";
        return strClause;
    }

    public String getObjectPath(String strObjectPath, String strObjectName)
    {
        // A path whose only slash is the leading one, such as "/Temp", is replaced by the path
        // resolved from the object name, but only when that lookup returns non-null.
        if(strObjectPath != null && strObjectPath.lastIndexOf('/') == 0 && strObjectName != null && strObjectName.length() > 0)
        {
            String strNewPath = getObjectPath(strObjectName);
            if(strNewPath != null)
                strObjectPath = strNewPath;
        }
        return strObjectPath;
    }
}
