package com.seldevia.imaging.processmanager.nls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.common.SessionState;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The application strings of TaskSpace applications: property documents in the application's
 * Presets/Resources folder, copied to the local NLS folder and read as bundles of the
 * application, falling back to the parent application and then to a marked key.
 */
public class ConfigurableNlsResourcesTest
{
    private static final EnumNlsBundleCategory ACTIONS = EnumNlsBundleCategory.APP_ACTION_BUNDLE;

    private String m_app;
    private IDfSession m_session;

    @Before
    public void newApplication() throws Exception
    {
        // The application config set up here is dropped last in logout, after the session is
        // released and the user is logged out.
        ImagingTestSupport.useApplicationConfig();
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        m_app = ImagingTestSupport.newApplication("T6Nls");
        // The new application becomes the session's "app", the current application the other tests
        // read their bundles for.
        SessionState.setAttribute("app", m_app);
        m_session = ImagingTestSupport.session();
    }

    @After
    public void logout()
    {
        ImagingTestSupport.release(m_session);
        ImagingTestSupport.logout();
        ImagingTestSupport.dropApplicationConfig();
    }

    /**
     * Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
     * last key.
     */
    private static Properties props(String... keyValues)
    {
        Properties props = new Properties();
        for (int i = 0; i < keyValues.length; i += 2)
            props.setProperty(keyValues[i], keyValues[i + 1]);
        return props;
    }

    private TaskSpaceConfigureableNlsResources resources(String app)
    {
        return TaskSpaceConfigureableNlsResources.getInstance("en_US", app, ImagingTestSupport.DOCBASE);
    }

    @Test
    public void savedStringsAreReadFromTheApplicationThenItsParent() throws Exception
    {
        // A unique key, so the value found can only come from this save to TaskSpace, through the
        // parent fallback.
        String parentKey = ImagingTestSupport.unique("inherited") + ".label";
        assertTrue(resources("TaskSpace").savePropertiesToNlsResources(m_session, props(parentKey, "From parent"),
            "TaskSpace", "en_US", ACTIONS));
        TaskSpaceConfigureableNlsResources resources = resources(m_app);
        assertTrue(resources.savePropertiesToNlsResources(m_session, props("route.label", "Route it", "route.msg", "Routed"),
            m_app, "en_US", ACTIONS));

        assertEquals("Route it", resources.getProperty("route.label", false, ACTIONS));
        assertEquals("From parent", resources.getProperty(parentKey, false, ACTIONS));
        // A key in neither bundle comes back as xxx_key_xxx, never null.
        assertEquals("xxx_nowhere.label_xxx", resources.getProperty("nowhere.label", false, ACTIONS));
        // another category of the same application is another bundle
        assertEquals("xxx_route.label_xxx", resources.getProperty("route.label", false, EnumNlsBundleCategory.APP_BUNDLE));
        // The saved document itself holds the value, not only the bundle read through getProperty.
        assertEquals("Routed", resources.getNlsResourcesAsProperties(m_session, m_app, "en_US", ACTIONS).getProperty("route.msg"));
    }

    @Test
    public void savingAgainAndRemovingKeysRefreshTheStrings() throws Exception
    {
        TaskSpaceConfigureableNlsResources resources = resources(m_app);
        resources.savePropertiesToNlsResources(m_session, props("a.label", "A", "b.label", "B"), m_app, "en_US", ACTIONS);
        assertEquals("A", resources.getProperty("a.label", false, ACTIONS));

        // Saving the same document again must replace the cached string; the read right after has
        // to see A2.
        resources.savePropertiesToNlsResources(m_session, props("a.label", "A2", "b.label", "B"), m_app, "en_US", ACTIONS);
        assertEquals("A2", resources.getProperty("a.label", false, ACTIONS));

        assertTrue(resources.removeNlsEntries(m_session, m_app, new String[] {"a.label"}, ACTIONS));
        assertEquals("xxx_a.label_xxx", resources.getProperty("a.label", false, ACTIONS));
        assertEquals("B", resources.getProperty("b.label", false, ACTIONS));
        // The removed key is gone from the stored properties too, not only from the bundle.
        assertEquals(null, resources.getNlsResourcesAsProperties(m_session, m_app, "en_US", ACTIONS).getProperty("a.label"));
    }

    @Test
    public void repositoryStringsAreCopiedToTheLocalFolder() throws Exception
    {
        TaskSpaceConfigureableNlsResources resources = resources(m_app);
        resources.savePropertiesToNlsResources(m_session, props("c.label", "C"), m_app, "fr", ACTIONS);
        String name = TaskSpaceConfigureableNlsResources.getNlsName(m_app, "fr", ACTIONS);
        // For ACTIONS the name is the application, ActionProp, an underscore and the locale, e.g.
        // <app>ActionProp_fr.properties.
        assertEquals(m_app + "ActionProp_fr.properties", name);
        File local = new File(TaskSpaceConfigureableNlsResources.getNlsFilePath() + "/com/seldevia/taskspace/nls/" + m_app, name);
        // delete() returning true shows the save wrote the local copy; removing it lets the next
        // asserts prove cacheNlsResources copies it again.
        assertTrue(local.delete());

        assertTrue(TaskSpaceConfigureableNlsResources.cacheNlsResources(m_session, m_app));
        assertTrue(local.isFile());
        // A new instance for fr reads the recopied file.
        assertEquals("C", TaskSpaceConfigureableNlsResources.getInstance("fr", m_app, ImagingTestSupport.DOCBASE)
            .getProperty("c.label", false, ACTIONS));
    }
}
