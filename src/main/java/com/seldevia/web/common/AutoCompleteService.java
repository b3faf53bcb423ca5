package com.seldevia.web.common;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.env.ISession;
import com.seldevia.web.env.ISessionListener;
import com.seldevia.web.env.PreferenceRepository;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TimerTask;

import javax.servlet.http.HttpSession;

public class AutoCompleteService implements ISessionListener {

	private static AutoCompleteService s_AutoComplete = null;

	

	// Preference constants for AutoComplete
	public static final String PREF_AUTO_COMPLETE_ELEMENT = "application.autocomplete";
	public static final String PREF_AUTO_COMPLETE_MIGRATION = 
		"application.preference_migration";
	
	// Possible Autocomplete options
	public static enum Option {
		INVISIBLE, ENABLED, DISABLED;
	};
	
	private long			interval = 600;
	private HashMap			m_autoCompleteDataQueue;
	

	public AutoCompleteService() {
		try {
			// A missing bundle key makes getString throw MissingResourceException, which is not
			// caught here; only a non-numeric value falls back to the default of 600.
			ResourceBundle	configBundle =
				ResourceBundle.getBundle(AutoCompleteService.class.getName());
			if (configBundle != null)
				interval = Long.parseLong(configBundle
						.getString("autoCompleteStoreThreadCycle"));
		} catch (NumberFormatException ex) {
		}
		// The interval is configured in seconds and converted to milliseconds, so 600 becomes
		// 600000 (ten minutes). Zero or a negative value disables the periodic flush entirely,
		// leaving saves to session end.
		if (interval > 0) {
			interval *= 1000;
			TimerService.getTimer().schedule(new TimerTask() {
				public void run() {
					saveToRepository();
				}
			}, interval, interval);
		}
		// The queue is created after the timer is scheduled, so the first run must not fire before
		// this line; the initial delay equal to the interval prevents that for any positive
		// interval.
		m_autoCompleteDataQueue = new HashMap(103);
	}

	final public void notifySessionStart(HttpSession session) {
	}

	final public void notifySessionFinish(HttpSession session) {
		// Passing false means a session that never used autocomplete creates no store just to be
		// torn down.
		IAutoCompleteDataStore	store =
			getAutoCompleteDataStore( false /* create */);
		// The entry leaves the queue before saving, so the timer cannot pick up the same store
		// while it is saved here.
		if (store != null && store.isInitialized() && store.isDirty()) {

			/* Remove the entry from the HashMap */
			removeFromQueue(store.getUserId());

			/* Save the store as this is the last chance to do it
			 * before the session is invalidated
			 */
			store.save();
		}
	}

  	
	private static int getAutoCompleteMaxEntriesSize() {
		return getConfiguredInt(AUTOCOMPLETE_MAX_ENTRIES_ELEMENT,
				DEFAULTMAXENTRIESSIZE);
	}

	/**
	 * Lazy singleton guarded by the class lock; the constructor schedules a timer task, so
	 * creating a second instance would schedule a second flush.
	 */
	public static AutoCompleteService getInstance() {
		synchronized (AutoCompleteService.class) {
			if (s_AutoComplete == null) {
				s_AutoComplete = new AutoCompleteService();
			}
			return s_AutoComplete;
		}
    }

    public int getAutoCompleteMaxSuggestionSize() {
        return getConfiguredInt(AUTOCOMPLETE_MAX_SUGGESTION_ELEMENT,
				DEFAULTMAXSUGGESTIONSIZE);
    }

	/** Returns the current autocomplete option
	 * 
	 * @return an Option value corresponding the current autocomplete settings
	 */
    public Option getAutoCompleteOption() {

		// check if the autocomplete feature is enabled in
		// the application configuration (the default is 'true')
        boolean autoCompleteEnabled = getConfiguredBoolean(
				   AUTOCOMPLETE_CONTROL_ELEMENT, DEFAULTAUTOCOMPLETEENABLE);

		// if accessibility is enabled then override the 'autoCompleteEnabled'
		// and disable autocomplete and return option INVISIBLE
		if (AccessibilityService.isAllAccessibilitiesEnabled()) {
			// Accessibility mode hides the feature even when configuration and user preference
			// enable it.
			autoCompleteEnabled = false;
		}

		// if autocomplete is not enabled in the configuration
		// then return option INVISIBLE
		if (!autoCompleteEnabled) {
			return Option.INVISIBLE;
		}

		// Check the Preferences
		IPreference prefs = EnvironmentService.getEnvironment().getPreferenceContract();
		
		// A null here means the user has no stored preference, so the configured value stands.
		Boolean bAutoCompleteEnabled = null;
		try {
			bAutoCompleteEnabled = (Boolean) prefs.lookupBoolean(PREF_AUTO_COMPLETE_ELEMENT, EnvironmentConfigScope.USER);
		} 
		catch (EnvironmentPreferenceException e) {
			Trace.error("Error when looking up variable " + PREF_AUTO_COMPLETE_ELEMENT, e);
		}
		
		// Get the Preference value. 
		if (bAutoCompleteEnabled != null) { 
			autoCompleteEnabled = (bAutoCompleteEnabled.booleanValue());
		} 

		return autoCompleteEnabled ? Option.ENABLED : Option.DISABLED;
	}
	
	/**
	 * Any option other than ENABLED, including INVISIBLE and null, is written as false.
	 */
	public static void setAutoCompleteOption(AutoCompleteService.Option option) {
		IPreference prefs = EnvironmentService.getEnvironment().getPreferenceContract();
		
		try {
			boolean bAutoComplete = false;
			if(option == Option.ENABLED) {
				bAutoComplete = true;
			}
			prefs.writeBoolean(PREF_AUTO_COMPLETE_ELEMENT, bAutoComplete, EnvironmentConfigScope.USER);
		} 
		catch (EnvironmentPreferenceException e) {
			Trace.error("Error when looking up variable " + PREF_AUTO_COMPLETE_ELEMENT, e);
		}
	}
	
	 
    /**
     * Always returns a list, never null; the list returned is the store's live list when one
     * exists, not a copy.
     */
    public synchronized List<String> getAutoCompleteEntries(String inputFieldId) {
		List<String> entries = getAutoCompleteDataStore( true /* create */).getAutoCompleteEntries(inputFieldId);
		if (entries != null) {
			return entries;
		} else {
			return new ArrayList<String>();
		}
    }

    public void addAutoCompleteEntry(String inputFieldId, String entry) {

		IAutoCompleteDataStore	autoCompleteDataStore =
			getAutoCompleteDataStore( true /* create */);

		// A store stays uninitialized when no user id could be resolved or autocomplete is not
		// ENABLED, so nothing is recorded then.
		if (!autoCompleteDataStore.isInitialized())
			return;

        // Duplicate and empty entries are ignored, so an entry is never stored twice for the same
        // field.
        if (entry != null && entry.length() > 0
				&& !getAutoCompleteEntries(inputFieldId).contains(entry)) {

			/* Mark the data store is dirty */
			autoCompleteDataStore.setDirty(true);

			/* Add the entry */
			autoCompleteDataStore.addAutoCompleteEntry(inputFieldId, entry);
			
			//lazy write
			if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
				// Only the portal environment queues the store for the timed flush; elsewhere the
				// dirty store is written at session end.
				putInQueue(autoCompleteDataStore.getUserId(),
					autoCompleteDataStore);
			}
		}

    }

	public void clearAutoCompleteEntries() {

		IAutoCompleteDataStore	autoCompleteDataStore =
			getAutoCompleteDataStore( true /* create */);

		// Clearing only marks the store dirty; the repository document is overwritten on the next
		// save.
		if (!autoCompleteDataStore.isInitialized())
			return;
		/* Mark the data store is dirty */
		autoCompleteDataStore.setDirty(true);
		autoCompleteDataStore.clearEntries();
	}




	private static Integer getConfiguredInt(String configElemName,
													 int defaultSize)
	{
		Integer configValue =
			(ConfigService.getConfigLookup().
			 lookupInteger(AUTOCOMPLETE_ELEMENT +"."+ configElemName,
					Context.getApplicationContext()));
		// An unset key falls back to the default, for example 200 entries or 10 suggestions.
		return configValue == null ? defaultSize : configValue.intValue();
	}

	private static boolean getConfiguredBoolean(String configElemName,
													  boolean defaultValue)
	{
		Boolean configValue = (ConfigService.getConfigLookup().
					   lookupBoolean(AUTOCOMPLETE_ELEMENT + "."
							+ configElemName,
							Context.getApplicationContext()));
		return configValue == null ? defaultValue : configValue.booleanValue();
	}


	/**
	 * The store lives in the session's transient attributes, one per HTTP session, and
	 * initialization is retried on each call until it succeeds.
	 */
	private IAutoCompleteDataStore getAutoCompleteDataStore(boolean create) {
		IAutoCompleteDataStore autoCompleteDataStore =
			(IAutoCompleteDataStore) SessionState.getTransientAttribute(
			AUTOCOMPLETE_STORE_KEY);

		if (autoCompleteDataStore == null && create) {
			autoCompleteDataStore = new AutoCompleteRepositoryDataStore();
			SessionState.setTransientAttribute(AUTOCOMPLETE_STORE_KEY,
				autoCompleteDataStore);
		}

		// Initialization is attempted only while the option is ENABLED, so a disabled user never
		// loads repository data.
		if (autoCompleteDataStore != null
			&& !autoCompleteDataStore.isInitialized()
			&& getAutoCompleteOption() == Option.ENABLED)
		{
			String currentUserId = null;
			Principal principalUser = null;
			if(EnvironmentService.getEnvironment().isPortalEnvironment()) {
				AbstractEnvironment env = (AbstractEnvironment)EnvironmentService
						.getEnvironment();
				ISession envSession = (ISession) env.getSessionContract();
				if (envSession != null) {  
					principalUser = (Principal) envSession.
							getUserPrincipal();
					// In a portal the principal's name is preferred; the connection user is the
					// fallback when the principal or its name is null.
					currentUserId =  (principalUser != null
							&& principalUser.getName() != null)  ?  
							principalUser.getName() :  getCurrentUserId();
				} 
			} else {			
				currentUserId = getCurrentUserId();				
			}

			if (currentUserId != null){
				autoCompleteDataStore.initialize(currentUserId,
						getAutoCompleteMaxEntriesSize());
			}
			
		}

		return autoCompleteDataStore;
	}


	/**
	 * Returns null if session is not established.
	 */
	private static String getCurrentUserId() {
		String userId = null;
		if (SessionManagerHttpBinding.isConnected()) {

			userId = SessionManagerHttpBinding.getUsername();
			UserCacheUtil.UserIdentity userIdentity =
				UserCacheUtil.getCurrentUserIdentity();
			if (userId == null) {
				userId = userIdentity.getName();
				if (userId == null || userId.length() == 0) {
					throw new WrapperRuntimeException(
						"Unable to get a unique username for the current user: "
							+ SessionManagerHttpBinding.getUsername()
							+ ", current docbase:"
							+ userIdentity.getCurrentDocbase());
				}
			}
		}
		return userId;
	}

	/**
	 * Runs on the timer thread; it works on a copy of the queue so that save, which removes
	 * entries, cannot alter the map being iterated.
	 */
	private void saveToRepository(){
		HashMap clonedAutoAttributesData = null;
		// save the objects in the map to Repository once
		// it's lifetime expires and reset the timer

		// Clone data
		synchronized (m_autoCompleteDataQueue) {
			clonedAutoAttributesData = (HashMap)m_autoCompleteDataQueue.clone();
		}

		for (Iterator allCache = clonedAutoAttributesData.values().iterator();
						allCache.hasNext(); ) {
			// persist the object into repository and remove it from the
			// map
			IAutoCompleteDataStore store =
									(IAutoCompleteDataStore)allCache.next();
		
			// lazy write to repository
			// check against the configured interval.
			if(Calendar.getInstance(TimeZone.getTimeZone("GMT")).
					getTimeInMillis() - store.getRepositoryLastUpdatedTS() 
					>= interval) {
		
				// A store is written only when its last save is at least one interval old, so
				// frequent adds cause at most about one write per interval.
				if (store.isInitialized() && store.isDirty()) {
					/* Save the store as this doesn't happen on every add
					 * call.
					 */
					store.save();
				}
			}
		}	 
	}

	private void putInQueue(String currentUser,
		IAutoCompleteDataStore autoCompleteDataStore) {

		// put the object in a queue and override old values
		synchronized (m_autoCompleteDataQueue){
			m_autoCompleteDataQueue.put(currentUser, autoCompleteDataStore);
		}
	}

	private void removeFromQueue(String currentUser) {

		// remove the object from the queue
		synchronized (m_autoCompleteDataQueue){
			m_autoCompleteDataQueue.remove(currentUser);
		}
	}

	// Interface for AutoComplete Data Store
	private interface IAutoCompleteDataStore {

		/** 
         * Return true if the store is initalized 
         */
		public boolean isInitialized();

		/** 
         * Initialize the auto complete store.
         * @param userId - the user name 
         * @param maxEntriesPerKey  - maximum number of entries per key  
         */
		public void initialize(String userId, int maxEntriesPerKey);

        /**
         * Retrieves the autocomplete suggestions
         * associated with the input field
         * 
         * @param inputFieldId
         */
		public List getAutoCompleteEntries(String inputFieldId);

        /**
         * Sets the autocomplete suggestions
         * for the given input field
         * @param inputFieldId
         * @param entries
         */
		public void setAutoCompleteEntries(String inputFieldId,
                                          List entries);

        /**
         * Adds an entry to the input field id
         * @param inputFieldId
         * @param entry
         */
		public void addAutoCompleteEntry(String inputFieldId, String entry);

        /**
         * Clear the store entries
         */
		public void clearEntries();

        /**
         * Save the store entries
         */
		public void save();

        /**
         * Sets the store dirty
         * bit
         * @param dirty
         */
		public void setDirty(boolean dirty);

        /**
         * Returns true
         * if the store is dirty.
         */
		public boolean isDirty();

		/**
		 * Returns the user id who owns this data store
		 */
		public String getUserId();

		/*
		 * Return the object with the timestamp
		 */
		public Long getRepositoryLastUpdatedTS();

	} // End IAutoCompleteDataStore


	private static class AutoCompleteRepositoryDataStore implements
			IAutoCompleteDataStore {

		public AutoCompleteRepositoryDataStore() {
			m_isDirty = false;
			m_isInitialized = false;
			m_userId = null;
			m_autoCompleteData = new HashMap();
			m_repositoryLastUpdatedTS = new Long(0);
		}

		public synchronized boolean isInitialized() {
			return m_isInitialized;
		}

		/**
		 * Marked initialized before any repository access; a load failure resets the flag and
		 * the data, so the load is retried on a later call.
		 */
		public synchronized void initialize(String userId, int maxEntriesPerKey) {

			m_isInitialized = true;
			m_userId = userId;
			m_maxEntriesPerKey = maxEntriesPerKey;

			PreferenceRepository preferenceRepository =
							PreferenceRepository.getInstance();

			IDfSessionManager sessionManager = null;
			// With the preference repository disabled the store works in memory only and its
			// timestamp stays 0.
			if (!preferenceRepository.getEnabled())
				return;
			
			// set the timestamp
			m_repositoryLastUpdatedTS = Calendar.getInstance(
			TimeZone.getTimeZone("GMT")).getTimeInMillis();

			IDfSession userSession = null;
			IDfSession prefSession = null;
			ByteArrayInputStream inputStream = null;

			try {
				prefSession = preferenceRepository.getRepositorySession();

				if (SessionManagerHttpBinding.isConnected()) {
					sessionManager = SessionManagerHttpBinding
							.getSessionManager();
					if (sessionManager != null) {
						userSession = sessionManager
								.getSession(SessionManagerHttpBinding
										.getCurrentDocbase());
					}
				}

				IDfDocument autoCompleteDocUserName = null;
				IDfDocument autoCompleteDocLoginName = null;
				Boolean migrationSetting = ConfigService.getConfigLookup()
						.lookupBoolean(
								PREF_AUTO_COMPLETE_MIGRATION,
								Context.getApplicationContext());
				boolean migration_config = migrationSetting != null
						&& migrationSetting.booleanValue();
				IDfUser userObj = null;
				if (userSession != null) {
					userObj = userSession.getUser(userId);
				}
				String loginName = userObj != null ? userObj
						.getUserLoginName() : null;

				/*
				 * Check if there is anything saved under the user login name.
				 * Migrate this data over to the passed in user id for future
				 * reference
				 */
				//check if migration mode is set and if login_name not equal
				// to user_name;
				//we are only interested in when migration is set.
				if (migration_config && (userId != null && !userId.equals(loginName))) {

					autoCompleteDocLoginName = preferenceRepository
							.getPreferenceDocument(prefSession,
									getAutoCompleteDocumentName(loginName),
									null, false);

					autoCompleteDocUserName = preferenceRepository
							.getPreferenceDocument(prefSession,
									getAutoCompleteDocumentName(userId), null,
									false);

					if (autoCompleteDocLoginName != null) {

						/*
						 * A duplicate exists, so delete this version of the doc
						 */
						if (autoCompleteDocUserName != null) {
							autoCompleteDocUserName.destroyAllVersions();
						}

						/*
						 * A single document exists with the login name so turn
						 * this into a doc with the user name
						 */
						if (Trace.AUTOCOMPLETESERVICE) {
							Trace.println("Migrating autocomplete from "
									+ "(login_name): " + loginName
									+ ".autocomplete" + " to (user_name): "
									+ userId + ".autocomplete");
						}

						autoCompleteDocLoginName
								.setObjectName(getAutoCompleteDocumentName(userId));
						autoCompleteDocLoginName.save();

						autoCompleteDocUserName = autoCompleteDocLoginName;
					}
				}
				/*
				 * Default behaviour: migration not set OR
				 * (login_name == user_name)
				 */
				else if ((userId) != null) {
					autoCompleteDocUserName = preferenceRepository
							.getPreferenceDocument(prefSession,
									getAutoCompleteDocumentName(userId), null,
									false);
				}

				if (autoCompleteDocUserName != null) {

					m_autoCompleteDocumentId = autoCompleteDocUserName
							.getObjectId();
					inputStream = autoCompleteDocUserName.getContent();
					Properties properties = new Properties();
					// Each property maps a field id to entries joined by the separator; the
					// field's list is rebuilt from it.
					properties.load(inputStream);

					for (Iterator iter = properties.keySet().iterator(); iter
							.hasNext();) {
						String inputFieldId = (String) iter.next();
						String valuesString = properties
								.getProperty(inputFieldId);
						List values = splitEntries(valuesString);
						m_autoCompleteData.put(inputFieldId, values);
					}
				}

				if (Trace.AUTOCOMPLETESERVICE) {
					Trace.println("Iniatilized autocomplete data store"
							+ ", user_id:" + m_userId + ", object_id: "
							+ m_autoCompleteDocumentId);
				}
			} catch (DfException | IOException e) {
				m_isInitialized = false;
				m_autoCompleteData.clear();
				if (Trace.AUTOCOMPLETESERVICE) {
					Trace.error("Could not initialize autocomplete data store",
							e);
				}
			} finally {
				if (prefSession != null) {
					preferenceRepository.releaseSession(prefSession);
				}
				if (userSession != null) {
					// Released through the manager that opened it; userSession is only non-null
					// when sessionManager was set.
					sessionManager.release(userSession);
				}
			}
		}

		private static String getAutoCompleteDocumentName(String userId) {
			return userId + AUTOCOMPLETE_DATA_DOC_EXTENSION;
		}

		public List getAutoCompleteEntries(String inputFieldId) {
			return (List) m_autoCompleteData.get(inputFieldId);
		}

		public synchronized void setAutoCompleteEntries(String inputFieldId,
											   List entries) {
			m_autoCompleteData.put(inputFieldId, entries);
		}

		/**
		 * Once a field holds the maximum, the oldest entry is dropped first; with a maximum of
		 * 200, the 201st add removes index 0.
		 */
		public synchronized void addAutoCompleteEntry(String inputFieldId,
											  String entry) {

			List values = (List) m_autoCompleteData.get(inputFieldId);
			if (values == null) {
				values = new ArrayList();
				m_autoCompleteData.put(inputFieldId, values);
			} else if (values.size() >= m_maxEntriesPerKey) { // limit the number
												  // of entries per key
				values.remove(0);
			}
			values.add(entry);
		}

		public synchronized void clearEntries() {
			if (Trace.AUTOCOMPLETESERVICE) {
				Trace.println("Iniatilized autocomplete data store"
					+ ", user_id:" + m_userId);
			}
		
			m_autoCompleteData.clear();

		}

		/**
		 * Not synchronized, so it can run on the timer thread while the request thread adds
		 * entries.
		 */
		public void save() {
			PreferenceRepository preferenceRepository =	PreferenceRepository.getInstance();

			if (!preferenceRepository.getEnabled() || !isInitialized())
				return;
			
			IDfSession dfSession = null;
			try {

				dfSession = preferenceRepository.getRepositorySession();
				// The final argument of true presumably allows the document to be created when
				// none exists; the stored id locates an existing one.
				IDfDocument autoCompleteDoc = preferenceRepository
						.getPreferenceDocument(dfSession,
								getAutoCompleteDocumentName(m_userId),
								m_autoCompleteDocumentId,
								true);

				if (autoCompleteDoc != null) {

					ByteArrayOutputStream out = getDataStream();
					autoCompleteDoc.setContentType("crtext");
					autoCompleteDoc.setContent(out);
					autoCompleteDoc.save();
					

					/* Update the timestamp */
					m_repositoryLastUpdatedTS = Calendar.getInstance(
							TimeZone.getTimeZone("GMT")).getTimeInMillis();

					/* Remove from the queue*/
					AutoCompleteService.getInstance()
							.removeFromQueue(m_userId);

				}

				if (Trace.AUTOCOMPLETESERVICE) {
					Trace.println("Saved autocomplete data store"
							+ ", user_id:" + m_userId + ", object_id: "
							+ m_autoCompleteDocumentId);
				}

			} catch (DfException e) {
				if (Trace.AUTOCOMPLETESERVICE) {
					Trace.error("Could not save autocomplete data store", e);
				}
			} catch (IOException ioe) {
				if (Trace.AUTOCOMPLETESERVICE) {
					Trace.error("Could not save autocomplete data store", ioe);
				}
			} finally {
				preferenceRepository.releaseSession(dfSession);
			}
		}

		public void setDirty(boolean dirty) {
			m_isDirty = dirty;
		}

		public boolean isDirty() {
			return m_isDirty;
		}

		private synchronized ByteArrayOutputStream getDataStream() throws IOException {
			Properties p = new Properties();

			for (Iterator iter = m_autoCompleteData.keySet().iterator(); iter
					.hasNext();) {
				String key = (String) iter.next();
				List values = (List) m_autoCompleteData.get(key);
				// Each entry is followed by the separator, including the last one, for example
				// "a#_#_#b#_#_#".
				StringBuffer valuesString = concatenateEntries(values);
				p.put(key, valuesString.toString());
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			p.store(out, null);

			return out;
		}

		private StringBuffer concatenateEntries(List values) {
			StringBuffer valuesString = new StringBuffer();
			for (Iterator vIter = values.iterator(); vIter.hasNext();) {
				String value = (String) vIter.next();
				valuesString.append(value).append(
						AutoCompleteRepositoryDataStore.AUTOCOMPLETE_SEPARATOR_SPLITOR);
			}
			return valuesString;
		}

		private List splitEntries(String valuesString) {
			// String.split drops trailing empty strings, so the trailing separator adds no empty
			// entry; an empty value still yields one empty string.
			String[] valuesArray = valuesString.split(
				AutoCompleteRepositoryDataStore.AUTOCOMPLETE_SEPARATOR_SPLITOR);
			return new ArrayList(Arrays.asList(valuesArray));
		}

		public String getUserId() {
			return m_userId;
		}

		public Long getRepositoryLastUpdatedTS() {
			return m_repositoryLastUpdatedTS;
		}

		private String m_userId = null;
		private Map m_autoCompleteData = null;
		private IDfId m_autoCompleteDocumentId = null;
		private boolean m_isInitialized = false;
		/**
		 * Stays at Integer.MAX_VALUE, meaning no limit, until initialize sets the configured size.
		 */
		private int m_maxEntriesPerKey = Integer.MAX_VALUE;
		private boolean m_isDirty = false; // flag to indicate that the
										   // autocompleteDataStore has been
										   // modified

		private static final String AUTOCOMPLETE_SEPARATOR_SPLITOR = "#_#_#";
		private static final String AUTOCOMPLETE_DATA_DOC_EXTENSION = ".autocomplete";

		private Long m_repositoryLastUpdatedTS;

	} 

	private static final String AUTOCOMPLETE_STORE_KEY =
		"com.seldevia.web.common.AutoCompleteStore";

	private static final int DEFAULTMAXENTRIESSIZE = 200;
	private static final int DEFAULTMAXSUGGESTIONSIZE = 10;
	private static final boolean DEFAULTAUTOCOMPLETEENABLE = true;

	private static final String AUTOCOMPLETE_ELEMENT = "application" +
					".auto_complete";
	private static final String AUTOCOMPLETE_MAX_SUGGESTION_ELEMENT =
		"maxsuggestions";
	private static final String AUTOCOMPLETE_MAX_ENTRIES_ELEMENT = "maxentries";
	private static final String AUTOCOMPLETE_CONTROL_ELEMENT = "enabled";

}
