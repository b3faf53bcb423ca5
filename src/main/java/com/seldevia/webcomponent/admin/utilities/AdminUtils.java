package com.seldevia.webcomponent.admin.utilities;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers for admin pages. Most of them borrow a session for the current repository and
 * give it back in finally, and they rethrow DfException as an unchecked WrapperRuntimeException.
 */
public class AdminUtils
{
    private static final Object s_nullSentinel = new Object();
    
    public static final String m_LicenceAttrName = "r_storage_mode" ;
    public static final String m_RepeatingLicenceAttrName = "r_module_name" ;
    public static final String m_RepeatingLicenceValueName = "r_module_mode" ;
   
    
    public static final String s_DocbrokerName = "host_name";
    public static final String s_DocbrokerPort = "port_number";
    
    public static final String DOCBASE_DOCBROKER_MAP = "DOCBASE_DOCBROKER_MAP";

	/**
	 * This utility method returns the current user's login user name.
	 * @return String  This contains the current user's login user name.
	 */
    public static String getUser()
    {
        IDfSessionManager m = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            // A session taken from the manager must be released. The finally block does that even
            // when the call below throws.
            session = m.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return session.getLoginUserName();
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to get user name", ex);
        }
        finally
        {
            // The guard is needed because getSession can throw before anything is assigned.
            if (session != null)
                m.release(session);
        }
    }

    /**
     * Return the client capability of the given user in the repository
     */
    public static int getUserClientCapability(String userName)
    {
        IDfSessionManager m = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = m.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfUser groupUser = session.getUser(userName);
            return groupUser.getClientCapability();
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to get client capability", ex);
        }
        finally
        {
            if (session != null)
                m.release(session);
        }
    }

	/**
	 * This utility method returns the user's login name.
	 * @return String  This contains the user's login name.
	 */
    public static String getLoginName()
    {
        IDfSessionManager m = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = m.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return session.getClientConfig().getString("r_process_user_name");
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to get login name", ex);
        }
        finally
        {
            if (session != null)
                m.release(session);
        }
    }

	/**
	 * This utility method returns the user's login domain.
	 * @return String  This contains the user's login domain.
	 */
    public static String getLoginDomain()
    {
        IDfSessionManager m = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = m.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            return session.getClientConfig().getString("r_process_domain_name");
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to get domain name", ex);
        }
        finally
        {
            if (session != null)
                m.release(session);
        }
    }

	/**
	 * This utility method returns the user's default folder.
	 * @return String  This contains the user's default folder.
	 */
    public static String getDefaultFolder()
    {
        IDfSessionManager m = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = m.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // getUser() takes and releases a second session of its own while this one is still
            // held.
            return session.getUser(getUser()).getDefaultFolder();
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to get default folder", ex);
        }
        finally
        {
            if (session != null)
                m.release(session);
        }
    }

    /**
     * removes an object from a user's inbox
     * @param oid
     */
    public static void dequeueObject(String oid)
    {
        IDfSessionManager fSessionManager = SessionManagerHttpBinding
                .getSessionManager();
        IDfSession fSession = null;
        try
        {
            fSession = fSessionManager.getSession(SessionManagerHttpBinding
                    .getCurrentDocbase());
            IDfId fId = new DfId(oid);
            fSession.dequeue(fId);
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to dequeue object", ex);
        }
        finally
        {
            if (fSession != null)
                fSessionManager.release(fSession);
        }
    }
    
    /**
     * aborts a workflow
     * @param oid
     */
    public static void abortWorkflow(String oid)
    {
        IDfSessionManager fSessionManager = SessionManagerHttpBinding
                .getSessionManager();
        IDfSession fSession = null;
        try
        {
            fSession = fSessionManager.getSession(SessionManagerHttpBinding
                    .getCurrentDocbase());
            IDfId fId = new DfId(oid);
            IDfWorkflow fWorkflow = (IDfWorkflow) (fSession.getObject(fId));
            fWorkflow.abort();
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to abort workflow", ex);
        }
        finally
        {
            if (fSession != null)
                fSessionManager.release(fSession);
        }
    }
    
    /**
     * aborts the workflow of a queue item
     * @param oid
     */
    public static void abortWorkflowOfQueueitem(String oid)
    {
        IDfSessionManager fSessionManager = SessionManagerHttpBinding
                .getSessionManager();
        IDfSession fSession = null;
        try
        {
            fSession = fSessionManager.getSession(SessionManagerHttpBinding
                    .getCurrentDocbase());
            IDfId fId = new DfId(oid);
            IDfQueueItem qItem = (IDfQueueItem) (fSession.getObject(fId));
            IDfWorkitem wItem = qItem.getWorkitem();
            IDfId wfId = wItem.getWorkflowId();
            // abortWorkflow opens its own session, so this call runs while the outer session is
            // still held.
            abortWorkflow(wfId.getId());
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to abort workflow", ex);
        }
        finally
        {
            if (fSession != null)
                fSessionManager.release(fSession);
        }
    }

    /**
     * deletes the finished workflow of a queue item
     * @param oid
     */
    public static void deleteWorkflowOfQueueitem(String oid)
    {
        IDfSessionManager fSessionManager = SessionManagerHttpBinding
                .getSessionManager();
        IDfSession fSession = null;
        try
        {
            fSession = fSessionManager.getSession(SessionManagerHttpBinding
                    .getCurrentDocbase());
            IDfId fId = new DfId(oid);
            IDfQueueItem qItem = (IDfQueueItem) (fSession.getObject(fId));
            IDfWorkitem wItem = qItem.getWorkitem();
            IDfId wfId = wItem.getWorkflowId();
            IDfWorkflow wf = (IDfWorkflow) (fSession.getObject(wfId));
            int wfStatus = wf.getRuntimeState();
            // Only workflows with runtime state 4 are destroyed. Any other state raises
            // IllegalArgumentException, which is not wrapped because it is not a DfException.
            if (wfStatus == 4)//destroy for finished
                wf.destroy();
            else
                throw new IllegalArgumentException("Cannot delete workflow with runtime state: " + wfStatus);
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException("Failed to delete item", ex);
        }
        finally
        {
            if (fSession != null)
                fSessionManager.release(fSession);
        }
    }

    
    /**
     * Checks if this repository is app storage aware
     * @param session
     * @return true if its app storage aware
     * */
    public static boolean isAppStorageAware(IDfSession session)
    {   
    	 boolean bStorageAware = false ;
         try
         {
        	if( isDocBaseAttrPresent(session,m_LicenceAttrName))
        	{
        	    IDfTypedObject docBaseInfo = session.getDocbaseConfig();
                int mode = docBaseInfo.getInt(m_LicenceAttrName);
                // Only bit 0 of the storage mode is tested. For example, mode 3 gives true and
                // mode 2 gives false.
                if((mode &1) == 1)
                {
                    bStorageAware = true ;
                }
                else
                {
                    bStorageAware = false ;
                }
        	}
        	else
        	{
        	    bStorageAware =false ;    
        	}
         }
         catch (DfException ex)
         {
             throw new WrapperRuntimeException(ex);
         }
         return bStorageAware ;
    }
    
    /**
     * Checks if collaboration and room licence is enabled for this repository
     * @param session
     * @return true if collaboration and room licence is enabled , false otherwise
     * */
	public static boolean isAppColloborationAndRoomEnabled(IDfSession session )
	{
		boolean isCollaborationAndRoomPresent = false ;
		try
		{
	        String licence = "Collaboration" ;
	        int licenceValue = 0 ;
	        //only read the licence value if the licence attribute is present
	        if(isDocBaseAttrPresent(session,m_RepeatingLicenceAttrName))
	        {
    	        licenceValue = getLicenceValue(session, licence);
    	        // getLicenceValue returns -1 when the module is not listed, which leaves the
    	        // result false.
    	        if(licenceValue > -1 )
    	        {
    	            // Both low bits must be set. For example, 3 or 7 gives true, while 1 or 2
    	            // gives false.
    	            if( (licenceValue & 3) == 3  )
    	            {
    	                isCollaborationAndRoomPresent = true;
    	            }
    	            else
    	            {
    	                isCollaborationAndRoomPresent =false ;
    	            }
    	        }
    	    }   
	        
		} 
		catch (Exception e) 
		{
			// Catches Exception, so runtime failures from the helpers are wrapped as well.
			throw new WrapperRuntimeException(e);
		}
		return isCollaborationAndRoomPresent ;
	}
    
    /**
	 * Get the licenced value for the given feature
	 * @param session
	 * @param value - licence key
	 * @return int : licence value
	 */
    public static int getLicenceValue(IDfSession session,String value)
    {
        int nEnabledLicense = -1 ;
        try
        {
            IDfTypedObject docbaseInfoObject = session.getDocbaseConfig();
            // Finds the position of the module name among the repeating module names. The mode at
            // the same index in the parallel attribute holds its value.
            int index = docbaseInfoObject
                    .findString(m_RepeatingLicenceAttrName,value);
            if(index >-1)
            {
                // Assumes r_module_mode has at least index+1 values, in step with r_module_name.
                nEnabledLicense = docbaseInfoObject.getRepeatingInt(m_RepeatingLicenceValueName,index);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        
       return  nEnabledLicense;
    }

    /**
     * Checks if the connected repository supports full text indexing.
     * @param sServerVersion
     * @return true if it supports, false if it doesn't. false for content server lower than 5.3
     */
    public static boolean isFullTextIndexManagementSupported(String sServerVersion)
        throws NumberFormatException
    {
        return checkServerVersion(sServerVersion, 5.3D);
    }

    public static boolean isGlobalLoginTicketSupported(String sServerVersion)
        throws NumberFormatException
    {
        return checkServerVersion(sServerVersion, 5.3D);
    }

    public static boolean isFileStoreFullTextIndexSupported(String sServerVersion)
        throws NumberFormatException
    {
        // Inverted check: true only for servers below 5.3.
        return !checkServerVersion(sServerVersion, 5.3D);
    }

    public static boolean isLicensingSupported(String sServerVersion)
        throws NumberFormatException
    {
        return checkServerVersion(sServerVersion, 5.3D);
    }

    public static boolean isJobSequencingSupported(String sServerVersion)
        throws NumberFormatException
    {
        return checkServerVersion(sServerVersion, 5.3D);
    }

    public static boolean checkServerVersion(String sServerVersion, double lowerLimit)
        throws NumberFormatException
    {
        boolean flag = false;
        String serverVersionToShow = sServerVersion.substring(0, 3);
        double dServerVersionToShow = Double.parseDouble(serverVersionToShow);
        // This is a double comparison against a literal. The parsed "5.3" equals the literal 5.3D
        // exactly, so version 5.3 itself passes.
        if(dServerVersionToShow >= lowerLimit)
            flag = true;
        return flag;
    }

    /**** start: Methods to specifically deal with the installation
     * page *****/

	/**
	 * Get the specific attribute value of server config object
	 * @param session
	 * @param attrName
	 * @return string : attribute value
	 */

    public static String getServerAttrValueAsString(IDfSession session , String attrName)
    {
    	String attrValue = null ;
    	try
    	{
    		  IDfTypedObject serverInfoObject = session.getServerConfig();

    		  // A missing attribute returns null rather than throwing.
    		  boolean isEnabled =  serverInfoObject.hasAttr(attrName) ;   
    		  //If attribute present  get its value
    		  if(isEnabled)
    		  {
    			  attrValue = serverInfoObject.getString(attrName);
    		  }

    	} 
    	catch (DfException e) 
    	{
    		throw new WrapperRuntimeException(e);
    	}
    	return attrValue ;
    }


    public static boolean isDocBaseAttrPresent(IDfSession session,
                                               String attr)
    {
        boolean attrPresent = false;
        try
        {
            IDfTypedObject serverInfoObject = (IDfTypedObject) session
                    .getDocbaseConfig();
            attrPresent = serverInfoObject.hasAttr(attr);
            return attrPresent;
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

	/**
	 * check if the repositry is 53 sp1
	 * @param session
	 * @return true or false
	 */

    
    public static boolean is53Sp1Docbase(IDfSession session)
    {
    	//If the netloc attr "is_cache_acs" is present then its a 53sp1 , since new for 53sp1
    	return AdminUtils.isNetlocAttrPresent(session , "is_cache_acs");    

    }
    
    
	/**
	 * Get the content server version of the session's repository
	 * @param session
	 * @return the content server version
	 */
    public static ContentServerVersion getContentServerVersion( IDfSession session )
    throws DfException 
    {
	    	ContentServerVersion serverVers = new ContentServerVersion( session );
	    	return serverVers;
    }
    
	/**
	 * check if the server version is at least the given version number
	 * @param verNum
	 * @param session
	 * @return true or false
	 */
    public static boolean isServerVersion( double verNum, IDfSession session )
    throws DfException 
    {
    	boolean retval = false;
	   	ContentServerVersion serverVers = AdminUtils.getContentServerVersion( session );
    	if( serverVers.getServerNumericVersion() >= verNum )
    		retval = true;
    	
    	return retval;
    }
    
    
	/**
	 * Check if a attribute is present in dm_acs_config
	 * @param session
	 * @param attr
	 * @return true if present, false if absent or on error
	 */
    public static boolean isNetlocAttrPresent(IDfSession session,
                                              String attr)
    {
        boolean attrPresent = false;
        
       try{
         // With no dm_acs_config object this returns null, and the result is false.
         IDfTypedObject acsConfig = (IDfTypedObject)session.getObjectByQualification("dm_acs_config");
         
         if(acsConfig!=null)
            attrPresent = acsConfig.hasAttr(attr);        
         else
            attrPresent = false;
       }catch(DfException ex){
        
       }
       return attrPresent;
    }

	/**
	 * check if the filestore description functionality is enabled
	 * on this repositry , since version 5.2.0 repository , for lower version no
	 * @param session
	 * @return true if supported else false
	 */
    public static boolean isFileStoreDescriptionEnabled(IDfSession session)
    {
        boolean isEnabled = false;
        try
        {
            String serverVersion = session.getServerVersion();
            // Same three-character parse as checkServerVersion, but as a float. For example,
            // "5.2.1" becomes 5.2f, and that passes because both values are the same float
            // literal.
            String serverVersionToShow = serverVersion.substring(0, 3);
            float serverVersionFloat = 0.00f;
            try
            {
                serverVersionFloat = Float.parseFloat(serverVersionToShow);
            }
            catch (NumberFormatException nfe)
            {
                throw new WrapperRuntimeException(nfe.getLocalizedMessage());
            }
            if (serverVersionFloat >= 5.2f)
            {
                //Content Server 5.2.0 and later support the file store description
                isEnabled = true;
            }
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        return isEnabled;
    }
    /***** end :  Methods to specifically deal with the installation page *****/


	public static int getDocbrokerPort(String docbaseName)
    throws DfException 
	{
	    VisibleRepositoryService visReposService = VisibleRepositoryService
            .getInstance();
	    String docbrokerPort = visReposService
	            .getDocbrokerPort(docbaseName);
	    int port;
	    try
	    {
	        port = Integer.parseInt(docbrokerPort);
	    }
	    catch (NumberFormatException nfe)
	    {
	        // A non-numeric port is turned into the checked DfException this method declares.
	        throw new DfException(nfe);
	    }
        return port;
    }
	
	
    public static void addDocbrokerToProjectionList(IDfSession session,
                                                    String brokerName,
                                                    String brokerPort,
                                                    String projectionNotes)
        throws DfException
    {
        // get the dm_server_config object
        IDfSysObject serverSysObject = ((IDfSysObject) (session.getServerConfig()));
        String sServerConfigName = serverSysObject.getObjectName();
        // Re-fetches the server config by its name to get a copy that is saved below.
        IDfSysObject serverConfig = ((IDfSysObject) (session
                .getObjectByQualification((new StringBuilder())
                        .append("dm_server_config where object_name='")
                        .append(sServerConfigName).append("'").toString())));
        if (serverConfig != null)
        {
            // repeating attributes are appended one by one
            int nPortNumber = 0;
            try
            {
                nPortNumber = Integer.parseInt(brokerPort);
            }
            catch (NumberFormatException nfe)
            {
                throw new DfException(nfe);
            }
            // The projection_* attributes are parallel repeating lists. Every append must add
            // exactly one value to each list, otherwise the lists fall out of step by index.
            serverConfig.appendString("projection_targets", brokerName);
            
            serverConfig.appendInt("projection_ports", nPortNumber);
            serverConfig.appendInt("projection_proxval", 1);
    
            serverConfig.appendString("projection_notes", projectionNotes);
            serverConfig.appendBoolean("projection_enable", true); 
            
            //should set projection_netloc_id and projection_netloc_enable for the favorites.
            if(serverConfig.hasAttr("projection_netloc_enable"))
            {           
            	// Keeps the netloc lists the same length as the others when they exist.
            	serverConfig.appendString("projection_netloc_id", "");
            	serverConfig.appendBoolean("projection_netloc_enable", false); 
            }            
            serverConfig.save();
        }
    }
    
    
    public static boolean isAlreadyProjecting(IDfSession session,
                                              String brokerName)
        throws DfException
    {
        boolean alreadyProjecting = false;
        IDfSysObject serverConfig = null;
        String sServerConfigName = null;
        IDfSysObject serverSysObject = ((IDfSysObject) (session.getServerConfig()));
        sServerConfigName = serverSysObject.getObjectName();
        // Unlike addDocbrokerToProjectionList, there is no null check. If no object matches,
        // findString throws NullPointerException.
        serverConfig = (IDfSysObject) session
                .getObjectByQualification((new StringBuilder())
                .append("dm_server_config where object_name='")
                .append(sServerConfigName).append("'").toString());
        int brokerIndex = serverConfig
                .findString("projection_targets", brokerName);
        if (brokerIndex != -1)
            alreadyProjecting = true;
        return alreadyProjecting;
    }
    
     
    /**
     * This method finds the docbrokers from from the dmr_docbroker_map
     * Vector returned consists of entries of hostname:portname
     * Falls back to the primary docbroker of the local client config
     * if the map has no docbroker entries
     * @return Vector containing the entries in dmr_docbroker_map
     */
    public static Vector getDocbrokerMap()
        throws DfException
    {
        Vector vdocbrokerList = new Vector();
        
        IDfTypedObject docbrokerMap = SessionManagerHttpBinding.getDocbrokerClient().getDocbrokerMap();
        
        // If either attribute is missing, or the map is empty below, the result falls back to the
        // single primary docbroker from the local client config. The result is never empty.
        if (!docbrokerMap.hasAttr(s_DocbrokerName)||
           !docbrokerMap.hasAttr(s_DocbrokerPort))
        {
            IDfClient clientX = DfClient.getLocalClient();
            IDfTypedObject clientcfg = clientX.getClientConfig();
            String hostname = clientcfg.getString("primary_host");
            String portname = String.valueOf(clientcfg.getInt("primary_port"));
            String hostport = hostname+":"+portname;
            vdocbrokerList.add(hostport);
        }
        else
        {
            int count = docbrokerMap.getValueCount(s_DocbrokerName);
            
            if (count==0)
            {
                IDfClient clientX = DfClient.getLocalClient();
                IDfTypedObject clientcfg = clientX.getClientConfig();
                String hostname = clientcfg.getString("primary_host");
                String portname = String.valueOf(clientcfg.getInt("primary_port"));
                String hostport = hostname+":"+portname;
                vdocbrokerList.add(hostport);
            }
            else
            {
                for(int i=0;i<count;i++)
                {
                    // Host names and ports are read by the same index. This assumes the port list
                    // has at least as many values as the host list.
                    vdocbrokerList.add(docbrokerMap.getRepeatingString(s_DocbrokerName,i)+":"+docbrokerMap.getRepeatingString(s_DocbrokerPort,i));
                }
            }
            
        }
        
        return vdocbrokerList;
    }
    
    /**
     * Finds the current session's docbroker host name
     * @param session
     * @return String
     * @throws DfException
     */
    public static String getCurrentDocbrokerName(IDfSession session)
    throws DfException
    {
        String docbrokerName = getDocborkerNamePortForDocbase(session
                .getDocbaseName());
        String docbrokerNameOnly = com.seldevia.web.util.HostUtil
                .getHostName(docbrokerName);
        return docbrokerNameOnly;
    }
    
    /**
     * This function would return the docbroker name from a string of the form "hostname:port"
     * @param docbrokerName
     * @return String
     */
    public static String getDocbrokerHostFromString(String docbrokerName)
    {
        return com.seldevia.web.util.HostUtil.getHostName(docbrokerName);
    }
    
    /**
     * This function would return the docbroker port from a string of the form "hostname:port"
     * @param docbrokerName
     * @return String
     */
    public static String getDocbrokerPortFromString(String docbrokerName)
    {
        return com.seldevia.web.util.HostUtil.getPortNumber(docbrokerName);
    }
    
    /**
     * finds the docbroker port for the current session's docbase
     */
    public static int getCurrentDocbrokerPort(IDfSession session)
        throws DfException
    {
        int docbrokerPort = Integer.parseInt(com.seldevia.web.util.HostUtil
                .getPortNumber(getDocborkerNamePortForDocbase(session
                        .getDocbaseName())));
        return docbrokerPort;
    }

    /**
     * Finds the docbroker (name:port) for the given docbase
     * This method first checks the docbase docbroker map
     * in session scope. If not found then sets the map again
     * @param docbaseName
     * @return String docbroker
     * @throws DfException
     */
    public static String getDocborkerNamePortForDocbase(String docbaseName) throws DfException {
      //make the name to lower case
      String fDocbaseName = docbaseName.toLowerCase();
      String docbroker = null;
      Hashtable docbaseDocbrokerMap= null;
      docbaseDocbrokerMap = (Hashtable)SessionState.getAttribute(DOCBASE_DOCBROKER_MAP);
      if(docbaseDocbrokerMap == null) {
        //set the session scope attribute
        docbaseDocbrokerMap = setDocbaseDocbrokerMap();
      }
      docbroker = (String)docbaseDocbrokerMap.get(fDocbaseName);

      // On a miss, the whole map is rebuilt once from all docbrokers. The result is still null if
      // no docbroker lists the docbase.
      if (docbroker == null || docbroker.length()==0) {
        //the docbase was added since
        //update the value for that session
        docbroker = (String)setDocbaseDocbrokerMap().get(fDocbaseName);
      }
     return docbroker;
    }

    /**
     * Sets the docbase docbroker map in the session state
     * It queries all docbrokers (global registration)
     * in the active docbrokers
     */
    private static Hashtable setDocbaseDocbrokerMap() throws DfException      {
      //get the docbroker map
      Hashtable fDocbaseDocbrokerMap = new Hashtable();
      IDfDocbaseMap docbaseMap = null;
      String docbroker = null;
      String docbrokerNameOnly = null;
      String docbrokerPort= null;
      IDfClient clientx = DfClient.getLocalClient();
      //get the local machine docbrokers of global registeration
      Vector vDocbrokerList = getDocbrokerMap();

      //query all docbrokers for their docbase map
      //add visible repositories from each docbroker and their corresponding docbrokers
      for(int i = 0 ; i < vDocbrokerList.size() ; i++){
        docbroker = (String)vDocbrokerList.elementAt(i);
        docbrokerNameOnly = getDocbrokerHostFromString(docbroker);
        docbrokerPort = getDocbrokerPortFromString(docbroker);
        docbaseMap = null;
        try {
          // get the docbase map from each docbroker  and add docsbase visibility
          docbaseMap = clientx.getDocbaseMapEx(null,docbrokerNameOnly,docbrokerPort);
        } catch(DfException dfe) {
          //when DfExcpetion then continue without adding the rep visibility.
          // for e.g. suppose IDfMultiDocbaseBrokerIdentity:MultiDocbaseBrokerIdentity
          // fails{} then
          // setting the docbase docbroker map should continue with the
          // other docbrokers
          continue;
        } // end of try-catch
        if (docbaseMap!=null) {
          int docbaseCount = docbaseMap.getDocbaseCount();
          for(int j = 0; j < docbaseCount ; j++){
            // If several docbrokers list the same docbase, the last one in list order wins.
            fDocbaseDocbrokerMap.put(docbaseMap.getDocbaseName(j).toLowerCase(),docbroker);
          }
        } // end of if docbase map null
      } // end of for loop

      // remove and insert in session the object again.
      SessionState.removeAttribute(DOCBASE_DOCBROKER_MAP);
      // Caches the map in session state. Later lookups reuse it until a miss forces a rebuild.
      SessionState.setAttribute(DOCBASE_DOCBROKER_MAP,fDocbaseDocbrokerMap);
      return fDocbaseDocbrokerMap;
    } // end of setDocbaseDocbrokerMap()


   /**
    * Finds all docbases known by a DocbaseService
    * @return Vector List of docbases
    * @throws DfException
    */
  public static Vector getAllKnownDocbases() throws DfException {
    VisibleRepositoryService visRepService = VisibleRepositoryService.getInstance();
    List allVisReposList = visRepService.getAvailableRepositories();

    Vector allReposVector = new Vector();
    for(int i=0 ; i<allVisReposList.size() ; i++)
    {
      Repository repository = (Repository)allVisReposList.get(i);
      String visibleDocbase = repository.getRepositoryName();
      allReposVector.add(visibleDocbase);
    }
    return allReposVector;
  }

    public static IDfTime getServerTime(IDfSession session) throws DfException {
         IDfCollection collection = null;
         IDfTime theTime = null;
        try{
          // Runs the server TIME method. The time is read from the "result" column of the first
          // row, and the result is null if there are no rows.
          collection = session.apply(null,"TIME",null,null, null);
          if (collection.next()) {
            theTime = collection.getTime("result");
          }
        } finally {
          if (collection != null) {
             // The collection is closed even when next() or getTime throws.
             collection.close();
          }
        }
        return theTime;
    }

    /**
     * Get Path.name after last / What we want from component path to a name
     * @return name
     */
    public static String getComponentNLSName(String strPath)
    {
       // A path with no "/" is returned unchanged. For example, "a/b/c" gives "c" and "a/" gives
       // "".
       int nSlashIndex = strPath.lastIndexOf('/');
       if (nSlashIndex == -1)
           return strPath;
       return strPath.substring(nSlashIndex + 1);
    }

}
