/*
 * Describes a role as an application component identified by its name, and carries its folder view
 * map. Equality and hashing both rest on the name alone, so roles can be found in sets and maps
 * and matched against a plain name string.
 */
package com.seldevia.imaging.processmanager.configuration.data.role;

import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;

import java.util.List;

public class RoleInfo extends ApplicationComponent
{
    private List<TaskSpaceTab> m_assginedTabs;
    private GlobalSearchData m_globalSearch;
    
    private FolderViewMap m_folderViewMap;
    
    public RoleInfo (String roleName, String roleLabel, boolean profile,
        boolean visible, String roleNlsString)
    {
        // 11 is the component item type for roles
        super(roleName, roleLabel, profile, visible, 11,
                roleNlsString, "");
    }
    
    /**
     * Roles are equal by name; a role also equals a String holding its name.
     */
    @Override
    public boolean equals (Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else
        if (obj instanceof RoleInfo)
        {
            RoleInfo roleObj = (RoleInfo)obj;
            return this.getName().equals(roleObj.getName());
        }
        else
        if (obj instanceof String)
        {
            String roleName = (String)obj;
            return this.getName().equals(roleName);
        }
        else
        {
            // Any other type falls back to the ApplicationComponent comparison.
            return super.equals(obj);
        }
    }
    @Override
    public int hashCode()
    {
        // Hashes only the name, which matches equals: two roles with the same name get the same
        // hash code and land in the same bucket.
        return this.getName().hashCode();
    }
    public FolderViewMap getFolderViewMap() {
        return m_folderViewMap;
    }

    public void setFolderViewMap(FolderViewMap folderViewMap) {
        this.m_folderViewMap = folderViewMap;
    }

}
