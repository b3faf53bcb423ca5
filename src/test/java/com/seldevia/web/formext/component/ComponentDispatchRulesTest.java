/*
 * Drives ComponentDispatcher.doGet with servlet objects built by java.lang.reflect.Proxy. setUp
 * writes two configuration files into a temporary folder and points ConfigService at them through
 * a ServletContext whose getRealPath maps into that folder. It also binds a session whose
 * attributes live in m_sessionAttrs. Each request() builds a GET with fresh attributes, and its
 * request dispatchers record every include or forward in m_dispatched. serve() wraps doGet in the
 * thread bindings a request gets, and dispatch() returns the one recorded call. tearDown unbinds
 * the session and drops the configuration.
 */
package com.seldevia.web.formext.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.HttpConfigReaderFactory;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The component dispatcher servlet: the component and page named by the request path, the start
 * page URL built from the request parameters, the selection of the definition by the request's
 * context values, and the detour to the login component for repository components.
 */
public class ComponentDispatchRulesTest
{
    /**
     * A new folder for each test, removed afterwards; setUp writes the configuration into it every
     * time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The authentication docbase main is the repository the last test logs in to, and it comes
     * back as the docbase request attribute when the login detour is taken.
     */
    private static final String APP =
        "<config><scope><application>"
        + "<qualifiers><qualifier>com.seldevia.web.formext.config.AppQualifier</qualifier>"
        + "<qualifier>com.seldevia.web.formext.config.VersionQualifier</qualifier></qualifiers>"
        + "<supported_versions><version>6.0</version></supported_versions>"
        + "<authentication><docbase>main</docbase></authentication>"
        + "</application></scope></config>";

    /**
     * login's view page has two markers, {mode} and {objectId}, filled from request parameters.
     * notacomponent names java.lang.String as its class, which is not a component. The fixed_5.30
     * scope gives login another start page for requests that select version 5.30.
     */
    private static final String COMPONENTS =
        "<config><scope>"
        + "<component id='login'><pages><start>/wdk/login.jsp</start>"
        + "<view>/wdk/{mode}.jsp?objectId={objectId}</view></pages></component>"
        + "<component id='properties'><pages><start>/wdk/properties.jsp</start></pages></component>"
        + "<component id='getcontent'><pages><start>/wdk/getcontent.jsp</start></pages></component>"
        + "<component id='notacomponent'><class>java.lang.String</class><pages><start>/x.jsp</start></pages></component>"
        + "</scope>"
        + "<scope version='fixed_5.30'><component id='login'><pages><start>/wdk/login530.jsp</start></pages></component></scope>"
        + "</config>";

    /**
     * Backs the session proxy across all requests of a test, so anything the dispatcher or login
     * stores there, such as a lock, stays visible.
     */
    private final Map<String, Object> m_sessionAttrs = new HashMap<String, Object>();
    private HttpSession m_session;
    /** what the request dispatchers were asked for: "include /url" or "forward /url" */
    private final List<String> m_dispatched = new ArrayList<String>();
    /**
     * Replaced by each request() call, and login() calls request() as well. After a dispatch it
     * therefore holds only the attributes of the latest request.
     */
    private Map<String, Object> m_requestAttrs;

    @Before
    public void setUp() throws IOException
    {
        File root = tmp.getRoot();
        write(root, "wdk/app.xml", APP);
        write(root, "wdk/config/components.xml", COMPONENTS);
        // Only getRealPath answers, resolving a path against the temporary root; every other
        // method returns null.
        ServletContext context = (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { ServletContext.class }, (p, m, a) ->
                m.getName().equals("getRealPath") ? new File(root, (String)a[0]).getPath() : null);
        // refresh makes ConfigService load the files just written through this reader.
        ConfigService.setConfigReader(HttpConfigReaderFactory.getConfigReader(context, "wdk"));
        ConfigService.refresh();

        // A fixed id, with attributes kept in m_sessionAttrs; any other method returns null.
        m_session = (HttpSession)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpSession.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getId": return "session-1";
                    case "getAttribute": return m_sessionAttrs.get(a[0]);
                    case "setAttribute": m_sessionAttrs.put((String)a[0], a[1]); return null;
                    case "removeAttribute": m_sessionAttrs.remove(a[0]); return null;
                    default: return null;
                }
            });
        // Bound to the thread for the whole test and released in tearDown.
        HttpSessionState.bindHttpSession(m_session);
    }

    @After
    public void tearDown()
    {
        HttpSessionState.releaseHttpSession(m_session);
        ConfigService.setConfigReader(null);
        // the qualifiers drop what they kept of this configuration
        ConfigService.refresh();
    }

    private static void write(File root, String path, String xml) throws IOException
    {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /** a GET of /app/component + pathInfo with the given parameters (name, value, name, value...) */
    private HttpServletRequest request(final String pathInfo, String... params)
    {
        final Map<String, String[]> parameters = new HashMap<String, String[]>();
        // params come as name/value pairs, each name with one value; an odd count would fail at
        // params[i + 1].
        for (int i = 0; i < params.length; i += 2)
            parameters.put(params[i], new String[] { params[i + 1] });
        m_requestAttrs = new HashMap<String, Object>();
        return (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getPathInfo": return pathInfo;
                    case "getContextPath": return "/app";
                    case "getServletPath": return "/component";
                    case "getRequestURI": return "/app/component" + pathInfo;
                    case "getMethod": return "GET";
                    case "getSession": return m_session;
                    // getParameter gives the single value, or null when the name is absent.
                    case "getParameter": return parameters.containsKey(a[0]) ? parameters.get(a[0])[0] : null;
                    case "getParameterValues": return parameters.get(a[0]);
                    case "getParameterNames": return Collections.enumeration(parameters.keySet());
                    case "getAttribute": return m_requestAttrs.get(a[0]);
                    case "setAttribute": m_requestAttrs.put((String)a[0], a[1]); return null;
                    case "removeAttribute": m_requestAttrs.remove(a[0]); return null;
                    // Each dispatcher records the method called on it (include or forward)
                    // together with a[0] of the outer call, the URL it was made for.
                    case "getRequestDispatcher":
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RequestDispatcher.class },
                            (p2, m2, a2) -> { m_dispatched.add(m2.getName() + " " + a[0]); return null; });
                    default: return null;
                }
            });
    }

    private static HttpServletResponse response()
    {
        return (HttpServletResponse)Proxy.newProxyInstance(ComponentDispatchRulesTest.class.getClassLoader(),
            new Class[] { HttpServletResponse.class }, (p, m, a) -> null);
    }

    /** serves the request with the bindings the controller makes for each request */
    private static void serve(HttpServletRequest request) throws Exception
    {
        HttpServletResponse response = response();
        SessionManagerHttpBinding.bindHttpRequest(request, response);
        EnvironmentService.bindHttpRequest(request);
        try
        {
            new ComponentDispatcher().doGet(request, response);
        }
        finally
        {
            // Released in reverse order of binding, in finally, so a dispatch that throws still
            // leaves the thread unbound for the next request.
            EnvironmentService.releaseHttpRequest(request);
            SessionManagerHttpBinding.releaseHttpRequest(request, response);
        }
    }

    /** logs tuser1 in to the repository "main" in this session, as the login component does */
    private void login() throws Exception
    {
        HttpServletRequest request = request("/login");
        SessionManagerHttpBinding.bindHttpRequest(request, response());
        EnvironmentService.bindHttpRequest(request);
        try
        {
            // Connects to main, the docbase the application configuration names, so repository
            // components are dispatched directly afterwards.
            AuthenticationService.getService().login(m_session, "main", "tuser1", "password", (String)null);
        }
        finally
        {
            EnvironmentService.releaseHttpRequest(request);
            SessionManagerHttpBinding.releaseHttpRequest(request, response());
        }
    }

    private String dispatch(HttpServletRequest request) throws Exception
    {
        // Cleared first, so only this request's dispatch is counted.
        m_dispatched.clear();
        serve(request);
        // Exactly one include or forward is expected per request.
        assertEquals(1, m_dispatched.size());
        return m_dispatched.get(0);
    }

    /**
     * login's view page /wdk/{mode}.jsp?objectId={objectId} with mode properties becomes
     * /wdk/properties.jsp?objectId=0900000180000101, and the text after @ plays no part in the
     * result.
     */
    @Test
    public void pathNamesComponentAndPageAndParametersFillTheStartPage() throws Exception
    {
        // "/name@anything/page": the page's markers are filled from the request parameters
        assertEquals("include /wdk/properties.jsp?objectId=0900000180000101", dispatch(
            request("/login@x/view", "mode", "properties", "objectId", "0900000180000101")));
        // without a page the start page is used
        assertEquals("include /wdk/login.jsp", dispatch(request("/login")));
        // a parent folder is refused in the path part only
        assertEquals("include /wdk/properties.jsp?objectId=../x", dispatch(
            request("/login/view", "mode", "properties", "objectId", "../x")));
        try
        {
            // "..\\secret" in mode, which fills the path part, ends in IllegalStateException
            // naming mode. Afterwards no ReentrantLock in the session may still be held; isLocked
            // reports a holder on any thread, this one included.
            dispatch(request("/login/view", "mode", "..\\secret", "objectId", "1"));
            fail("parent folder accepted");
        }
        catch (IllegalStateException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("mode"));
        }
        // the session lock is not kept after a failed dispatch
        for (Object value : m_sessionAttrs.values())
            if (value instanceof ReentrantLock)
                assertTrue(!((ReentrantLock)value).isLocked());
    }

    @Test
    public void configurationErrorsStopTheDispatch() throws Exception
    {
        login();
        // Each case is a path followed by name/value pairs, and each must end in
        // IllegalStateException. /login/view with only mode given leaves {objectId} unfilled.
        String[][] cases = {
            { "/login/view", "mode", "properties" },   // marker without parameter
            { "/nosuchcomponent" },                     // no definition
            { "/notacomponent" },                       // class that is no component
        };
        for (String[] c : cases)
        {
            // Copies the pairs after the path into params for request().
            String[] params = new String[c.length - 1];
            System.arraycopy(c, 1, params, 0, params.length);
            try
            {
                serve(request(c[0], params));
                fail("dispatched " + c[0]);
            }
            catch (IllegalStateException e)
            {
                // expected
            }
        }
        try
        {
            // An undefined page throws NoSuchElementException instead, with the page name in the
            // message.
            serve(request("/login/nosuchpage"));
            fail("undefined page dispatched");
        }
        catch (NoSuchElementException e)
        {
            assertTrue(e.getMessage().contains("nosuchpage"));
        }
    }

    @Test
    public void requestContextValuesSelectTheDefinition() throws Exception
    {
        // preferredVersion 5.30 selects the login page of the fixed_5.30 scope; the same value
        // under another parameter name leaves the default page.
        assertEquals("include /wdk/login530.jsp", dispatch(request("/login", "preferredVersion", "5.30")));
        assertEquals("include /wdk/login.jsp", dispatch(request("/login", "otherValue", "5.30")));
    }

    @Test
    public void repositoryComponentsGoThroughLoginUntilConnected() throws Exception
    {
        // not connected: the login component is dispatched with the target kept for later
        HttpServletRequest request = request("/properties/start");
        // Before login, the dispatcher includes the login start page and stores in the request
        // where to go afterwards: the component, the page and the docbase to log in to.
        assertEquals("include /wdk/login.jsp", dispatch(request));
        assertEquals("properties", m_requestAttrs.get("startComponent"));
        assertEquals("start", m_requestAttrs.get("startPage"));
        assertEquals("main", m_requestAttrs.get("docbase"));

        // after a login to the configured repository the component itself is dispatched
        login();
        // The request for /properties has fresh attributes, so the absence of startComponent shows
        // that no detour was set up this time.
        assertEquals("include /wdk/properties.jsp", dispatch(request("/properties")));
        assertNull(m_requestAttrs.get("startComponent"));

        // components listed for forward dispatching are forwarded to
        assertEquals("forward /wdk/getcontent.jsp", dispatch(request("/getcontent")));
    }
}
