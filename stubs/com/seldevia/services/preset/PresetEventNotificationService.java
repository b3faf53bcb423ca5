// Stand-in for the preset service library: hands the changes of preset packages to the registered listeners.
package com.seldevia.services.preset;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners registered here get the events the preset service and the sync service raise. Every notification
 * service made by a preset service shares one list of listeners per JVM, as the presets are shared too.
 */
public class PresetEventNotificationService
{
    private static final List<PresetEventListener> s_listeners = new ArrayList<PresetEventListener>();

    PresetEventNotificationService()
    {
    }

    /**
     * @param listener the listener
     * @param unique true to register the listener only once
     */
    public void addListener(PresetEventListener listener, boolean unique)
    {
        synchronized (s_listeners)
        {
            if (!unique || !s_listeners.contains(listener))
                s_listeners.add(listener);
        }
    }

    public void removeListener(PresetEventListener listener)
    {
        synchronized (s_listeners)
        {
            s_listeners.remove(listener);
        }
    }

    static void fire(PresetEvent[] events)
    {
        if (events == null || events.length == 0)
            return;
        PresetEventListener[] listeners;
        synchronized (s_listeners)
        {
            listeners = s_listeners.toArray(new PresetEventListener[s_listeners.size()]);
        }
        for (PresetEventListener l : listeners)
            l.notify(events);
    }
}
