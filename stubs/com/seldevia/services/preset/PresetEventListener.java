// Stand-in for the preset service library: receives the changes of preset packages.
package com.seldevia.services.preset;

public interface PresetEventListener
{
    void notify(PresetEvent[] events);
}
