/*
 * Keeps one shared loader that records which applications have had their presets loaded and owns a
 * single TaskSpacePresetListener. loadPresets builds a PresetSessionInfo from the session and the
 * application's parent names, then creates the listener on first use or hands it the new session
 * info afterwards. It calls listen only the first time an application name is seen and then marks
 * that name as loaded. refresh clears the record, so the next loadPresets call for any application
 * listens again.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.processmanager.configuration.preset.PresetSessionInfo;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetListener;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;

public class TaskSpaceApplicationLoader
{
    private static TaskSpaceApplicationLoader m_instance = null;

    private TaskSpacePresetListener m_presetListener = null;

    private static HashMap<String, Boolean> m_appConfigLoadedMap;

    private static boolean m_baseAppLoaded = false;

    public static TaskSpaceApplicationLoader getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new TaskSpaceApplicationLoader();
        }
        return m_instance;
    }

    private TaskSpaceApplicationLoader()
    {
        // The map is static but created here, so getAppConfigLoadedMap returns null until
        // getInstance has run once.
        m_appConfigLoadedMap = new HashMap<String, Boolean>();
    }

    public synchronized void loadPresets(IDfSession session, String appName, Context ctx) throws Exception
    {
        PresetSessionInfo sessionInfo = new PresetSessionInfo();
        sessionInfo.setAppName(appName);
        sessionInfo.setDocBase(session.getDocbaseName());

        sessionInfo.setParentAppNames(TaskSpaceUtil.getApplicationManager(appName, session.getDocbaseName()).getParentAppsNames());
        sessionInfo.setSessionMgr(session.getSessionManager());

        if(m_presetListener == null)
        {
            m_presetListener = new TaskSpacePresetListener(sessionInfo);
        }
        else
        {
            // The session info is replaced on every call, even when the application is already
            // loaded and listen is skipped.
            m_presetListener.setSessionInfo(sessionInfo);
        }

        // Determine if the application being accessed has already been loaded at least once
        if(isAppLoaded(appName))
            return;

        m_presetListener.listen();
        // Mark the application as having now been loaded
        m_appConfigLoadedMap.put(appName, Boolean.TRUE);
    }

    public static HashMap<String, Boolean> getAppConfigLoadedMap()
    {
        return m_appConfigLoadedMap;
    }

    public synchronized void setAppLoaded(String appName)
    {
        m_appConfigLoadedMap.put(appName, Boolean.TRUE);
    }

    public synchronized boolean isAppLoaded(String appName)
    {
        Boolean bLoaded = m_appConfigLoadedMap.get(appName);

        // A null entry, meaning the name was never seen, and an entry of FALSE both count as not
        // loaded.
        if (bLoaded != null && bLoaded)
            return true;
        else
            return false;
    }

    /**
     * Synchronized with the other instance methods that read and write the map; the map returned
     * by getAppConfigLoadedMap is not guarded by this lock.
     */
    public synchronized void refresh()
    {
        m_appConfigLoadedMap.clear();
    }

    public TaskSpacePresetListener getPresetListener()
    {
        return m_presetListener;
    }

}
