package com.seldevia.web.formext.config;

/**
 * Tells whether an optional product feature (an "entitlement") is available to the current user.
 * Configuration can be scoped to entitlements through the EntitlementQualifier.
 */
public interface IEntitlementService
{
    /**
     * @return true if the feature can be used
     */
    public boolean isAvailable();

    /**
     * @return the entitlement id, e.g. "recordsmanager"
     */
    public String getEntitlement();
}
