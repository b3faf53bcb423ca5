/*
 * Checks that making a tab component the shell's top location keeps the repository named in the
 * starting folder path. Before each test a proxy HttpSession backed by a plain map is bound, along
 * with a proxy request whose client id parameter is "w1", so ApplicationLocation and
 * ClientSessionState can read and write session state with no servlet container. After each test
 * both are released again.
 */
package com.seldevia.webtop.app;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.formext.common.ClientSessionState;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The location of the shell: a folder of a repository, or a tab component of the repository tree. */
public class ApplicationLocationTest
{
    /**
     * Holds the fake session's attributes. JUnit 4 builds a new test instance for each test
     * method, so no attribute carries over from one test to the next.
     */
    private final Map<Object, Object> m_attributes = new HashMap<Object, Object>();

    @Before
    public void bindSession()
    {
        HttpSessionState.bindHttpSession((HttpSession)Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (proxy, m, a) -> {
                // Only attribute storage and the id are answered. Any other method gets null, so a
                // call to a method with a primitive return type would fail with a
                // NullPointerException when the proxy unboxes the null.
                switch (m.getName())
                {
                    case "getAttribute": return m_attributes.get(a[0]);
                    case "setAttribute": m_attributes.put(a[0], a[1]); return null;
                    case "removeAttribute": m_attributes.remove(a[0]); return null;
                    case "getId": return "location-session";
                    default: return null;
                }
            }));
        // Only getParameter for ClientSessionState.CLIENT_ID answers, with "w1". Every other call
        // returns null.
        ClientSessionState.bindHttpRequest((HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, m, a) ->
                m.getName().equals("getParameter") && ClientSessionState.CLIENT_ID.equals(a[0]) ? "w1" : null));
    }

    @After
    public void release()
    {
        // Releases in the reverse order of binding.
        ClientSessionState.releaseHttpRequest(null);
        HttpSessionState.releaseHttpSession(null);
    }

    @Test
    public void aTabComponentSetAsLocationKeepsTheRepository()
    {
        // The first path segment, "main", is the repository.
        ApplicationLocation location = new ApplicationLocation("/main/Temp/Winter");

        location.setTopAppLocationComponent("worklistview", true);

        assertEquals("main", location.getDocbase());
        // The app location is the repository and the component joined by a dot: "main" + "." +
        // "worklistview".
        assertEquals("main.worklistview", location.getAppLocation());
        assertEquals("worklistview", ClientSessionState.getAttribute(ApplicationLocation.STR_CONTEXT_LOCATION));
    }
}
