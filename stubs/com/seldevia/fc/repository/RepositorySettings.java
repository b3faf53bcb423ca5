// Stand-in for the repository server: the settings of the in-process repositories and their connection broker,
// read from repository.properties on the classpath (stubs/repository.properties); a file named by the system
// property "seldevia.repository.settings" is read instead when set.
package com.seldevia.fc.repository;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public final class RepositorySettings
{
    public static final String RESOURCE = "repository.properties";
    public static final String SETTINGS_PROPERTY = "seldevia.repository.settings";

    private static RepositorySettings s_instance;

    private final Properties m_props = new Properties();

    private RepositorySettings()
    {
        InputStream in = null;
        try
        {
            String file = System.getProperty(SETTINGS_PROPERTY);
            if (file != null && file.length() > 0)
                in = new FileInputStream(file);
            else
                in = RepositorySettings.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in != null)
                m_props.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read repository settings: " + e.getMessage(), e);
        }
        finally
        {
            if (in != null)
                try { in.close(); } catch (IOException e) { }
        }
    }

    public static synchronized RepositorySettings get()
    {
        if (s_instance == null)
            s_instance = new RepositorySettings();
        return s_instance;
    }

    public String getProperty(String key, String defaultValue)
    {
        String v = m_props.getProperty(key);
        return v == null ? defaultValue : v.trim();
    }

    /** the host of the connection broker (always this machine) */
    public String getDocbrokerHost()
    {
        return getProperty("docbroker.host", "localhost");
    }

    public int getDocbrokerPort()
    {
        try
        {
            return Integer.parseInt(getProperty("docbroker.port", "1489"));
        }
        catch (NumberFormatException e)
        {
            return 1489;
        }
    }

    /** the repository names (key "repositories", comma separated) */
    public String[] getRepositoryNames()
    {
        List names = new ArrayList();
        StringTokenizer st = new StringTokenizer(getProperty("repositories", ""), ", ");
        while (st.hasMoreTokens())
            names.add(st.nextToken());
        return (String[])names.toArray(new String[names.size()]);
    }

    public String getRepositoryProperty(String docbase, String key, String defaultValue)
    {
        return getProperty("repository." + docbase + "." + key, defaultValue);
    }

    /**
     * The password of a user in a repository: key repository.&lt;docbase&gt;.password.&lt;user&gt;, else
     * password.&lt;user&gt;; null if the settings name none.
     */
    public String getPassword(String docbase, String user)
    {
        String v = m_props.getProperty("repository." + docbase + ".password." + user);
        if (v == null)
            v = m_props.getProperty("password." + user);
        return v;
    }
}
