/*
 * Adapts a repository user to attribute-based editing. setAttributeValue applies recognised
 * attributes straight to the user object and holds the OS name and domain aside. It also hands
 * every attribute on to the base adapter. save then applies the held OS name and domain together.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.admin.docbase.ObjectAdapter;

import java.util.List;

public class UserObjectAdapter extends ObjectAdapter {
    private IDfUser m_userObject = null;
    private String m_userOSName = null;
    private String m_userOSDomain = null;

    public UserObjectAdapter(IDfUser user) {
    	super(user);
    	
        m_userObject = user;
    }

    
    public List getAttributeValue(String attributeName) {
        return super.getAttributeValue(attributeName);
    }

    
    /**
     * Only the first element of the list is used, and an empty list makes get(0) throw. A null
     * attribute name is ignored entirely.
     */
    public void setAttributeValue(String attributeName, List vec) {
        try {
            String value = (String) vec.get(0);
            if (attributeName != null) {
                if (attributeName.equals("user_name"))
                    m_userObject.setUserName(value);
                else if (attributeName.equals("user_address"))
                    m_userObject.setUserAddress(value);
                else if (attributeName.equals("user_os_name"))
                    m_userOSName = value;
                else if (attributeName.equals("user_os_domain"))
                    m_userOSDomain = value;
                else if (attributeName.equals("default_folder"))
                    m_userObject.setDefaultFolder(value, false);
                else if (attributeName.equals("user_group_name"))
                    m_userObject.setUserGroupName(value);
                else if (attributeName.equals("acl_name"))
                    m_userObject.setDefaultACL(value);
                else if (attributeName.equals("user_db_name"))
                    m_userObject.setUserDBName(value);
                // This runs for every non-null name, whether or not a branch above handled it.
                super.setAttributeValue(attributeName, vec);
            }
        } catch (DfException dfexception) {
            throw new WrapperRuntimeException(dfexception);
        }
    }

    
    /**
     * The OS name and domain are applied only when both are non-empty, because setUserOSName takes
     * them as a pair. Otherwise this method changes nothing.
     */
    public void save() {
        try {
            if (m_userOSName != null && !m_userOSName.equals("") && m_userOSDomain!=null&&!m_userOSDomain.equals(""))
                m_userObject.setUserOSName(m_userOSName, m_userOSDomain);
        } catch (DfException dfexception) {
            throw new WrapperRuntimeException(dfexception);
        }
    }
}
