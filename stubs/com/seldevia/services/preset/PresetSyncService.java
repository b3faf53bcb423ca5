// Stand-in for the preset service library: finds the preset packages changed in the repository and tells the listeners.
package com.seldevia.services.preset;

import com.seldevia.services.preset.instance.PresetPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Compares the packages in the repository with those seen at the last sync (by version stamp) and raises one
 * event per new, changed or removed package. startSync repeats this every refresh period of the context.
 */
public class PresetSyncService
{
    private final PresetService m_service;
    private PresetContext m_context;
    private Map<String, Integer> m_stamps;
    private Map<String, PresetPackage> m_packages;
    private Timer m_timer;

    PresetSyncService(PresetService service)
    {
        m_service = service;
    }

    public void setContext(PresetContext context) throws PresetServiceException
    {
        m_context = context;
        m_service.setContext(context);
    }

    public void sync() throws PresetServiceException
    {
        // the listeners are told outside the lock: one of them may sync in turn (PresetListener.applyPresets) while
        // another thread holds its own lock and waits for this one
        PresetEventNotificationService.fire(changes());
    }

    private synchronized PresetEvent[] changes() throws PresetServiceException
    {
        PresetPackage[] all = m_service.getAllPresetPackages();
        Map<String, Integer> stamps = new HashMap<String, Integer>();
        Map<String, PresetPackage> packages = new HashMap<String, PresetPackage>();
        List<PresetEvent> events = new ArrayList<PresetEvent>();
        for (PresetPackage pp : all)
        {
            stamps.put(pp.getName(), Integer.valueOf(m_service.getPresetPackageVStamp(pp)));
            packages.put(pp.getName(), pp);
        }
        if (m_stamps != null)
        {
            for (PresetPackage pp : all)
            {
                Integer old = m_stamps.get(pp.getName());
                if (old == null || !old.equals(stamps.get(pp.getName())))
                    events.add(new PresetEvent(m_packages.get(pp.getName()), pp));
            }
            for (String name : m_packages.keySet())
            {
                if (!packages.containsKey(name))
                    events.add(new PresetEvent(m_packages.get(name), null));
            }
        }
        m_stamps = stamps;
        m_packages = packages;
        return events.toArray(new PresetEvent[events.size()]);
    }

    public synchronized void startSync() throws PresetServiceException
    {
        if (m_timer != null)
            return;
        long period = (m_context == null) ? 0 : m_context.getRefreshPeriod();
        if (period <= 0)
            return;
        m_timer = new Timer("preset-sync", true);
        m_timer.schedule(new TimerTask()
        {
            public void run()
            {
                try
                {
                    sync();
                }
                catch (PresetServiceException e)
                {
                    // the next run tries again
                }
            }
        }, period, period);
    }

    public synchronized void stopSync() throws PresetServiceException
    {
        if (m_timer != null)
        {
            m_timer.cancel();
            m_timer = null;
        }
    }
}
