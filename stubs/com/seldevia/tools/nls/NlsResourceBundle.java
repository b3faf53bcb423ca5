// Stand-in for the forms-engine tool library: localized strings of a resource bundle (properties files); a key that
// is not found is returned as it is.
package com.seldevia.tools.nls;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NlsResourceBundle
{
    private final String m_baseName;

    public NlsResourceBundle(String baseName)
    {
        m_baseName = baseName;
    }

    public String getString(String key, Locale locale)
    {
        try
        {
            return ResourceBundle.getBundle(m_baseName, locale == null ? Locale.getDefault() : locale).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
}
