/*
 * Keeps an application's preset-based configuration in step with the preset repository. listen
 * loads the presets of the application, and of any parent applications not yet loaded, into
 * ConfigService. It then registers this object as a config refresh listener once and subscribes it
 * to preset change events. notify passes change events to refreshAppConfigs, which adds new
 * packages or forces a full config refresh when a package was modified. onPostRefresh syncs the
 * preset cache and reloads everything. While either kind of refresh runs, a flag makes incoming
 * events be dropped and freezes the session info.
 */
package com.seldevia.imaging.processmanager.configuration.preset;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.configmanager.converter.PresetConverterFactory;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.services.preset.PresetEvent;
import com.seldevia.services.preset.PresetEventListener;
import com.seldevia.services.preset.PresetEventNotificationService;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.PresetSyncService;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.preset.PresetListener;

import java.util.ArrayList;
import java.util.List;

public class TaskSpacePresetListener implements PresetEventListener,
        IConfigRefreshListener {

    private volatile PresetSessionInfo m_sessionInfo;
    /**
     * True while notify or onPostRefresh is working. It makes notify drop events and
     * setSessionInfo ignore changes during that time.
     */
    private volatile boolean m_bRefreshing = false;
    /**
     * Static, so once any instance has registered with ConfigService, later calls to listen skip
     * the registration.
     */
    private static volatile boolean m_bRefreshListnerRegistered = false;

    // Construction

    public TaskSpacePresetListener(PresetSessionInfo sessionInfo) {
        m_sessionInfo = sessionInfo;
    }

    // PresetEventListener Interface

    /*
     * (non-Javadoc)
     * 
     * @see com.seldevia.services.preset.PresetEventListener#notify(com.seldevia.services.preset.
     * PresetEvent[])
     */
    public void notify(PresetEvent[] events) {
        // Events that arrive during a refresh are dropped, not queued.
        if (m_bRefreshing) {
            return;
        }
        setRefreshing(true);
        try {
            refreshAppConfigs(events, getSessionInfo().getAppName());
        } catch (Exception ex) {
        	Trace.error(ex.getMessage(), ex);
        } finally {
            // The flag is cleared on every path once the batch has been handled.
            setRefreshing(false);
        }
    }

    /**
     * Walks the events in order and collects each new package. The first modified package stops
     * the walk, so only the packages collected before it are checked for the action package. For
     * example, events [new A, modified B] force a full refresh and check only A.
     */
    protected void refreshAppConfigs(PresetEvent[] events, String appName) throws ConfigServiceException {
    	IDfSessionManager sessMgr = getSessionInfo().getSessionMgr();

        PresetService ps = TaskSpacePresetServiceFactory.getPresetService(appName, getSessionInfo().getDocBase(), sessMgr);
        // Without a preset service nothing is applied, and the event batch is ignored.
        if (ps == null) {
            if (Trace.PRESET)
                Trace.println("PresetListener::notify() : Unable to create the PresetService. Presets will not be applied.");
            return;
        }

        List<PresetPackage> lstPresetPackages = new ArrayList<PresetPackage>();   
        for (PresetEvent event : events) {
            PresetPackage pkg = event.getNewPresetPackage();
            // The first modified package triggers a full config refresh and returns at once, so
            // the remaining events are skipped.
            if (event.getOldPresetPackage() != null) {
                // modification found
                if (Trace.PRESET)
                    Trace.println("PresetListener::notify(). Calling ConfigService.refresh() to reload presets...");
                ConfigService.refresh();
                try {
                    // For application "claims" the name is "claims_preset_package_app", and it is
                    // compared without regard to case.
                    String actionPresetPkgName = String.format("%s_preset_package_app", appName);
                    for(PresetPackage pp : lstPresetPackages) {
                        if(pp.getName().equalsIgnoreCase(actionPresetPkgName)) {
                            loadConfigurableActionsOnRefresh(appName, pp);
                            break;
                        }
                    }
                } catch (Exception e) {
                    DfLogger.error(this,
                                   "TaskSpacePresetsListener::refreshAppConfigs() Failed to load configurable actions when updating presets.", null, e);
                }
                
                return;
            } else if (pkg != null) {
            	lstPresetPackages.add(pkg);
            }
        }
        
        // The refreshing flag is not cleared here; notify clears it once the batch is handled.
        if (lstPresetPackages.size() > 0) {
            if (Trace.PRESET)
                Trace.println("PresetListener::notify(). Calling ConfigService.addConfigDOMObject() to add new presets...");
            try {
                ConfigService.addConfigDOMObject(PresetListener.makePresetPackageConfigElement(lstPresetPackages
                        .toArray(new PresetPackage[lstPresetPackages.size()])));
                try {
                    // A new package of the application or of one of its roles (a role's first
                    // assigned menus): the role menus are converted with the application's menu
                    // definitions, so all the application's packages are converted again.
                    String actionPresetPkgName = String.format("%s_preset_package_", appName);
                    for(PresetPackage pp : lstPresetPackages) {
                        if(pp.getName().startsWith(actionPresetPkgName)) {
                            loadConfigurableActions(appName, ps);
                            break;
                        }
                    }
                } catch (Exception e) {
                    DfLogger.error(this,
                                   "TaskSpacePresetsListener::refreshAppConfigs() Failed to load configurable actions when adding presets.", null, e);
                }
                TaskSpaceConfigService configSvc = TaskSpaceConfigService.getInstance(appName);
                configSvc.refresh();
            } catch (PresetServiceException e) {
                Trace.error("PresetListener::notify() failed.", e);
            }
        }
    }
    
    /**
     * The presets are loaded first. A failure there throws before any listener is registered or
     * subscribed. Event subscription happens only when a notification service can be obtained.
     */
    public void listen() throws Exception {
    	loadAppPresets();
        synchronized (this) {
            if (!m_bRefreshListnerRegistered) {
                ConfigService.addRefreshListener(this);
                m_bRefreshListnerRegistered = true;
            }
        }

        PresetEventNotificationService pens = TaskSpacePresetServiceFactory.getPresetEventNotificationService(getSessionInfo().getAppName(),
        		getSessionInfo().getDocBase(), getSessionInfo().getSessionMgr());
        if (pens != null) {
            pens.addListener(this, true);
        }
    }
    

    /**
     * Loads the application's presets and marks the application loaded. It then caches NLS
     * resources and loads the configurable actions, where failures are only logged. Parent
     * applications that are not loaded yet follow, and each one's failures are logged without
     * stopping the loop. The one session taken here is released in the finally block.
     */
    private void loadAppPresets() throws ConfigServiceException {
        IDfSession sess = null;
        IDfSessionManager sessMgr = getSessionInfo().getSessionMgr();
        
        try {

        	String appName = getSessionInfo().getAppName();
        	String docBase = getSessionInfo().getDocBase();
        	
        	PresetService ps = TaskSpacePresetServiceFactory.getPresetService(appName, docBase, sessMgr); 

        	// applyPresets gives false for a null service or a preset failure. The application is
        	// then not marked loaded, and the exception ends the load.
        	if (!applyPresets(ps)){
            	throw new ConfigServiceException("Faile to load application presets for:" + appName);
            } 
            TaskSpaceApplicationLoader.getInstance().setAppLoaded(appName);                   
        	try {
        		sessMgr = getSessionInfo().getSessionMgr();
        		sess = sessMgr.getSession(docBase);
        		cacheNlsResources(sess, appName);	
        	} catch(Exception ex) {
        		DfLogger.error(this, "Failed to cache nls resources for:" + appName, null, ex);
        	}
            try {
                loadConfigurableActions(appName, ps);
            } catch (Exception ex) {
                DfLogger.error(this, "Failed to load configurable actions for:" + appName, null, ex);
            }
            
            List<String> parentAppNames = getSessionInfo().getParentAppNames();            
            if(parentAppNames != null) {
	            for(String pAppName : parentAppNames) {
	            	// Parents that are already loaded, whether by this listener or by another, are
	            	// skipped.
	            	if(TaskSpaceApplicationLoader.getInstance().isAppLoaded(pAppName)) {
	            		continue;
	            	}
	            	
	            	try {
	            		ps = TaskSpacePresetServiceFactory.getPresetService(pAppName, docBase, sessMgr); 
	
	                	// A parent is marked loaded only when its presets were applied. Its NLS
	                	// resources are still cached with the session taken for the main
	                	// application.
	                	if (applyPresets(ps)){
	                    	TaskSpaceApplicationLoader.getInstance().setAppLoaded(pAppName);
	                    }
	                	
	            		cacheNlsResources(sess, pAppName);	
	                } catch (Exception ex) {
	                    Trace.error("Failed to apply preset data for application:" + pAppName, ex);
	                }
	            	
	                try {
	                    // This runs even when applying the parent's presets failed. Any exception
	                    // is logged and the loop moves on to the next parent.
	                    loadConfigurableActions(pAppName, ps);
	                } catch (Exception ex) {
	                    DfLogger.error(this, "Failed to load configurable actions for:" + pAppName, null, ex);
	                }
	            }
	        }                         
        } catch(ConfigServiceException csex) {
        	Trace.error(csex.getMessage(), csex);
        	throw csex;
        } finally {
            if (sess != null) {    
                sessMgr.release(sess);
            }
        }
    }

    private void loadConfigurableActions(String appName, PresetService ps) {
        try {
        	// Converts every package of the application together and adds each converted element
        	// to ConfigService. Preset and config failures are traced, not thrown.
        	PresetPackage[] presetPkgs = ps.getAllPresetPackages();
            
            for (IConfigElement elem : PresetConverterFactory.createPresetConverter(appName, presetPkgs).getConvertedElements()) {
                ConfigService.addConfigDOMObject(elem);
            }
        } catch (PresetServiceException e) {
            Trace.error("Failed to load configurable actions for application:" + appName, e);
        } catch (ConfigServiceException e) {
            Trace.error("Failed to load configurable actions for application:" + appName, e);
        }
    }

    // Loads the configurable actions of a single preset package
    private void loadConfigurableActionsOnRefresh(String appName, PresetPackage pp) {
        try {
            // Same conversion as loadConfigurableActions, but limited to the one given package.
            for (IConfigElement elem : PresetConverterFactory.createPresetConverter(appName, new PresetPackage[]{pp}).getConvertedElements()) {
                ConfigService.addConfigDOMObject(elem);
            }
        } catch (PresetServiceException e) {
            Trace.error("Failed to load configurable actions for application:" + appName, e);
        } catch (ConfigServiceException e) {
            Trace.error("Failed to load configurable actions for application:" + appName, e);
        }
    }
    
    private void cacheNlsResources(IDfSession sess, String appName) {   
    	TaskSpaceConfigureableNlsResources.cacheNlsResources(sess, appName);
    }
    
    /**
     * Wraps all the service's packages into a single config element. It returns false for a null
     * service or a PresetServiceException.
     */
    private boolean applyPresets(PresetService ps) {    	
        boolean bSuccess = false;
        
        if (ps == null) {
            return bSuccess;
        }

        try {
            if (Trace.PRESET)
                Trace.println("PresetListener::applyPresets(). Loading and applying presets ...");

            PresetPackage[] pkgs = ps.getAllPresetPackages();
            ConfigService.addConfigDOMObject(PresetListener.makePresetPackageConfigElement(pkgs));
            bSuccess = true;

        } catch (PresetServiceException pse) {
            Trace.error("PresetListener::applyPresets failed.", pse);
            bSuccess = false;
        }

        return bSuccess;
    }

    /**
     * Marks the refresh as running, so events raised while the cache syncs are dropped by notify.
     * A failed sync is only logged, and the presets are reloaded anyway. If the reload or the
     * config refresh fails, the loader is reset again. The finally block always clears the flag.
     */
    public void onPostRefresh() {
        
        TaskSpaceApplicationLoader.getInstance().refresh();
        String appName = getSessionInfo().getAppName();
        
        try {
            setRefreshing(true);
            IDfSessionManager m_sessMgr = getSessionInfo().getSessionMgr();
            PresetSyncService pss = TaskSpacePresetServiceFactory.getPresetSyncService(appName, getSessionInfo().getDocBase(), m_sessMgr);
            if (pss != null) {
                try {
                    pss.sync();
                } catch (PresetServiceException e) {
                    // Log the error, but continue on.
                    Trace.error("Unable to synchronize preset cache.", e);
                }
            }

            loadAppPresets();
			TaskSpaceConfigService configSvc = TaskSpaceConfigService.getInstance(appName);
        	configSvc.refresh();
        } catch (ConfigServiceException ex) {        	
            DfLogger.warn(this, "Unable to refresh application presets. They will be reloaded on next login.", null, ex);
            TaskSpaceApplicationLoader.getInstance().refresh();                            
        } catch (Exception ex) {        	
            DfLogger.warn(this, "Unable to refresh application presets. They will be reloaded on next login.", null, ex);
            TaskSpaceApplicationLoader.getInstance().refresh();                        
        }
        finally {
            setRefreshing(false);
        }
    }

    // Methods

    public synchronized void setRefreshing(boolean refreshing) {
        m_bRefreshing = refreshing;
    }

    public synchronized PresetSessionInfo getSessionInfo() {
        return m_sessionInfo;
    }

    /**
     * Calls made while a refresh runs are ignored, so the session info cannot change under a
     * running refresh.
     */
    public synchronized void setSessionInfo(PresetSessionInfo session) {
        if (m_bRefreshing)
            return;
        m_sessionInfo = session;
    }

}
