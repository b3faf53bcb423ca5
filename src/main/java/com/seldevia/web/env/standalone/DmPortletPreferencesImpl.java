package com.seldevia.web.env.standalone;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

/**
 * In-memory preferences held per instance; nothing is persisted and only "view" is reported as
 * writable.
 */
public class DmPortletPreferencesImpl
        implements PortletPreferences, IStandaloneConstants {

    private java.util.Hashtable m_hashPreferences = new Hashtable();

    /**
     * Returns whether the given preference is read-only.
     * Only the "view" preference is writable.
     *
     * @param   name Preferences name
     *
     * @return      true unless the name is "view"
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public boolean isReadOnly(String name)
            throws IllegalArgumentException {
        // A null name is treated as read-only rather than rejected.
        return (name == null) || (!name.equals("view"));
    }

    /**
     * Gets an enumeration of the preferences attribute names.
     *
     * @return      Attribute names
     */
    public Enumeration getNames() {
        return m_hashPreferences.keys();
    }

    /**
     * Gets the preferences attributes. Not supported, so this always returns null.
     *
     * @return      null
     */
    public Map getMap() {
        return null;
    }

    /**
     * Sets a value for a given preferences attribute name.
     * A null value removes the attribute.
     *
     * @param   strKey Preferences attribute name
     * @param   strValue Preferences attribute value
     *
     * @exception ReadOnlyException Thrown to indicate that an attempt has been made to modify a read-only entity.
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public void setValue(String strKey, String strValue)
            throws ReadOnlyException,
            IllegalArgumentException {
        // setValue never throws ReadOnlyException; any key can be written here whatever isReadOnly
        // says.
        if (strValue == null) {
            m_hashPreferences.remove(strKey);
        } else {
            m_hashPreferences.put(strKey, strValue);
        }
    }

    /**
     * Gets the preference attribute value for a given key.
     *
     * @param   key Preferences attribute key
     * @param defVal Default preferences attribute value
     *
     * @return      Preferences attribute value, or defVal if none is set
     *
     * @exception IllegalArgumentException Thrown to indicate that an
     *            illegal user argument has been specified.
     */
    public String getValue(String key, String defVal)
            throws IllegalArgumentException {
        // Values are always single Strings, so only the first value of a multi-valued preference
        // is modelled.
        String strValue = (String) m_hashPreferences.get(key);
        return strValue != null ? strValue : defVal;
    }

    /**
     * Not implemented; always throws a RuntimeException.
     *
     * @param   key Preferences attribute key
     * @param   vals Preferences attribute values
     *
     * @exception IllegalArgumentException Thrown to indicate
     *                                     that an illegal user argument has been specified.
     * @exception ReadOnlyException Thrown to indicate
     *                              that an attempt has been made to modify a read-only entity.
     */
    public void setValues(String key, String[] vals)
            throws IllegalArgumentException,
            ReadOnlyException {

        throw new RuntimeException("PortletPreferences.setValues() is not implemented");
    }

    /**
     * Gets the preferences attribute values for a given preferences attribute name.
     * Not supported, so this always returns null.
     *
     * @param   key Preferences attribute key
     * @param defaultVals Default preferences attribute value
     *
     * @return      null
     *
     * @exception IllegalArgumentException Thrown to indicate
     *                                     that an illegal user argument has been specified.
     */
    public String[] getValues(String key, String[] defaultVals)
            throws IllegalArgumentException {
        return null;
    }

    /**
     * Resetting preferences is not supported; this does nothing.
     *
     * @param   key Preferences attribute key
     *
     * @exception ReadOnlyException Thrown to indicate
     *                              that an attempt has been made to modify a read-only entity.
     */
    public void reset(String key)
            throws ReadOnlyException {
    }

    /**
     * Persistent storage is not supported; this does nothing.
     *
     * @exception ValidatorException
     * @exception IOException           If a problem with the storage of the preferences occurs
     * @exception UnsupportedOperationException If the implementation does not support persistent storage.
     */
    public void store()
            throws ValidatorException,
            IOException,
            UnsupportedOperationException {

    }

}
