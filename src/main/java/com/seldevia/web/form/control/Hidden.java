package com.seldevia.web.form.control;

import com.seldevia.web.common.WrapperRuntimeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents <code>&lt;input type='hidden'></code> control.
 */
public class Hidden extends com.seldevia.web.form.control.StringInputControl
{

    /**
     * A null map means encryption is off. When enabled, the map goes from index key to real value.
     */
    private Map m_encryptedValues;

    /**
     *   When enabled, the value of the hidden field is kept on the server
     *   and only a key into a server-side map is written to the output stream.
     */
    public boolean getEncrypt() {
        return m_encryptedValues != null;
    }

    public void setEncrypt(boolean encrypt) {
        if (encrypt) {
            // Each enable replaces the map, which drops any keys issued earlier.
            m_encryptedValues = new HashMap();
        } else {
            m_encryptedValues = null;
        }
    }


    public void updateStateFromRequest()
    {
        updateOldValue();

        // An absent parameter leaves the current value untouched.
        String value = getRequestParameter(getNonRenderElementName());
        if(value != null)
        {
            if (getEncrypt())
            {
                value = decrypt(value);
            }
            setValue (value);
        }

    }


    final String encrypt(String value) {
        if (value == null) {
            value = "";
        }
        
        // Keys are the map size at the time of insertion, so they run "0", "1", "2", and so on.
        // Every render adds a new entry.
        String key = Integer.toString(m_encryptedValues.size());
        m_encryptedValues.put(key, value);
        return key;
    }


    /**
     * Throws for any key that was never issued, including when encryption is off.
     */
    final String decrypt(String key) {
        String value = null;
        if (m_encryptedValues != null) {
            value = (String) m_encryptedValues.get(key);
        }
        if (value == null) {
            throw new WrapperRuntimeException("Value was not previously encrypted:" + key);
        }
        return value;
    }

}
