package com.seldevia.web.formext.config;

import java.util.List;

/**
 * A preference store whose preferences can be removed.
 */
public interface IClearablePreferenceStore
{
    /**
     * Removes one preference.
     */
    public void remove(String strKey);

    /**
     * Removes the given preferences.
     */
    public void remove(List<String> keys);

    /**
     * Removes all preferences.
     */
    public void clear();
}
