/*
 * Checks preferences of one StandaloneEnvironment shared by all requests. A value written with a
 * null scope must be read back with a null scope. Property lookups on a thread must follow the
 * session of the request started on that thread, even after another thread starts a request for
 * another session. Sessions and requests are proxies that answer only getId and getSession.
 */
package com.seldevia.web.env.standalone;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Preferences of the standalone environment: a setting written with no scope is read back with no scope. The one
 * environment serves all requests: each request's property lookups use its own session's settings.
 */
public class StandaloneEnvironmentTest
{
    @Test
    public void settingWithNoScopeIsReadBack()
    {
        StandaloneEnvironment environment = new StandaloneEnvironment();
        environment.writeString("String", "kept", null);
        assertEquals("kept", environment.lookupString("String", null));
    }

    @Test
    public void eachRequestReadsTheSettingsOfItsOwnSession() throws Exception
    {
        // The overridden bundle supplies one user name per index, Username.0 and Username.1.
        final StandaloneEnvironment environment = new StandaloneEnvironment()
        {
            protected ResourceBundle getResourceBundle()
            {
                return new ListResourceBundle()
                {
                    protected Object[][] getContents()
                    {
                        return new Object[][] { { "Username.0", "tuser1" }, { "Username.1", "tuser2" } };
                    }
                };
            }
        };
        // Sessions A and B start in that order; the request of session A is expected to read
        // tuser1, the value under Username.0.
        environment.onSessionStart(session("A"));
        environment.onSessionStart(session("B"));
        environment.onRequestStart(request("A"));
        // Request B starts on another thread, which is joined, so it has run before the assert on
        // this thread.
        Thread other = new Thread(() -> environment.onRequestStart(request("B")));
        other.start();
        other.join();
        // The lookup on this thread must still see session A, even though request B started later.
        assertEquals("tuser1", environment.getProperty("Username", true));
    }

    private static HttpSession session(final String id)
    {
        // getId returns the given id; every other method returns null.
        return (HttpSession)Proxy.newProxyInstance(StandaloneEnvironmentTest.class.getClassLoader(),
            new Class[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getId") ? id : null);
    }

    private static HttpServletRequest request(final String sessionId)
    {
        final HttpSession session = session(sessionId);
        // Any method named getSession returns the same session proxy; every other method returns
        // null.
        return (HttpServletRequest)Proxy.newProxyInstance(StandaloneEnvironmentTest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session : null);
    }
}
