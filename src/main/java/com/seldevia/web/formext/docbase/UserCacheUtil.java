package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.ThreadLocalCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Utility class to help cache user specific behavior. This class can be used to
 * help improve performance and reduce the number of dfc calls through the
 * IDfSession.getUser(..) commands. The object returned from getCurrentUserObject(..) 
 * can also be used as a pointer to the IDfUser object and extract the user's 
 * capability, privileges and extended capability for a particular user.
 * For example "String strUserCap = UserCacheUtil.getCurrentUserObject(session).getCapability();" 
 * would return a string containing the capability of the current user for a particular docbase.
 * 
 */
public class UserCacheUtil
{
  /*
   * create all the cache refs
   */
  private static final int   PRIV_SUPERUSER = 16;
  /**
   * Keys into the per-thread cache; the string values only need to differ from each other and from
   * other users of ThreadLocalCache.
   */
  private static final String USER_PRIVILEGE_STORE_KEY = "UserCacheUtil.USER_PRIVILEGE_STORE";
  private static final String USER_STORE_KEY           = "UserCacheUtil.USER_STORE";
  /**
   * Stands in for a null username so the current user gets its own cache entry, separate from any
   * lookup by real name.
   */
  private static final String CURRENT_USER_KEY         = "UserCacheUtil.CURRENT_USER_KEY";//NOT USING the DFC connection's username 

  /**
   * Get the current user's privilege for the specified session, the "current
   * user" is the user used for a particular docbase.
   *
   * @param session
   * @return
   * @throws DfException
   */
  public static int getCurrentUserPrivilege(IDfSession session) throws DfException
  {
    // A null username selects the CURRENT_USER_KEY entry in getUserPrivilege.
    int privilege = getUserPrivilege(session, null);
    return privilege;
  }//end getCurrentUserPrivilege()

  /**
   * Get the specified user's privilege for the specified session, the "current
   * user" is the user used for a particular docbase.
   *
   * @param session
   * @return
   * @throws DfException
   */
  public static int getUserPrivilege(IDfSession session, String username) throws DfException
  {
    // Returns -1 when the session is null or the cache yields no value, so callers must treat -1
    // as "unknown", not as a privilege set.
    int privilege = -1;
    if(session == null)
      return privilege;
    
    if(username == null)
      username = CURRENT_USER_KEY;
    
    // The cache is created lazily once per thread, so privileges are shared only between calls on
    // the same thread.
    PersistentObjectCache c = (PersistentObjectCache) ThreadLocalCache.get(USER_PRIVILEGE_STORE_KEY);
    if(c == null) {
      c = new PersistentObjectCache(new PrivilegeFactory());
      ThreadLocalCache.put(USER_PRIVILEGE_STORE_KEY, c);
    }
    
    Integer i = (Integer) c.get(session, username);
    if(i != null)
    {
      privilege = i.intValue();
    }
    return privilege;
  }//end getUserPrivilege()

  /**
   * Is the current user in the specified session session a super user?.
   *
   * @param session
   * @return
   * @throws DfException
   */
  public static boolean isCurrentUserSuperUser(IDfSession session) throws DfException
  {
    boolean isRealSuperUser = false;
    int upriv = getCurrentUserPrivilege(session);
    
    // Tests the bit with value 16; a privilege of -1 means unknown and is never a superuser.
    isRealSuperUser = upriv != -1 && (upriv & PRIV_SUPERUSER) != 0;
    
    return isRealSuperUser;
  }//end isCurrentUserSuperUser()

  /**
   * Get's the name of the current user in the specified session.
   * @return
   */
  public static UserIdentity getCurrentUserIdentity()
  {
    String name = null;
    String domain = null;
    String currentDocbase = null;
    
    // Without a bound session manager, all three fields of the returned identity stay null.
    if (SessionManagerHttpBinding.isConnected())
    {      
      currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      IDfLoginInfo li = SessionManagerHttpBinding.getSessionManager().getIdentity(currentDocbase);
      if(li != null) {
        name = li.getUser();
        domain = li.getDomain();
      }
      // Falls back to the OS name and domain of the docbase user when the login info has no user
      // name.
      if(name == null || name.length() == 0) {
        IDfSession session = null; 
        try
        {
          session = SessionManagerHttpBinding.getSessionManager().getSession(currentDocbase);
          IDfUser user = getCurrentUserObject(session);
          name = user.getUserOSName();
          domain = user.getUserOSDomain();
        }
        catch(DfException dfe)
        {
          // DfException is wrapped so this method can stay free of checked exceptions.
          throw new WrapperRuntimeException("Unable to get the current username", dfe);
        } finally {
          // The session is taken from the manager here and must go back to it even when the lookup
          // throws.
          if(session != null)
          {
            SessionManagerHttpBinding.getSessionManager().release(session);
          }
        }
      }
      // Last fallback when neither the login info nor the user object gave a name.
      if(name == null || name.length() == 0) {
        name = SessionManagerHttpBinding.getUsername();
      }
    }    
    UserIdentity id = new UserIdentity(name, domain, currentDocbase);
    return id;
  }

  /**
   * Get the IDfUser object for the current specified session for the current user.
   *
   * @param session
   * @return
   * @throws DfException
   */
  public static IDfUser getCurrentUserObject(IDfSession session) throws DfException
  {
    IDfUser user = getUserObject(session, null);
    return user;
  }//end getCurrentUserObject()


  /**
   * Get the IDfUser object for the current specified session for the specified user.
   * @param session
   * @param username
   * @return
   * @throws DfException
   */
  public static IDfUser getUserObject(IDfSession session, String username) throws DfException
  {
    IDfUser user = null;
    if(username == null)
      username = CURRENT_USER_KEY;
    
    PersistentObjectCache c = (PersistentObjectCache) ThreadLocalCache.get(USER_STORE_KEY);
    if(c == null) {
      c = new PersistentObjectCache(new UserFactory());
      ThreadLocalCache.put(USER_STORE_KEY, c);
    }
    
    // The result may be null; getUserPrivilege maps a null user to -1.
    user = (IDfUser) c.get(session, username);
    return user;
  }//end getUserObject()

  /**
   * Generates keys for a thread local cache for the privileges of a user
   */
  private static class PrivilegeFactory implements PersistentObjectCache.IFactory 
  {
    /**
     * Session id and docbase are part of the key, so one user name gets a separate entry per
     * session, for example "s1-repo-bob-Privilege".
     */
    public String generateKey(IDfSession session, String username) throws DfException
    {
      StringBuffer buf = new StringBuffer();
      String sessionId = session.getSessionId();
      String docbase = session.getDocbaseName();
      buf.append(sessionId).append("-");
      buf.append(docbase).append("-");
      buf.append(username);
      buf.append("-");
      buf.append("Privilege");
      
      String key = buf.toString();
      return key;
    }//end generateKey()

    public Object create(IDfSession session, String key) throws DfException
    {
      Integer ipriv = null;
      int privilege = -1;
      
      IDfUser user;
      // The value in key is handled as the user name and compared with CURRENT_USER_KEY to pick
      // the lookup.
      String userName = key;
      if(key.equals(CURRENT_USER_KEY))
        user = getCurrentUserObject(session);
      else
        user = getUserObject(session, userName);
      
      if(user != null) {
        privilege = user.getUserPrivileges();
      }
      ipriv = privilege;
      return ipriv;
    }//end create()
  }

  /**
   * Generates keys for a thread local cache for a user object
   */
  private static class UserFactory implements PersistentObjectCache.IFactory
  {
    public String generateKey(IDfSession session, String username) throws DfException
    {
      StringBuffer buf = new StringBuffer();
      String sessionId = session.getSessionId();
      String docbase = session.getDocbaseName();
      buf.append(sessionId).append("-");
      buf.append(docbase).append("-");
      buf.append(username).append("-");
      buf.append("UserObject");
      
      String key = buf.toString();
      return key;
    }//end generateKey()

    public Object create(IDfSession session, String key) throws DfException
    {
      IDfUser user = null;
      String userName = key;
      if(userName.equals(CURRENT_USER_KEY)) {
        // Passing null asks the session for its own connected user.
        user = session.getUser(null);
      }
      else {
        user = session.getUser(userName);
      }
      return user;
    }//end create()
  }

  public static class UserIdentity 
  {
    private String m_name = null;
    private String m_domain = null;
    private String m_currentDocbase = null;
    
    public UserIdentity(String name, String domain, String currentDocbase) 
    {
      m_name = name;
      m_domain = domain;
      m_currentDocbase = currentDocbase;
    }
    public String getName()
    {
      return m_name;
    }/*end getName()*/
    
    public String getDomain()
    {
      return m_domain;
    }/*end getDomain()*/
    
    public String getCurrentDocbase()
    {
      return m_currentDocbase;
    }/*end getCurrentDocbase()*/
  }
}
