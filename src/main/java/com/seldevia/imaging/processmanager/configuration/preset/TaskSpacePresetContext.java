/*
 * Supplies the preset service with the settings for one repository and application pair: the
 * version, local cache path, repository path, credentials and refresh period. getInstance builds
 * one context per pair and keeps it in a static map. The private constructor reads the
 * application's presets configuration and borrows a session only long enough to work out the
 * repository path. The sync and notification services are built from the stored session manager on
 * first request and reused after that.
 */
package com.seldevia.imaging.processmanager.configuration.preset;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.utils.DFCUtil;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.util.HashMap;

public class TaskSpacePresetContext implements PresetContext
{
	/**
	 * Keyed by repo + "_" + appName, so repository "r1" with application "app" is stored under
	 * "r1_app".
	 */
	private static HashMap<String,TaskSpacePresetContext> s_presetContextMap = new HashMap<String,TaskSpacePresetContext> ();

	private static final String APP_VERSION = "version";
	private static final String LOCAL_PATH = "local_path";
	private static final String REPOSITORY_PATH = "repository_path";
	private static final String REPOSITORY = "repository";
	private static final String REFRESH_PERIOD = "refresh_period_seconds";
	private static final String PRESETS_PATH = "Presets";
        

	// Instance Members

	private String m_appVersion;
	private String m_localPath;
	private String m_repositoryPath;
	private String m_presetRepository;
	private String m_presetRepositoryUserName;
	private String m_presetRepositoryUserPassword;
	private String m_presetRepositoryUserDomain;
	private boolean m_useBofRegistry;
	private long m_refreshPeriod;
	private IDfSessionManager m_sessionMgr;
	private PresetEventNotificationService m_notifier;
	private PresetSyncService m_syncService;
        private boolean m_validContext;

        private static String m_aclDomain = "dm_dbo";
        private static String m_aclName = "dmc_wdk_presets_acl";

	private static final String DEFAULT_PRESETS_USER  = "dmc_wdk_presets_owner";
	private static final String DEFAULT_PRESETS_PASSWORD = "<presets-password>";

	/**
	 * Synchronized on the class, so the lookup, the creation and the map update for a key happen
	 * as one step. A missing session manager is rejected only when no context is cached yet.
	 */
	public static synchronized TaskSpacePresetContext getInstance(String appName, String repo, IDfSessionManager sessManager) throws ConfigServiceException
	{					            			  			  
	    TaskSpacePresetContext ctx = (TaskSpacePresetContext)s_presetContextMap.get(repo + "_" + appName);
	    
		if (ctx == null) {
	    	if(sessManager == null) {
    			throw new ConfigServiceException("Failed to create PresetContext: IDfSessionManager is null.");
                } 
			ctx = new TaskSpacePresetContext(appName, repo, sessManager);
                        // A null entry stored here reads as a miss on the next call, so that call
                        // tries to create the context again.
                        if(!ctx.m_validContext) {
                            ctx = null;
                        }
			
		    s_presetContextMap.put(repo + "_" + appName, ctx);
		}

		// Returns whatever the map now holds for the key: either the context cached earlier or the
		// one just stored.
		return s_presetContextMap.get(repo + "_" + appName);
	}

	public String getVersion()
	{
		return m_appVersion;
	}

	public String getPresetLocalPath()
	{
		return m_localPath;
	}

	public String getPresetRepositoryPath()
	{
		return m_repositoryPath;
	}

	/**
	 * Gives the same value as getPresetRepository, so authentication uses the preset repository
	 * itself.
	 */
	public String getAuthenticationRepository()
	{
		return m_presetRepository;
	}

	/**
	 * Always false, because the constructor sets it to false and nothing else assigns it.
	 */
	public boolean getUseGlobalRegistry()
	{
		return m_useBofRegistry;
	}

	public String getPresetRepository()
	{
		return m_presetRepository;
	}

	public String getPresetRepositoryUserName()
	{
		return m_presetRepositoryUserName;
	}

	public String getPresetRepositoryUserPassword()
	{
		return m_presetRepositoryUserPassword;
	}

	public String getPresetRepositoryUserDomain()
	{
		return m_presetRepositoryUserDomain;
	}

	public long getRefreshPeriod()
	{
		return m_refreshPeriod;
	}

	/**
	 * Gives 1 when preset tracing is switched on and 0 otherwise.
	 */
	public int getTraceLevel()
	{
		return (com.seldevia.web.common.Trace.PRESET ? 1 : 0);
	}

	/**
	 * Builds the sync service on first use with this context's session manager. On a DfException
	 * it traces the error and returns null, and the field stays null so a later call tries again.
	 */
	public PresetSyncService getSyncService()
	{
		if (m_syncService == null)
		{
			try
			{
				PresetService ps = (PresetService) DFCUtil.getClientX().getLocalClient().newService(PresetService.class.getName(), m_sessionMgr);
				m_syncService = ps.newPresetSyncService();

				try
				{
					// If setting the context fails, the field is cleared so a later call retries.
					m_syncService.setContext(this);
				}
				catch (PresetServiceException e)
				{
					m_syncService = null;
					com.seldevia.web.common.Trace.error("PresetContext: Unable to initialize the PresetSyncService. Presets will not be automatically synchronized.", e);
					return null;
				}
			}
			catch (DfException e)
			{
				com.seldevia.web.common.Trace.error("PresetContext: Unable to initialize the PresetSyncService. Presets will not be automatically synchronized.", e);
				return null;
			}			
		}

		return m_syncService;
	}

	public PresetEventNotificationService getNotificationService()
	{
		// Built lazily like the sync service. A DfException leaves the field null and returns
		// null, so the next call retries.
		if (m_notifier == null)
		{
			try
			{ 
				PresetService ps = (PresetService) DFCUtil.getClientX().getLocalClient().newService(PresetService.class.getName(), m_sessionMgr);
				m_notifier = ps.newPresetEventNotificationService();
			}
			catch (DfException e)
			{
				com.seldevia.web.common.Trace.error("PresetContext: Unable to initialize the PresetEventNotificationService. Presets will not be refreshed.", e);
				return null;
			}
		}

		return m_notifier;
	}

	// Member Functions

	private TaskSpacePresetContext(String appName, String repo, IDfSessionManager sessManager) throws ConfigServiceException
	{
            // Every field is reset to its default before the configuration is read, so any value
            // not found in the configuration keeps that default.
            IDfSession session = null;
            m_appVersion = null;
            m_localPath = null;
            m_repositoryPath = null;
            m_presetRepository = null;
            m_presetRepositoryUserName = null;
            m_presetRepositoryUserPassword = null;
            m_presetRepositoryUserDomain = null;
            m_useBofRegistry = false;
            m_refreshPeriod = 60; // seconds
            m_notifier = null;
            m_syncService = null;
            // Becomes true only on the last step of the try block. Any exception thrown earlier
            // leaves it false.
            m_validContext = false;
               
            m_sessionMgr = sessManager;
            try {
                Context ctx = Context.getApplicationContext();
                if (com.seldevia.web.common.Trace.PRESET)
                    com.seldevia.web.common.Trace.println("Creating PresetContext...");
                IConfigLookup lookup = null;
                // A failed lookup is only traced. The lookup stays null, so the version and the
                // refresh period keep their defaults.
                try {
                    lookup = ConfigService.getConfigLookup();
                }
                catch (Exception e) {
                    com.seldevia.web.common.Trace.println("Can not create lookup. there's no application context.");
                } 
                if (lookup != null) {
                    IConfigElement presetElem = lookup.lookupElement("application.presets", ctx);
                    // A missing application.presets element is only traced. The version lookup
                    // still runs.
                    if (presetElem == null)
                      {
                        if (com.seldevia.web.common.Trace.PRESET)
                          com.seldevia.web.common.Trace.println("WDKPresetContext::WDKPresetContext(): application.presets element does not exist in app.xml. .");
                      }
                    m_appVersion = lookup.lookupString("application.presets.version", ctx);

                }
                if (com.seldevia.web.common.Trace.PRESET)
                    com.seldevia.web.common.Trace.println("application.presets.version = " + m_appVersion);
                String fileSeparator = System.getProperty("file.separator");
                String tempPath = null;
                DfPreferences pref = DfPreferences.getInstance();
                tempPath = pref.getDataDirectory();
                // Falls back to "6.0" when the lookup found no version or could not be created.
                if (m_appVersion == null)
                    m_appVersion = "6.0";
                // For example, data directory "/var/data", separator "/", repository "r1" and
                // application "app" give "/var/data/presets/TaskSpace/r1/app".
                m_localPath = new String(tempPath + fileSeparator + "presets" + fileSeparator + "TaskSpace" + fileSeparator + repo + fileSeparator  + appName);
                m_presetRepository = repo;
                if (com.seldevia.web.common.Trace.PRESET)
                    com.seldevia.web.common.Trace.println("repository = " + m_presetRepository);
                // The default account is set only for a non-empty repository. Otherwise the
                // credentials stay null and construction goes on after tracing an error.
                if (m_presetRepository != null && m_presetRepository.length() > 0)
                  {
                    m_presetRepositoryUserName = DEFAULT_PRESETS_USER;
                    m_presetRepositoryUserPassword = DEFAULT_PRESETS_PASSWORD;
                    m_presetRepositoryUserDomain = "";
                  }
                else {
                    com.seldevia.web.common.Trace.error("The preset repository has not been configured.", null);
                }
                
                try {
                    // The session is needed only to find the repository path, and the finally
                    // block gives it back.
                    session = sessManager.getSession(repo);
                    m_repositoryPath = getPresetsRepositoryPathForTaskSpaceApp(session, appName);
                }catch (DfException e) {
                    // Turns a session failure into a ConfigServiceException. It leaves getInstance
                    // before anything is stored in the map.
                    throw new ConfigServiceException("Failed to get session.", e);
                } 
                
                if (com.seldevia.web.common.Trace.PRESET)
                    com.seldevia.web.common.Trace.println("application.presets.repository_path = " + m_repositoryPath);
                if (com.seldevia.web.common.Trace.PRESET)
                    com.seldevia.web.common.Trace.println("application.presets.local_path = " + m_localPath);
                if (lookup != null) {
                    // Replaces the 60-second default only when a value is configured. The int is
                    // widened to the long field.
                    Integer refresh = lookup.lookupInteger("application.presets.refresh_period_seconds", ctx);
                    if (refresh != null)
                        m_refreshPeriod = refresh.intValue();
                }
                if (com.seldevia.web.common.Trace.PRESET)
                    com.seldevia.web.common.Trace.println("application.presets.refresh_period_seconds = " + m_refreshPeriod);
                m_validContext = true;
            }finally {
                // Releases the session only if one was actually obtained before a failure.
                if(sessManager != null && session != null)
                    sessManager.release(session);
            }
            
	}

	/**
	 * Appends "/Presets" to the archive's application path, so an application path of "/apps/app"
	 * becomes "/apps/app/Presets".
	 */
	private String getPresetsRepositoryPathForTaskSpaceApp(IDfSession session, String appName) throws ConfigServiceException {
		String sAppArchiveDir = ArchiveFactory.getArchiveMechanism(session).getApplicationPath(session, appName);

                String result = sAppArchiveDir + "/" + PRESETS_PATH;
                
		return result;
	}

	/**
	 * The ACL name and domain are static fields, so every context returns the same values.
	 */
	public String getPresetPackageACLName() {
		return m_aclName;
	}

	public String getPresetPackageACLDomain() {
		return m_aclDomain;
	}
}
