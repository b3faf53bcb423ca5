package com.seldevia.web.formext.privilege;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * Allow to check user privilege powers
 */
public class UserPrivilegeModel implements IPrivilegeModelAdaptor {
	protected static final String NONE_PRIVILEGE                     = "none";
	protected static final String CREATE_TYPE_PRIVILEGE              = "createtype";
	protected static final String CREATE_CABINET_PRIVILEGE           = "createcabinet";
	protected static final String CREATE_CABINET_AND_TYPE_PRIVILEGE = "createcabinetandtype";		
	protected static final String CREATE_GROUP_PRIVILEGE             = "creategroup";
	protected static final String CREATE_GROUP_AND_TYPE_PRIVILEGE    = "creategroupandtype";	
	protected static final String CREATE_GROUP_AND_CABINET_PRIVILEGE = "creategroupandcabinet";	
	protected static final String CREATE_GROUP_AND_CABINET_AND_TYPE_PRIVILEGE = "creategroupandcabinetandtype";
	protected static final String SYSADMIN_PRIVILEGE = "sysadmin";
	protected static final String SUPERUSER_PRIVILEGE = "superuser";
	
	/**
	 * Levels below sysadmin are bit flags that must all be present; for example
	 * createcabinetandtype (3) passes a check for createcabinet (2), but creategroup (4) does
	 * not pass a check for createcabinetandtype (3). From sysadmin up, a higher value grants every lower one.
	 */
	protected static final int USER_PRIVILEGE_NONE                              = 0x0000;
	protected static final int USER_PRIVILEGE_CREATE_TYPE                       = 0x0001;
	protected static final int USER_PRIVILEGE_CREATE_CABINET                    = 0x0002;
	protected static final int USER_PRIVILEGE_CREATE_CABINET_AND_TYPE             = 0x0003;
	protected static final int USER_PRIVILEGE_CREATE_GROUP                      = 0x0004;
	protected static final int USER_PRIVILEGE_CREATE_GROUP_AND_TYPE             = 0x0005;
	protected static final int USER_PRIVILEGE_CREATE_GROUP_AND_CABINET          = 0x0006;
	protected static final int USER_PRIVILEGE_CREATE_GROUP_AND_CABINET_AND_TYPE = 0x0007;
	protected static final int USER_PRIVILEGE_SYSADMIN                          = 0x0008;
	protected static final int USER_PRIVILEGE_SUPERUSER                         = 0x0010;
		
	// it contains a list of privileges indexed by name.
	private HashMap m_hashPrivilegeName2Privilege = new HashMap();
	
	// it contains a list of privileges indexed by int values.
	private HashMap m_hashPrivilegeInt2String = new HashMap();
	
	// cached privilege levels keyed by docbase id and user name
	private final Hashtable m_privilegeMap = new Hashtable(89, 1.0f);
	
	/**
	 * Instantiates a model of user privilege. Create all privileges and inject them in a Map. 
	 * later hashPrivilege is used to find Privilege for a specific name.
	 */
	public UserPrivilegeModel(){
		// Clear map userprivilege every 10 min.
        Runnable clearTask = new Runnable() {
            // Daemon loop that empties the whole cache every 10 minutes (600000 ms), so privilege
            // changes show up within that time. An interrupt only shortens one wait.
            public void run() {
                for (;;) {
                    try {
                        Thread.sleep(10 * 60 * 1000L);
                    } catch (InterruptedException e) {
                    }
                    m_privilegeMap.clear();
                }
            }
        };
        Thread thread = new Thread(clearTask);
        // Daemon so the endless loop never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();

		UserPrivilege privilege = null;
		// none privilege
		UserPrivilege privilegeNone = new UserPrivilege( NONE_PRIVILEGE, null, USER_PRIVILEGE_NONE);
		m_hashPrivilegeName2Privilege.put( NONE_PRIVILEGE, privilegeNone);
		// The int map turns a numeric level back into its name; a level with no entry, such as 9,
		// maps to null.
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_NONE, NONE_PRIVILEGE);
		 
		// createtype privilege.
		privilege = new UserPrivilege(CREATE_TYPE_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_TYPE);
		m_hashPrivilegeName2Privilege.put(CREATE_TYPE_PRIVILEGE, privilege);
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_TYPE, CREATE_TYPE_PRIVILEGE);
				
		// createcabinet privilege
		privilege = new UserPrivilege(CREATE_CABINET_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_CABINET);
		m_hashPrivilegeName2Privilege.put(CREATE_CABINET_PRIVILEGE, privilege);
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_CABINET, CREATE_CABINET_PRIVILEGE);
		
		// createcabinetandtype privilege
		privilege = new UserPrivilege(CREATE_CABINET_AND_TYPE_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_CABINET_AND_TYPE);
		m_hashPrivilegeName2Privilege.put(CREATE_CABINET_AND_TYPE_PRIVILEGE, privilege);
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_CABINET_AND_TYPE, CREATE_CABINET_AND_TYPE_PRIVILEGE);		
						
		// creategroup privilege		
		privilege = new UserPrivilege(CREATE_GROUP_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_GROUP);
		m_hashPrivilegeName2Privilege.put(CREATE_GROUP_PRIVILEGE, privilege);	
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_GROUP, CREATE_GROUP_PRIVILEGE);
        
        //creategroupandtype privilege
        privilege = new UserPrivilege(CREATE_GROUP_AND_TYPE_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_GROUP_AND_TYPE);
        m_hashPrivilegeName2Privilege.put(CREATE_GROUP_AND_TYPE_PRIVILEGE, privilege);  
        m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_GROUP_AND_TYPE, CREATE_GROUP_AND_TYPE_PRIVILEGE);
        
        //creategroupandcabinet privilege
        privilege = new UserPrivilege(CREATE_GROUP_AND_CABINET_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_GROUP_AND_CABINET);
        m_hashPrivilegeName2Privilege.put(CREATE_GROUP_AND_CABINET_PRIVILEGE, privilege); 
        m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_GROUP_AND_CABINET, CREATE_GROUP_AND_CABINET_PRIVILEGE);
        
        //creategroupandcabinetandtype privilege
        privilege = new UserPrivilege(CREATE_GROUP_AND_CABINET_AND_TYPE_PRIVILEGE, privilegeNone, USER_PRIVILEGE_CREATE_GROUP_AND_CABINET_AND_TYPE);
        m_hashPrivilegeName2Privilege.put(CREATE_GROUP_AND_CABINET_AND_TYPE_PRIVILEGE, privilege); 
        m_hashPrivilegeInt2String.put(USER_PRIVILEGE_CREATE_GROUP_AND_CABINET_AND_TYPE, CREATE_GROUP_AND_CABINET_AND_TYPE_PRIVILEGE);
				
		// sysAdmin privilege
		UserPrivilege privilegeSysadmin = new UserPrivilege( SYSADMIN_PRIVILEGE, privilegeNone, USER_PRIVILEGE_SYSADMIN);
		m_hashPrivilegeName2Privilege.put(SYSADMIN_PRIVILEGE, privilegeSysadmin);
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_SYSADMIN, SYSADMIN_PRIVILEGE);
		
		// superuser privilege, child of sysadmin
		privilege = new UserPrivilege(SUPERUSER_PRIVILEGE, privilegeSysadmin, USER_PRIVILEGE_SUPERUSER);
		m_hashPrivilegeName2Privilege.put(SUPERUSER_PRIVILEGE, privilege);
		m_hashPrivilegeInt2String.put(USER_PRIVILEGE_SUPERUSER, SUPERUSER_PRIVILEGE);		
		
	
	}

	/**
	 * Returns the parent privilege of privilegeName.
	 * 
	 * @param privilegeName Name of the privilege for which the parent privilege is requested.
	 * @return  the parent privilege or null if privilege has no parent.
	 */
	public String getParentPrivilege(String privilegeName) {
		String parentPrivilegeName = null;		
		UserPrivilege privilege = findPrivilege(privilegeName);
		if (privilege != null) {
			UserPrivilege parentPrivilege = privilege.getParentPrivilege();
			if (parentPrivilege != null)
				parentPrivilegeName = parentPrivilege.getName();
		}
		return parentPrivilegeName;
	}
	
	/*
	 * Search PrivilegeName and return its instance 
	 * from hashPrivilege if the name exists.
	 */
	 private UserPrivilege findPrivilege(String privilegeName) {
		UserPrivilege privilege = null;
		if (privilegeName != null) {
			// Lookup is case-insensitive and ignores surrounding spaces because all keys are lower
			// case.
			String strName = privilegeName.toLowerCase().trim();
			privilege = (UserPrivilege) m_hashPrivilegeName2Privilege.get(strName);
		}
		return privilege;
	}

	/**
	 * Returns the user privilege level
	 * 
	 * @param username The user whose privilege is requested. 
	 * @return  user privilege
	 */
	public String getUserPrivilege(String username) {
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;		
		String strUserPrivilege = null;
		try{
			session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			int privilege = USER_PRIVILEGE_NONE;
			// A lookup failure is logged and the user is treated as having no privilege, while a
			// failure to open the session is rethrown.
			try {
				privilege = getPrivilege(session, username);			
			} catch (DfException e) {
				Trace.error(this, e.getMessage(), e);
			}
			// Returns null when the user's level is not one of the registered values.
			strUserPrivilege = (String) m_hashPrivilegeInt2String.get( privilege );
		} catch(DfException dfe) {
			throw new WrapperRuntimeException("Failed  to get client capability", dfe) ;
		} finally {
			if ( session != null )
				sessionMgr.release(session);
		}
		return strUserPrivilege;
	}

	/**
	 * Check wether the user is assigned to the privilege identified by privilegeName.
	 * The user is assigned to the privilegeName if his privilege level contains every flag of
	 * that privilege or, from sysadmin up, is equal to or higher than its level.
	 * 
	 * 
	 * @param username The user to be checked.
	 * @param privilegeName  Name of privilege to be checked. If null, false is returned.
	 * @param arguments Arguments to be used as we see fit.
	 * @param context Context of parsed element. 
	 * @return true if the user has the privilege.
	 */
	public boolean isUserAssignedPrivilege(String username, String privilegeName, ArgumentList arguments, Context context) {				
		boolean fReturnValue = false;
		IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();		
		IDfSession session = null;		
		try{
			session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());			
			if (privilegeName!= null) {
				// Exact, case-sensitive match; "none" is granted without querying the user.
				if (privilegeName.equals(NONE_PRIVILEGE)) {
					fReturnValue = true;
				} else {
					int userPri = getPrivilege(session, username);
					// An unknown privilege name makes findPrivilege return null and this line
					// throws NullPointerException.
					int required = findPrivilege(privilegeName).getUserPrivilege();
					if (userPri >= USER_PRIVILEGE_SYSADMIN || userPri < 0 ? userPri >= required : (userPri & required) == required) {
						fReturnValue = true;
					} else
						fReturnValue = false;
				}				
			}
		} catch(DfException dfe) {
			throw new WrapperRuntimeException("Failed to get client capability", dfe) ;
		} finally {
			if ( session != null )
				sessionMgr.release(session);
		}
		return fReturnValue;
	}

	/**
	 * This method is used to get user privilege, cached per docbase and user.
	 * 
	 * @return int values which represent user's group
	 */
	@SuppressWarnings("unchecked")
	private int getPrivilege(IDfSession session, String username)
			throws DfException {
		Integer tmp = null;
		String docbaseId = session.getDocbaseId();
		StringBuilder unique = new StringBuilder(docbaseId.length() + username.length());
		unique.append(docbaseId).append(username);
		// Interned so equal keys share one lock object, letting concurrent lookups for the same
		// user wait instead of querying twice.
		String key = unique.toString().intern();
		synchronized (key) {
			tmp = (Integer) m_privilegeMap.get(key);
			if (tmp == null) {
				tmp = UserCacheUtil.getUserPrivilege(session, username);
				m_privilegeMap.put(key,tmp);
			}
		}
		// Throws NullPointerException if the lookup returns null, since null is stored and
		// unboxed.
		return tmp.intValue();	
	}

    /**
     * Immutable node of the privilege tree: name, parent (null only for none) and numeric level.
     */
    static class UserPrivilege {

        UserPrivilege(String name, UserPrivilege parentPrivilege, int userPrivilege) {
            m_strName = name;
            m_privilegeParent = parentPrivilege;
            m_privilege = userPrivilege;
        }

        String getName() {
            return m_strName;
        }

        UserPrivilege getParentPrivilege() {
            return m_privilegeParent;
        }

        int getUserPrivilege() {
            return m_privilege;
        }

        private String m_strName = null;
        private UserPrivilege m_privilegeParent = null;
        private int m_privilege = 0;
    }

}
