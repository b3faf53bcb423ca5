package com.seldevia.web.formext.config;

/**
 * Notified after the configuration service has reloaded its configuration.
 */
public interface IConfigRefreshListener
{
    /**
     * Called after a refresh; cached configuration data should be dropped.
     */
    public void onPostRefresh();
}
