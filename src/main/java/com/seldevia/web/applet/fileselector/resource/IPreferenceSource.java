/*
 * Reads and writes an arbitrary preference object stored under a key.
 */
package com.seldevia.web.applet.fileselector.resource;

public interface IPreferenceSource
{
    Object getPreference(Object key);
    void setPreference(Object key, Object value);
}
