package com.seldevia.web.preset;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetItemDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Static methods for getting resources/values and helper methods related to Presets.
 *
 */
public class PresetUtils implements IPresetConstants
{
    // Common constants
    private static final String PRESET_ACTIONLIST = "actionservice[id=default]";
    private static final String PRESET_ACTION_EXCLUSIONS_ID = "action_exclusions";

    private static final String DMC_PRESET_INFO = "dmc_preset_info";

    /* Cached value of the application.presets.enabled config element,
     combined with the accessibility of the Presets repository.
     The config element's value is read once and the result
     is kept as a static for further use.
    */
    private static Boolean s_isPresetsTurnedOn = null;
    
    /* Used to determine if a Presets repository can be accessed.  
     The presets capabilities of webtop are dependent on this access. 
     i.e If the config element is true and the repository is 
     not accessible, then webtop presets won't work.
    */
    private static Boolean s_isPresetRepositoryAccessible = null;
    
    /* Used to determine if we've attempted to get the Presets Repository. 
     We only do this lazily once and keep it as a static for later use.
    */
    private static boolean s_checkedForPresetsRepository = false;
    /* Stores the presets repository. Once only
     */ 
    private static String s_presetsRepository = null;
    
    /** private cache variable for the action exclusion lookup path
     */
    private static String s_actionExclusionLookupPath = null;   

    /** 
     * private cache variable for already logged acl ids, per repository. Each
     * acl id is only logged once.
     */
    private static Map<String, List<String>>   s_broadcastedBadIds = new HashMap<String, List<String>>();   
    
    /** Retrieves the selection entries that are to be excluded from the specified context.
     *  The value is retrieved from the config lookup.  Means the method does not return 
     *  any cached list.
     *  
     *  @param context The <code>Context</code> from which the value is retrieved.
     *  
     *  @return A <code>List</code> of <code>Strings</code> indicating the action names 
     *          that should be excluded from the specified context. 
     */
    public static List<String> getExcludedActionList(Context context)
    {
        // Always returns a fresh list, so callers may modify it; an empty list means no exclusion
        // element was found for this context.
        List<String> actionList = new ArrayList<String>();
        IConfigElement element = ConfigService.getConfigLookup().lookupElement(getActionExclusionLookupPath(), context);   
        
        if (element != null)
        {
            // Each "entry" child holds one action name as its text value; entries are kept in
            // config order, duplicates included.
            Iterator childIterator = element.getChildElements("entry");

            while (childIterator.hasNext())
            {
                IConfigElement childElement = (IConfigElement)childIterator.next();
                String action = childElement.getValue();

                actionList.add(action);
            }
        }
        return actionList;
    }

    /** Constructs a calculated lookup path based on the specified values.
     * @param configBasePath is the lookup path 
     * @param presetBasePath is the preset lookup path.  
     * @param presetItemId is the id of a preset item.
     * @return lookupPath is the Preset lookup path indicated by configBasePath + presetBasePath +
     *         presetItemId, or null if presetItemId is null.
     */
    public static String getSelectionLookupPath(String configBasePath, String presetBasePath, String presetItemId)
    {
        // A null item id yields no path at all; callers such as SelectionIntersector then skip the
        // lookup.
        if (presetItemId != null)
        {
            // Start with the configBasePath
            StringBuilder sb = new StringBuilder();
            // configBasePath is appended as is, so a null base gives the text "null" at the start
            // of the path.
            sb.append(configBasePath);

            // Append the preset base path if necessary
            if ((presetBasePath != null) && (presetBasePath.length() > 0))
            {
                // An empty or null presetBasePath is skipped so the path never holds two dots in a
                // row.
                sb.append(".")
                  .append(presetBasePath);
            }      

            // Append the preset selection branch
            sb.append(".")
              .append("preset_item")
              .append("[")
              .append("id")
              .append("=")
              .append(presetItemId)
              .append("]")
              .append(".")
              .append("selection")
              .append(".")
              .append("entries");

            return sb.toString();
        }

        return null;
    }

    /** Returns the lookup path used to get the autoattributes from the config file. The autoattributes 
     *  section of preset items has a different schema than a selection, so its
     *  lookup path is built here separately.
     * @param basePath  is the target path for which the preset autoattributes are requested.
     * @return The token path for lookup.
     */
    public static String getAutoAttributesConfigPath(String basePath)
    {
        StringBuilder sb = new StringBuilder();  
        
        // Example: basePath "a.b" gives "a.b.preset_item[id=autoattributes].attributes".
        sb.append(basePath)
          .append(".");
        
        // Append preset that holds autoattributes, a value for the 'id' attribute of `preset_item`.
        sb.append("preset_item")
             .append("[")
             .append("id")
             .append("=")
             .append("autoattributes") 
             .append("]")
             .append(".");
        
         sb.append("attributes");     
         return sb.toString();
    }

    /**
     * Returns the lookup string based on a ConfigTargetDefinition.
     * @return The lookup string based on a ConfigTargetDefinition.
     * @param ctd Holds the target definition for the specified lookup path.
     */
    public static String getLookupPath(ConfigTargetDefinition ctd)
    {
        String configBasePath = getConfigBasePath(ctd);
        String presetBasePath = ctd.getPathExpression();
        String lookupPath;

        // Same joining rule as getSelectionLookupPath: the path expression is added only when it
        // is non-empty.
        if ((presetBasePath != null) && (presetBasePath.length() > 0))
        {
            lookupPath = configBasePath + "." + presetBasePath;
        }
        else
        {
            lookupPath = configBasePath;
        }

        return lookupPath;
    }

    /**
     * Retrieves lookup basepath from the specified ConfigTargetDefintion.
     * @param ctd Holds the target definition for the specified lookup path.
     * @return The lookup basepath based on the specified target def.  
     * @throws WrapperRuntimeException is thrown if the lookup base path can't be infered.
     */
    public static String getConfigBasePath(ConfigTargetDefinition ctd)
    {
        // The id is read only for error messages; it may be null without affecting the result.
        String targetId = ctd.getId();
        String targetName = ctd.getName();

        if (targetName == null || targetName.length() == 0)
        {
            throw new WrapperRuntimeException("Invalid ConfigTargetDefinition for " + targetId + " name property is not set.");
        }

        String targetInputSrc = ctd.getInputSource();

        if (targetInputSrc == null || targetInputSrc.length() == 0)
        {
            throw new WrapperRuntimeException("Invalid ConfigTargetDefinition for " + targetId + " InputSource property is not set.");
        }

        // Requires at least one character before the first colon: "src:/path" gives sourceId
        // "src", while ":/path" or a value with no colon throws.
        int idx = ctd.getInputSource().indexOf(":");

        if (idx >= 1)
        {
            String sourceId = targetInputSrc.substring(0, idx);

            // Example: name "docbaseobject" and input source "docbase:scope" give
            // "docbaseobject[id=docbase]".
            return targetName + "[id=" + sourceId + "]";
        }

        throw new WrapperRuntimeException("Invalid ConfigTargetDefinition for " + targetId + " InputSource property does not have the correct format <id>:<path || scope>.");
    }

    /**
     * Helper method to get a comma separated string of valid GUIDs. See method validateId(String, List)
     * below for more details.
     */
    public static String validateIdAsString(String tableName, List<String> guidList)
    {
        StringBuilder sb = new StringBuilder();
        List<String> goodGuidList = validateId(tableName, guidList);
        boolean insertComma = false;
        
        // The output keeps the order in which the query returned the ids, not the input order; an
        // empty input gives an empty string.
        for (String id : goodGuidList)
        {
            if (insertComma)
            {
                sb.append(",");
            }
            else
            {
                insertComma = true;
            }

            sb.append(id);
        }

        return sb.toString();
    }

    /**
     * Validates a list of IDs against an object_type. For instance, a selection may
     * refer to ids deleted from a repository. To get valid entries, pass dm_user for the
     * first param and a list of user ids as the second param. The list is converted into a
     * query which is run, so that bad ids are filtered out. The returned list holds the good GUIDs.
     * @param tableName String value indicating the Documentum table for which the GUID list is validated
     * @param guidList is the List of GUIDs to be validated.
     * @return a List<String> of valid GUIDs
     */
    public static List<String> validateId(String tableName, List<String> guidList)
    {
        List<String> goodIdList = new ArrayList<String>();

        // A null or empty list returns an empty list without opening a session or running a query.
        if ((guidList != null) && !guidList.isEmpty())
        {
            // Create query statement to run against a table
            StringBuilder sb = new StringBuilder();

            // tableName is placed into the DQL unescaped, so it must be a type name supplied by
            // code, never user text.
            sb.append("select r_object_id from ")
              .append(tableName)
              .append(" where r_object_id in (");

            boolean insertComma = false;

            for (String id : guidList)
            {
                if (insertComma)
                {
                    sb.append(",");
                }
                else
                {
                    insertComma = true;
                }

                // Each id is quoted and single quotes are doubled so an id cannot end the literal
                // early.
                sb.append("'").append(escapeDqlLiteral(id)).append("'");
            }

            sb.append(") "); //white space is important here

            // Run the query...
            IDfCollection idfColl = null;
            IDfQuery qry = DfcUtils.getClientX().getQuery();

            qry.setDQL(sb.toString());

            IDfSession sess = null;
            IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();

            try
            {
                // The session comes from the HTTP-bound manager for the current repository and is
                // released in finally on every path.
                sess = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                idfColl = qry.execute(sess, IDfQuery.DF_READ_QUERY);

                // Loop through collection and add all object id
                while (idfColl.next())
                {
                    String goodId = idfColl.getString("r_object_id");

                    goodIdList.add(goodId);
                }
            }
            catch (DfException e)
            {
                // just log error, don't rethrow exception
                Trace.error(PresetUtils.class, "Error running query ", e);
            }
            finally
            {
                if (idfColl != null)
                {
                    try
                    {
                        idfColl.close();
                    }
                    catch (DfException e)
                    {
                        // just log error, don't rethrow exception
                        Trace.error(PresetUtils.class, "Error closing collection ", e);
                    }
                }

                // Release happens after the collection is closed so the collection never outlives
                // its session.
                if (sess != null)
                {
                    sessMgr.release(sess);
                }
            }
        }

        return goodIdList;
    }

    /**retrieves the invalid scope definitions of the preset item with the specified presetItemName in the
     *  preset package definition with the specified name.
     */
    public static List<ScopeDefinition> getInvalidScopeDefinitions(PresetService presetService,
                                                                   String itemDefName,
                                                                   String presetItemName)
    {
        // Returns a new list even when the package or item is missing, so callers get an empty
        // list rather than null.
        List<ScopeDefinition> result = new ArrayList<ScopeDefinition>(0);
        PresetPackageDefinition packageDef =  presetService.getPresetPackageDefinition(itemDefName);

        if (packageDef != null)
        {
            PresetItemDefinition itemDef = packageDef.getItemDefinition(presetItemName);

            if (itemDef != null)
            {
                result.addAll((itemDef).getInvalidScopeDefinitions());
            }
        }

        return result;
    }
    
    /**Determines if Presets are to be turned on. Presets are on only when the
     * application.presets.enabled config element is true and the Presets repository
     * is accessible. The result is computed once and cached.
     * @return true if Presets are turned on.
     */
    public  static synchronized boolean isPresetsTurnedOn()
    {
        // Read value of application.presets.enabled element ONCE and cache the result
        if (s_isPresetsTurnedOn == null)
        {
            // Synchronized with the other static caches so the lookup and the repository probe run
            // at most once per class load.
            Context applicationContext = Context.getApplicationContext();
            
            // Get the preset.isTurnedOn value from lookup service the first time
            // and keep it as a static variable for later use.             
            s_isPresetsTurnedOn = ConfigService.getConfigLookup().lookupBoolean("application.presets.enabled", applicationContext);
            
            // Presets are disabled by default when the config element is absent
            if (s_isPresetsTurnedOn == null)
            {
                s_isPresetsTurnedOn = Boolean.FALSE;   
            }
            else if (s_isPresetsTurnedOn)
            {
                // Let's go off and see if a presets repository exists
                 s_isPresetsTurnedOn = isPresetRepositoryAccessible();               
            }            
        }
        
        // Once a value is cached it is never re-read; config changes need a restart to take
        // effect. A null result (no preset context yet) reads as false and is checked again.
        return Boolean.TRUE.equals(s_isPresetsTurnedOn);
    }
    
    /** determines if the presets repository specified by the preset context can be 
     *  accessed. The check is done once; once the flag has been set to a boolean value,
     *  it remains so from then on.
     * @return Boolean to indicate if a Presets repository can be found
     */
    public static synchronized Boolean isPresetRepositoryAccessible()
    {
        if (s_isPresetRepositoryAccessible == null)
        { 
        	// When there is no preset context the flag stays null and this method returns null, so
        	// the next call probes again; isPresetsTurnedOn reads that null as false.
        	PresetContext pContext = WDKPresetContext.getInstance();
            if (pContext != null)
            {
                // Opening up a session to see if presets repository is accessible
                IDfSession session = null;
                IDfSessionManager mgr = null;
                try
                {
                    // A separate local session manager is used with the preset repository's own
                    // credentials, so the probe does not touch the web session's identities.
                    mgr = DfcUtils.getClientX().getLocalClient().newSessionManager();
                    
                    IDfLoginInfo info = new DfLoginInfo();
                    info.setUser(pContext.getPresetRepositoryUserName());
                    info.setPassword(pContext.getPresetRepositoryUserPassword());
                    info.setDomain(pContext.getPresetRepositoryUserDomain());
                    String repository = pContext.getPresetRepository();
                    
                    mgr.setIdentity(repository, info);
                    session = mgr.getSession(repository);
                    if (session != null)
                    {
                    	 s_isPresetRepositoryAccessible = Boolean.TRUE;
                    }
                }
                catch (DfException e)
                {
                    // just log error, don't rethrow exception
                	Trace.error(PresetUtils.class, "Error accessing Preset Repository: ", e);
                }
                finally
                {
                    // any failure means the repository is not accessible
                	if (s_isPresetRepositoryAccessible == null)
                	{
                		s_isPresetRepositoryAccessible = Boolean.FALSE;
                	}
                	
                	// The session is released only when it was obtained; mgr is local and is not
                	// reused after this call.
                	if (mgr != null && session != null)
                	{
                		mgr.release(session);
                	}
                }                               
            }       
        }
        
        return s_isPresetRepositoryAccessible;            
    }   
    
    /**Retrieves the Presets repository from the config, falling back to the
     * global registry repository.
     * @return A String indicating the Presets repository. The method
     *         returns null, if it can't find one
     */
    public  static synchronized String getPresetsRepository()
    {
        // Read value or presets repository once and cache the result
        if (isPresetsTurnedOn() && !s_checkedForPresetsRepository)
        {
            // Don't do this again no matter what the results are.
            s_checkedForPresetsRepository = true;
            
            Context applicationContext = Context.getApplicationContext();
            
            s_presetsRepository = ConfigService.getConfigLookup().lookupString("application.presets.repository", applicationContext);
            if ((s_presetsRepository == null) || (s_presetsRepository.length() == 0))
            {
               // An empty or missing config value falls back to the DFC global registry
               // repository, which may itself be null.
               DfPreferences dfPref = DfPreferences.getInstance();
               s_presetsRepository = dfPref.getGlobalRegistryRepository();
            }

        }
        
        return s_presetsRepository;  
    }

    /** Check if the dmc_preset_info gives a non-null type
     */
    public static boolean presetInfoTypeExist(IDfSession session)
    {
        boolean exist = false;

        try
        {
            // Any DfException is logged and treated as "type does not exist".
            if (session.getType(DMC_PRESET_INFO) != null)
            {
                exist = true;
            }
        }
        catch (DfException e)
        {
            Trace.error(PresetUtils.class, "ERROR GETTING TYPE: " + DMC_PRESET_INFO, e);
        }

        return exist;
    }

    /**Does an exception wrap of a PresetServiceException 
     * catch for caller convenience.
     * @throws IllegalStateException if the preset service fails to retrieve the package
     */
    public static PresetPackage getPresetPackage(PresetService service, String name)
    {
    	try 
    	{
    		// Converts the checked PresetServiceException into an unchecked IllegalStateException
    		// that keeps it as the cause.
    		return service.getPresetPackageByName(name);
    	}
    	catch (PresetServiceException se)
    	{
    		throw new IllegalStateException(se);
    	}
    }
    
    /** Retrieves the acl id from an acl name and an owner name.
     *  The acl name should be a fully qualified name.  
     * @param aclName is the name of the acl.
     * @param aclOwnerName is the name of the acl's owner.
     * @return  the acl id if a matching name is found or null if no match is found or 
     *          names are null.
     */
    public static String getAclIdFromNameAndOwner(String aclName, String aclOwnerName)
    {
       	String aclId = null;
       	IDfSession session = null;       
        IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();

        try
        {
        	// A session is opened even when a name is null; null names simply skip the query and
        	// return null.
        	session = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            if (aclName != null && aclOwnerName != null)
            {
            	// Both values are escaped because they go into single-quoted DQL literals.
            	IDfId acl_id = session.getIdByQualification
            						("dm_acl where object_name='" + escapeDqlLiteral(aclName) + "'" + " and " 
                                    + "owner_name='" + escapeDqlLiteral(aclOwnerName) + "'");
            	// No match gives a null id object rather than an exception, checked here by
            	// isNull.
            	if (!acl_id.isNull())
            	{
            		aclId = ((Object)acl_id).toString();
            	}
            }
        }
        catch (DfException se)
        {
        	// Errors are only logged, so null means "not found" or "failed" alike.
        	Trace.error(PresetUtils.class, "Error: unable to find acl with name " + aclName + " and owner " + aclOwnerName, se);
        }
        finally
        {
            if (session != null)
            {
                mgr.release(session);
            }
        }
        
        return aclId;
    }
   
    /**Does the reverse of getAclIdFromNameAndOwner() above by
     * invoking docbase api to get a dm_acl object by id and retrieve
     * its ACL name.  
     * @param aclId is an id string representation.
     * @return the ACL name base on the id passed.
     * @throws WrapperRuntimeException on DfException.
     */
    public static String getAclNameFromId(String aclId)
    {
    	String aclName = null;
    	IDfSession session = null;     
        IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
        try
        {
        	session = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // A null id returns null, but a session is still taken and released.
            if (aclId != null)
            {
            	IDfACL permitAcl = (IDfACL)session.getObjectByQualification("dm_acl where r_object_id='" + escapeDqlLiteral(aclId) + "'");
            	
                if (permitAcl != null)
                {
                    aclName = permitAcl.getObjectName();
                }
            }
        }
        catch (DfException se)
        {
        	// Unlike getAclIdFromNameAndOwner, repository errors are thrown here, not logged.
        	throw new WrapperRuntimeException(se);
        }
        finally
        {
            if (session != null)
            {
                mgr.release(session);
            }
        }
        
        return aclName;
    }   
    
    /** identifies if an ACL identified by its id can be assigned by the
     * current user, i.e. the ACL belongs to the repository owner or to the
     * current login user.
     * @param aclId identifies the ACL to check
     * @return true if the ACL can be used by the caller, and false otherwise.
     * Note This API does not throw an exception if the acl isn't valid for assignment; it logs an error instead.
    */
     public static boolean isAclValidForAssignment(String aclId)
    {
        boolean isValid = false;
        String userName = null;
        IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;

        try
        {
            session = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            
            // A malformed or unknown id raises DfException and is logged below, returning false.
            IDfACL dfAcl = (IDfACL)session.getObject(new DfId(aclId));
            String aclDomain = dfAcl.getDomain();
            userName = session.getLoginUserName();

            // The ACL is assignable when its domain equals the repository owner or the login user,
            // compared without case.
            if (aclDomain.equalsIgnoreCase(session.getDocbaseOwnerName())
                    || dfAcl.getDomain().equalsIgnoreCase(userName))
            {
                isValid = true;
            }
            else
            {
                // Only log once per ACL id and repository; the user's default ACL is used instead
                if( !isBadIdBroadcasted( aclId ))
                {
                    Trace.error(PresetUtils.class, "Error: user " + userName + " is unable to assign Preset ACL " +aclId + "," 
                       +  "  user defualt ACL will be used instead", null);                            
                }
            }
        }
        catch (DfException se)
        {
            // Log and fall back to the user's default ACL
             Trace.error(PresetUtils.class, "Error: user " + userName + " is unable to assign Preset ACL " +aclId + "," 
             +  " user defualt ACL will be used instead", se);                            
        }
        finally
        {
            if ((mgr != null) && (session != null))
            {
                mgr.release(session);
            }
        }
        
        return isValid;
    }  


    /** Gets the fully qualified path name and repository name from the value of the
     * location scope descriptor unique to that scope.
     * @param loc the preset location scope.
     * @param descriptorKey the key of the value in the scope's value descriptor.
     * @return a two element String array with the docbase name in element at 0 and the path 
     *          in the at 1, or null if descriptor is not right. Basically, if has less than 2 elements.
     */
     public static String[] getDocbaseNameAndPathFromLocationScopeValue(Scope loc, String descriptorKey)
     {
     	String[] result = null;
    	Map valDescriptor = loc.getValueDescriptor();
    	if (valDescriptor != null)
    	{
    		List valLocScope = (List)valDescriptor.get(descriptorKey);	
    		if (valLocScope != null)
    		{
                int listLen = valLocScope.size();
                // Only the first two values are used; a shorter list yields null, longer lists
                // ignore the rest.
                if (listLen >= 2)
                {
                    result = new String[2];
                    result[0] = (String)valLocScope.get(0);
                    result[1] = (String)valLocScope.get(1);
                }
    		}
    	}
    	
    	return result;
     }

    /** Returns the lookup path of the action exclusions element, used to lookup
     * the list of actions to be filtered out. The path is computed once and cached.
     */
     private static synchronized String getActionExclusionLookupPath()
    {
        if (s_actionExclusionLookupPath == null)
        {
            // Built once from constants, so the cached value never changes.
            s_actionExclusionLookupPath = getSelectionLookupPath(PRESET_ACTIONLIST, null, PRESET_ACTION_EXCLUSIONS_ID);
        }

        return s_actionExclusionLookupPath;
    }   


     /**Checks if the specified bad id has been broadcasted for the current repository and 
      * records it otherwise, to avoid broadcasting the bad id again.
      * @return true if the bad id has been inserted in the list before, and false otherwise.
      *    Also returns false if there is no current docbase.
      */
    private static synchronized  boolean isBadIdBroadcasted(String badId)
    {
        // With no current repository nothing is recorded and false is returned, so every such
        // refusal is logged.
        String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
        if ((docbaseName == null)                
            || (docbaseName.length() == 0))
        {
            return false;
        }
        
        // Lists are created per repository on first use and only grow; contains is a linear scan.
        List<String> badIds = s_broadcastedBadIds.get(docbaseName);
        if (badIds == null)
        {
            badIds = new ArrayList<String>();
            s_broadcastedBadIds.put(docbaseName, badIds);
        }
        
        if (badIds.contains(badId))
        {
            return true;
        }
        
        badIds.add(badId);
        return false;
    }

    /** Escapes single quotes so the value can be used inside a quoted DQL literal. */
    private static String escapeDqlLiteral(String value)
    {
        // Doubling a single quote is how DQL writes a quote inside a quoted literal; null passes
        // through as null.
        return (value == null) ? null : value.replace("'", "''");
    }
}
