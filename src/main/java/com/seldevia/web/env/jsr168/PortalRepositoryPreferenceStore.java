/*
 * Keeps each user's preferences as a Properties map in a per-session Cache, loaded from a
 * repository document named after the user and written back later. Every read and write first goes
 * through isCacheInitialized, which builds the session's Cache lazily once a principal or a
 * connected session gives a user name. A changed value marks the Cache dirty and puts it in a
 * queue shared across sessions, keyed by user name. A timer started by the singleton's constructor
 * copies that queue and saves each Cache whose last repository timestamp is at least one interval
 * old, and a successful save removes the user from the queue. When a dirty Cache is unbound from
 * its HTTP session, it is saved at once.
 */
package com.seldevia.web.env.jsr168;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.TimerService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ISession;
import com.seldevia.web.env.PreferenceRepository;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.Principal;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TimerTask;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This PortalRepositoryPreferenceStore is use for support IPreferenceStore in jsr 168 DWP.
 * This class is a singleton. It should be only one instance PortalRepositoryPreferenceStore in JVM.
 */ 
public class PortalRepositoryPreferenceStore implements IPreferenceStore
{
    /**
     * Created eagerly when the class loads, so the constructor, and with it the timer, runs once
     * for the whole JVM.
     */
    private static PortalRepositoryPreferenceStore s_portalRepositoryPreferenceStore = new PortalRepositoryPreferenceStore();
    
    /**
     * Maps a user name to the Cache holding unsaved changes; it is touched by request threads and
     * the timer thread, so each access synchronizes on the map itself.
     */
    private HashMap m_portalRepoPrefDataQueue; 
    
    /**
     * Holds seconds until the constructor multiplies it by 1000; from then on, saveToRepository
     * compares it as milliseconds.
     */
    private long interval = 600; // 10 minutes
    
    private PortalRepositoryPreferenceStore()
    {        
        try
        {
            // Only a NumberFormatException from the value is handled, so a non-numeric cycle keeps
            // the 600 second default.
            ResourceBundle bundle =
                    ResourceBundle.getBundle(PortalRepositoryPreferenceStore.class.getName());
            if (bundle != null)
            {
                interval = Long.parseLong(bundle.getString("portalRepositoryPreferenceStoreThreadCycle"));                
            }
        }
        catch (NumberFormatException e)
        {
            // ignore preference save interval property
        }
        
        // A zero or negative cycle schedules no timer, which leaves the session unbind as the only
        // path that saves. Example: 600 becomes 600000 ms, so the first run comes after ten
        // minutes and then every ten minutes.
        if ((interval) > 0)
        {
            interval = interval * 1000; // convert from seconds to milliseconds;

            TimerService.getTimer().schedule(new TimerTask()
            {
                public void run()
                {   
                    saveToRepository();
                }
            }, interval, interval);
        }
        
        m_portalRepoPrefDataQueue = new HashMap(103);
    }
    
    public static PortalRepositoryPreferenceStore getInstance()
    {
        return s_portalRepositoryPreferenceStore;
    }
    
    private static final String PREFERENCES_DOC_EXTENSION = ".preferences";

	/**
	 * The cache is a singeton per user session.
	 */
	private Cache getCache()
    {
        // Joining both class names gives one attribute key per session, so each session has
        // exactly one Cache.
        Object attribute = SessionState.getAttribute( PortalRepositoryPreferenceStore.class.getName() + Cache.class.getName() );
        Cache cache = (Cache) attribute;

		if ( cache == null )
		{
    		cache = new Cache();
    		// Only an explicit FALSE skips storing; each call then builds a new, uninitialized
    		// Cache, so a read made after initializing such a Cache sees an empty map.
    		Boolean realHttpSession = (Boolean) SessionState.getAttribute( "IsRealHttpSession" );
    		if ( realHttpSession == null || realHttpSession.equals( Boolean.TRUE ) )
    		{
    			SessionState.setAttribute(PortalRepositoryPreferenceStore.class.getName() + Cache.class.getName(), cache);
    		}
    	}
    	return cache;
    }
    
    public String readString(String key)
    {
        String ret = null;

        // Until a user name can be resolved and loaded, reads return null rather than failing.
        if (isCacheInitialized())
        {
            ret = getCache().get(key);
        }

        return ret;
    }
    
    public Integer readInteger(String key)
    {
        Integer ret = null;
        String value = readString(key);

        // A null or blank value yields null, while a non-numeric value throws
        // NumberFormatException from the Integer constructor.
        if (value != null && value.trim().length() > 0)
        {
            ret = new Integer(value);
        }

        return ret;
    }

    public Boolean readBoolean(String key)
    {
        Boolean ret = null;
        String value = readString(key);

        // Boolean(String) is true only for "true" in any letter case; any other non-null text
        // gives FALSE.
        if (value != null)
        {
            ret = new Boolean(value);
        }

        return ret;
    }
    
    public void writeString(String key, String value)
    {
        // Writes made before the cache is initialized are dropped without notice.
        if (isCacheInitialized())
        {
            getCache().put(key, value);
        }
    }

    public void writeInteger(String key, Integer value)
    {
        // A null value throws NullPointerException here, because toString is called before
        // writeString can treat null as a removal.
        writeString(key, value.toString());
    }

    public void writeBoolean(String key, Boolean value)
    {
        writeString(key, value.toString());
    }
    
    public static boolean isRepositoryPreferenceEnabled()
    {   
        return PreferenceRepository.getInstance().getEnabled();
    }
	
    /*
	 * Initializes the cache lazily, once a user principal or a connected
	 * session is available to determine the user name.
     */
    private synchronized boolean isCacheInitialized()
    {
    	// The portal principal's name is preferred; the connected session's identity is used only
    	// when no principal exists.
    	ISession session = EnvironmentService.getEnvironment().getSessionContract();
    	Principal principal = null;
        if (session != null)
        {
        	principal = session.getUserPrincipal();
        }
    	
        Cache cache = getCache();
        
        // The method is synchronized on the singleton, so initialization is serialized across all
        // sessions. It runs only while the flag is null, and initialize sets FALSE first, so a
        // failed load is not retried for this Cache.
        if (cache.getInitialized() == null && (principal != null || SessionManagerHttpBinding.isConnected()))
        {
        	// A WrapperRuntimeException from getCurrentUserName is not caught here and reaches the
        	// caller of the read or write.
        	String userName = (principal != null) ? principal.getName() : getCurrentUserName();
        	try
            {
            	cache.initialize(userName);
            }
            catch (DfException e)
            {
                if (Trace.PREFERENCES)
                {
                    Trace.error("An error occurred while loading m_preferenceMap for:" + userName, e);
                }
            }
        }
        
        Boolean b = cache.getInitialized();

        return (b != null) && b.booleanValue();
    }
	
    private static String getCurrentUserName()
    {
    	UserCacheUtil.UserIdentity userIdentity = UserCacheUtil.getCurrentUserIdentity();
    	String userName = userIdentity.getName();
    	String docbase = userIdentity.getCurrentDocbase();
    	
		// A null or empty name cannot name a preference document, so it is rejected instead of
		// sharing a document.
		if ( (userName == null ) || (userName.length() == 0) )
		{
			throw new WrapperRuntimeException("Unable to get a unique username for the current user: " +
				SessionManagerHttpBinding.getUsername() + ", current docbase:" + docbase);
		}
		else
		{
			return userName;
		}
    }
        
    private void saveToRepository(){ 
        HashMap cacheMap;
        
        synchronized(m_portalRepoPrefDataQueue) {
            // The copy is made under the lock so that saving happens without it. This matters
            // because save calls removeFromQueue, which changes the real map while the copy is
            // being iterated.
            cacheMap = (HashMap) m_portalRepoPrefDataQueue.clone();
        }
        
        Collection cacheCol = cacheMap.values();

        Iterator cacheIter = cacheCol.iterator();
        
        while (cacheIter.hasNext())
        {           
           Cache cache = (Cache)cacheIter.next();
           // A Cache saved too recently is skipped for this run. Example: with an interval of
           // 600000 and a last timestamp of 1000000, the Cache is saved only once the current time
           // reaches 1600000. A user with no document keeps timestamp 0 and so qualifies on the
           // first run.
           if ((Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() - cache.getRepositoryLastUpdatedTS().longValue()) >= interval)
           {
               cache.save();
           }
        }
    }
    
    private void putInQueue(String username, Cache cache)
    {
        synchronized(m_portalRepoPrefDataQueue)
        {
            m_portalRepoPrefDataQueue.put(username, cache);
        }
    }
    
    private void removeFromQueue(String username)
    {
        synchronized(m_portalRepoPrefDataQueue)
        {
            m_portalRepoPrefDataQueue.remove(username);
        }
    }

    /**
     * Kept in the HTTP session; as a binding listener, it gets the chance to save when the session
     * drops it.
     */
    private static class Cache implements Serializable, HttpSessionBindingListener
    {
        private String m_currentUser;
        private Properties m_preferenceMap = new Properties();
        private Long m_repositoryLastUpdatedTS;
        /**
         * Stays the null id until initialize finds a document whose title parses as a number; load
         * skips reading while it is null.
         */
        private IDfId m_preferenceDocDfId = DfId.DF_NULLID;
        private Boolean m_isDirty;
        /**
         * Null means not yet attempted, FALSE means attempted and not loaded, and TRUE means
         * usable; put accepts changes only when TRUE.
         */
        private Boolean m_isInitialized;

        Cache()
        {
            m_currentUser = null;
            m_repositoryLastUpdatedTS = Long.valueOf(0l);
            m_isDirty = Boolean.FALSE;
            m_isInitialized = null;
        }

        Boolean getInitialized()
        {
            return m_isInitialized;
        }

        void initialize(String userName) throws DfException
        {
            this.m_currentUser = userName;
            IDfSession session = null;
            PreferenceRepository pRepository = PreferenceRepository.getInstance();
            // Set before any repository work, so an exception caught below leaves the Cache marked
            // as failed instead of untried.
            m_isInitialized = Boolean.FALSE;

            try
            {
            	IDfDocument document = null;
            	String documentName;
            	IDfId preferenceDocumentDfId = null;
            	Long preferenceDocumentLastUpdatedTS = null;
            	
            	session = pRepository.getRepositorySession();
            	documentName = getPreferenceDocumentName(userName);
            	
            	// When this returns null, the id and timestamp keep their defaults and the map
            	// stays empty.
            	document = pRepository.getPreferenceDocument(session, documentName, null, false);
                
            	if (document != null)
                {
                    preferenceDocumentDfId = document.getObjectId();
                    // The title holds the decimal millisecond timestamp that save writes, for
                    // example "12345".
                    String metaDataTitle = document.getTitle();
                    if (metaDataTitle != null && metaDataTitle.length() > 0)
                    {
                        try
                        {
                            // The id and timestamp are assigned only after the title parses. A
                            // WrapperRuntimeException from load is caught by the outer handler,
                            // which leaves the Cache uninitialized.
                            preferenceDocumentLastUpdatedTS =  Long.valueOf(metaDataTitle);
                            m_preferenceDocDfId = preferenceDocumentDfId;
                            m_repositoryLastUpdatedTS = preferenceDocumentLastUpdatedTS;
                            load();
                        }
                        catch (NumberFormatException e)
                        {
                            preferenceDocumentLastUpdatedTS = Long.valueOf(0);
                            if (Trace.PREFERENCES)
                            {
                                Trace.error("An error occurred while setting last updated timestamp for:" + m_currentUser, e);
                            }
                        }
                    }
                    
                }
           
                // Reached when no document exists or its title is unusable, so a new user starts
                // with an empty map that the first save creates in the repository.
                m_isInitialized = Boolean.TRUE;
                if (Trace.PREFERENCES)
                {
                    Trace.println("Iniaitialized preference store for:" + m_currentUser + ", id: " + m_preferenceDocDfId);
                }
            }
            catch (Exception e)
            {
                if (Trace.PREFERENCES)
                {
                    Trace.error("An error occurred while iniaitialized preference store for:" + m_currentUser, e);
                }
            } 
            finally
            {
                // Runs even when getRepositorySession itself failed, in which case the session
                // passed here is still null.
                pRepository.releaseSession(session);
            }
        }
        
        private static String getPreferenceDocumentName(String userName)
        {
        	return userName + PREFERENCES_DOC_EXTENSION;
        }

        private void load() throws DfException, IOException
        {
        	ByteArrayInputStream inputStream = null;
        	IDfSession session = null;
        	PreferenceRepository pRepository = PreferenceRepository.getInstance();
        	
            try
            {
                // The null id means no usable document was found, so the map is left as it is.
                if (m_preferenceDocDfId.isObjectId())
                {                  
                	String documentName = getPreferenceDocumentName(m_currentUser);
                    session = pRepository.getRepositorySession();
                    inputStream = pRepository.getPreferenceDocument(session, documentName, m_preferenceDocDfId, false).getContent();
                    // Parses the content as key=value text in Properties format, adding to any
                    // entries already in the map.
                    m_preferenceMap.load(inputStream);
                }                
            }
            catch (Exception e)
            {
                if (Trace.PREFERENCES)
                {
                    Trace.error("An error occurred while loading Preferences for:" + m_currentUser, e);
                }
                // The original exception only reaches the trace; callers see this wrapper.
                throw new WrapperRuntimeException("Unable to load preferences for: " + m_currentUser);
            } 
            finally
            {
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                        if (Trace.PREFERENCES)
                        {
                            Trace.println("Failed to load preference store for:" + m_currentUser + ", id: " + m_preferenceDocDfId);
                        }
                    }
                }
                
                pRepository.releaseSession(session);
            }
        }

        private void save()
        {
        	IDfSession session = null;
        	PreferenceRepository pRepository = PreferenceRepository.getInstance();
        	
            try
            {
            	// The timestamp is set before anything is written, so even a failed save delays
            	// the timer's next attempt for this user by a full interval.
            	m_repositoryLastUpdatedTS = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Serializes the map in Properties text format, the same format load parses.
                m_preferenceMap.store(bos, null);
                IDfDocument document = null;
                String documentName;
                
                session = pRepository.getRepositorySession();
                documentName = getPreferenceDocumentName(m_currentUser);
                // Unlike initialize and load, this call passes true as its last argument.
                document = pRepository.getPreferenceDocument(session, documentName, m_preferenceDocDfId, true);
                                   
                // Stores the save time in the title, which is where initialize reads it back.
                document.setTitle(getRepositoryLastUpdatedTS() +"");
              
                document.setContentType("crtext");
                document.setContent(bos);
                document.save();
                
                // The user leaves the queue only after document.save succeeds, so a failed save
                // stays queued for the next timer run.
                PortalRepositoryPreferenceStore.getInstance().removeFromQueue(m_currentUser);
                // Cleared only on success, so a failed save still lets valueUnbound try again.
                m_isDirty = false;
                if (Trace.PREFERENCES)
                {
                    Trace.println("Preferences saved in the repository, for " + m_currentUser + " at " + Calendar.getInstance().getTime());
                }
            }
            catch (IOException e)
            {
                if (Trace.PREFERENCES)
                {
                    Trace.error("An error occurred while saving DocbasePreferences for " + m_currentUser, e);
                }
            }
            catch (DfException e)
            {
                if (Trace.PREFERENCES)
                {
                    Trace.error("An error occurred while saving DocbasePreferences for " + m_currentUser, e);
                }
            }
            catch (Exception e)
            {
                if (Trace.PREFERENCES)
                {
                    Trace.error("An error occurred while saving DocbasePreferences for:" + m_currentUser, e);
                }
            } 
            finally
            {
                pRepository.releaseSession(session);   
            }
        } 
       
        String get(String key)
        {            
            return (String) m_preferenceMap.get(key);
        }

        boolean put(String key, String value)
        {
            boolean updated = false;
            
            if(Boolean.TRUE.equals(m_isInitialized))
            {
                // Values are trimmed and null means removal. Example: storing " a " over "a"
                // counts as no change and returns false.
                String updatedValue = value == null ? null : value.trim();
                String originalValue = get(key);
                
			    // Because ?: binds more loosely than ||, this evaluates to true exactly when the
			    // trimmed value differs from the stored one, with null treated as a distinct
			    // value.
			    if (originalValue == null ? updatedValue != null : !originalValue.equals(updatedValue) 
			    		|| updatedValue == null ? originalValue != null : !updatedValue.equals(originalValue))
		        {
			        m_isDirty = true;
			        
			        if (updatedValue == null)
			        {
			            m_preferenceMap.remove(key);
			        }
			        else
			        {
			            m_preferenceMap.put(key, updatedValue);
			        }
			        
			        if (Trace.PREFERENCES)
			        {
			            Trace.println("RepositoryPreferenceStore: Updated preferences:" + key + ", oldvalue:" 
			                + originalValue + ", newvalue:" + updatedValue);
			        }
			        
                    updated = true;
                    
                    // Keyed by user name, so repeated changes replace one queue entry instead of
                    // adding more.
                    PortalRepositoryPreferenceStore.getInstance().putInQueue(getCurrentUser(), this);
		        }
            }
            
            return updated;
        }
        
        boolean isDirty()
        {
            return m_isDirty;
        }
        
        Long getRepositoryLastUpdatedTS()
        {
            return m_repositoryLastUpdatedTS;
        }

        void load(Map preferences)
        {
        	// Copies entries in without marking the Cache dirty or queueing it, so they reach the
        	// repository only with a later change.
        	m_preferenceMap.putAll(preferences);
        }
        
        Iterator getPreferenceIterator() { return m_preferenceMap.entrySet().iterator(); }

        String getCurrentUser()
        {
            return m_currentUser;
        }

		public void valueBound(HttpSessionBindingEvent httpEvent)
		{
		}
		
        /**
         * Called when the session removes this attribute or is invalidated. A dirty Cache is taken
         * out of the queue and saved at once on the calling thread.
         */
        public void valueUnbound(HttpSessionBindingEvent httpEvent)
        {
            if (isDirty())
            {
                PortalRepositoryPreferenceStore.getInstance().removeFromQueue(getCurrentUser());
                save();
            }
        }
    }
}
