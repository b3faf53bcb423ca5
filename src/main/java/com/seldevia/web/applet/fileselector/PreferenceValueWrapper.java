/*
 * Carries a preference name and its value as a string. A File value is stored as its absolute
 * path, and any other value is stored through toString. When an instance is deserialized,
 * readObject restores both fields and then writes the value, Base64 encoded, to the preference
 * store under that name.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.form.control.fileselector.IFileSelectorConstants;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * PreferenceValue wraps up a preference name and its value.
 * When the object is deserialized, the Base64 encoded value is
 * written to the preference store.
 *
 */
final class PreferenceValueWrapper implements Serializable, IFileSelectorConstants.PreferenceSetting
{
    private String m_name;
    private String m_value;

    /**
     * Null until the preference has been written. It is not transient, so it is serialized with
     * the object: a sender whose flag is already TRUE deserializes without writing again.
     */
    private Boolean m_preferenceUpdated = null;

    public PreferenceValueWrapper(String name, Object value)
    {
        m_name = name;
        if (value instanceof File)
        {
            m_value = (((File) value).getAbsolutePath());
        }
        else
        {
            // A null value throws NullPointerException here.
            m_value = value.toString();
        }
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }

    private void saveUserPreference()
    {
        if (m_preferenceUpdated == null)
        {
            String encodedText = Base64.encode(m_value);
            PreferenceService.getPreferenceStore().writeString(m_name, encodedText);
            m_preferenceUpdated = Boolean.TRUE;
        }
    }

    private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException
    {
        // read the fields normally
        oin.defaultReadObject();
        // save the preference
        saveUserPreference();
    }

    private static final long serialVersionUID = -1343955107306460953L;

}
