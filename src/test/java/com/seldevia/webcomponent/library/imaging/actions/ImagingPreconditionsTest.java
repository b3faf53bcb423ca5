/*
 * Calls the permit, configured-action and dashboard preconditions directly through queryExecute.
 * Each call gets a configuration element built in code, an ArgumentList, a new Context and a
 * Component. Setup logs tuser1 in to create one document per ACL. Each test logs in its user
 * before making the Component. After each test the login is dropped and the application
 * configuration removed.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.context.TaskSpaceTabContext;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Preconditions of the TaskSpace actions, run as the action service runs them for a user logged
 * in to the repository: the permit precondition (configured permit level, view and edit rules)
 * the configured-action precondition that runs its sub-preconditions with arguments taken from
 * the call or the tab context, and the dashboard precondition.
 */
public class ImagingPreconditionsTest
{
    /**
     * Id of tuser1's document under default_acl, created again before every test.
     */
    private String m_shared;
    /**
     * Id of tuser1's document under private_acl.
     */
    private String m_private;

    /**
     * Both documents are made in one session released in finally. Logging out afterwards lets each
     * test start with its own login.
     */
    @Before
    public void documentsOfTuser1() throws Exception
    {
        ImagingTestSupport.login("tuser1", "password", null);
        IDfSession session = ImagingTestSupport.session();
        try
        {
            m_shared = document(session, "shared", "default_acl");
            m_private = document(session, "private", "private_acl");
        }
        finally
        {
            ImagingTestSupport.release(session);
        }
        ImagingTestSupport.logout();
    }

    @After
    public void logout()
    {
        ImagingTestSupport.logout();
        // Undoes useApplicationConfig for the tests that turn it on; it runs after every test.
        ImagingTestSupport.dropApplicationConfig();
    }

    /**
     * The ACL is named with the dmadmin domain and the name made unique, so repeated runs do not
     * collide. Returns the saved object's id string.
     */
    private static String document(IDfSession session, String name, String acl) throws Exception
    {
        IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
        doc.setObjectName(ImagingTestSupport.unique(name));
        doc.setACLName(acl);
        doc.setACLDomain("dmadmin");
        doc.link("/tuser1");
        doc.save();
        return doc.getObjectId().getId();
    }

    private static Component caller(String user, String password) throws Exception
    {
        // Each caller logs in to a new unique application name with prefix T6Act before its
        // Component is made.
        ImagingTestSupport.login(user, password, ImagingTestSupport.unique("T6Act"));
        return new Component();
    }

    /**
     * When childName is given, one child is added even with a null value. permit(..., null, ...)
     * therefore still sends a permit element.
     */
    private static IConfigElement precondition(String className, String childName, String childValue)
    {
        ConfigElement element = new ConfigElement("precondition", null);
        element.setAttributeValue("class", className);
        if (childName != null)
            element.addChildElement(new ConfigElement(childName, childValue));
        return element;
    }

    /** A configured action's precondition whose one sub-precondition asks for the permit level. */
    private static IConfigElement configured(String permit)
    {
        // Nesting is action > precondition > sub-preconditions > permit precondition. The middle
        // precondition is returned, with the action as its parent.
        ConfigElement action = new ConfigElement("action", null);
        ConfigElement configured = new ConfigElement("precondition", null);
        action.addChildElement(configured);
        ConfigElement subs = new ConfigElement("sub-preconditions", null);
        configured.addChildElement(subs);
        subs.addChildElement(precondition(TaskSpacePermissionPrecondition.class.getName(), "permit", permit));
        return configured;
    }

    private static ArgumentList objectId(String id)
    {
        ArgumentList args = new ArgumentList();
        // With a null id no objectId entry exists at all, leaving the configured precondition to
        // look elsewhere for it.
        if (id != null)
            args.add("objectId", id);
        return args;
    }

    private boolean permit(Component caller, String action, String permit, String id)
    {
        return new TaskSpacePermissionPrecondition().queryExecute(action,
            precondition(TaskSpacePermissionPrecondition.class.getName(), "permit", permit), objectId(id), new Context(), caller);
    }

    @Test
    public void permitPreconditionComparesTheUsersPermitWithTheConfiguredLevel() throws Exception
    {
        Component owner = caller("tuser1", "password");
        assertTrue(permit(owner, "delete", "DELETE_PERMIT", m_shared));
        assertTrue(permit(owner, "taskspaceview", null, m_private));
        ImagingTestSupport.logout();

        Component reader = caller("tuser2", "password");
        assertFalse(permit(reader, "delete", "WRITE_PERMIT", m_shared));
        // The lower-case level name still grants read, so level names match without regard to
        // case.
        assertTrue(permit(reader, "delete", "read_permit", m_shared));
        // an unknown level name blocks nothing
        assertTrue(permit(reader, "delete", "WRITE", m_shared));
        // viewing asks the repository whether the user may read the object
        assertTrue(permit(reader, "view", null, m_shared));
        // editing the file is refused only for shareable types
        assertTrue(permit(reader, "editfile", null, m_shared));
    }

    @Test
    public void configuredPreconditionTakesMissingArgumentsFromTheTabContext() throws Exception
    {
        // This test needs the application configuration and a real application created by dmadmin;
        // tuser2 then logs in to that application.
        ImagingTestSupport.useApplicationConfig();
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        String app = ImagingTestSupport.newApplication("T6Act");
        ImagingTestSupport.logout();
        ImagingTestSupport.login("tuser2", "password", app);
        Component reader = new Component();
        IConfigElement readable = configured("READ_PERMIT");
        IConfigElement writable = configured("WRITE_PERMIT");
        TaskSpaceTabContext tab = new TaskSpaceTabContext();
        // The tab context stored in session state holds the arguments the configured precondition
        // falls back on.
        SessionState.setAttribute(ITaskSpaceTabContext.TAB_CONTEXT, tab);
        ConfiguredActionPrecondition precondition = new ConfiguredActionPrecondition();

        ArgumentList args = objectId(m_shared);
        assertTrue(precondition.queryExecute("route", readable, args, new Context(), reader));
        // Same document and user: READ_PERMIT passes while WRITE_PERMIT is refused.
        assertFalse(precondition.queryExecute("route", writable, objectId(m_shared), new Context(), reader));
        // no object anywhere: the action is disabled, not failed
        assertFalse(precondition.queryExecute("route", readable, objectId(null), new Context(), reader));

        // Once the tab holds objectId, a call without one passes, and the argument list is filled
        // in from the tab.
        tab.set("objectId", m_shared);
        ArgumentList fromTab = objectId(null);
        assertTrue(precondition.queryExecute("route", readable, fromTab, new Context(), reader));
        assertEquals(m_shared, fromTab.get("objectId"));
    }

    @Test
    public void dashboardPreconditionLooksForTheDashboardInTheApplication() throws Exception
    {
        ImagingTestSupport.useApplicationConfig();
        ImagingTestSupport.login("dmadmin", "dmadmin", null);
        String app = ImagingTestSupport.newApplication("T6Dash");
        SessionState.setAttribute("app", app);
        // The dashboard is named Claims-Overview, while the lookup below uses lower case, so the
        // name match ignores case.
        TaskSpaceUtil.getApplicationManager(app, ImagingTestSupport.DOCBASE)
            .newTSDataObject("dmc_dashboard", "Claims-Overview", "Claims", "<dashboard/>", "en_US");
        TaskSpaceDashboardPrecondition precondition = new TaskSpaceDashboardPrecondition();

        ArgumentList args = new ArgumentList();
        args.add("object_name", "claims-overview");
        // The dashboard precondition is given no configuration element.
        assertTrue(precondition.queryExecute("editdashboard", null, args, new Context(), new Component()));
        // replace reuses the argument list for a name with no dashboard, which the precondition
        // refuses.
        args.replace("object_name", "loans-overview");
        assertFalse(precondition.queryExecute("editdashboard", null, args, new Context(), new Component()));
    }
}
