package com.seldevia.web.env;

import java.util.ArrayList;

/**
 * Preference contract of an environment: settings stored per scope (see EnvironmentConfigScope).
 */
public interface IPreference
{
    /**
     * Reads from one scope; getPreferenceScopes lists the scopes in the order they are looked up.
     */
    public String lookupString(String strKey, EnvironmentConfigScope scope) throws EnvironmentPreferenceException;

    /**
     * Boolean and Integer are objects, so these lookups can also return null.
     */
    public Boolean lookupBoolean(String strKey, EnvironmentConfigScope scope) throws EnvironmentPreferenceException;

    public Integer lookupInteger(String strKey, EnvironmentConfigScope scope) throws EnvironmentPreferenceException;

    /**
     * @return true if the value was stored
     */
    public boolean writeString(String strKey, String strValue, EnvironmentConfigScope scope) throws EnvironmentPreferenceException;

    /**
     * Like writeString, returns true if the value was stored in the given scope.
     */
    public boolean writeBoolean(String strKey, Boolean bValue, EnvironmentConfigScope scope) throws EnvironmentPreferenceException;

    public boolean writeInteger(String strKey, Integer iValue, EnvironmentConfigScope scope) throws EnvironmentPreferenceException;

    /**
     * @return the scopes (EnvironmentConfigScope) preferences are read from, in lookup order
     */
    public ArrayList getPreferenceScopes();

    /**
     * @return the scopes (EnvironmentConfigScope) preferences can be written to
     */
    public ArrayList getWriteModePreferenceScopes();

    /**
     * @return the name under which the environment shows a preference, or null
     */
    public String externalizePreference(String strKey);
}
