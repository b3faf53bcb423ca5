// Stand-in for the preset service library: a change of a preset package (old and new state; either may be null).
package com.seldevia.services.preset;

import com.seldevia.services.preset.instance.PresetPackage;

public class PresetEvent
{
    private final PresetPackage m_old;
    private final PresetPackage m_new;

    public PresetEvent(PresetPackage oldPackage, PresetPackage newPackage)
    {
        m_old = oldPackage;
        m_new = newPackage;
    }

    public PresetPackage getOldPresetPackage()
    {
        return m_old;
    }

    public PresetPackage getNewPresetPackage()
    {
        return m_new;
    }
}
