/*
 * Exercises login against a repository with fixed users and two repositories. Each step runs
 * inside serve, which binds the request and its HTTP session to the thread as a controller would
 * and releases them afterwards. Requests, sessions and the response are dynamic proxies backed by
 * maps, so between two serve calls only what the code stored in the HTTP session's attributes
 * survives. Some tests load an application configuration in memory through ConfigService, and the
 * method run after each test drops it again. The password test sets the changed password back
 * before it ends.
 */
package com.seldevia.web.formext.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfAuthenticationException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.formext.config.ConfigFile;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.After;
import org.junit.Test;

/**
 * The login path against the repository stand-in (users dmadmin/dmadmin, tuser1..3/password,
 * repositories main and archive): what the login component, the authentication schemes and the
 * component dispatcher rely on.
 */
public class AuthenticationRulesTest
{
    /**
     * Every method of this response answers null; it exists only because the bindings and the
     * authenticate calls take a response.
     */
    private static final HttpServletResponse RESPONSE = (HttpServletResponse)Proxy.newProxyInstance(
        AuthenticationRulesTest.class.getClassLoader(), new Class[] { HttpServletResponse.class }, (p, m, a) -> null);

    /**
     * Like Runnable, but allowed to throw checked exceptions, so a lambda can call the repository
     * methods directly.
     */
    private interface Work
    {
        void run() throws Exception;
    }

    @After
    public void unloadConfiguration()
    {
        // Clearing the reader and then refreshing keeps configuration added by one test from
        // reaching the next.
        ConfigService.setConfigReader(null);
        // the qualifiers drop what they kept of this configuration
        ConfigService.refresh();
    }

    /** an HTTP session as the container keeps it: attributes, and unbinding when it ends */
    private static HttpSession newSession(final String id)
    {
        // One attribute map per session, so two sessions share nothing but the repository.
        final Map<String, Object> attrs = new HashMap<String, Object>();
        return (HttpSession)Proxy.newProxyInstance(AuthenticationRulesTest.class.getClassLoader(),
            new Class[] { HttpSession.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getId": return id;
                    case "getAttribute": return attrs.get(a[0]);
                    case "setAttribute": attrs.put((String)a[0], a[1]); return null;
                    case "removeAttribute": attrs.remove(a[0]); return null;
                    case "invalidate":
                        // Iterates over a copy because the loop removes entries from attrs, and
                        // removing from the map being iterated would throw
                        // ConcurrentModificationException. Each attribute is removed before its
                        // listener hears of it.
                        for (Map.Entry<String, Object> e : new HashMap<String, Object>(attrs).entrySet())
                        {
                            attrs.remove(e.getKey());
                            if (e.getValue() instanceof HttpSessionBindingListener)
                                ((HttpSessionBindingListener)e.getValue()).valueUnbound(
                                    new HttpSessionBindingEvent((HttpSession)p, e.getKey()));
                        }
                        return null;
                    default: return null;
                }
            });
    }

    private static HttpServletRequest newRequest(final HttpSession session, String... params)
    {
        // Parameters come as name/value pairs; a name without a value throws on params[i + 1].
        final Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2)
            parameters.put(params[i], params[i + 1]);
        // Request attributes start empty for each request, unlike the session, which a test may
        // pass to several requests.
        final Map<String, Object> attrs = new HashMap<String, Object>();
        return (HttpServletRequest)Proxy.newProxyInstance(AuthenticationRulesTest.class.getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getSession": return session;
                    case "getParameter": return parameters.get(a[0]);
                    case "getAttribute": return attrs.get(a[0]);
                    case "setAttribute": attrs.put((String)a[0], a[1]); return null;
                    // Any other method, getHeader included, answers null.
                    case "getContextPath": return "/app";
                    default: return null;
                }
            });
    }

    /** runs the work while the request is served, with the bindings the controller makes */
    private static void serve(HttpServletRequest request, Work work) throws Exception
    {
        HttpSession session = request.getSession();
        // The session manager binding comes first and is released last, so it stays in place while
        // the other two bindings are set up and taken down.
        SessionManagerHttpBinding.bindHttpRequest(request, RESPONSE);
        HttpSessionState.bindHttpSession(session);
        EnvironmentService.bindHttpRequest(request);
        try
        {
            work.run();
        }
        finally
        {
            // Released in finally and in reverse order, so a failing assertion does not leave a
            // binding on the thread for the next request or test.
            EnvironmentService.releaseHttpRequest(request);
            HttpSessionState.releaseHttpSession(session);
            SessionManagerHttpBinding.releaseHttpRequest(request, RESPONSE);
        }
    }

    private static void serve(HttpSession session, Work work) throws Exception
    {
        serve(newRequest(session), work);
    }

    private static String loginUser(String docbase) throws DfException
    {
        // The manager is the one bound for the current HTTP session, so the name is the user that
        // session logged in as.
        IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = manager.getSession(docbase);
        try
        {
            return session.getLoginUserName();
        }
        finally
        {
            // Each session taken is released, also when the name lookup throws.
            manager.release(session);
        }
    }

    @Test
    public void goodPasswordConnectsThisHttpSessionOnly() throws Exception
    {
        final HttpSession session = newSession("good-1");
        serve(session, () -> {
            // Before the login this new HTTP session is connected to no repository.
            assertFalse(SessionManagerHttpBinding.isConnectedToDocbase("main"));
            AuthenticationService.getService().login(session, "main", "tuser1", "password", (String)null);
            assertTrue(SessionManagerHttpBinding.isConnectedToDocbase("main"));
            // The login adds a connection for main only.
            assertFalse(SessionManagerHttpBinding.isConnectedToDocbase("archive"));
            assertEquals("main", SessionManagerHttpBinding.getCurrentDocbase());
            assertEquals("tuser1", SessionManagerHttpBinding.getUsername());
            assertEquals("tuser1", loginUser("main"));
        });
        // the current docbase and the connection are kept in the HTTP session for later requests
        serve(session, () -> {
            assertEquals("main", SessionManagerHttpBinding.getCurrentDocbase());
            assertTrue(SessionManagerHttpBinding.isConnected());
        });
        // A second HTTP session sees neither the first one's connection nor its current docbase.
        serve(newSession("good-2"), () -> {
            assertFalse(SessionManagerHttpBinding.isConnectedToDocbase("main"));
            assertNull(SessionManagerHttpBinding.getCurrentDocbase());
        });
    }

    @Test
    public void failedLoginsThrowTheExceptionLoginCatchesAndLeaveNoIdentity() throws Exception
    {
        final HttpSession session = newSession("bad-1");
        serve(session, () -> {
            AuthenticationService service = AuthenticationService.getService();
            // A good login comes first, to check that the failures below leave it standing.
            AuthenticationService.getService().login(session, "archive", "tuser2", "password", (String)null);
            // A wrong password, an unknown user, an unknown repository and an empty repository
            // name must each fail.
            String[][] attempts = {
                { "main", "tuser2", "wrong" },
                { "main", "nosuchuser", "password" },
                { "nosuchrepository", "tuser2", "password" },
                { "", "tuser2", "password" },
            };
            for (String[] attempt : attempts)
            {
                try
                {
                    service.login(session, attempt[0], attempt[1], attempt[2], (String)null);
                    fail("logged in with " + String.join("/", attempt));
                }
                catch (DfException e)
                {
                    // the exception Login.onLogin catches to show the error message
                }
                // A failed attempt leaves neither a connection nor an identity for the repository
                // it named.
                assertFalse(SessionManagerHttpBinding.isConnectedToDocbase(attempt[0]));
                assertFalse(SessionManagerHttpBinding.getSessionManager().hasIdentity(attempt[0]));
            }
            // the earlier login stays the current one
            assertEquals("archive", SessionManagerHttpBinding.getCurrentDocbase());
            // The username is the one from that login, tuser2, not one of the failed attempts.
            assertEquals("tuser2", SessionManagerHttpBinding.getUsername());
        });
        serve(newSession("bad-2"), () -> {
            try
            {
                // Only DfAuthenticationException is caught here; any other exception leaves the
                // lambda and fails the test.
                AuthenticationService.getService().login(session, "main", "tuser1", "wrong", (String)null);
                fail("wrong password accepted");
            }
            catch (DfAuthenticationException e)
            {
                // a wrong password is told apart from other failures
            }
        });
    }

    @Test
    public void changedPasswordBecomesTheIdentity() throws Exception
    {
        final HttpSession session = newSession("change-1");
        serve(session, () -> {
            AuthenticationService service = AuthenticationService.getService();
            // Changing the password also connects tuser3 to main with the new one, as the
            // assertions below show.
            service.changePassword(session, "tuser3", "password", "n3w-pass", "main", null);
            try
            {
                assertTrue(SessionManagerHttpBinding.isConnectedToDocbase("main"));
                assertEquals("tuser3", loginUser("main"));
                try
                {
                    // From now on the old password is refused.
                    service.login(session, "main", "tuser3", "password", (String)null);
                    fail("old password still accepted");
                }
                catch (DfException e)
                {
                    // expected
                }
                service.login(session, "main", "tuser3", "n3w-pass", (String)null);
            }
            finally
            {
                // Sets the password back in finally, so later tests and runs can log in as tuser3
                // with password even when an assertion above fails.
                service.changePassword(session, "tuser3", "n3w-pass", "password", "main", null);
            }
        });
    }

    @Test
    public void ticketSchemeLogsInFromTheRequestElseTheLoginComponentIsUsed() throws Exception
    {
        ConfigService.setConfigReader(null);
        // The configuration, read from a string, names the ticket scheme as the application's one
        // authentication scheme.
        ConfigService.addConfigDOMObject(ConfigFile.read(new ByteArrayInputStream((
            "<config><application><authentication>"
            + "<authenticationscheme>com.seldevia.web.formext.session.TicketedAuthenticationScheme</authenticationscheme>"
            + "</authentication></application></config>").getBytes(StandardCharsets.UTF_8)), "app", null, null));
        // a new service reads the configured schemes
        final AuthenticationService service = new AuthenticationService();

        // An array lets the lambda hand the ticket to the later steps, since a lambda cannot
        // assign a local variable.
        final String[] ticket = new String[1];
        serve(newSession("ticket-1"), () -> {
            // A plain login through the shared service, with null as the HTTP session argument.
            AuthenticationService.getService().login(null, "main", "tuser1", "password", (String)null);
            IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
            IDfSession dfSession = manager.getSession("main");
            // The ticket comes from tuser1's session on main and is used below to log in without
            // the password.
            ticket[0] = dfSession.getLoginTicket();
            manager.release(dfSession);
        });

        final HttpSession session = newSession("ticket-2");
        // no ticket: no scheme authenticates, and none names a login component
        serve(session, () -> {
            // A username alone is not enough: authenticate answers null and connects nothing.
            assertNull(service.authenticate(newRequest(session, "username", "tuser1"), RESPONSE, "main"));
            // With no scheme naming a login component, the default login is answered.
            assertEquals("login", service.getLoginComponent(newRequest(session), RESPONSE, "main", new ArgumentList()));
            assertFalse(SessionManagerHttpBinding.isConnectedToDocbase("main"));
        });
        // a bad ticket fails the authentication
        serve(session, () -> {
            try
            {
                // A ticket the repository does not accept makes authenticate throw DfException.
                service.authenticate(newRequest(session, "ticket", "DM_TICKET=bad", "username", "tuser1"), RESPONSE, "main");
                fail("bad ticket accepted");
            }
            catch (DfException e)
            {
                // the dispatcher then shows the login component
            }
        });
        // ticket, user and docbase of the request log the user in
        HttpServletRequest request = newRequest(session, "ticket", ticket[0], "username", "tuser1", "docbase", "main");
        serve(request, () -> {
            // The request's docbase wins over the one passed in: archive is asked for, but main is
            // answered and connected.
            assertEquals("main", service.authenticate(request, RESPONSE, "archive"));
            assertTrue(SessionManagerHttpBinding.isConnectedToDocbase("main"));
            assertEquals("main", SessionManagerHttpBinding.getCurrentDocbase());
            assertEquals("tuser1", loginUser("main"));
        });
    }

    @Test
    public void kerberosSupportsTheConfiguredVersionsOfAWindowsBrowser() throws Exception
    {
        ConfigService.setConfigReader(null);
        // Firefox 3.0 is the configured version for Windows, read under the kerberos_sso element.
        ConfigService.addConfigDOMObject(ConfigFile.read(new ByteArrayInputStream((
            "<config><application><authentication><kerberos_sso>"
            + "<browsers><windows><firefox><versions>3.0</versions></firefox></windows></browsers>"
            + "</kerberos_sso></authentication></application></config>").getBytes(StandardCharsets.UTF_8)), "app", null, null));
        final HttpServletRequest plain = newRequest(newSession("kerberos-1"));
        // Delegates every method except getHeader to plain. getHeader answers a Windows Firefox
        // 3.6 user agent for user-agent in any case, and null for other headers.
        final HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> !m.getName().equals("getHeader") ? m.invoke(plain, a)
                : "user-agent".equalsIgnoreCase((String)a[0]) ? "Mozilla/5.0 (Windows NT 6.1; rv:3.6) Gecko/20100101 Firefox/3.6" : null);
        serve(request, () -> {
            // The client info is bound inside serve, so the browser check reads this request's
            // user agent.
            ClientInfoService.bindHttpRequest(request);
            IConfigElement kerberos = ConfigService.getConfigLookup().lookupElement(
                KerberosSSOAuthenticationScheme.KERBEROS_SSO_CONFIG_PATH, Context.getApplicationContext());
            // A Firefox 3.6 agent counts as supported under a configuration listing 3.0.
            assertEquals(Boolean.TRUE, KerberosSSOAuthenticationScheme.checkBrowserSupport(kerberos));
        });
    }

    @Test
    public void endOfHttpSessionClearsIdentitiesAndTellsListeners() throws Exception
    {
        final HttpSession session = newSession("end-1");
        // One-element arrays carry the managers out of the lambdas.
        final IDfSessionManager[] unbound = new IDfSessionManager[1];
        final IDfSessionManager[] manager = new IDfSessionManager[1];
        serve(session, () -> {
            AuthenticationService.getService().login(session, "main", "tuser1", "password", (String)null);
            manager[0] = SessionManagerHttpBinding.getSessionManager();
            // The listener records the session manager it is told about when the HTTP session
            // ends.
            SessionManagerHttpBinding.addHttpSessionUnboundListener(m -> unbound[0] = m);
        });
        // Runs outside serve, with no request bound; invalidate calls valueUnbound on every
        // attribute that is a binding listener.
        session.invalidate();
        // The listener received the very manager the login used.
        assertSame(manager[0], unbound[0]);
        // Once the session has ended, the manager has no identity left for main.
        assertFalse(manager[0].hasIdentity("main"));
    }
}
