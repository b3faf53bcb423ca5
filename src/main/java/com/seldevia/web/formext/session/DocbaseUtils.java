package com.seldevia.web.formext.session;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfValidationException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * docbase helper functions
 */

public class DocbaseUtils 
{
    // this set holds the keys marking data dictionary caches to flush,
    // built from type name and locale
    private static Set s_ddCacheFlushKeys = new HashSet(31);
    
    // sessionstate identifier for cache of docbase types
    private static final String DOCBASETYPES_SESSIONSTATE_ID = "docbasetypes";
    /** sessionstate identifier for cache of configured supertype for docbase types */
    private static final String DOCBASETYPES_BASETYPE_SESSIONSTATE_ID = DOCBASETYPES_SESSIONSTATE_ID + "_basetype";
    /** sessionstate identifier for cache of inclusion of supertype in list of returned docbase types */
    private static final String DOCBASETYPES_INCLUDE_SESSIONSTATE_ID = DOCBASETYPES_SESSIONSTATE_ID + "_include";

    // sessionstate identifier for cache of docbase formats
    private static final String DOCBASEFORMATS_SESSIONSTATE_ID = "docbaseformats";

    /** column name of type name */
    public static final String COL_TYPE_NAME = "type_name";
    /** column name of type label */
    public static final String COL_LABEL_TEXT = "label_text";
    /** column name of object name */
    public static final String COL_NAME = "name";
    /** column name of object description */
    public static final String COL_DESCRIPTION = "description";

    /**
     * @return the docbase name that corresponds to the given object id
     * @throws DfException 
     */
	public static String getDocbaseNameFromId( IDfId a_id) throws DfException
	{
        // Stays null when the id is null or not an object id, so callers get null rather than an
        // exception for those inputs.
        String strDocbaseId = null;

        if (a_id != null && a_id.isObjectId())
        {
            strDocbaseId = SessionManagerHttpBinding.getDocbrokerClient().getDocbaseNameFromId(a_id);
        }
        
        return strDocbaseId;
	}
    /**
     * @return the docbase name that corresponds to the given object id
     */
    public static String getDocbaseNameFromId( String a_strObjectId)
    {
        // Returns null for a string that is not an object id; a DfException from the docbroker
        // lookup is swallowed and also yields null.
        String strDocbaseId = null;
        
        try
        {
            IDfId id = new DfId( a_strObjectId);
            if (id.isObjectId())
            {
                strDocbaseId = getDocbaseNameFromId( id);
            }
        }
        catch (DfException e)
        {
        }
            
        return strDocbaseId;
    }
	
	/**
	 * Get docbase id from object id.
	 *
	 * @param a_strObjectId the object id
	 * @return the matching docbase id
	 */
    public static String getDocbaseIdFromObjectId(String a_strObjectId) {
        // Unlike getDocbaseNameFromId, this reads the docbase id straight from the object id and
        // needs no docbroker call; it returns null when the string is not an object id.
        String strDocbaseId = null;
        
        IDfId id = new DfId(a_strObjectId);
        if (id.isObjectId()) {
            strDocbaseId = id.getDocbaseId();
        }
            
        return strDocbaseId;
    }    

    
    /**
     * @return true, if object with given id exists in current docbase
     */
	public static boolean doesDocbaseObjectExist( String a_strId)
	{
		// Any failure to fetch the object, including a failure to get a session, counts as "does
		// not exist"; the result starts true and only a DfException clears it.
		IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;
		boolean bExists = true;
		
		try
		{
			// get session and fetch object 
			session = sessionManager.getSession( SessionManagerHttpBinding.getCurrentDocbase());
			ObjectCacheUtil.getObject( session, a_strId);
		}
		catch (DfException dfe)
		{
			// object fetch failed => object does not exist
			bExists = false;
		}
		finally
		{
			if (session != null)
			{
				// The session is released in finally so that it is returned to the manager on both
				// the found and the not-found path.
				sessionManager.release( session);
			}
		}
		
		return bExists;
	}

	/**
	 * marks that the data dictionary cache for
	 * a given type and locale should be flushed
	 */
	public static synchronized void addDDCacheFlushKey( String a_strTypeName, String a_strLocale)
	{
		// Adding the same type and locale twice leaves a single key, because the keys are held in
		// a set.
		String strKey = createDDCacheFlushKey( a_strTypeName, a_strLocale);
		s_ddCacheFlushKeys.add( strKey);
	}

	/**
	 * @return true, if the data dictionary cache for the given keys
	 * should be flushed on the next query
	 */
	public static boolean containDDCacheFlushKeys( String a_strTypeName, String a_strLocale)
	{
		// This read is not synchronized, while add and clear are; the set is a plain HashSet, so a
		// reader can run while another thread changes it.
		String strKey = createDDCacheFlushKey( a_strTypeName, a_strLocale);
		return s_ddCacheFlushKeys.contains( strKey);
	}
	
	/**
	 * remove all data dictionary flush keys from set
	 */
	public static synchronized void refreshDDCacheFlushKeys()
	{
		s_ddCacheFlushKeys.clear();
	}

	/**
	 * create and return key value from type and locale
	 */
	private static String createDDCacheFlushKey( String a_strTypeName, String a_strLocale)
	{
		// The key has the form type,locale, for example "dm_document,en"; a null type or locale
		// appends the text "null".
		StringBuffer sbKey = new StringBuffer( 128);
		sbKey.append( a_strTypeName);
		sbKey.append( ",");
		sbKey.append( a_strLocale);
		return sbKey.toString();
	}
    
    // get formatted error message from exception
    public static String getValidationExceptionMsg( Exception a_exception)
    {
        // Walks the whole chain of DfExceptions through getNextException and joins one message per
        // exception with single spaces; any other exception type contributes only its own message.
        Exception exc = a_exception;
        StringBuffer sb = new StringBuffer( 512);
        DfException dfe = null;
        String strMsg = null;
		int iErrorInStack = 0;

		// This buffer is shared by every validation exception in the chain and is never cleared,
		// so a later exception with a blank attribute name also gets the names collected for
		// earlier ones.
		StringBuffer messageBuilder = new StringBuffer(128);        
        if (exc instanceof DfException)
        {
			dfe = (DfException) exc;
			while (null != dfe)
			{
				String msg = dfe.getMessage();
				if (iErrorInStack > 0)
				{
					sb.append(" ");  //separate error messages
				}
                String strAttrName = null;
				if (dfe instanceof DfValidationException) 
				{
					//this exception is generated when 1 or more validation errors occur.
					DfValidationException dvfe = (DfValidationException)dfe;
					strAttrName = dvfe.getAttrName();
					
					// A compound validation exception has no single attribute name, so the names
					// from its attribute list are joined with ", ", for example "title, subject".
					if (null==strAttrName || strAttrName.length()<=0)
					{
						//if attribute name was blank, concatenate the attr names of this sublist
						IDfList listAttrs = dvfe.getAttrsNames();
						for (int i=0, count=listAttrs.getCount(); i<count; i++)
						{
							if (i>0)
								messageBuilder.append(", ");
							try
							{
								messageBuilder.append(listAttrs.getString(i));  //append the attr names of the sublist
							}
							catch (DfException ignore) { }
						}
						strAttrName = messageBuilder.toString(); //make attr name the list of attr names
					}
					//Since this exception is a compound exception we need to strip off all of the subexception text.
					//we handle this by snipping off everything to the left of the final ']'
					int  nLBracketIndex;
					int  nRBracketIndex;
					if (null!=msg && msg.length()>0)
					{
						// Cutting happens only when a '[' comes before the last ']'; "[a][b] bad
						// value" becomes " bad value", while text without brackets is kept whole.
						nLBracketIndex = msg.indexOf('[');
						nRBracketIndex = msg.lastIndexOf(']');  //find the closing of the last sub exception
						if (nLBracketIndex >= 0 && nRBracketIndex > nLBracketIndex)
						{
							msg = msg.substring(nRBracketIndex+1);  //snip up to the final bracket.
											
						}
					}
									
					sb.append(strAttrName).append(" : ").append(msg);

				}
					else
					{
						//this exception is something else
						sb.append(msg);
					}			

					iErrorInStack++;
					dfe = (DfException) dfe.getNextException();
			}				
		}
        else
        {
			sb.append( exc.getMessage());
		}
        
		return sb.toString();
    }
    
    /**
     * Test if object is reference
     * @param a_strObjId
     * @return true, if object is reference in current docbase
     */
    public static boolean isReference( String a_strObjId)
    {
        // A null or empty id returns false without opening a session; a fetch failure is rethrown
        // unchecked instead of returning false.
        boolean bIsReference = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        
        try
        {
            // is valid object id?
            if (a_strObjId != null && a_strObjId.length() > 0)
            {
                // get session and fetch object
                session = sessionManager.getSession( SessionManagerHttpBinding.getCurrentDocbase());
                IDfSysObject sysObj = (IDfSysObject)ObjectCacheUtil.getObject( session, a_strObjId);
                if (sysObj != null
                    && sysObj.isReference())
                {
                    bIsReference = true;
                }
            }
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException( dfe);
        }
        finally
        {
            if (session != null)
            {
                sessionManager.release( session);
            }
        }
        
        return bIsReference;
    }

    /**
     * Test if object is replica
     * @param a_strObjId
     * @return true, if object is replica in current docbase
     */
    public static boolean isReplica( String a_strObjId)
    {
        boolean bIsReplica = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        
        try
        {
            // is valid object id?
            if (a_strObjId != null && a_strObjId.length() > 0)
            {
                // get session and fetch object
                session = sessionManager.getSession( SessionManagerHttpBinding.getCurrentDocbase());
                // Unlike isReference this bypasses ObjectCacheUtil and fetches directly from the
                // session; a DfException is rethrown wrapped.
                IDfSysObject sysObj = (IDfSysObject)session.getObject( new DfId( a_strObjId));
                if (sysObj.isReplica())
                {
                    bIsReplica = true;
                }
            }
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException( dfe);
        }
        finally
        {
            if (session != null)
            {
                sessionManager.release( session);
            }
        }
        
        return bIsReplica;
    }

    
    // determine whether the object is from a foreign docbase (not current docbase)
    public static boolean isForeign( String a_strId) 
    {		
        // Ids whose docbase cannot be resolved give a null name and count as not foreign, as do
        // null or empty ids.
        boolean isForeign = false;
        
        try 
        {
            // is valid object id?
            if (a_strId != null && a_strId.length() > 0)
            {
                String docbaseId = getDocbaseNameFromId( new DfId( a_strId));
                // if the object's docbase is not the current docbase, it is foreign
                if (docbaseId != null
                    && !docbaseId.equals(SessionManagerHttpBinding.getCurrentDocbase()))
                {
                    isForeign = true;
                }
            }
        } 
        catch (DfException dfe) 
        {
            throw new WrapperRuntimeException( dfe);
        }
        
        return isForeign;
	}

    // get the docbase subtypes of the given base type, optionally including the base type itself;
    // the result is cached in the session state
    public static List getDocbaseSubtypes( String a_strBaseType, boolean a_bIncludeBaseType)
    {
        // check cache
        List docbaseTypes = (List)SessionState.getAttribute( DOCBASETYPES_SESSIONSTATE_ID);
        // The cache holds one list only, keyed by base type and include flag together; a call with
        // a different base type or flag rebuilds and replaces it.
        String strCachedBaseType = (String)SessionState.getAttribute( DOCBASETYPES_BASETYPE_SESSIONSTATE_ID);
        Boolean bCachedInclude = (Boolean)SessionState.getAttribute( DOCBASETYPES_INCLUDE_SESSIONSTATE_ID);
        
        List list = new ArrayList();
        
        // no types? or is given type different from cached type?
        if (docbaseTypes == null || strCachedBaseType == null 
            || bCachedInclude == null
            || !strCachedBaseType.equals( a_strBaseType)
            || bCachedInclude.booleanValue() != a_bIncludeBaseType)
        {
            // An empty base type returns an empty list and leaves the existing cache untouched.
            if (a_strBaseType == null 
                || a_strBaseType.length() <= 0)
            {
                return list;
            }

            // get types
            IDfSession session = null;
            IDfSessionManager sessionManager = null;
            // Data dictionary type labels are only queried when the docbase version check for 4.2
            // passes; otherwise the plain type query is used.
            boolean bDdEnabled = ServerUtil.compareDocbaseVersion( 4, 2);
            String strLocale = LocaleService.getLocale().getLanguage();
            
            try
            {
                String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
                sessionManager = SessionManagerHttpBinding.getSessionManager();
                session = sessionManager.getSession( strDocbase);
                
                // try to get type info from dmi_dd_type_info if dd info is enabled
                if (bDdEnabled)
                {
                    list = getTypesAndLabels( session, a_strBaseType, strLocale, true);
                    
                    // fall back to english dd info if no localized info was found
                    if (list.size() < 1
                        && !strLocale.equals( "en"))
				    {
                        // When the user's language has no data dictionary labels, English labels
                        // are tried before falling back to raw type names.
                        list = getTypesAndLabels( session, a_strBaseType, "en", true);
				    }
                }
                
                // still nothing in list? e.g. because there is no dmi_dd_type_info support for this base type?
                if (list.size() < 1)
                {
					// Final fallback: type names are used as their own labels, so the list is
					// empty only when the base type has no subtypes.
					list = getTypesAndLabels( session, a_strBaseType, null, false);
                }

            }
            catch (DfException dfe)
            {
                throw new WrapperRuntimeException( dfe);
            }
			finally
			{
				if (sessionManager != null 
					&& session != null)
				{
					sessionManager.release( session);
				}
			}

		    // should basetype be included in list of searchable types?
		    if (!a_bIncludeBaseType)
		    {
			    // Only the first entry matching the base type is removed, which is enough as each
			    // type appears once per query result.
			    for (int i = 0; i < list.size(); i++)
			    {
				    DocbaseType type = (DocbaseType)list.get( i);
				    if (type.getTypeName().equals( a_strBaseType))
				    {
					    list.remove( i);
					    break;
				    }
			    }
		    }
            
            // cache types
            SessionState.setAttribute( DocbaseUtils.DOCBASETYPES_SESSIONSTATE_ID, list);
            SessionState.setAttribute( DocbaseUtils.DOCBASETYPES_BASETYPE_SESSIONSTATE_ID, a_strBaseType);
            // The boolean is autoboxed to Boolean, which matches the cast used when the cache is
            // read back.
            SessionState.setAttribute( DocbaseUtils.DOCBASETYPES_INCLUDE_SESSIONSTATE_ID, a_bIncludeBaseType);
        }
        else
        {
            // take cached types
            list = docbaseTypes;
        }

        return list;
	}

    // get the non-hidden docbase formats, cached in the session state
    public static List getFormats()
    {
        List sessionStateFormats = null;
        List formats = new ArrayList();

		// cached formats in session state?
		if ((sessionStateFormats = (List)SessionState.getAttribute( DOCBASEFORMATS_SESSIONSTATE_ID)) != null)
		{
			// Once cached, the formats are never re-queried for the life of the session state.
			formats = sessionStateFormats;
		}
		else
		{
			// get formats from docbase
			StringBuffer query = new StringBuffer(280);
			query.append ("SELECT ");
			query.append (DocbaseUtils.COL_NAME);
			query.append (", ");
			query.append (DocbaseUtils.COL_DESCRIPTION);
			// Hidden formats are excluded, and the list is sorted by description for display.
			query.append (" FROM dm_format WHERE is_hidden=0");
			query.append (" ORDER BY ");
			query.append (DocbaseUtils.COL_DESCRIPTION);

			IDfCollection collection = null;
			IDfSession session = null;
			IDfSessionManager sessionManager = null;

			try
			{
				String docbase = SessionManagerHttpBinding.getCurrentDocbase ();
				sessionManager = SessionManagerHttpBinding.getSessionManager ();
				session = sessionManager.getSession (docbase);
				IDfQuery dql = DfcUtils.getClientX().getQuery();
				dql.setDQL (query.toString());

				collection = dql.execute (session, 0);
				
				while (collection.next ())
				{
					formats.add (new DocbaseFormat (
						collection.getString (DocbaseUtils.COL_NAME), 
						collection.getString (DocbaseUtils.COL_DESCRIPTION)));
				}
			}
			catch (DfException dfe)
			{
				throw new WrapperRuntimeException ("failed to get formats", dfe);
			}
			finally
			{
				// A failure to close the collection is ignored so that the session is still
				// released and the original exception is not masked.
				try
				{
					if (collection != null)
					{
						collection.close ();
					}
				}
				catch (DfException ie)
				{
				}
			
				if (sessionManager != null && session != null)
				{
					sessionManager.release (session);
				}
			}
			
			// cache format list
			SessionState.setAttribute( DOCBASEFORMATS_SESSIONSTATE_ID, formats);
		}
		
		return formats;
	}
    
    /**
     * Returns the r_object_id of the first row sharing the document's chronicle id, or null when
     * no row matches; DfExceptions reach the caller.
     */
    public static String getCurrentObjectId (IDfSysObject a_doc) throws DfException
    {
        String curVersionId = null;
        IDfCollection collection = null;
        IDfSessionManager sessionManager = null;
        IDfSession session = null;
        DfQuery q = new DfQuery();
        String chronicleId = a_doc.getChronicleId().toString();
        StringBuffer selectStatement = new StringBuffer(64);
        selectStatement.append("SELECT r_object_id from dm_sysobject where i_chronicle_id_i = '");
        selectStatement.append(chronicleId);
        selectStatement.append("'");
        q.setDQL(selectStatement.toString());
        try
        {
            sessionManager = SessionManagerHttpBinding.getSessionManager();
            session = sessionManager.getSession
                (SessionManagerHttpBinding.getCurrentDocbase());
            collection = q.execute(session, 0);
            if (collection.next())
            {
                curVersionId = collection.getString("r_object_id");
            }
        }
        finally
        {
            if (collection != null)
            {
                collection.close();
            }
            if (sessionManager != null && session != null)
            {
                sessionManager.release(session);
            }
        }
       
       return curVersionId;
    }
    
    /**
     * returns whether or not an object is a non-current version of a document
     * 
     * @param a_strObjId the objectId of the object you want to test
     * @return true if the object is a non-current version, false if it is
     * the current version, or fails in any other way
     */
    public static boolean isNonCurrentVersion (String a_strObjId)
    {
        // Treats an object with no folder link as a non-current version; any DfException,
        // including a bad id, yields false.
        boolean isNonCurrent = false;
        IDfSessionManager sessionManager = null;
        IDfSession session = null;
        try
        {
            sessionManager = SessionManagerHttpBinding.getSessionManager();
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject) session.getObject(new DfId(a_strObjId));
            if(!doc.getHasFolder())
                isNonCurrent = true;
        }
        catch(DfException e)
        {
            return isNonCurrent;
        }
        finally
        {
            if(sessionManager != null && session != null)
                sessionManager.release(session);
        }
        return isNonCurrent;
    }

    // checks to see that user logged into this session has permission to change permissions
    // on an object 	    
    public static boolean canUserChangePermissions ( String a_objId)
    {
        IDfSession session = null;
        IDfSessionManager sessionManager = null;
        boolean bIsValid = false;
        
        try
        {
            sessionManager = SessionManagerHttpBinding.getSessionManager();
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(a_objId));
            // The permission checks below are made for the login user of this session, not for the
            // owner of the object.
            String userName = session.getLoginUserName();
            IDfUser user = session.getUser (userName);
            
            // If the object's state prevents changes, permissions cannot be changed.
            // Otherwise the user needs at least permit level 5, the extended
            // change-permit permission, ownership of the object, or superuser rights.
            
            if  ( sysObject.isReplica() || sysObject.isImmutable() || sysObject.isFrozen() || (sysObject.isCheckedOut() && !sysObject.isCheckedOutBy (userName)) )           
            {   
                // object will not allow changes
            }
            else if (sysObject.getPermit() >= IDfACL.DF_PERMIT_VERSION)
            {
                bIsValid = true;
            }
            else if ((sysObject.getXPermit(userName) & IDfACL.DF_XPERMIT_CHANGE_PERMIT) == IDfACL.DF_XPERMIT_CHANGE_PERMIT)
            {
                bIsValid = true;
            }
            else if (sysObject.getOwnerName().equals (userName) || user.isSuperUser())
            {
                bIsValid = true;
            }

        }
        catch (DfException e)
        {
            // problems in getting objects or checking their permissions, so fail
        }
        finally
        {
            if (sessionManager != null && session != null)
                sessionManager.release (session);                
        }
        
        // Any DfException leaves the result false, so a failed check denies the change rather than
        // allowing it.
        return bIsValid;
    }
    
    /**
    *
    * Get type name and label of all subtypes of a base type
    *
    * @param a_session
    * @param a_sBaseType
    * @param a_sNlsKey
    * @param a_bDdEnabled
    * @return list of subtypes of base type as list of <code>DocbaseType</code>
    */
   private static ArrayList getTypesAndLabels(
       IDfSession a_session,
       String a_sBaseType,
       String a_sNlsKey,
       boolean a_bDdEnabled
   )
   {
       ArrayList results = new ArrayList();
       final String TYPE_NAME = "type_name";  //column name of type name
       final String TYPE_LABEL = "label_text"; //column name of type label

       // quote characters are doubled for use inside the DQL string literal
       String escapedBaseType = a_sBaseType != null ? a_sBaseType.replace("'", "''") : null;

       String qual = null;
       if (a_bDdEnabled)
       {
           // A null or empty locale in data dictionary mode is queried as English.
           if (null == a_sNlsKey || a_sNlsKey.length()<=0)
           {
               a_sNlsKey = "en";
           }
           StringBuffer query = new StringBuffer(300);
           query.append("select b.type_name as ").append(TYPE_NAME);
           query.append(", b.label_text as ").append(TYPE_LABEL); 
           query.append(" from dmi_type_info a, dmi_dd_type_info b where");
           query.append(" a.r_type_name = b.type_name");
           query.append(" and b.business_policy_id = '0000000000000000'");
           query.append(" and b.life_cycle != 3");
           query.append(" and b.nls_key = '"); 
           query.append(a_sNlsKey);
           query.append("' and any a.r_supertype='");
           query.append(escapedBaseType); 
           // Sorted by label first and type name second, so types with equal labels keep a stable
           // order.
           query.append("' order by 2,1");  //order by label_text first type_name
           qual = query.toString();
       }
       else
       {
           StringBuffer query = new StringBuffer(150);
           query.append("select r_type_name as ").append(TYPE_NAME);
           query.append(", r_type_name as ").append(TYPE_LABEL); 
           query.append(" from dmi_type_info where any r_supertype='");

           query.append(escapedBaseType); 
           query.append("' order by 1");
           qual = query.toString();
       }

       IDfCollection collection = null;
       IDfQuery dql = null;
       
       try
       {
           dql = DfcUtils.getClientX().getQuery();
       
           dql.setDQL(qual);
           collection = dql.execute (a_session, 0);
           while (collection.next ())
           {
               DocbaseType docbaseType = new DocbaseType(
                   collection.getString(TYPE_NAME),
                   collection.getString(TYPE_LABEL) );
               // An empty label falls back to the type name, so every entry has display text.
               if (docbaseType.getLabelText()==null || docbaseType.getLabelText().length() == 0)
               {
                   docbaseType.setLabelText( docbaseType.getTypeName());
               }
               results.add(docbaseType);
           }
       }
       catch (DfException dfe)
       {
           throw new WrapperRuntimeException ("failed to get searchable types", dfe);
       }
       finally
       {
           try
           {
               if (collection != null)
               {
                   collection.close ();
               }
           }
           catch (DfException dfe)
           {
               // ignore failure to close the collection
           }
       }
       return results;
   }
    
    /**
     * Serializable because lists of these are stored in the session state.
     */
    public static class DocbaseType implements Serializable 
    {
        private String m_strTypeName = null;
        private String m_strLabelText = null;

        public DocbaseType ()
        {
        }
        public DocbaseType (String a_strTypeName, String a_strLabelText)
        {
            this.setTypeName(a_strTypeName);
            this.setLabelText(a_strLabelText);
        }
        
        public void setTypeName( String a_strTypeName)
        {
            m_strTypeName = a_strTypeName;
        }
        public String getTypeName()
        {
            return m_strTypeName;
        }

        public void setLabelText( String a_strLabelText)
        {
            m_strLabelText = a_strLabelText;
        }
        public String getLabelText()
        {
            return m_strLabelText;
        }   
    }

    /**
     * Serializable because the format list is stored in the session state.
     */
    public static class DocbaseFormat implements Serializable
    {
        private String m_strName = null;
        private String m_strDescription = null;
        
        public DocbaseFormat()
        {
        }     
        public DocbaseFormat (String a_name, String a_description)
        {
            this.setName(a_name);
            this.setDescription(a_description);
        }
        
        public void setName(String a_strName)
        {
            m_strName = a_strName;
        }
        public String getName()
        {
            return m_strName;
        }

        public void setDescription (String a_strDesc)
        {
            m_strDescription = a_strDesc;
        }
        public String getDescription()
        {
            return m_strDescription;
        }   
    }

}
