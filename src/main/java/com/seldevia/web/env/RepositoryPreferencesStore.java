/*
 * Keeps each user's preferences in a repository document whose content is text in the
 * java.util.Properties format, caches them in a session-held Cache, and mirrors every value as a
 * persistent cookie. The first read, write or remove calls isCacheInitialized, which loads the
 * document's id, vstamp and title timestamp and then lets syncCookieandCache compare them with the
 * vstamp, timestamp and user id stored in cookies to decide whether the cookie or the repository
 * wins. Writes change the cache, which then becomes dirty and gets a GMT time stamp, and they
 * always change the cookie. Keys that are disabled or excluded, or an uninitialized cache, use
 * cookies only. The store registers itself in SessionState, so that SessionListener can call
 * saveToRepository when the session finishes and write a dirty map back.
 */
package com.seldevia.web.env;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.CookieJar;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.IClearablePreferenceStore;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpSession;

/**
 * This class implements {@link IPreferenceStore} whose preferences are stored in
 * the repository. Each user's preferences are kept in a document that contains
 * the preferences in the name=value format that {@link java.util.Properties} provides.
 * The preferences are cached during the web session and mirrored in persistent cookies.
 * Dirty preferences are saved back to the repository when the session finishes.
 */
public class RepositoryPreferencesStore implements IPreferenceStore, IClearablePreferenceStore, Serializable
{
	/** The actual cache of the preferences */
	private Cache m_preferenceCache = new Cache();
	/**
	 * Cookie name for the repository document vstamp that the cookie contents were last matched
	 * with; getSyncAction compares it with the document's current vstamp.
	 */
	private static final String PREFERENCES_VSTAMP = "repositorypreferencesstore.vstamp";
	/**
	 * Cookie name for the user whose preferences the cookies hold; a different logged-in user
	 * leads to RESET_COOKIE.
	 */
	private static final String PREFERENCES_USERID = "repositorypreferencesstore.userid";
	/**
	 * Cookie name for the last update time in milliseconds; saveToRepository stores its value as
	 * the document title, and initialize parses that title back.
	 */
	private static final String COOKIE_LAST_UPDATED_TS = "cookie.lastupdated.timestamp";
	/**
	 * Appended to the user name to form the document name, so user u1 gets the document
	 * u1.preferences.
	 */
	private static final String PREFERENCES_DOC_EXTENSION = ".preferences";

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#remove(java.lang.String)
	 */
	public void remove(final String key)
	{
		// A single key is wrapped in a list so that cache and cookie removal follow one path.
		List keys = new ArrayList();
		keys.add(key);
		remove(keys);
	}

	/**
	 * @see com.seldevia.web.formext.config.IClearablePreferenceStore#remove(java.util.List)
	 */
	public void remove(final List<String> keys)
	{
		PreferenceRepository prefRepository = PreferenceRepository.getInstance();
		// isCacheInitialized may run the first initialization here; the cache is touched only when
		// it succeeds, but the cookies are removed in every case.
		if(prefRepository.getEnabled() && isCacheInitialized())
		{
			m_preferenceCache.remove(keys);
		}
		CookieJar cookieJar = CookieManager.getCookieJar();
		cookieJar.removePersistentCookies(keys);
	}

	/**
	 * @see com.seldevia.web.formext.config.IClearablePreferenceStore#clear()
	 */
	public void clear()
	{
		// Same gating as remove; if the cache is cleared, its fresh GMT time stamp reaches the
		// cookie through resetPreferencesCookie below.
		boolean m_bEnabled = PreferenceRepository.getInstance().getEnabled();
		if(m_bEnabled && isCacheInitialized())
		{
			m_preferenceCache.clear();
		}
		CookieJar cookieJar = CookieManager.getCookieJar();
		String userName = getCurrentUserName();
		// With false, non-repository preferences kept only in cookies are not carried over, so
		// afterwards the cookies hold only the user id, the time stamp and what the cache still
		// contains. getCurrentUserName throws when no user name is available.
		resetPreferencesCookie(cookieJar, userName, false);
	}

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#readString(java.lang.String)
	 */
	public String readString(final String key)
	{
		String preference = null;
		// Excluded keys, a disabled repository or a cache that can't initialize all fall back to
		// the cookie.
		if(isEnabled(key))
		{
			// A cache miss returns null; the cookie is not consulted for enabled keys.
			preference = m_preferenceCache.get(key);
		}
		else
		{
			preference = getPreferenceFromCookie(key);
		}
		return preference;
	}

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#readInteger(java.lang.String)
	 */
	public Integer readInteger(final String key)
	{
		Integer iValue = null;
		String value = readString(key);
		// Blank or whitespace-only text gives null; text that is not a whole decimal number makes
		// the Integer constructor throw NumberFormatException.
		if (value != null && value.trim().length() > 0)
		{
			iValue = new Integer(value);
		}
		return iValue;
	}

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#readBoolean(java.lang.String)
	 */
	public Boolean readBoolean(final String key)
	{
		Boolean bValue = null;
		String value = readString(key);
		if (value != null)
		{
			// Boolean.valueOf gives true only for "true", in any case; any other non-null text
			// gives false.
			bValue = Boolean.valueOf(value);
		}
		return bValue;
	}

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#writeString(java.lang.String, java.lang.String)
	 */
	public void writeString(final String key, final String value)
	{
		// The && short-circuit skips put for disabled keys. put returns true only on a real
		// change, and then the timestamp cookie takes the cache's new time, so the next session's
		// getSyncAction sees the cookie as at least as new as the repository.
		if(isEnabled(key) && m_preferenceCache.put(key, value))
		{
			setPreferenceInCookie(COOKIE_LAST_UPDATED_TS, m_preferenceCache.getRepositoryLastUpdatedTS()+"");
		}
		// The cookie always gets the untrimmed value, while the cache holds the trimmed one.
		setPreferenceInCookie(key, value);
	}

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#writeInteger(java.lang.String, java.lang.Integer)
	 */
	public void writeInteger(final String key, final Integer iValue)
	{
		// Stored as decimal text, which readInteger parses back.
		writeString(key, iValue.toString());
	}

	/**
	 * @see com.seldevia.web.formext.config.IPreferenceStore#writeBoolean(java.lang.String, java.lang.Boolean)
	 */
	public void writeBoolean(final String key, final Boolean bValue)
	{
		writeString(key, bValue.toString());
	}

	/**
	 * returns true if we want to store the preference into the repository
	 * @param key
	 * @return true of we want to store the preference into the repository
	 * false otherwise
	 */
	private boolean isEnabled(final String key)
	{
		PreferenceRepository prefRepository = PreferenceRepository.getInstance();
		// A key is routed to the repository cache only if all three hold; the last check may
		// trigger the one-time initialization.
		boolean bEnabled = prefRepository.getEnabled()
				&& !prefRepository.getNonRepositoryPreferences().contains(key)
					&& isCacheInitialized();
		return bEnabled;
	}

	/**
	 * Initializes the cache for the current user if this has not been done yet
	 * and a session is connected, then synchronizes it with the cookie.
	 * Returns true if the cache is initialized.
	 */
	private synchronized boolean isCacheInitialized()
	{
		// Only a null flag starts an attempt. initialize leaves the flag FALSE when it fails, so
		// this store does not retry and callers go on using cookies.
		if(m_preferenceCache.getInitialized() == null)
		{
			// Without a connected session the flag stays null, and the next call tries again.
			if(SessionManagerHttpBinding.isConnected())
			{
				String currentUserName = getCurrentUserName();
				try
				{
					// initialize must come first, since getSyncAction needs the document vstamp
					// and time stamp it reads.
					m_preferenceCache.initialize(currentUserName);
					syncCookieandCache(currentUserName);
					//We need to register this instance to the session, to save its contents
					//to the repository, whenver user session is over.
					SessionState.setAttribute(getClass().getName(), this);
				}
				catch (IOException ioe)
				{
					if (Trace.PREFERENCES)
					{
						Trace.error("An error occurred while loading m_preferenceMap for :" + currentUserName, ioe);
					}
				}
				catch (DfException dfe)
				{
					if (Trace.PREFERENCES)
					{
						Trace.error("An error occurred while loading m_preferenceMap for:" + currentUserName, dfe);
					}
				}
			}
		}

		// Null (never attempted) and FALSE (failed) both count as not initialized.
		Boolean bInitialized = m_preferenceCache.getInitialized();
		return (bInitialized != null && bInitialized.booleanValue());
	}

	/**
	 * Returns the current user for which the preferences would be saved.
	 */
	private static String getCurrentUserName()
	{
		UserCacheUtil.UserIdentity iden = UserCacheUtil.getCurrentUserIdentity();
		String curUser = iden.getName();
		String docbase = iden.getCurrentDocbase();
		// A null or empty name throws WrapperRuntimeException; nothing here catches it, so it
		// propagates out of clear and the cache initialization.
		if(curUser == null || curUser.length() == 0)
		{
			throw new WrapperRuntimeException("Unable to get a unique username for the current user: "
			                                  + SessionManagerHttpBinding.getUsername()
			                                  + ", current docbase:"
			                                  + docbase);
		}
		return curUser;
	}
	
	/** 
	* Updates the cache with the preferences based on the state of the
	* preferences in the cookie and in the repository, and updates the
	* cookie where needed.
	* 
	* @throws IOException 
	* @throws DfException 
	**/ 
	private void syncCookieandCache(String currentUserName) throws DfException, IOException 
	{
		final CookieJar cookieJar = CookieManager.getCookieJar(); 
		SyncAction action = getSyncAction(cookieJar, currentUserName); 
		
		// Each action decides which side fills the cache and whether the cookies are rewritten;
		// the user id cookie is written after every action.
		switch(action) 
		{ 
		case UPDATE_TO_REPO : 
			//the cookie is newer, so take its preferences and mark the cache dirty
			m_preferenceCache.update(cookieJar.getAllPersistentCookies());
			break; 
		case LOAD_FROM_REPO : 
		case RESET_COOKIE: 
			// Properties.load adds the document content to the map; if the document id is not an
			// object id, nothing is loaded.
			m_preferenceCache.load(); 
			// update cookie with the preferences we got from repository 
			resetPreferencesCookie(cookieJar, currentUserName, action != SyncAction.RESET_COOKIE);
			// Runs after the reset, because resetPreferencesCookie clears all persistent cookies,
			// the vstamp cookie included.
			updateCookieVstamp(cookieJar); 
			break; 
		case UPDATE_COOKIE_VSTAMP: 
			updateCookieVstamp(cookieJar); 
			// no break on purpose. 
		case DO_NOTHING: 
		default: 
			// The cookies are taken as current; the dirty flag is unchanged, so nothing is saved
			// unless a later write changes a value.
			m_preferenceCache.load(cookieJar.getAllPersistentCookies());
			break; 
		} 
		//Remember the user these preferences belong to
		cookieJar.setPersistentCookie(PREFERENCES_USERID, currentUserName); 
		
		if (Trace.PREFERENCES) 
		{ 
			traceSyncAction(action, currentUserName);
		} 
	}

	/**
	 * Compares the cookie's vstamp and time stamp with the document's. Example: cookie vstamp 3
	 * and document vstamp 5 with times 1000 and 900 give UPDATE_COOKIE_VSTAMP, or LOAD_FROM_REPO
	 * if the cookie time is 800; equal vstamps 5 and 5 with 1000 and 900 give UPDATE_TO_REPO, and
	 * equal times give DO_NOTHING.
	 */
	private SyncAction getSyncAction(final CookieJar cookie, final String userName)
	{
		SyncAction action = SyncAction.DO_NOTHING;
		
		String cookieUserName = cookie.getPersistentCookie(PREFERENCES_USERID);
		// A cookie without a user id, as on a first visit, goes on to the version comparison
		// rather than a reset.
		if(cookieUserName != null && !userName.equals(cookieUserName))
		{
			action = SyncAction.RESET_COOKIE; 
		}
		else
		{
			String sReposUpdateTS = cookie.getPersistentCookie(COOKIE_LAST_UPDATED_TS);
			String sCacheVStamp = cookie.getPersistentCookie(PREFERENCES_VSTAMP); 
			int nCacheVStamp = (sCacheVStamp == null)? -1: Integer.parseInt(sCacheVStamp); 
			long lCacheUpdateTS = 0;
			if(sReposUpdateTS != null)
			{
				try
				{
					lCacheUpdateTS = Long.parseLong(sReposUpdateTS);
				}
				catch(NumberFormatException nfe)
				{
					// An unparsable time stamp counts as 0, older than any repository time.
					lCacheUpdateTS = 0; //An illegal time stamp exists
				}
			}
			
			Integer reposVstamp = m_preferenceCache.getRepositoryPreferencesVStamp();
			Long reposTimeStamp = m_preferenceCache.getRepositoryLastUpdatedTS();
			int nReposVstamp = (reposVstamp == null)? -1 : reposVstamp.intValue();
			// A document without a vstamp counts as -1. A null time, from a document with an empty
			// title, counts as 0.
			long lReposTimeStamp = (reposTimeStamp == null) ? 0 : reposTimeStamp.longValue();
			
			if(nCacheVStamp < nReposVstamp)
			{
				// The cookie changed at or after the repository's time, so its values stay and
				// only the vstamp cookie is brought up to date.
				if(lCacheUpdateTS >= lReposTimeStamp)
				{
					action = SyncAction.UPDATE_COOKIE_VSTAMP;
				}
				else if(lCacheUpdateTS < lReposTimeStamp)
				{
					action = SyncAction.LOAD_FROM_REPO;
				}
			}
			else if(nCacheVStamp == nReposVstamp)
			{
				// Equal vstamps of -1 mean neither a document nor a vstamp cookie exists, so the
				// cookie values are pushed to the repository even when the time stamps are equal.
				if(lCacheUpdateTS > lReposTimeStamp || nReposVstamp == -1)
				{
					action = SyncAction.UPDATE_TO_REPO;
				}
			}
			else if(nCacheVStamp > nReposVstamp)
			{
				action = SyncAction.UPDATE_TO_REPO;
			}
		}
		return action;
	}
	
	/**
	 * The outcomes of getSyncAction, as carried out by syncCookieandCache and traced by
	 * traceSyncAction.
	 */
	private enum SyncAction
	{
		DO_NOTHING,UPDATE_TO_REPO, LOAD_FROM_REPO,
		UPDATE_COOKIE_VSTAMP, RESET_COOKIE
	}
	
	/**
	 * Only traces the chosen action; the default branch covers DO_NOTHING.
	 */
	private void traceSyncAction(SyncAction action, String currentUserName)
	{
		switch(action)
		{
		case UPDATE_TO_REPO:
			Trace.println("Resetting repository preferences using the cookie for user: "
			    + currentUserName);
			break;

		case RESET_COOKIE:
			Trace.println("New user logged in, resetting preference cookie: " + currentUserName);
			break;
		case LOAD_FROM_REPO:
			Trace.println("Retrieved preferneces from respository for user: "+currentUserName);
			break;
		case UPDATE_COOKIE_VSTAMP:
			Trace.println("Updated vstamp in the cookie and using preferneces from cookie for user: "+currentUserName);
			break;
		default:
			Trace.println("preferneces in the repository and cookie in sync,using preferneces from cookie for user: "+currentUserName);
			break;
		
		}
	}

	/**
	 * Holds the map and the document's id, vstamp and time stamp; it lives inside the store, which
	 * is kept in SessionState.
	 */
	private static class Cache implements Serializable
	{
		/**
		 * Map of preferences for the current. user.
		 */
		private Properties m_preferenceMap = new Properties();

		/** The user to which this map cache refers to */
		private String m_currentUser;

		/** The stamp used by this class to version this content! */
		private Integer m_repositoryPreferencesVStamp;

		/** The Last update time stamp of the repository */
		private Long m_repositoryLastUpdatedTS;

		/** The object id of the document that holds the preferences of the current user  */
		private IDfId  m_preferenceDocDfId = DfId.DF_NULLID;

		/** Marks whether we made changes to this cache */
		private Boolean m_isDirty;

		/**
		 * whether or not this cache has been initialized
		 */
		private Boolean m_isInitialized;
		
		/**
		 * Creates an instance of this type.
		 */
		Cache()
		{
			m_currentUser           = null;
			// Until initialize finds a document, the time stamp stays 0, which getSyncAction
			// compares like any other time.
			m_repositoryLastUpdatedTS    = 0L;
			m_repositoryPreferencesVStamp  = null;
			m_isDirty        = Boolean.FALSE;
			// Null means not attempted, FALSE means initialize started but did not finish, TRUE
			// means it succeeded.
			m_isInitialized = null; //indicates that it is not initialized yet.
		}

		/**
		 * Returns true if this cache has been initialized false otherwise
		 */
		Boolean getInitialized()
		{
			return m_isInitialized;
		}

		/**
		 * Performs initialization for the given user.
		 */
		void initialize(final String userName) throws DfException
		{
			IDfSession session = null;
			m_currentUser = userName;
			IDfId objectId = null;
			Integer vstamp = null;
			String dateString = null;
			Long timeStampFromDocument = null;
			IDfDocument prefDocObject = null;
			PreferenceRepository prefRepository = PreferenceRepository.getInstance();
			// Set before any repository call, so a DfException leaves the flag FALSE and
			// isCacheInitialized won't retry.
			m_isInitialized = Boolean.FALSE;
			try
			{
				session = prefRepository.getRepositorySession();
				// The last argument is false here, while save passes true for the same parameter;
				// a null result means no document, and the fields keep their defaults.
				prefDocObject = prefRepository.getPreferenceDocument
				                        (session, getPreferenceDocumentName(userName),
				                        	null, false);
				if(prefDocObject != null)
				{
					objectId = prefDocObject.getObjectId();
					vstamp = prefDocObject.getVStamp();
					dateString = prefDocObject.getTitle();
					// The title holds the time stamp saved by save; an empty title leaves null,
					// and non-numeric text gives 0.
					if(dateString != null && dateString.length() > 0)
					{
						try
						{
							timeStampFromDocument =  Long.valueOf(dateString);
						}
						catch(NumberFormatException nfe)
						{
							timeStampFromDocument = Long.valueOf(0); //An illegal title exists
						}
					}
					//We have this document in the repository
					m_repositoryPreferencesVStamp  = vstamp;
					m_repositoryLastUpdatedTS  = timeStampFromDocument;
					m_preferenceDocDfId = objectId;
				}
				//We want to inform the the fact that initialized is complete.
				m_isInitialized = Boolean.TRUE;
				if(Trace.PREFERENCES)
				{
					Trace.println("Iniaitialized preference store for:" +
									m_currentUser + ", id: " + m_preferenceDocDfId);
				}
			}
			finally
			{
				// The session is released in every case, including when the lookup throws.
				prefRepository.releaseSession(session);
			}
		}

		/** Returns the preference document name for this user */
		private static String getPreferenceDocumentName(String userId)
		{
			return userId + PREFERENCES_DOC_EXTENSION;
		}

		/**
		 * Loads the preference map by getting the object corresponding to
		 * user = m_currentUser
		 */
		private void load() throws DfException, IOException
		{
			ByteArrayInputStream iStream = null;
			IDfSession session = null;
			PreferenceRepository prefRepository = PreferenceRepository.getInstance();
			try
			{
				// When there is no document (DF_NULLID), the map is left as it is.
				if (m_preferenceDocDfId.isObjectId())
				{
					session = prefRepository.getRepositorySession();
					IDfDocument doc = prefRepository.getPreferenceDocument
							(session, getPreferenceDocumentName(m_currentUser), m_preferenceDocDfId, false);
					iStream = doc.getContent();
					// Properties.load merges the content into the map, replacing keys that are
					// already there.
					m_preferenceMap.load(iStream);
				}
			}
			finally
			{
				if(iStream != null)
				{
					try
					{
						iStream.close();
					}
					catch(IOException ex){}
				}
				prefRepository.releaseSession(session);
			}
		}

		/**
		 * Saves the current preferences into the repository: the non-repository
		 * preferences are removed, the map is stored as the content of the user's
		 * preference document and the given update time stamp is kept as its title.
		 *
		 * If there is an error, the preferences in the cookie remain in use.
		 */
		void save(final String updateTS)
		{
			// updateTS comes from the timestamp cookie, so the title records the time the cookie
			// and the cache last changed.
			IDfSession session = null;
			IDfDocument doc = null;
			PreferenceRepository prefRepository = PreferenceRepository.getInstance();
			try
			{
				// Excluded keys are removed from the map itself, not just from what is written.
				removeNonRepositoryPreferences(prefRepository);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				m_preferenceMap.store(os, null);
				session = prefRepository.getRepositorySession();
				doc = prefRepository.getPreferenceDocument
						(session, getPreferenceDocumentName(m_currentUser), m_preferenceDocDfId, true);
				doc.setTitle(updateTS);

				doc.setContentType("crtext");
				doc.setContent(os);
				doc.save();
				// The new vstamp is kept, and the dirty flag is cleared only after a successful
				// save, so a failed save leaves the cache dirty.
				m_repositoryPreferencesVStamp = doc.getVStamp();
				m_isDirty = false;
				if(Trace.PREFERENCES)
				{
					Trace.println("Preferences saved in the repository, for "
					                  + m_currentUser
					                  + " at "
					                  + Calendar.getInstance().getTime());
				}
			}
			catch(IOException ex)
			{
				//The error is only traced, not rethrown.
				if(Trace.PREFERENCES)
				{
					Trace.error("An error occurred while saving DocbasePreferences for "
								+m_currentUser, ex);
				}
			}
			catch(DfException dfe)
			{
				//The error is only traced, not rethrown.
				if(Trace.PREFERENCES)
				{
					Trace.error("An error occurred while saving DocbasePreferences for "
								+m_currentUser, dfe);
				}
			}
			finally
			{
				prefRepository.releaseSession(session);
			}
		}

		/**
		 * Removes the non-repository preferences from the cache before saving the
		 * cache to repository
		 */
		private void removeNonRepositoryPreferences(PreferenceRepository prefRepository)
		{
			Iterator itr = prefRepository.getNonRepositoryPreferences().iterator();
			String prefName = null;
			while(itr.hasNext())
			{
				prefName = (String)itr.next();
				m_preferenceMap.remove(prefName);
			}
		}

		/**
		 * Clear all the preferences from the cache
		 */
		void clear()
		{
			// Only an initialized cache is changed; the time stamp is set to the current GMT time
			// in milliseconds.
			if(Boolean.TRUE.equals(m_isInitialized))
			{
				m_isDirty = true;
				m_preferenceMap.clear();
				m_repositoryLastUpdatedTS = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
			}
		}

		/**
		 * Removes the preferences from the cache
		 */
		void remove(final List<String> keys)
		{
			// A null list changes nothing. Otherwise the cache is marked dirty even if none of the
			// keys were present.
			if(Boolean.TRUE.equals(m_isInitialized) && keys != null)
			{
				String key;
				m_isDirty = true;
				Iterator itr = keys.iterator();
				while(itr.hasNext())
				{
					key = (String)itr.next();
					m_preferenceMap.remove(key);
				}
				m_repositoryLastUpdatedTS = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
			}
		}

		/**
		 * Retrives the value from the cache for the given key, or null if
		 * value is not present in the cache
		 */
		String get(final String key)
		{
			return (String) m_preferenceMap.get(key);
		}

		/**
		 * Puts the newValue into the cache for this key, also checks that
		 * the value would be updated only if the value is not present in
		 * the cache for this request or is different from the current value
		 */
		boolean put(final String key, final String value)
		{
			boolean bUpdated = false;
			if(Boolean.TRUE.equals(m_isInitialized))
			{
				// Values are trimmed, and a null value means the key is removed.
				String newValue = (value == null)? null : value.trim();
				String oldValue = get(key);
				// A change means exactly one side is null or the two differ; with an old value "a"
				// and a new value "a " the trimmed value is equal, so put returns false and
				// nothing is marked dirty.
				boolean isUpdated = ((oldValue != null && !oldValue.equals(newValue))
		                || (newValue != null && !newValue.equals(oldValue)));
				if (isUpdated)
				{
					m_isDirty = true;
					if(newValue == null)
					{
						m_preferenceMap.remove(key);
					}
					else
					{
						m_preferenceMap.put(key, newValue);
					}
					if(Trace.PREFERENCES)
					{
						Trace.println("RepositoryPreferenceStore: Updated preferences:"
						  + key + ", oldvalue:" + oldValue + ", newvalue:" + newValue);
					}
					// This time is what writeString copies into the timestamp cookie.
					m_repositoryLastUpdatedTS = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
					bUpdated =true;
				}

			}
			return bUpdated;
		}

		/**
		 * returns the vstamp used by this class for versioning
		 */
		Integer getRepositoryPreferencesVStamp()
		{
			return m_repositoryPreferencesVStamp;
		}

		/**
		 * returns whether or not the cache is dirty
		 */
		boolean isDirty()
		{
			return m_isDirty;
		}

		/**
		 * returns repository last update time
		 */
		Long getRepositoryLastUpdatedTS()
		{
			return m_repositoryLastUpdatedTS;
		}

		/**
		 * Same merge as load, but the cache is marked dirty so that the values are saved to the
		 * repository later.
		 */
		void update(Map prefsFromCookie)
		{
			load(prefsFromCookie);
			m_isDirty  =  true;
		}

		/**
		 * putAll overwrites matching keys and keeps all others.
		 */
		void load(Map prefFromRepos)
		{
			m_preferenceMap.putAll(prefFromRepos);
		}

		Iterator getPreferenceIterator()
		{
			// The iterator runs over the live map, and resetPreferencesCookie reads through it.
			return m_preferenceMap.entrySet().iterator();
		}

        String getCurrentUser()
        {
            return m_currentUser;
        }
	}

	/**
	 * Session event listener that saves the dirty preferences of the
	 * session's store into the repository when the session finishes.
	 */
	public static class SessionListener implements ISessionListener
	{

		/**
		 * Does nothing.
		 */
		public final void notifySessionStart(HttpSession sess)
		{
			//noop
		}

		/**
		 * Looks up the store under the class name that isCacheInitialized registers it with; there
		 * is no entry if the cache never initialized.
		 */
		public final void notifySessionFinish(HttpSession sess)
		{
			IPreferenceStore store = (IPreferenceStore)SessionState.getAttribute(RepositoryPreferencesStore.class.getName());
			if(store != null)
			{
				((RepositoryPreferencesStore)store).saveToRepository();
			}
		}
	}

	/**
	 * Used by the session listeners to save any dirty preferences into the repository
	 * for each corresponding user. This method basically does following:
	 * [1] If m_preferenceMap is dirty, save it in the repository
	 *
	 */
	public synchronized void saveToRepository()
	{
		// Synchronized on the store, like isCacheInitialized, so a save does not interleave with
		// the first initialization.
		if(m_preferenceCache.isDirty())
		{
      String lastUpdatedInCookie = getPreferenceFromCookie(COOKIE_LAST_UPDATED_TS);
			m_preferenceCache.save(lastUpdatedInCookie);
		}
	}

	/**
	 * Get the named persistent cookie from the CookieJar, if return null when
	 * not present.
	 */
	private static String getPreferenceFromCookie(final String name)
	{
		// Returns null when there is no cookie jar or no cookie with that name.
		String pref = null;
		CookieJar cookie = CookieManager.getCookieJar();
		if(cookie != null)
		{
			pref = cookie.getPersistentCookie(name);
		}
		return pref;
	}

	/**
	 * Set the named persistent cookie from the CookieJar.Add or replaces if
	 * it already exists.
	 */
	private static void setPreferenceInCookie(final String name, final String value)
	{
		CookieJar cookie = CookieManager.getCookieJar();
		if(cookie != null)
		{
			cookie.setPersistentCookie(name, value);
		}
	}

	/**
	 * Resets the cookie with the latest Vstamp so that cookie may be used again
	 */
	private void updateCookieVstamp(final CookieJar cookie)
	{
		Integer vstamp = m_preferenceCache.getRepositoryPreferencesVStamp();
		// Without a document vstamp, no vstamp cookie is written.
		if(vstamp != null)
		{
			cookie.setPersistentCookie(PREFERENCES_VSTAMP, vstamp.toString());
		}

	}

	/**
	 * Clears the persistent cookies and fills them again with the user id, the
	 * repository last update time stamp and the cached preferences. The
	 * non-repository preferences are kept if requested.
	 */
	private void resetPreferencesCookie(CookieJar cookieJar, String userName, boolean updateAnonPreferences)
	{
		// The non-repository values are read before clearPersistentCookies, which would otherwise
		// erase them.
		Map anonPreferences = null;
		if(updateAnonPreferences)
		{
			anonPreferences = getNonRepositoryPreferences(cookieJar);
		}
		cookieJar.clearPersistentCookies();

		cookieJar.setPersistentCookie(PREFERENCES_USERID, userName);
		// The time stamp is concatenated with an empty string, so a null value becomes the text
		// "null", which getSyncAction later parses as 0.
		cookieJar.setPersistentCookie(COOKIE_LAST_UPDATED_TS,
				m_preferenceCache.getRepositoryLastUpdatedTS()+"");
		
		//set other preferenes in the cookie 
		Iterator iterator = m_preferenceCache.getPreferenceIterator();
		Map.Entry entry = null;
		while(iterator.hasNext())
		{
			entry = (Map.Entry) iterator.next();
			cookieJar.setPersistentCookie((String)entry.getKey(), (String) entry.getValue());
		}
		// Written after the cache entries, so these values win over cache entries of the same
		// name.
		if(updateAnonPreferences)
		{
			setNonRepositoryPreferences(cookieJar, anonPreferences);
		}
	}
	
	private Map<String,String> getNonRepositoryPreferences(CookieJar jar)
	{
	    List nonRepositories = PreferenceRepository.getInstance().getNonRepositoryPreferences();
	    // When no names are configured, the empty map makes setNonRepositoryPreferences write
	    // nothing.
	    Map<String,String> map = Collections.emptyMap();
	    if(nonRepositories != null && nonRepositories.size() > 0)
	    {
	        map = new HashMap<String,String>(nonRepositories.size());
	        for(String key : (List<String>)nonRepositories)
	        {
	            // A name without a cookie is mapped to null.
	            map.put(key, jar.getPersistentCookie(key));
	        }
	    }
        return map;
    }
	
	private void setNonRepositoryPreferences(CookieJar jar, Map<String,String> map)
	{
	    for(Map.Entry<String,String> entry: map.entrySet())
	    {
	        jar.setPersistentCookie(entry.getKey(), entry.getValue());
	    }
	}

}
