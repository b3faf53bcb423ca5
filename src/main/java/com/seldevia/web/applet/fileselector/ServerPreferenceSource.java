package com.seldevia.web.applet.fileselector;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;

/**
 * ServerPreferenceSource is a IPreferenceSource object which uses
 * an Applets parameter methods as the container for the preference data.
 *
 */
public class ServerPreferenceSource extends LocalPreferenceSource
{
    private Applet m_parent;

    public ServerPreferenceSource(Applet parent)
       throws IOException
    {
        if (parent == null)
        {
            throw new NullPointerException("Parent applet cannot be null");
        }
        m_parent = parent;
    }

    /**
     * getPreference returns a value for the given preference name.
     * Overrides the LocalPreferenceSource class implementation to retrieve
     * the "BRWS_DIR" applet parameter for the initial lastDirectory value.
     * The LocalPreferenceSource code retrieves the last visited directory value.
     * @param preference Object naming the preference.
     * @return Object null if unable to find the given preference.
     */
    public Object getPreference(Object preference)
    {
         // The stored last directory takes precedence, and the BRWS_DIR parameter is consulted
         // only when it is missing.
         Object ret = super.getPreference(preference);
         // handle special "BRWS_DIR" parameter
         if (ret == null && preference.toString().equals("fileselectorLastDirectory"))
         {
             // Only a path that names an existing directory is returned; a missing or
             // non-directory path leaves the result null.
             String path = m_parent.getParameter("BRWS_DIR");
             if (path != null)
             {
                 File localfile = new File(path);
                 if (localfile.exists() && localfile.isDirectory())
                 {
                     ret = localfile;
                 }
             }
         }
         return ret;
    }
}
