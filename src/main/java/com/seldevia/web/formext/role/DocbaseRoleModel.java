package com.seldevia.web.formext.role;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.query.Expression;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Provides the implementation for the default role service.  This role service retrieves roles from
 * the repository, using a DQL query.
 */
public class DocbaseRoleModel implements IRoleModelAdaptorEx
{
   // hashtable containing fully initialized roles for the user (or users)
   private static Hashtable s_rolesOfUserCache = new Hashtable(4001);

   // the role model for using Client Capability
   private static ClientCapabilityRoleModel s_clientCapabilityRoleModel;
   private static final String s_clientCapabilityRoles[] = {"consumer", "contributor", "coordinator", "administrator"};
   private static final String ROLE_QUALIFIER_CLASS_STRING = "group_class";
   private static final String ROLE_QUALIFIER_CLASSES = "application.rolemodel.groupclasses";
   private static final String ROLE = "role";
   private static final String ROLES_PRECEDENCE = "application.rolemodel.rolesprecedence";

   /**
    * Constructor.  Starts a refresh thread, unless disabled by the resource bundle
    * property <code>rolesCacheLifetime</code>.  A value >0 sets the cache lifetime in seconds;
    * a value of 0 or less disables the refresh thread.
    */
   public DocbaseRoleModel()
   {
      // The client capability model is static, so every construction replaces the instance that
      // all RolesOfUser objects use.
      s_clientCapabilityRoleModel = new ClientCapabilityRoleModel();
      // default cache lifetime is 10 minutes; look in properties for "rolesCacheLifetime"
      // to extend this.  Note -1 to disable timing out.
      long cacheLifetimeSeconds = 10 * 60;
      try
      {
         ResourceBundle props = ResourceBundle.getBundle(DocbaseRoleModel.class.getName());
         if (props != null)
            cacheLifetimeSeconds = Long.parseLong(props.getString("rolesCacheLifetime"));
      }
      catch (NumberFormatException e)
      {
         // use the default if the property is not valid
      }
      // A value of 0 or less starts no thread, so cached roles then live until refresh() is called
      // from elsewhere.
      if (cacheLifetimeSeconds > 0)// only continue if lifetime is limited
      {
         // start a role refresh thread
         long cacheInterval = cacheLifetimeSeconds * 1000;
         Runnable refreshThread = new Runnable()
         {
            public void run()
            {
               while (true)
               {
                  // sleep a bit
                  try
                  {
                     Thread.sleep(cacheInterval);
                  }
                  catch (InterruptedException e)
                  {
                  }
                  // then clear the docbase role data
                  refresh();
               }
            }
         };
         Thread t = new Thread(refreshThread);
         // Daemon, so this endless loop never keeps the JVM from exiting.
         t.setDaemon(true);
         t.start();
      }
   }

   /**
    * Can be called externally in order to define custom precedence of roles
    * @param roles - available user roles
    */
   public static void applyCustomRolesPrecedence(List<String> roles)
   {
      // This sorts the given list in place, using the configured precedence.
      RolesOfUser.applyCustomRolesPrecedence(roles);
   }

   /**
    * Clears the role cache, in order to force a refresh of the data.  Clears cached information of users'
    * role assignments (not application-defined roles), which is populated as the RoleService
    * needs to answer questions on role assignment.
    */
   public void refresh()
   {
      if (Trace.ROLESERVICE)
         Trace.println("DocbaseRoleModel - clearing role caches");
      // This lock is the same class lock used by getSuperRoles and getActiveDomain, so clearing
      // never interleaves with a lookup that is filling those caches. The per-user cache is a
      // Hashtable and is itself synchronized.
      synchronized (DocbaseRoleModel.class)
      {
         s_clientCapabilityRoleModel.refresh();
         if (s_rolesOfUserCache != null)
            s_rolesOfUserCache.clear();
         if (RolesOfUser.s_superRolesOfRoleCache != null)
            RolesOfUser.s_superRolesOfRoleCache.clear();
         if (RolesOfUser.s_activeDomainCache != null)
            RolesOfUser.s_activeDomainCache.clear();
      }
   }

   /**
    * Get the primary role for the user.
    * @param userName the username
    * @return a String containing the role, or null if the user is not
    * assigned any role.
    */
   public String getUserRole(String userName)
   {
      String userRole = null;
      RolesOfUser r = getRolesOfUser(userName);
      if (r != null)
         userRole = r.getPrimaryRole();
      return userRole;
   }

   /**
    * Get a role which is a super-role of the passed role.
    * @param userName the username
    * @param role the current role
    * @return a String containing the super role, or null if the role does
    * not have super roles or user is not assigned the current role.
    */
   public String getParentRole(String userName, String role)
   {
      String parentRole = null;
      RolesOfUser r = getRolesOfUser(userName);
      if (r != null)
         parentRole = r.getSuperRole(role);
      return parentRole;
   }

   /**
    * Checks if the user is assigned the role.  The user may have multiple roles.
    * @param userName the username
    * @param role the role
    * @param parentArgs ignored
    * @param parentContext ignored
    * @return true if the user has the role; false otherwise.
    */
   public boolean isUserAssignedRole(String userName, String role, ArgumentList parentArgs, Context parentContext)
   {
      boolean userAssigned = false;
      RolesOfUser r = getRolesOfUser(userName);
      if (r != null)
         userAssigned = r.hasRole(role);
      return userAssigned;
   }

   /**
    * Get all application-defined roles for the user.  These are returned in
    * descending order of role importance.
    * @param userName the user
    * @return an array of String containing the roles, or null if the roles
    * of the user could not be initialized.
    */
   public String[] getUserRoles(String userName)
   {
      String[] userRoles = null;
      RolesOfUser r = getRolesOfUser(userName);
      if (r != null)
         userRoles = r.getAllRoles();
      return userRoles;
   }

   /**
    * Get the user/group assignments.
    * @param userName the username
    * @return a RolesOfUser object, which contains the role data.
    */
   private RolesOfUser getRolesOfUser(String userName)
   {
      RolesOfUser ds = null;
      // Add the docbase to the cached key, to allow multiple docbases to
      // be supported.
      final String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      StringBuilder sb = new StringBuilder(80);
      sb.append(currentDocbase);
      sb.append(':');
      sb.append(userName);
      final String userKey = sb.toString().intern();

      // use the userKey, allowing the role data for other users, and
      // the role data for this user, to be read simultaneously.
      synchronized (userKey)
      {
         ds = (RolesOfUser) s_rolesOfUserCache.get(userKey);
         if (ds == null)
         {
            try
            {
               ds = createRolesOfUser(userName, currentDocbase, userKey);
            }
            catch (Exception e)
            {
               throw new WrapperRuntimeException(
                  "An error occurred while retrieving roles for user: " + userKey, e);
            }
            ds.m_initialized = true;
         }
      }
      // A cached entry that was never fully built yields null, which each public getter passes on
      // unchanged.
      if (ds.m_initialized)
         return ds;
      return null;
   }

   protected RolesOfUser createRolesOfUser(String userName, String docbase, String userKey)
   {
       return new RolesOfUser(userName, docbase, userKey);
   }
   
   /**
    * Check if client capability role fallback is enabled
    *
    * @return true if client capability role fallback is enabled
    */
   private static boolean isClientCapabilityFallbackEnabled()
   {
      String enabled = ConfigService.getConfigLookup().lookupString("application.rolemodel.client_capability_fallback_enabled", Context.getApplicationContext());
      // Fallback is on unless the setting is exactly "false", ignoring case. A missing setting
      // also means on.
      return (enabled == null || !enabled.equalsIgnoreCase("false"));
   }

   /**
    * Return a map of all roles aliased to client capability roles. e.g. foo_role -> administrator
    *
    * @return Map from role name to client capability role
    */
   private static Map<String,String> getClientCapabilityAliasMap()
   {
      HashMap<String,String> aliasToRoleMap = new HashMap<String,String>(5);

      IConfigLookup lookup = ConfigService.getConfigLookup();

      for (int i = 0; i < s_clientCapabilityRoles.length; i++)
      {
         String clientCapabilityRole = s_clientCapabilityRoles[i];
         IConfigElement parent = lookup.lookupElement(
               "application.rolemodel.client_capability_aliases." + clientCapabilityRole + "_roles",
               Context.getApplicationContext());
         if (parent != null)
         {
            Iterator<IConfigElement> roles = parent.getChildElements(ROLE);
            // Empty or null alias values are ignored. If the same alias is listed under several
            // client capability roles, the later entry in s_clientCapabilityRoles wins.
            while (roles != null && roles.hasNext())
            {
               String alias = roles.next().getValue();
               if (alias != null && alias.length() > 0)
               {
                  aliasToRoleMap.put(alias, clientCapabilityRole);
               }
            }
         }
      }
      return aliasToRoleMap;
   }

   /**
    * Support for Docbase Roles only.  Handles client capability and provides custom role precedence resolution.
    * <p>Role Resolution Order:</p>
    * <ol>
    * <li>Get all roles + super roles from groups
    * <li>Add all client capability roles + super roles for any client capability roles found in step 1.
    * <li>Add all client capability roles only if no roles are found in step 1.
    * <li>Apply custom role precedence resolution if enabled.
    * <li>The role with the highest precedence is then selected.
    * </ol>
    */
   protected static class RolesOfUser
   {
      /**
       * Constructor, accepting the username, the docbase name and the cache key.
       */
      public RolesOfUser(String userName, String docbaseName, String userKey)
      {
         // insert self into cache, then fill in the data
         DocbaseRoleModel.s_rolesOfUserCache.put(userKey, this);

         m_strUserName = userName;
         m_strDocbaseName = docbaseName;

         m_bClientCapabilityRollbackEnabled = DocbaseRoleModel.isClientCapabilityFallbackEnabled();
         m_aliasRolesCache = DocbaseRoleModel.getClientCapabilityAliasMap();
         m_additionalRoleQualifierClasses = getAdditionalClassesForRoleQualifier();

         List roles = new ArrayList();

         // For 5.XX docbases get the user role information directly from groups and group roll ups
         boolean hasClientRoles = false;
         if (ServerUtil.compareDocbaseVersion(5, 0))
         {
            // assign the group based roles
            addGroupBasedRoles(roles);
            // assign the client capabilities for any roles that are aliased
            addClientCapabilityRoleAliases(roles);
            // see if any client capability role was explicitly assigned
            hasClientRoles = containsClientCapabilityRoles(roles);
         }

         // Client capability roles are added when no group roles were found, or when fallback is
         // enabled and none of the four client capability names is already present. Because roles
         // stay empty when the version check fails, client capability roles are then always used.
         if (roles.isEmpty() ||                             // none of the explicit role groups were found
             (m_bClientCapabilityRollbackEnabled &&         // fallback to client capabilities if necessary
              !hasClientRoles))                             // none of the client capability roles were found
         {
            addClientCapabilityRoles(roles);
         }

         applyCustomRolesPrecedence(roles);

         setProperties(roles);
      }

      /**
       * Get the primary role for the user.
       * @return the user's primary role, as a String, or null if not assigned any role.
       */
      public String getPrimaryRole()
      {
         return m_strPrimaryRole;
      }

      /**
       * Get only the next highest role (if any) of the given role.
       * @param role the current role
       * @return a String containing the super role, or null if the role does
       * not have a super role.
       */
      public String getSuperRole(String role)
      {
         // Returns null both for the last role in precedence order and for a role the user does
         // not have. Use hasRole to tell them apart.
         return (String) m_rolesPrecedence.get(role);
      }

      /**
       * Check if the given role is assigned.
       * @param role the role
       * @return true if the role is assigned.
       */
      public boolean hasRole(String role)
      {
         return m_rolesPrecedence.containsKey(role);
      }

      /**
       * Get all roles for the user in descending order of importance.
       * @return an array of String containing the roles; empty if the user
       * has no roles.
       */
      public String[] getAllRoles()
      {
         return m_roles;
      }

      /**
       * Applies custom roles precedence structures to user roles.
       *
       * @param roles the user roles, sorted in place
       */
      protected static void applyCustomRolesPrecedence(List<String> roles)
      {
         // check for custom role precedence
         List customRolesPrecedence = getCustomRolesPrecedence();
         // With no custom precedence configured, or no user roles, the order is left untouched.
         if (customRolesPrecedence == null || customRolesPrecedence.isEmpty() || roles.isEmpty())
            return;

         if (Trace.ROLESERVICE)
         {
            StringBuilder sb = new StringBuilder(100);
            sb.append("DocbaseRoleModel - original user roles: ");
            for (String role : roles)
               sb.append(role).append(", ");
            Trace.println(sb.toString());

            sb = new StringBuilder(100);
            sb.append("apply the custom roles precedence setting: ");
            for (String role : (List<String>)customRolesPrecedence)
               sb.append(role).append(", ");
            Trace.println(sb.toString());
         }

         // build up initial precedence structure
         Map precedenceOfRoles = new HashMap(13);
         // ...using default precedence
         int i = roles.size() - 1;
         for (String role : roles)
            precedenceOfRoles.put(role, i--);
         // ...boosting custom roles precedence
         i = roles.size() + customRolesPrecedence.size() - 1;
         for (String role : (List<String>)customRolesPrecedence)
            precedenceOfRoles.put(role, i--);

         // sort the user roles with finishing touch of the custom roles
         Collections.sort(roles, new RoleComparator(precedenceOfRoles));
      }

      /**
       * Sets the user's primary role and builds the precedence map and array.
       *
       * @param roles the user roles in order of precedence
       */
      protected void setProperties(List roles)
      {
         // With an empty list, the primary role stays null and m_roles becomes an empty array.
         if (roles.size() > 0)
            m_strPrimaryRole = (String) roles.get(0);

         // Each role maps to the role right after it in the ordered list, and the last maps to
         // null. Example: [administrator, coordinator, consumer] gives administrator->coordinator,
         // coordinator->consumer, consumer->null. hasRole relies on every role being a key, even
         // when its value is null.
         for (int i = 0; i < roles.size(); i++)
         {
            String role = (String) roles.get(i);
            String superRole = null;
            if (i + 1 < roles.size())
               superRole = (String) roles.get(i + 1);
            m_rolesPrecedence.put(role, superRole);
         }

         m_roles = (String[]) roles.toArray(new String[roles.size()]);

         if (Trace.ROLESERVICE)
         {
            StringBuffer sb = new StringBuffer(100);
            String domain = getActiveDomain();
            if (domain == null || domain.length() == 0)
               domain = "all";
            sb.append("DocbaseRoleModel - caching roles for User: '");
            sb.append(m_strUserName);
            sb.append("', Docbase: '");
            sb.append(m_strDocbaseName);
            sb.append("', Domain: '");
            sb.append(domain);
            sb.append("', ClientCapabilityFallbackEnabled: '");
            sb.append(m_bClientCapabilityRollbackEnabled);
            sb.append("', Roles (in order of precedence): ");
            if (roles.size() > 0)
            {
               for (int i = 0; i < roles.size(); i++)
               {
                  if (i > 0)
                     sb.append(", ");
                  String role = (String) roles.get(i);
                  sb.append("'");
                  sb.append(role);
                  sb.append("'");
               }
            }
            else
            {
               sb.append("none");
            }
            Trace.println(sb.toString());
         }
      }

      /**
       * Assigns roles using groups or roles.  If more than one found, determine
       * importance based on group structure.
       *
       * @param roles the list the roles are added to
       */
      protected void addGroupBasedRoles(List roles)
      {
         // get a list of roles + super roles assigned to the user mapped to the
         // number of direct super roles they have (eg. admins = 3, all = 0, director = 1, etc ...)
         Map allRolesAndSuperRolesCountMap = getUserRolesAndSuperRolesCountMap();
         List allRolesAndSuperRolesList = new ArrayList(allRolesAndSuperRolesCountMap.keySet());

         // add all roles found from the query
         if (allRolesAndSuperRolesList != null && allRolesAndSuperRolesList.size() > 0)
         {
            // A single role needs no sort, and the map's key order is otherwise arbitrary. Roles
            // with more super roles come first.
            if(allRolesAndSuperRolesList.size() > 1)
            {
               // sort the roles based on the number of super roles
               Collections.sort(allRolesAndSuperRolesList, new RoleComparator(allRolesAndSuperRolesCountMap));
            }

            roles.addAll(allRolesAndSuperRolesList);
         }

      }

      /**
       * Return a map that contains the name of the role group as key and the number of direct super roles
       * the role has as value
       *
       * @return map that contains the name of the role group as key and the number of direct super roles only, not inclusive as a value
       */
      private Map getUserRolesAndSuperRolesCountMap()
      {
         // the group roles assigned along with a count of any super roles
         // note: roles and groups are one in the same without distinction
         String allRolesSql = buildRolesQueryString();
         Map allRolesAndSuperRolesMap = new HashMap();

         IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
         IDfSession session = null;
         IDfCollection roleResults = null;
         try
         {
            IDfQuery allRolesQuery = DfcUtils.getClientX().getQuery();

            allRolesQuery.setDQL(allRolesSql);
            // The session is released in the inner finally, so it is returned even when closing
            // the collection throws.
            session = sessionManager.getSession(m_strDocbaseName);
            roleResults = allRolesQuery.execute(session, 0);

            while (roleResults.next())
            {
               String roleName = roleResults.getString("group_name");
               // save the number of super roles (minus 1) to not count the role which is
               // also included in the returned "any i_supergroups_names" field
               int numberofSuperRoles = roleResults.getInt("superrole_count") - 1;
               // add the role name and the number of super roles to a map
               allRolesAndSuperRolesMap.put(roleName, numberofSuperRoles);
            }
         }
         catch (DfException e)
         {
            throw new WrapperRuntimeException("Failed to fetch role data", e);
         }
         finally
         {
            try
            {
               if (roleResults != null)
                  roleResults.close();
            }
            catch (DfException e)
            {
               throw new WrapperRuntimeException("Failed to close collection", e);
            }
            finally
            {
               if (session != null)
                  sessionManager.release(session);
            }
         }

         return allRolesAndSuperRolesMap;
      }

      private String buildRolesQueryString()
      {

         List additionalGroupClassList = getAdditionalClassesForRoleQualifier();
         StringBuilder query = new StringBuilder(256);
         query.append("select group_name, count(DISTINCT i_supergroups_names) as superrole_count from dm_group where ( group_class");
         query.append("='role'");
         for(Iterator i = additionalGroupClassList.iterator(); i.hasNext();){
            query.append(" or group_class='");
            query.append(i.next());
            query.append("'");
         }
         query.append(" )");
         query.append(" and any i_all_users_names='");
         query.append(Expression.quote(m_strUserName));
         query.append('\'');
         // Only groups whose group_native_room_id is the all-zero value are matched.
         query.append(" and group_native_room_id = '0000000000000000'");

         // add domain qualification string if needed
         final String domain = getActiveDomain();
         // When an active domain exists, only roles that have that domain among their super groups
         // are returned.
         if (domain != null && domain.length() > 0)
         {
            query.append(" and any i_supergroups_names ='");
            query.append(domain);
            query.append('\'');
         }

         query.append(" group by group_name ");

         return query.toString();
      }

      protected String getUserRolesQuery(String strUserName)
      {
         List groupClassList = m_additionalRoleQualifierClasses;
         StringBuilder query = new StringBuilder(256);
         query.append("select group_name, i_all_users_names from dm_group where ( group_class");
         query.append("='role'");
         for(Iterator i = groupClassList.iterator();i.hasNext();){
            query.append(" or group_class='");
            query.append(i.next());
            query.append("'");
         }
         query.append(" )");
         query.append(" and any i_all_users_names='");
         query.append(Expression.quote(strUserName));
         query.append('\'');
         query.append(" and group_native_room_id = '0000000000000000'");

         // add domain qualification string if needed
         final String domain = getActiveDomain();
         if (domain != null && domain.length() > 0)
         {
            query.append(" and any i_supergroups_names ='");
            query.append(domain);
            query.append('\'');
         }

         return query.toString();
      }

      /**
       * Returns a list of classes that should be treated like roles.
       * If values are specified in the role service configuration entry
       * for application.rolemodel.groupclasses.group_class, return them.
       *
       * @return the list of additional role qualifiers
       */
      protected final static List getAdditionalClassesForRoleQualifier()
      {
         IConfigElement de = ConfigService.getConfigLookup().lookupElement(ROLE_QUALIFIER_CLASSES, new Context());
         ArrayList qualifierClasses = new ArrayList();

         if (de != null)
         {
            Iterator i = null;
            i = de.getChildElements(ROLE_QUALIFIER_CLASS_STRING);
            // Each group_class child adds one more class that is matched as well as 'role'.
            while (i.hasNext())
            {
               IConfigElement de2 = (IConfigElement) i.next();
               qualifierClasses.add(de2.getValue());
            }
         }

         return qualifierClasses;
      }

      /**
       * Return list of roles in default precedence
       *
       * @return list of default role precedence
       */
      protected static List<String> getDefaultCustomRolesPrecedence()
      {
         IConfigElement de = ConfigService.getConfigLookup().lookupElement(ROLES_PRECEDENCE, Context.getApplicationContext());
         Iterator i;
         List<String> rolesPrecedence = null;

         // Returns null rather than an empty list when nothing is configured or every value is
         // empty. Callers must check for both.
         if (de != null)
         {
            i = de.getChildElements(ROLE);
            while (i.hasNext())
            {
               IConfigElement de2 = (IConfigElement) i.next();
               String role = de2.getValue();
               if (role != null && role.length() > 0)
               {
                  if(rolesPrecedence == null)
                     rolesPrecedence = new ArrayList<String>();
                  rolesPrecedence.add(role);
               }
            }
         }

         return rolesPrecedence;
      }

      /**
       * Return list of roles in default precedence
       *
       * @return list of default role precedence
       */
      protected static List<String> getCustomRolesPrecedence()
      {
         return getDefaultCustomRolesPrecedence();
      }

      /**
       * Sorts the roles in descending order of importance, using the structure
       * information of the roles.  The structure information is the level in
       * the structure that the role exists; most ancestors wins.  The roles
       * list is modified.
       *
       * @param roles a List containing the roles, as a String.
       */
      protected void sortRolesByStructure(List roles)
      {
         Map nbrOfSuperRolesOfRole = new HashMap(13);

         // for each role assigned, find out how many super-roles there are
         for (int i = 0; i < roles.size(); i++)
         {
            String role = (String) roles.get(i);
            // Each call may run a query on a cache miss, so cost grows with the number of roles.
            int nbrOfSuperRoles = getSuperRoles(role).size();

            // remember it and do the next role
            nbrOfSuperRolesOfRole.put(role, new Integer(nbrOfSuperRoles));
         }
         Collections.sort(roles, new RoleComparator(nbrOfSuperRolesOfRole));
      }

      /**
       * Get the names of all super-roles for the given role, whether or not the user
       * is assigned to them.
       * @param role the role
       * @return the super role names (i.e. strings), as a Set.  If the role itself has no
       * super-roles, or is not found, an empty Set is returned.
       */
      protected Set getSuperRoles(String role)
      {
         StringBuilder sb = new StringBuilder(200);
         sb.append(m_strDocbaseName);
         sb.append(':');
         sb.append(role);
         final String key = sb.toString();
         Set superRoles = null;
         // The super role cache is shared by every user and keyed by docbase:role. The query runs
         // at most once per key until refresh() clears it.
         synchronized (DocbaseRoleModel.class)
         {
            superRoles = (Set) s_superRolesOfRoleCache.get(key);

            if (superRoles == null) // need to go execute the query, and cache it
            {
               List groupClassList = m_additionalRoleQualifierClasses;
               StringBuilder sb2 = new StringBuilder(200);
               sb2.append("select i_supergroups_names from dm_group where ( group_class");
               sb2.append("='role'");
               for(Iterator i = groupClassList.iterator();i.hasNext();){
                  sb2.append(" or group_class='");
                  sb2.append(i.next());
                  sb2.append("'");
               }
               sb2.append(" ) ");
               sb2.append("and group_name='");
               sb2.append(Expression.quote(role));
               sb2.append("'");

               String query = sb2.toString();
               List groups = executeQuery(query, "i_supergroups_names");
               superRoles = new HashSet(7);
               // skip null super groups and the group itself, which
               // cannot be its own super group
               for (int i = 0; i < groups.size(); i++)
               {
                  String superrole = (String) groups.get(i);
                  // Null names are skipped, and so is the role's own name, which
                  // i_supergroups_names also contains.
                  if(superrole != null && !superrole.equals(role))
                     superRoles.add(superrole);
               }
               s_superRolesOfRoleCache.put(key, superRoles);
            }
         }
         return superRoles;
      }

      /**
       * Executes the query, returning the values of the specified object attribute.
       * @param query the query string.
       * @param attribute the object attribute
       * @return a List containing the attribute values, as Strings.
       */
      protected List<String> executeQuery(String query, String attribute)
      {
         List result = new ArrayList(10);

         IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
         IDfSession session = null;
         IDfCollection bindingResults = null;
         try
         {
            IDfQuery privateQuery = DfcUtils.getClientX().getQuery();
            privateQuery.setDQL(query);
            session = sessionManager.getSession(m_strDocbaseName);
            bindingResults = privateQuery.execute(session, 0);
            while (bindingResults.next())
            {
               String name = bindingResults.getString(attribute);
               result.add(name);
            }
         }
         catch (DfException e)
         {
            throw new WrapperRuntimeException("Failed to read folder", e);
         }
         finally
         {
            try
            {
               if (bindingResults != null)
                  bindingResults.close();
            }
            catch (DfException e)
            {
               throw new WrapperRuntimeException("Failed to close collection", e);
            }
            finally
            {
               if (session != null)
                  sessionManager.release(session);
            }
         }

         return result;
      }

      // roles may be limited to a particular domain; the role service domain
      // is used only if it names a group of class "domain" in the current docbase
      protected String getActiveDomain()
      {
         String activeDomain = null;
         String serviceDomain = RoleService.getDomain();
         // With no service domain set, nothing is looked up and no domain filter is applied.
         if (serviceDomain != null && serviceDomain.length() > 0)
         {
            String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            synchronized (DocbaseRoleModel.class)
            {
               // lookup the domain for this docbase
               if (s_activeDomainCache.containsKey(currentDocbase))
                  activeDomain = (String) s_activeDomainCache.get(currentDocbase);
               else
               // query to find out if the groups domain is a real domain
               {
                  IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
                  IDfSession session = null;
                  try
                  {
                     session = sessionManager.getSession(currentDocbase);
                     // get the object metadata and determine if it is a domain
                     IDfGroup roleGroup = session.getGroup(serviceDomain);
                     if (roleGroup != null)
                     {
                        roleGroup.fetch(null);
                        String roleType = roleGroup.getString(ROLE_QUALIFIER_CLASS_STRING);
                        // The service domain only counts if its group_class is exactly "domain".
                        if (roleType != null && roleType.equals("domain"))
                           activeDomain = serviceDomain;
                     }
                  }
                  catch (DfException e)
                  {
                  }
                  finally
                  {
                     if (session != null)
                        sessionManager.release(session);
                  }
                  s_activeDomainCache.put(currentDocbase, activeDomain);
               }
            }
         }
         return activeDomain;
      }

      /**
       * Find user's client role
       *
       * @param roles the list the client capability roles are added to
       */
      protected void addClientCapabilityRoles(List roles)
      {
         boolean oldValue = Trace.isTracingEnabled();

         // Disable trace while calling ClientCapabilityRoleModel
         if (oldValue)
            Trace.setTracingEnabled(false);

         // add the user's client role and each of its super roles from most to least privileged
         String clientRole = s_clientCapabilityRoleModel.getUserRole(m_strUserName);
         // This follows getParentRole until it returns null, adding the user's role first and then
         // each parent in turn.
         while (clientRole != null)
         {
            roles.add(clientRole);
            clientRole = s_clientCapabilityRoleModel.getParentRole(m_strUserName, clientRole);
         }

         if (oldValue)
            Trace.setTracingEnabled(oldValue);
      }

      /**
       * Map each assigned role to client capabilities.
       * eg. Manager, Cordinator, Engineer => consumer, contributor, coordinator
       * Ordered in terms of client capability precedence. eg. coordinator, contributor, consumer
       * Can be overridden but mapping should stay in place.
       *
       * @param roles the user roles; mapped client capability roles are inserted
       */
      protected void addClientCapabilityRoleAliases(List roles)
      {
         boolean rollback = m_bClientCapabilityRollbackEnabled;

         // Client capability roles that were assigned directly are expanded to their lesser roles
         // only when fallback is enabled or at least one assigned role has an alias.
         if (!rollback)
         {
            // look for an alias
            for (int i = 0; i < roles.size(); i++)
            {
               String role = (String) roles.get(i);
               // A single aliased role is enough to expand the client capability roles that were
               // assigned directly.
               if (m_aliasRolesCache.get(role) != null)
               {
                  rollback = true;
                  break;
               }
            }
         }

         // look for aliases backwards to handle upper lower level precedence correctly
         for (int i = roles.size() - 1; i >= 0; i--)
         {
            String role = (String) roles.get(i);
            String plates[] = null;
            // check for client capability role
            if (isClientCapabilityRole(role))
            {
               if (rollback)
                  plates = getClientCapabilityRoleHierarchy(role);
            }
            // check for alias
            else
            {
               String aliases = (String) m_aliasRolesCache.get(role);
               if (aliases != null)
               {
                  plates = getClientCapabilityRoleHierarchy(aliases);
               }
            }
            // assign aliases ensuring a client capability wasn't previously
            // added for direct assignment
            if (plates != null)
            {
               // The hierarchy is inserted in reverse at the same index, so it ends up in
               // descending order right after the role. Example: [mgr] with mgr aliased to
               // coordinator gives the plates [coordinator, contributor, consumer]. Inserting
               // consumer, then contributor, then coordinator at index 1 yields [mgr, coordinator,
               // contributor, consumer]. Names already in the list are skipped, so each client
               // capability role appears only once.
               for (int j = plates.length - 1; j >= 0; j--)
               {
                  String mappedRole = plates[j];
                  if (!roles.contains(mappedRole))
                  {
                     // add the alias after the role
                     roles.add(i + 1, mappedRole);
                  }
               }
            }
         }
      }

      /**
       * Check the list of roles for client capability strings
       * @param roles the roles to check
       * @return true if any client capability role is in the list
       */
      protected boolean containsClientCapabilityRoles(List roles)
      {
         // see if any client capability role was explicitly assigned
         return (roles.contains("consumer")
         || roles.contains("contributor")
         || roles.contains("coordinator")
         || roles.contains("administrator"));
      }

      /**
       * Get array of client capability roles. eg. administrator array is returned
       * in this order: { administrator, coordinator, contributor, consumer }
       *
       * @param strRole the client capability role
       * @return the role and all lesser client capability roles, or null for other roles
       */
      protected String[] getClientCapabilityRoleHierarchy(String strRole)
      {
         // given a higher client capability, assign all lesser than or equal to it
         if (strRole.equals("administrator"))
         {
            return new String[]{"administrator", "coordinator", "contributor", "consumer"};
         }
         else if (strRole.equals("coordinator"))
         {
            return new String[]{"coordinator", "contributor", "consumer"};
         }
         else if (strRole.equals("contributor"))
         {
            return new String[]{"contributor", "consumer"};
         }
         else if (strRole.equals("consumer"))
         {
            return new String[]{"consumer"};
         }
         // null for a non-client capability role
         return null;
      }

      /**
       * True if is a client capability role
       *
       * @param strRole the role
       * @return true if the role is a client capability role
       */
      protected boolean isClientCapabilityRole(String strRole)
      {
         // Callers must pass a non-null role; comparison is exact and case-sensitive.
         return strRole.equals("consumer")
         || strRole.equals("contributor")
         || strRole.equals("coordinator")
         || strRole.equals("administrator");
      }

      static class RoleComparator implements Comparator
      {
         private Map m_precidenceOfRoles;

         RoleComparator(Map m_precidenceOfRoles)
         {
            this.m_precidenceOfRoles = m_precidenceOfRoles;
         }

         public int compare(Object o1, Object o2)
         {
            String role1 = (String) o1;
            String role2 = (String) o2;

            // Every role being sorted must have an entry in the map. Higher numbers sort first,
            // and equal numbers fall back to alphabetical order, so the result does not depend on
            // the input order.
            int indexRole1 = ((Integer)m_precidenceOfRoles.get(role1)).intValue();
            int indexRole2 = ((Integer)m_precidenceOfRoles.get(role2)).intValue();

            if (indexRole1 == indexRole2)
               return role1.compareTo(role2);
            // role with lesser precedence should be listed later
            // reverse order since we want the higher number first
            if (indexRole1 < indexRole2)
               return 1;
            else
               return -1;
         }

         /**
          * With equals always false and hashCode constant, no two comparators are ever treated as
          * interchangeable.
          */
         public boolean equals(Object obj)
         {
            // never equal to another comparator
            return false;
         }

         public int hashCode()
         {
            return 0;
         }

      }

      // true if this object has been successfully initialized
      private boolean m_initialized = false;
      // whether to fall back onto Client Capability role if explicit roles are of no use
      private boolean m_bClientCapabilityRollbackEnabled = false;
      // map roles to client capability roles
      private Map<String,String> m_aliasRolesCache = null;
      // optional additional group classes to treat as roles
      private List<String> m_additionalRoleQualifierClasses = null;

      // the user whose information is cached, and the associated docbase
      private String m_strUserName = null;
      private String m_strDocbaseName = null;

      // stores the domain for the docbase, saving repeated calls to the
      // server to return these
      private static HashMap s_activeDomainCache = new HashMap();

      // role information
      private String m_strPrimaryRole = null;
      private String m_roles[] = null;
      /**
       * Keys are the user's roles, and each value is the next role in precedence order, or null
       * for the last.
       */
      private Map m_rolesPrecedence = new HashMap(7);

      // a cache of super roles for each role, keyed by docbase and role name
      private static Map s_superRolesOfRoleCache = new HashMap(101);
   } // RolesOfUser class

}
