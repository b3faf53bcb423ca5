package com.seldevia.web.formext.repository;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.formext.privilege.PrivilegeService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Singleton service class to Maintain visible repository list for the user.
 * Visible repositories list will determine which repository (docbase) may be
 * accessed by a user.  The list is persisted as a user preference.
 * <code>VisibleRepositories</code> is a list of repository names separated
 * by a special character.   Examples:  "Docbase1;" or
 * "Docbase2;www2;Docbase3;" This class provides methods to
 * transform the list of <code>Repository</code> into a string that can be
 * persisted as the user's preference.
 * <pre>
 * If VisibleRepositories is null or empty string, the visible repository
 * list is empty. Entries no longer available from the docbroker are dropped.
 * </pre>
 * @see PrivilegeService
 */
public class VisibleRepositoryService {

   /** *VisibleRepositories list from user preference. */
   private static final String VISIBLE_REPOSITORIES_STR =
           "visiblerepositories";

   /**
    * Repository separator. Separator used in persistent format of
    * VisibleRepositories
    */
   private static final String REPOSITORY_SEPARATOR = ";";

   /** Contract id of Docbroker configuration list. */
   private static final String DOCBROKER_CONFIG_LIST =
      "application.authentication.docbroker.list";


   /** Client session key for current docbaker and port table. */
   private static final String DOCBROKER_NAME_AND_PORT_TABLE =
      "docbrokernameandporttable";

   //Singleton instance
   private static VisibleRepositoryService s_VisibleRepository = null;

   //Initializing the singleton instance.
   static {
      // Created eagerly at class load, so getInstance never returns null. The instance holds no
      // state; all data lives in preferences and the session.
      s_VisibleRepository = new VisibleRepositoryService();
   }


   /**
    * Private Constructor.
    */
   private VisibleRepositoryService(){}

   /**
    * Gets the singleton instance of visible repository service
    *
    * @return
    *    The singleton instance.
    */
   public static synchronized VisibleRepositoryService getInstance() {
      return s_VisibleRepository;
   }

   /**
    * Get list of visible repositories.  VisibleRepositories
    * is a list of repository name separated by a special character
    * Example: "Docbase1;" or "Docbase2;www2;Docbase3;"
    *
    * This method transforms the stored preference into a List of
    * Repository instances, optionally adding connected repositories.
    *
    */
   public List getVisibleRepositories(boolean bincludeConnected) {

	  String visibleRepositoryString = getRepositoryPreference();
      List list = null;
      List visibleRepositoryList = null;
      if (visibleRepositoryString != null && visibleRepositoryString.length() > 0) {
    	  visibleRepositoryList = transformStringToRepositoryList(visibleRepositoryString);
      } else {
    	  visibleRepositoryList = new ArrayList();
      }

      //Remove repositories that are no longer valid.
      list = this.getAvailableDocbases();
      // Walks backwards so that remove(index) does not shift entries that are still to be checked.
      for(int removeIndex = visibleRepositoryList.size()-1; removeIndex >= 0; removeIndex--){
    	  Repository repo = (Repository)visibleRepositoryList.get(removeIndex);
    	  // Entries whose name the docbroker map no longer reports are dropped. The result is not
    	  // written back, so the stored preference still holds them.
    	  if(!list.contains(repo.getRepositoryName())){
    		  visibleRepositoryList.remove(removeIndex);
    	  }
      }

	// Connected repositories are added after the availability filter, so a connected repository
	// appears even if the docbroker map does not list it.
	if (bincludeConnected) {
		List connectedRepositories = SessionManagerHttpBinding.getConnectedRepositories();
		Iterator iterator = connectedRepositories.iterator();
		while (iterator.hasNext()) {
			Repository repo = (Repository) iterator.next();
			// Skips names already present, so a repository appears at most once even when it is
			// both stored and connected.
			if (!containsRepository(visibleRepositoryList, repo.getRepositoryName()))
				visibleRepositoryList.add(repo);
		}
	}
      return visibleRepositoryList;
   }

   /**
    * Gets all of the available docbases/repositories.
    */
   public List getAvailableDocbases(){

	   List list = new ArrayList();

       try
       {
           // Each call queries the docbroker map afresh. DfException is rethrown unchecked, so
           // callers do not declare it.
           IDfDocbrokerClient client = SessionManagerHttpBinding.getDocbrokerClient();
           IDfDocbaseMap map = client.getDocbaseMap();
           int count = map.getDocbaseCount();
           for (int i = 0; i < count; i++){
               list.add(map.getDocbaseName(i));
           }

       }
       catch (DfException e)
       {
           throw new WrapperRuntimeException(e);
       }

       return list;
   }

   /**
    * Add a repository to the list.
    *
    * @param repositoryName The repository (docbase) name to be added.
    */
   public void addVisibleRepository(String repositoryName) {

      // This starts from the raw stored list rather than getVisibleRepositories. Stale entries
      // therefore survive an add, unlike a remove.
      List newRepositories = transformStringToRepositoryList(
                        getRepositoryPreference());
      if (addRepositoryToList(newRepositories, repositoryName)) {
         //  Flush the new list to the persistent storage
         String newList = transformRepositoryListToString(newRepositories);
         writeRepositoryPreference(newList);

      }

   }

   /**
    * If needed, update docbroker list to the configured list.
    */
  public void updateDocbrokerClient(String docbaseName) {

    String oldDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
    IDfSession session = null;
    try
    {
      IDfDocbrokerClient client = SessionManagerHttpBinding.getDocbrokerClient();
      // The current docbase is switched for the duration of the call. The finally block always
      // restores the previous value, even when an exception is thrown.
      SessionManagerHttpBinding.setCurrentDocbase(docbaseName);
      if (!client.isDocbrokerModificationEnabled())
      {
        // Docbroker modification is enabled only for sysadmin users, and only when it is not
        // already enabled.
        if (PrivilegeService.isUserAssignedPrivilege(null, "sysadmin", null, null))
        {
          List list = SessionManagerHttpBinding.getDefaultDocbrokerList();
          session = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
          client.setDocbrokerModificationEnabled(true, session);
          List docbrokerList = getInstance().getFavoriateDocbrokerList();

          if (docbrokerList != null)
          {
            for (int i = 0; i < docbrokerList.size(); i++)
            {
              ConnectionBroker cb = (ConnectionBroker) docbrokerList.get(i);
              String cbName = cb.getDocbrokerName();
              String cbPort = cb.getDocbrokerPort();
              // Favourites already in the default list are not added again. cbPort must parse as
              // an int, or NumberFormatException escapes and is not wrapped.
              if (!containsDocbroker(list, cb))
                client.addDocbroker(cbName, Integer.parseInt(cbPort));
            }
          }
        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    finally
    {
      // The session obtained for enabling modification is released here on every path. It is null
      // when the privilege branch did not run.
      if (session != null)
        session.getSessionManager().release(session);
      SessionManagerHttpBinding.setCurrentDocbase(oldDocbaseName);
    }
  }

  public boolean containsDocbroker(List connectionBrokers, ConnectionBroker docbroker)
  {
    boolean result = false;
    if (connectionBrokers != null)
    {
      Iterator iter = connectionBrokers.iterator();
      while (iter.hasNext())
      {
        ConnectionBroker saveDocbroker = (ConnectionBroker) iter.next();
        // The match relies on ConnectionBroker.equals, not on a name comparison.
        if (saveDocbroker.equals(docbroker))
        {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
    * Removes a repository from the list. First looks up the repository
    * to be removed in the list (if found it removes it and flushes the
    * new list to persistent storate, otherwise do nothing.)
    *
    * @param repositoryName The Full Qualified Name of the Repository.
    */
   public void removeVisibleRepository(String repositoryName) {

      // This starts from the filtered list, so a successful remove also persists the dropping of
      // repositories that are no longer available.
      List newRepositories = getVisibleRepositories(false);
      if (removeRepositoryFromList(newRepositories, repositoryName)) {
         //	flush the new list to the persistent storage
         String newList = transformRepositoryListToString(newRepositories);
         writeRepositoryPreference(newList);

      }

   }

   /**
    *
    * @param repolist  New visible repository list. It will replace the old visible repository list.
    */
   public void replaceVisibleRepositories(List repolist) {
       String newRepositories = this.transformRepositoryListToString(repolist);
       writeRepositoryPreference(newRepositories);
   }

   /**
    * Gets whether the given repository is visible.  This method performs to lookup
    * of the repositories in the list and returns true if the given repository is
    * visible, False otherwise.
    *
    * @param repositoryName The Full Qualified Name of the Repository.
    */
   public boolean isRepositoryVisible(String repositoryName) {
      List list = getVisibleRepositories(false);
      return containsRepository(list, repositoryName);
   }

   /**
    * Transform visible repository list into a String that can be persisted
    * as user preference.
    *
    * @param	theRepositories	Repository List to be transformed
    * @return	String String formatted repository list
    */
   public String transformRepositoryListToString(List theRepositories) {

      StringBuffer buffer = new StringBuffer(256);

      //Add each repository name in the list, separated by the repository separator
      if(theRepositories != null) {
         for (int index = 0; index < theRepositories.size(); ++index) {

            // The separator goes only between entries, so the output has no trailing ";". For
            // names A and B the result is "A;B". An empty or null list gives "".
            if (index  > 0) {
               buffer.append(REPOSITORY_SEPARATOR);
            }
            Repository repository = (Repository)theRepositories.get(index);
            buffer.append(repository.asString());
         }
      }

      return(buffer.toString());

   }

   /**
    * Transform String formatted visible repository list into a List.
    *
    * @param	repositoryString String formatted repository list
    * @return	List List of Repository instances
    */
   public List transformStringToRepositoryList(String repositoryString) {

      List repositoryList = new ArrayList();
      if(repositoryString != null) {
         // StringTokenizer collapses consecutive separators and ignores a trailing one.
         // "Docbase1;;Docbase2;" therefore yields two entries, and "" or ";" yields none.
         StringTokenizer strTokenizer =
            new StringTokenizer(repositoryString, REPOSITORY_SEPARATOR);

         //Get and add each repository into the list.
         while ( strTokenizer.hasMoreTokens()) {
            String repositoryName = strTokenizer.nextToken();
            repositoryList.add(new Repository(repositoryName));
         }
      }

      return(repositoryList);
   }

   public List transformStringToDocbrokerList(String docbrokerString)
   {

     List docbrokerList = new ArrayList();
     // Unlike the repository variant, an empty string is checked explicitly. Null or "" gives an
     // empty list, never null.
     if(docbrokerString != null && docbrokerString.length() > 0) {
        StringTokenizer strTokenizer =
           new StringTokenizer(docbrokerString, REPOSITORY_SEPARATOR);

        //Get and add each docbroker into the list.
        while ( strTokenizer.hasMoreTokens()) {
           String docbrokerName = strTokenizer.nextToken();
           ConnectionBroker cb = new ConnectionBroker(docbrokerName);
           docbrokerList.add(cb);
        }
     }
     return docbrokerList;
   }

   public List getFavoriateDocbrokerList()
   {
     String docbrokerString = readDocbrokerAndPortList();
     return transformStringToDocbrokerList(docbrokerString);
   }

   public String transformDocbrokerListToString(List docbrokerList) {


     // docbrokerList must not be null; it is iterated without a check.
     Iterator docbrokerIter = docbrokerList.iterator();
     int index = 0;
     StringBuffer docbrokerBuffer = new StringBuffer();
	 String docbrokerSet = "";

	 while (docbrokerIter.hasNext())
         {
                 if (index > 0)
                 {
                         docbrokerBuffer.append(REPOSITORY_SEPARATOR);
                 }
		 ConnectionBroker docbroker = (ConnectionBroker)docbrokerIter.next();
		 // The text of each entry is trimmed before joining, so surrounding blanks are not stored.
		 docbrokerBuffer.append(docbroker.asString().trim());
	  	 index++;
         }
		 // Appending to "" just copies the buffer. An empty list produces "".
		 docbrokerSet += docbrokerBuffer.toString();
         return(docbrokerSet);
   }
   /**
    * Gets a reference to the specified repository. This method searches the visible repositories
    * list for the given repository.
    *
    * @param repositoryName the name of the repository to search for
    * @return the Repository Class instance that is found.  Null is returned if the repository was not found.
    */
   public Repository getVisibleRepository(String repositoryName) {
      Repository temp;
      Repository visibleRepository = null;
      List list = getVisibleRepositories(false);
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
         temp = (Repository)iterator.next();
         if (temp.getRepositoryName().equals(repositoryName)){
            visibleRepository = temp;
            break;
         }
      }
      return(visibleRepository);
   }

   /**
    * Add docbroker name and port number to configuration.
    *
    * @param docbrokerName
    *        docbroker name.
    * @param port
    *        docbroker's port number.
    */
   public void addDocbroker(String docbrokerName, String port)
   {
     Hashtable table = initDocbrokerAndPortHashtable();
     if ((table == null) || (docbrokerName == null) || (docbrokerName.length() <= 0)) {
       return;
     }
     String docbrokerPort = null;
     if(port!=null && port.length()>0){
    	 docbrokerPort = port;
     }else{
    	 // Used when no port is given, so a bare host name still gets a complete entry.
    	 docbrokerPort = "1489";
     }
     // Hashtable keys are case-sensitive, so re-adding a name that differs only in case creates a
     // second entry. It does not replace the first.
     table.put(docbrokerName, docbrokerPort);
     // This re-stores the same table object that was just mutated, so the session attribute is
     // kept in step with the preference written below.
     SessionState.setAttribute(DOCBROKER_NAME_AND_PORT_TABLE, table);

     // This rebuilds the whole preference from the table, default docbrokers included. After any
     // add, the stored preference holds defaults plus favourites.
     List brokerList = new ArrayList(table.size());
     for (Enumeration enumeration = table.keys(); enumeration.hasMoreElements(); )
     {
       docbrokerName = (String)enumeration.nextElement();
       ConnectionBroker docbroker = new ConnectionBroker();
       docbroker.setDocbrokerName(docbrokerName);
       docbroker.setDocbrokerPort((String)table.get(docbrokerName));
       brokerList.add(docbroker);
     }

     try{
	      // The preference is written only after the session table was already updated. If the
	      // write fails, the session and the stored list disagree until the table is rebuilt.
	      IPreference pref = EnvironmentService.getEnvironment( ).getPreferenceContract( );
	      pref.writeString(DOCBROKER_CONFIG_LIST,transformDocbrokerListToString(brokerList), EnvironmentConfigScope.USER);
     } catch(EnvironmentPreferenceException  epe) {
	      throw new WrapperRuntimeException(epe);
     }

   }

   /**
    * Get docbroker's port settings by its name.
    * @param docbrokerName docbroker's name
    * @return docbroker's port number
    */
   public String getDocbrokerPort(String docbrokerName)
   {
     String port = null;
     if (docbrokerName != null) {
       Hashtable table = initDocbrokerAndPortHashtable();
       if (table != null) {
         String realName = docbrokerName;
         Enumeration enumeration = table.keys();
         while (enumeration.hasMoreElements()) {
           String element = (String)enumeration.nextElement();
           // Case-insensitive match. If several keys differ only in case, the last one enumerated
           // wins, and Hashtable enumeration order is unspecified.
           if (!element.equalsIgnoreCase(realName)) continue;
           realName = element;
         }

         // When no key matches, realName is still the caller's spelling. The lookup then returns
         // null, which callers read as "unknown docbroker".
         port = (String)table.get(realName);
       }
     }
     return port;
   }

   /**
    * Remove an existing docbroker by its given name.
    * @param docbrokerName
    *            Given docbroker name.
    */
   public void removeDocbroker(String docbrokerName)
   {
     if (docbrokerName != null) {
       Hashtable table = initDocbrokerAndPortHashtable();
       if (table != null) {
         String realName = docbrokerName;
         Enumeration enumeration = table.keys();
         while (enumeration.hasMoreElements()) {
           String element = (String)enumeration.nextElement();
           // Same case-insensitive resolution as getDocbrokerPort, so "HOST" removes the entry
           // stored as "host".
           if (!element.equalsIgnoreCase(realName)) continue;
           realName = element;
         }

         table.remove(realName);
       }
       // This runs even when table is null. It stores null under the session key, which lets the
       // next init rebuild the table from the defaults and the preference.
       SessionState.setAttribute(DOCBROKER_NAME_AND_PORT_TABLE, table);
     }
   }

   /**
    * Get all of available repositories that can be authenticated.
    *
    * @return all of available repositories.
    */
   public List getAvailableRepositories() {
     return getAvailableRepositories( false );
   }

   /**
    * Get all of available repositories that can be authenticated, sorted by name.
    *
    * @param bnotIncludeVisibleDocbase true to leave out repositories that are already visible.
    * @return all of available repositories.
    */
   public List getAvailableRepositories(boolean bnotIncludeVisibleDocbase) {

      List rList = new ArrayList();
      List available = this.getAvailableDocbases();

      List visible = null;
      // The visible list is fetched only when it is needed for exclusion, because it costs a
      // docbroker query.
      if(bnotIncludeVisibleDocbase==true)
    	  visible = this.getVisibleRepositories(false);

      int size = available.size();
      for(int index = 0; index < size; index++) {
         String doc = (String)available.get(index);
         // do not include visible repositories.
         if(bnotIncludeVisibleDocbase==true && containsRepository(visible,doc)) {
      	  	continue;
         }

         // keep the available sort order.
         int len = 0;
         boolean success = true;
         // This is an insertion sort by case-insensitive order, which keeps rList sorted as each
         // name is added. An exact, case-sensitive match is a duplicate and is skipped.
         while( len < rList.size() ) {
            String rName = ( (Repository)rList.get( len ) ).getRepositoryName();
            int status = doc.compareTo( rName );
            if( status == 0 ) {
               success = false;
               break;
            }
            else if( doc.compareToIgnoreCase( rName ) < 0 ) {
               break;
            }
            len++;
         }

         if( success == true ) {
            Repository repository = new Repository();
            repository.setRepositoryName( doc );
            rList.add( len, repository );
         }
      }

      return rList;
   }

   /**
    * Gets list of docbrokers' configuration.
    * @return list of ConnectionBroker instances.
    */
   public List getDocbrokerList() {

      // Returns null only when the table could not be created. The order follows Hashtable
      // enumeration, not insertion order.
      List theDocbrokers = null;
      Hashtable table = initDocbrokerAndPortHashtable();

      if (table != null) {
         theDocbrokers = new ArrayList(table.size());
         Enumeration enumeration = table.keys();
         while (enumeration.hasMoreElements()) {
            String name = (String)enumeration.nextElement();
            String port = (String)table.get(name);
            ConnectionBroker docbroker = new ConnectionBroker();
            docbroker.setDocbrokerName(name);
            docbroker.setDocbrokerPort(port);
            theDocbrokers.add(docbroker);
         }

      }
      return theDocbrokers;
   }

   /**
    * Check whether a docbroker's name exist or not.
    *
    *  @param docbrokerName
    *         docbroker's name
    */
   public boolean isDocbrokerValid(String docbrokerName) {

      boolean exist = false;
      Hashtable table = initDocbrokerAndPortHashtable();
      if (table != null) {
         exist = table.containsKey(docbrokerName);
      }
      return exist;
   }

   /**
    * Read docbroker list from user config file.
    * @return the docbroker list preference value
    */
   private String readDocbrokerAndPortList() {

      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      String docbrokerNameAndPort = null;
      try {
         docbrokerNameAndPort = pref.lookupString( DOCBROKER_CONFIG_LIST, EnvironmentConfigScope.USER);
      }
      catch(EnvironmentPreferenceException  epe) {
         throw new WrapperRuntimeException(epe);
      }
      return docbrokerNameAndPort;
   }

   /**
    * Replace existing docbroker list with the given one.
    * @param docbrokerList
    *
    */
   public void replaceDocbrokerList(List docbrokerList) {

      String docbrokerListStr = transformDocbrokerListToString(docbrokerList);
      IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
      try {
         pref.writeString(DOCBROKER_CONFIG_LIST,docbrokerListStr, EnvironmentConfigScope.USER);

         // clear the cached the docbroker list from session.
         SessionState.removeAttribute(DOCBROKER_NAME_AND_PORT_TABLE);
      }
      catch(EnvironmentPreferenceException  epe) {
         throw new WrapperRuntimeException(epe);
      }
   }

   /**
    * Do the not empty check on the given repository name.
    *
    *  @param repositoryName The repositoryName to be checked.
    */
   private boolean stringsNotEmpty(String repositoryName) {

      if( (repositoryName!=null) && (repositoryName.length()!=0)) {

         return(true);
      }

      // This method never returns false. An empty name is reported by throwing, so add and remove
      // fail loudly instead of silently doing nothing.
      throw new IllegalArgumentException("Null or empty repository Name specified!");
   }

   /**
    * Get Visible Repository preference from user config file.
    *
    *
    */
   private String getRepositoryPreference() {
      String repositoryString = null;
      IPreference pref        = EnvironmentService.getEnvironment( ).getPreferenceContract( );
      try  {
         repositoryString = pref.lookupString( VISIBLE_REPOSITORIES_STR, EnvironmentConfigScope.USER);
      }
      catch(
         EnvironmentPreferenceException  epe) {
         throw new WrapperRuntimeException(epe);
      }

      return(repositoryString);
   }

   /**
    * Write the given list of repository names to user config file.
    *
    */
   private void writeRepositoryPreference(String visibleRepositories) {
      // Null is never written, so a null argument leaves the old preference untouched. An empty
      // list is written as "".
      if (visibleRepositories != null) {
         IPreference pref = EnvironmentService.getEnvironment( ).getPreferenceContract( );
	 try {
            pref.writeString(VISIBLE_REPOSITORIES_STR,visibleRepositories, EnvironmentConfigScope.USER);
	 }
         catch(
            EnvironmentPreferenceException epe) {
         }
      }
   }

   /**
    * Add the given repository name into the List.
    *
    * @param	theRepositories	List of repositories to which repositoryName should
    *					be added.
    * @param	repositoryName	The repositoryName to be added
    * @return	boolean	indicates whether the repositoryName was added to the List.
    */
   private boolean addRepositoryToList(List theRepositories,
										String repositoryName) {

      boolean status = false;

      if (stringsNotEmpty(repositoryName)) {
         // do not allow duplicate
         if(!containsRepository(theRepositories, repositoryName)) {
            Repository repository = new Repository();
            repository.setRepositoryName(repositoryName);
            theRepositories.add(repository);
            status = true;
         }

      }

      return(status);
   }

   /**
    * Remove the repository from the repository list given that the repository name
    * is not null or empty string.
    *
    * (1)  Looks up the repository in the list.
    * (2)  If the repository is found in the list, remove the entry and return true
    *		otherwise, do nothing and return false.
    *
    * @param	theRepositories The list of repositories to which repositoryName should
    *				be removed.
    * @param	repositoryName	The repositoryName to be removed
    * @return	boolean	indicates whether the repositoryName was removed from the List.
    */
   private boolean removeRepositoryFromList(List theRepositories,
                                            String repositoryName) {
      boolean status = false;

      if (stringsNotEmpty(repositoryName)) {

         Iterator iterator = theRepositories.iterator();
         Repository repositoryInList;
         while (iterator.hasNext()) {
            repositoryInList = (Repository)iterator.next();
            if (repositoryName.equals(repositoryInList.getRepositoryName())) {
               // Removes by object through List.remove and stops at the first match. The early
               // break also avoids modifying the list while the iterator is still in use.
               theRepositories.remove(repositoryInList);
               status = true;
               break;
            }
         }

      }

      return(status);
   }

   /**
    * Return true if the target List contains the given repository name.
    *
    * @param	theRepositories	List to be searched
    * @param	repositoryName	The repository nameto be searched for
    * @return	boolean	indicates whether the List contains the repositoryName
    */
   private boolean containsRepository(List theRepositories,
									String repositoryName) {
      boolean status = false;
      // A null list or a null or empty name always counts as not contained.
      if(theRepositories != null && repositoryName != null && repositoryName.length() > 0) {
         Iterator iterator = theRepositories.iterator();
         Repository repository;
         while (iterator.hasNext()) {
            repository = (Repository)iterator.next();
            // Comparison is case-sensitive. An entry with a null name would throw here.
            if (repository.getRepositoryName().equals(repositoryName)) {
               status = true;
               break;
            }
         }
      }

      return(status);
   }

   /**
    * Create a hashtable object, which map docbroker name to a port number.
    * docbroker's name can be host name or IP address; port number means
    * those ports that connection broker will listen for clients' query from session
    * manager.
    *
    * @return hashtable
    *         A hashtable mapping docbroker host to a port
    *         in this form: <K,V> = <CompanyServerB,1490>
    */
   private Hashtable createDocbrokerAndPortHashtable()
   {
     Hashtable table = new Hashtable();
     String docbrokerName = null;
     String docbrokerPort = null;
     Object connectionBroker = null;
     Object favoriteDoc = null;
     List list = SessionManagerHttpBinding.getDefaultDocbrokerList();
     if (list != null)
     {
       for (int index = 0; index < list.size(); index++)
       {
         connectionBroker = list.get(index);
         docbrokerName = ((ConnectionBroker)connectionBroker).getDocbrokerName();
         docbrokerPort = ((ConnectionBroker)connectionBroker).getDocbrokerPort();
         table.put(docbrokerName, docbrokerPort);
       }
     }

     List favoriteDocList = getFavoriateDocbrokerList();
     if (favoriteDocList != null)
     {
       for (int i = 0; i < favoriteDocList.size(); i++) {
         favoriteDoc = favoriteDocList.get(i);
         docbrokerName = ((ConnectionBroker)favoriteDoc).getDocbrokerName();
         docbrokerPort = ((ConnectionBroker)favoriteDoc).getDocbrokerPort();
         // A favourite entry overrides a default entry of the same name only when its port
         // differs. Entries with a null name or port are skipped, because Hashtable rejects null
         // keys and values.
         if ((docbrokerName != null) && (docbrokerPort != null) && (!table.containsKey(docbrokerName) ||
           !table.get(docbrokerName).toString().equals(docbrokerPort)))
           table.put(docbrokerName, docbrokerPort);
       }

     }

     // The merged table is cached in the session. Later reads reuse it until replaceDocbrokerList
     // removes the attribute, so preference edits made elsewhere are not seen before then.
     SessionState.setAttribute(DOCBROKER_NAME_AND_PORT_TABLE, table);
     return table;
   }

   /**
    * Initialize the DocbrokerAndPortHashtable.
    * This method will check whether there is a cached hashtable stored in client session,
    * if there is such an instance in the client, this method will return the cached
    * one, otherwise, it calls createDocbrokerAndPortHashtable() to create a new one.
    * @return hashtable
    */
   private Hashtable initDocbrokerAndPortHashtable()
   {
     // The cached table is returned as is, and callers mutate it directly. Any put or remove on it
     // changes the session copy too.
     Hashtable table = (Hashtable)SessionState.getAttribute(DOCBROKER_NAME_AND_PORT_TABLE);
     if (table == null) {
       table = createDocbrokerAndPortHashtable();
     }
     return table;
   }

}
