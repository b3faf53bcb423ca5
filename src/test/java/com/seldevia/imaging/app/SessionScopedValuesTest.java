/*
 * Tests values kept per HTTP session and per browser window, using a session and requests made as
 * dynamic proxies instead of a servlet container. Before each test, a proxy session backed by a
 * plain map is bound to the thread. window binds a request proxy whose only answered parameter is
 * the client id, and that id is what tells one window's client-scoped state from another's. After
 * each test both thread bindings are released, so no state reaches the next test run on the same
 * thread.
 */
package com.seldevia.imaging.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.seldevia.imaging.role.TaskSpaceRoleQualifier;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.QualifierContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the TaskSpace client keeps per session and per browser window (client id): the
 * application context with its current location, and the application and role qualifiers that
 * fall back to the session when the lookup context does not name them.
 */
public class SessionScopedValuesTest
{
    /**
     * Holds the proxy session's attributes; JUnit makes a new test instance per test method, so
     * each test starts with an empty session.
     */
    private final Map<Object, Object> m_attributes = new HashMap<Object, Object>();

    @Before
    public void bindSession()
    {
        HttpSessionState.bindHttpSession((HttpSession)Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (proxy, m, a) -> {
                // Only these four session methods are answered; any other method called on the
                // proxy returns null.
                switch (m.getName())
                {
                    case "getAttribute": return m_attributes.get(a[0]);
                    case "setAttribute": m_attributes.put(a[0], a[1]); return null;
                    case "removeAttribute": m_attributes.remove(a[0]); return null;
                    case "getId": return "t6-session";
                    default: return null;
                }
            }));
    }

    @After
    public void release()
    {
        // The request binding is released before the session binding it was made under.
        ClientSessionState.releaseHttpRequest(null);
        HttpSessionState.releaseHttpSession(null);
    }

    /**
     * Binds a request whose getParameter returns clientId for the client id parameter and null for
     * any other name; each call binds a new request to the thread.
     */
    private static void window(final String clientId)
    {
        ClientSessionState.bindHttpRequest((HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, m, a) ->
                m.getName().equals("getParameter") && ClientSessionState.CLIENT_ID.equals(a[0]) ? clientId : null));
    }

    @Test
    public void eachWindowHasItsOwnContextAndLocation()
    {
        window("w1");
        // Within one window, repeated calls return the same context object.
        AppSessionContext first = AppSessionContext.get();
        assertSame(first, AppSessionContext.get());
        ApplicationLocation location = first.getAppLocation();

        // A docbase with a path stores only the path; a docbase, component and path store the
        // component followed by the path; a null path stores the component alone.
        location.setAppLocation("main", "/Claims/2024");
        assertEquals("/Claims/2024", ClientSessionState.getAttribute(ApplicationLocation.STR_CONTEXT_LOCATION));
        location.setAppLocation("main", "inbox", "/queue1");
        assertEquals("inbox/queue1", ClientSessionState.getAttribute(ApplicationLocation.STR_CONTEXT_LOCATION));
        location.setAppLocation("main", "dashboard", null);
        assertEquals("dashboard", ClientSessionState.getAttribute(ApplicationLocation.STR_CONTEXT_LOCATION));
        // the docbase alone is no location
        location.setAppLocation("/main");
        assertNull(ClientSessionState.getAttribute(ApplicationLocation.STR_CONTEXT_LOCATION));
        try
        {
            // A value without a leading slash is rejected with IllegalArgumentException, whereas
            // the docbase-only value above is accepted and leaves no location.
            location.setAppLocation("no-component");
            fail("location without docbase and component accepted");
        }
        catch (IllegalArgumentException expected)
        {
        }

        // Binding another client id gives a fresh context with no stored location, although the
        // HTTP session is still the same.
        window("w2");
        assertNotSame(first, AppSessionContext.get());
        assertNull(ClientSessionState.getAttribute(ApplicationLocation.STR_CONTEXT_LOCATION));
    }

    @Test
    public void qualifiersFallBackToTheSession()
    {
        TaskSpaceApplicationQualifier app = new TaskSpaceApplicationQualifier();
        TaskSpaceRoleQualifier role = new TaskSpaceRoleQualifier();
        Context context = new Context();

        // With nothing in the context or the session, the application qualifier falls back to
        // TaskSpace and the role qualifier to null.
        assertEquals("TaskSpace", app.getScopeValue(new QualifierContext(context)));
        assertNull(role.getScopeValue(new QualifierContext(context)));

        // The session attributes app and selectedrole supply the values when the context names
        // neither.
        SessionState.setAttribute("app", "Claims");
        SessionState.setAttribute("selectedrole", "clerk");
        assertEquals("Claims", app.getScopeValue(new QualifierContext(context)));
        assertEquals("clerk", role.getScopeValue(new QualifierContext(context)));

        // Values set in the lookup context take precedence over those in the session.
        context.set(TaskSpaceApplicationQualifier.APP, "Loans");
        context.set(TaskSpaceRoleQualifier.ROLE, "manager");
        assertEquals("Loans", app.getScopeValue(new QualifierContext(context)));
        assertEquals("manager", role.getScopeValue(new QualifierContext(context)));
        // an empty context value counts as none
        context.set(TaskSpaceRoleQualifier.ROLE, "");
        assertEquals("clerk", role.getScopeValue(new QualifierContext(context)));
    }
}
