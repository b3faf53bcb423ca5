/*
 * Static facade over one lazily created role-model adaptor, whose class name comes from the
 * application.rolemodel config element. Each role query first checks that the adaptor is not
 * mid-construction and that an HTTP session is connected. It then fills in the current session's
 * user name when none is given and delegates to the adaptor; otherwise it returns null, false or
 * an empty array. getUserAllRoles builds on getUserRoles and getParentRole to collect a user's
 * roles plus all their ancestors. The domain name is read from config during adaptor construction,
 * just before the class is instantiated.
 */
package com.seldevia.web.formext.role;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoleService
{
    /**
     * Created on the first getRoleModel call and reused afterwards; reads and writes happen under
     * the class lock.
     */
    private static IRoleModelAdaptor s_iRoleModel = null;
    /**
     * True only while getRoleModel is building the adaptor; isInitialized reports the opposite.
     */
    private static boolean s_fIsInitilizing = false;
    /**
     * Set by initDomain only when the configured value is non-blank, so it stays null until the
     * first adaptor construction reads a value.
     */
    private static String s_strDomainName = null;
    /**
     * Shared zero-length result, so callers get an empty array rather than null when the adaptor
     * is being built or no session is connected.
     */
    private static final String EMPTY_ROLES_ARRAY[] = new String[0];
    
    public static String getParentRole(String strRoleNane)
    {
        String strParentRoleName = null;
        // isInitialized and getRoleModel both lock the class, so other threads wait for
        // construction to finish; a call made on the constructing thread itself sees the flag and
        // returns null here instead of re-entering construction.
        if(isInitialized() && SessionManagerHttpBinding.isConnected())
        {
            String strUserName = getUsername();
            strParentRoleName = getRoleModel().getParentRole(strUserName, strRoleNane);
        }
        return strParentRoleName;
    }

    public static String getUserRole(String strUserName)
    {
        String strRoleName = null;
        if(isInitialized() && SessionManagerHttpBinding.isConnected())
        {
            // A null or empty name means the user of the current session.
            if(strUserName == null || strUserName.length() < 1)
                strUserName = getUsername();
            strRoleName = getRoleModel().getUserRole(strUserName);
        }
        return strRoleName;
    }

    public static boolean isUserAssignedRole(String strUserName, String strRoleName, ArgumentList argumentlist, Context context)
    {
        boolean fReturn = false;
        if(isInitialized() && SessionManagerHttpBinding.isConnected())
        {
            if(strUserName == null || strUserName.length() == 0)
                strUserName = getUsername();
            fReturn = getRoleModel().isUserAssignedRole(strUserName, strRoleName, argumentlist, context);
        }
        return fReturn;
    }

    public static void refresh()
    {
        if(isInitialized() && SessionManagerHttpBinding.isConnected())
            getRoleModel().refresh();
    }

    public static String[] getUserRoles(String strUserName)
    {
        String roles[] = EMPTY_ROLES_ARRAY;
        if(isInitialized() && SessionManagerHttpBinding.isConnected())
        {
            if(strUserName == null || strUserName.length() < 1)
                strUserName = getUsername();
            IRoleModelAdaptor iRoleModel = getRoleModel();
            // Adaptors that support several roles per user answer directly; others give one role,
            // wrapped in a single-element array that holds whatever getUserRole returned, null
            // included.
            if(iRoleModel instanceof IRoleModelAdaptorEx)
            {
                IRoleModelAdaptorEx iRoleModelEx = (IRoleModelAdaptorEx)iRoleModel;
                roles = iRoleModelEx.getUserRoles(strUserName);
            } else
            {
                String strRoleName = iRoleModel.getUserRole(strUserName);
                roles = (new String[] {
                    strRoleName
                });
            }
        }
        return roles;
    }

    public static List<String> getUserAllRoles(String strUserName)
    {
        List allRoles = new ArrayList();
        String userRoles[] = getUserRoles(strUserName);
        // With no direct roles there is nothing to walk, and the result is an empty list.
        if(userRoles == null || userRoles.length <= 0)
            return allRoles;
        List newRoles = Arrays.asList(userRoles);
        allRoles.addAll(newRoles);
        // walk up the role hierarchy until no new parent roles are found
        do
        {
            // Each pass looks up the parent of every role added in the previous pass and keeps
            // only parents not yet collected. Example: direct roles [a], parent(a)=b, parent(b)=a;
            // pass one adds b, pass two finds a already present and adds nothing, so the result is
            // [a, b]. The contains check is what ends the loop on a cycle.
            List<String> parentRoles = new ArrayList();
            for(String strRoleName : (List<String>)newRoles)
            {
                String strParentRoleName = getParentRole(strRoleName);
                if(strParentRoleName != null && !allRoles.contains(strParentRoleName))
                {
                    allRoles.add(strParentRoleName);
                    parentRoles.add(strParentRoleName);
                }
            }
            newRoles = parentRoles;
        } while(newRoles.size() > 0);
        return allRoles;
    }

    public static boolean hasSuperUserPrivilege(IDfSession dfSession)
    {
        int iPrivilege = 0;
        try
        {
            // A checked DfException from the user cache is rethrown unchecked, so callers need no
            // try block.
            return UserCacheUtil.isCurrentUserSuperUser(dfSession);
        }
        catch(DfException dfex)
        {
            throw new WrapperRuntimeException("Failed to get user privileges", dfex);
        }
    }
    
    public static String getDomain()
    {
    	return s_strDomainName;
    }

    private static synchronized IRoleModelAdaptor getRoleModel()
    {
        // The flag is raised before any config lookup and lowered in the finally block, so a
        // failed construction does not leave the public methods returning defaults.
        if(s_iRoleModel == null)
        {
            s_fIsInitilizing = true;
            try
            {
            IConfigElement rolemodelElement = ConfigService.getConfigLookup().lookupElement("application.rolemodel", Context.getApplicationContext());
            
            if(rolemodelElement == null)
                throw new WrapperRuntimeException("application.rolemodel not specified in app.xml");
            // The "class" child must name a class with an accessible no-argument constructor that
            // implements IRoleModelAdaptor.
            String strClassName = rolemodelElement.getChildValue("class");
            if(strClassName == null)
                throw new WrapperRuntimeException("application.rolemodel.class not specified in app.xml");
                        
            // The domain is set before the adaptor's constructor runs, so getDomain already
            // returns the configured value during construction.
            initDomain();
            try
            {
                // If construction throws, s_iRoleModel stays null and a later call tries again.
                s_iRoleModel = (IRoleModelAdaptor)Class.forName(strClassName).newInstance();
            }
            catch(ClassNotFoundException e)
            {
                throw new WrapperRuntimeException(e.getMessage());
            }
            catch(IllegalAccessException e)
            {
                throw new WrapperRuntimeException(e.getMessage());
            }
            catch(InstantiationException e)
            {
                throw new WrapperRuntimeException(e.getMessage());
            }
            }
            finally
            {
                s_fIsInitilizing = false;
            }
        }
        return s_iRoleModel;
    }

    private static String getUsername()
    {
        return SessionManagerHttpBinding.getUsername();
    }

    private static synchronized boolean isInitialized()
    {
        // Only the thread inside getRoleModel can see true here, because other threads block on
        // the lock until construction ends.
        return !s_fIsInitilizing;
    }
    
    private static void initDomain()
    {
    	// A missing or whitespace-only value leaves s_strDomainName unchanged.
    	String domainString = ConfigService.getConfigLookup().lookupString("application.rolemodel.domain", Context.getApplicationContext());
    	if (domainString != null)
    	{
    		domainString = domainString.trim();
    		if (domainString.length() > 0)
    			s_strDomainName = domainString;
    	}
    }
}
