package com.seldevia.web.preset;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.formext.session.TrustedAuthenticatorUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the IPresetContext implementation workhorse provided to the Presets
 * services by the WDK. This class provides the preset location information as
 * well as authentication/re-authentication to the provided repository.
 * 
 */
public final class WDKPresetContext implements PresetContext
{
	// map of scope name mappings
	private static Map<String, String> s_scopeMappings = new HashMap<String, String>(1);

	// the default preset context
	private static WDKPresetContext s_presetContext = null;

	// have we tried to initialize the preset context?
	private static boolean s_isInitialized = false;

	// the preset application version
	private String m_appVersion = null;

	// the local repository path
	private String m_localPath = null;

	// the preset-specific repository path
	private String m_repositoryPath = null;

	// the preset repository
	private String m_presetRepository = null;

	// preset repository useranme
	private String m_presetRepositoryUserName = null;

	// preset repository password
	private String m_presetRepositoryUserPassword = null;

	// preset repository user domain
	private String m_presetRepositoryUserDomain = null;

	// use the global registry
	private boolean m_useBofRegistry = false;

	// preset refresh period
	private long m_refreshPeriod = 0;

	// event notification service
	private PresetEventNotificationService m_notifier = null;

	// sync service
	private PresetSyncService m_syncService = null;

	// is this context valid
	private boolean m_validContext = false;

	private static final String APP_VERSION = "version";

	private static final String LOCAL_PATH = "local_path";

	private static final String REPOSITORY_PATH = "repository_path";

	private static final String REPOSITORY = "repository";

	private static final String PASSWORD = "password";

	private static final String REFRESH_PERIOD = "refresh_period_seconds";

	private static final String DEFAULT_PRESETS_USER = "dmc_wdk_presets_owner";

	private static final String DEFAULT_PRESETS_PASSWORD = "CHANGE_ME";

	private static String m_aclName = "dmc_wdk_presets_acl";

	private static String m_aclDomain = "dm_dbo";

	/**
	 * Access the WDKPresetContext.
	 */
	public static synchronized WDKPresetContext getInstance()
	{
		// Initialization is attempted only once; if it fails, every later call returns null
		// without retrying.
		if (!s_isInitialized)
		{
			s_isInitialized = true;
			s_presetContext = new WDKPresetContext();
			if (!s_presetContext.m_validContext)
			{
				// something went wrong during initialization
				s_presetContext = null;
			}
		}
		return s_presetContext;
	}

	/**
	 * Returns the version of this preset context.
	 */
	public String getVersion()
	{
		return m_appVersion;
	}

	/**
	 * Returns the local user path to the preset packages.
	 */
	public String getPresetLocalPath()
	{
		return m_localPath;
	}

	/**
	 * Returns the repository path to the preset packages.
	 */
	public String getPresetRepositoryPath()
	{
		return m_repositoryPath;
	}

	/**
	 * Returns the current authentication repository. This is the repository the
	 * user is logged into.
	 */
	public String getAuthenticationRepository()
	{
		return SessionManagerHttpBinding.getCurrentDocbase();
	}

	/**
	 * Returns whether the global registry will be used/tried for this
	 * application.
	 */
	public boolean getUseGlobalRegistry()
	{
		return m_useBofRegistry;
	}

	/**
	 * Returns the preset repository. This is the repository where preset
	 * packages reside.
	 */
	public String getPresetRepository()
	{
		return m_presetRepository;
	}

	/**
	 * Returns the preset repository user name that will access the preset
	 * repository.
	 */
	public String getPresetRepositoryUserName()
	{
		return m_presetRepositoryUserName;
	}

	/**
	 * Returns the preset repository user password.
	 */
	public String getPresetRepositoryUserPassword()
	{
		return m_presetRepositoryUserPassword;
	}

	/**
	 * Returns the user domain of the preset repository user.
	 */
	public String getPresetRepositoryUserDomain()
	{
		return m_presetRepositoryUserDomain;
	}

	/**
	 * Returns the minimum amount of time that should elapse before the
	 * synchronization service checks to see if a new preset version is
	 * available.
	 */
	public long getRefreshPeriod()
	{
		return m_refreshPeriod;
	}

	/**
	 * Returns the level to set the preset feature service's Trace level.
	 */
	public int getTraceLevel()
	{
		return Trace.PRESET ? 1 : 0;
	}

	/**
	 * Returns the synchronization service, created on first use with this
	 * context set on it.
	 */
	public PresetSyncService getSyncService()
	{
		// A failed creation is not cached, so the next call tries again.
		if (m_syncService == null)
		{
			try
			{
				IDfClient client = DfClient.getInstance();
				PresetService presetService = (PresetService) client.newService(PresetService.class.getName(),
						SessionManagerHttpBinding.getSessionManager());
				m_syncService = presetService.newPresetSyncService();
				try
				{
					m_syncService.setContext(this);
				}
				catch (PresetServiceException e)
				{
					m_syncService = null;
					Trace.error(
									"PresetContext: Unable to initialize the PresetSyncService. Presets will not be automatically synchronized.",
									e);
					return null;
				}
			}
			catch (DfException dfe)
			{
				Trace.error(
								"PresetContext: Unable to initialize the PresetSyncService. Presets will not be automatically synchronized.",
								dfe);
				return null;
			}

		}
		return m_syncService;
	}

	/**
	 * returns the name of the package acl for newly created preset packages.
	 */
	public String getPresetPackageACLName()
	{
		return m_aclName;
	}

	/**
	 * returns the repository domain of the package acl for newly created preset
	 * packages.
	 */
	public String getPresetPackageACLDomain()
	{
		return m_aclDomain;
	}

	/**
	 * Returns the notification service for preset package changes, created on
	 * first use.
	 */
	public PresetEventNotificationService getNotificationService()
	{
		if (m_notifier == null)
		{
			try
			{
				IDfClient client = DfClient.getInstance();
				PresetService presetService = (PresetService) client.newService(PresetService.class.getName(),
						SessionManagerHttpBinding.getSessionManager());
				m_notifier = presetService.newPresetEventNotificationService();
			}
			catch (DfException dfe)
			{
				Trace.error(
								"PresetContext: Unable to initialize the PresetEventNotificationService. Presets will not be refreshed.",
								dfe);
				return null;
			}
		}
		return m_notifier;
	}

	/**
	 * Returns the qualifier scope name mapped to the given preset scope
	 * definition name, or null if there is none.
	 */
	public static synchronized String getScopeNameMapping(String scopeName)
	{
		return (String) s_scopeMappings.get(scopeName);
	}

	/**
	 * Private constructor to create the context object.
	 */
	private WDKPresetContext()
	{
		// create the app context that we shall use
		Context appContext = Context.getApplicationContext();
		if (Trace.PRESET)
		{
			Trace.println("Creating PresetContext...");
		}
		// Without the application.presets element the context stays invalid and getInstance yields
		// null.
		if (ConfigService.getConfigLookup().lookupElement("application.presets", appContext) == null)
		{
			if (Trace.PRESET)
			{
				Trace.println("WDKPresetContext::WDKPresetContext(): " + "application.presets"
						+ " element does not exist in app.xml. Presets will not be applied.");
			}

			return;
		}

		//
		// app version
		//
		m_appVersion = ConfigService.getConfigLookup().lookupString("application.presets" + "." + APP_VERSION,
				appContext);
		if (Trace.PRESET)
		{
			Trace.println("application.presets" + "." + APP_VERSION + " = " + m_appVersion);
		}

		//
		// preset package repository path in the platform format
		//

		m_repositoryPath = ConfigService.getConfigLookup().lookupString(
				"application.presets" + "." + REPOSITORY_PATH, appContext);
		if (Trace.PRESET)
		{
			Trace.println("application.presets" + "." + REPOSITORY_PATH + " = " + m_repositoryPath);
		}

		// A missing repository path ends setup early and leaves the context invalid.
		if ((m_repositoryPath == null) || (m_repositoryPath.length() <= 0))
		{
			return;

		}
		// preset package local path (in user's directory)

		int i = m_repositoryPath.lastIndexOf('/');
		String tmpDir = m_repositoryPath.substring(i + 1);
		String sep = System.getProperty("file.separator");
		String userHome = DfPreferences.getInstance().getDataDirectory();
		m_localPath = userHome + sep + "presets" + sep + tmpDir;
		if (Trace.PRESET)
		{
			Trace.println("application.presets" + "." + LOCAL_PATH + " = " + m_localPath);
		}

		// the repository to look into for global presets

		m_presetRepository = PresetUtils.getPresetsRepository();
		m_presetRepositoryUserName = DEFAULT_PRESETS_USER;

		String presetPass = ConfigService.getConfigLookup().lookupString(
				"application.presets" + "." + PASSWORD, appContext);

		// A configured password must decrypt; if it fails, setup stops and the context stays
		// invalid. An absent password falls back to the default one.
		if ((presetPass != null) && (presetPass.length() > 0))
		{
			try
			{
				m_presetRepositoryUserPassword = TrustedAuthenticatorUtils.decryptByDES(presetPass);
			}
			catch (Exception e)
			{
				Trace.error("Decrypt password error", e);
				return;
			}
		}
		else
		{
			m_presetRepositoryUserPassword = DEFAULT_PRESETS_PASSWORD;
		}
		m_presetRepositoryUserDomain = "";
		// This check runs only after the user and password are set, so those fields may be filled
		// even in an invalid context.
		if (m_presetRepository == null)
		{
			Trace
					.error(
							"Presets cannot be initialized because the dfc.globalregistry entries have not been set in dfc.properties",
							null);
			return;
		}

		if (Trace.PRESET)
		{
			Trace.println("repository = " + m_presetRepository);
		}

		// preset refresh period; without the setting it stays 0
		Integer refreshPeriod = ConfigService.getConfigLookup().lookupInteger(
				"application.presets" + "." + REFRESH_PERIOD, appContext);
		if (refreshPeriod != null)
		{
			m_refreshPeriod = refreshPeriod.intValue();
		}
		if (Trace.PRESET)
		{
			Trace.println("application.presets" + "." + REFRESH_PERIOD + " = " + m_refreshPeriod);
		}

		// Scope mappings are loaded into a static map, and only before the context is marked
		// valid.
		initializeScopeMappings(appContext);

		m_validContext = true;
	}

	/*
	 * load the scope name mappings
	 */
	private static void initializeScopeMappings(Context context)
	{
		// retrieve any scope name mappings
		IConfigElement element = ConfigService.getConfigLookup().lookupElement(
				"application.presets.scope_name_mappings", context);

		// check for any scope name mappings
		if (element != null)
		{
			Iterator names = element.getChildElements();

			// extract the entries
			while (names.hasNext())
			{
				IConfigElement currentElement = (IConfigElement) names.next();

				// get the preset scope definition name and the qualifier scope
				// name
				String presetScopeDefinitionName = currentElement
						.getChildValue("preset_scope_definition_name");
				String qualifierScopeName = currentElement
						.getChildValue("qualifier_scope_name");

				// A mapping is added only when both names are present and non-empty; a later
				// duplicate key replaces an earlier one.
				if ((presetScopeDefinitionName != null) && (presetScopeDefinitionName.length() > 0)
						&& (qualifierScopeName != null) && (qualifierScopeName.length() > 0))
				{
					// add this mapping
					s_scopeMappings.put(presetScopeDefinitionName, qualifierScopeName);
				}
			}

		}
	}
}
