package com.seldevia.web.formext.config;

/**
 * Storage of user preferences, keyed by name.
 */
public interface IPreferenceStore
{
    /**
     * @return the preference value, or null when it is not set
     */
    public String readString(String strKey);

    /**
     * Typed reads and writes of the same keyed preferences as readString and writeString.
     */
    public Boolean readBoolean(String strKey);

    public Integer readInteger(String strKey);

    public void writeString(String strKey, String strValue);

    public void writeBoolean(String strKey, Boolean bValue);

    public void writeInteger(String strKey, Integer iValue);
}
