/*
 * Helpers for tests of actions that need a logged-in user. login binds a new in-memory HTTP
 * session to the current thread, logs the user in to the main repository through
 * AuthenticationService and hands back a Component to act as the caller; logout releases the
 * thread bindings afterwards. The other helpers create, fetch and find repository objects and
 * build argument lists and configuration elements for the actions. archiveObjectId asks
 * SessionManagerHttpBinding for the thread's session manager, so it belongs between login and
 * logout.
 */
package com.seldevia.web.formext.action;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ThreadLocalCache;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Runs actions the way ActionService does, for a user logged in through the project's own
 * session code (AuthenticationService) against the repository stand-in: an HTTP session is
 * bound to the thread as WDKController binds it, and the caller is a top-level Component, whose
 * getDfSession() takes the session of the HTTP session's session manager, with the test message
 * bundle as its NLS class (the application's bundles are not in the tree).
 */
public final class ActionTestSupport
{
    /**
     * The repository every login of this class goes to.
     */
    public static final String DOCBASE = "main";

    /** The message bundle for the nlsbundle element of action configurations (test resource). */
    public static final String NLS_BUNDLE = "com.seldevia.web.formext.action.ActionTestNlsProp";

    /**
     * No instances are made; all members are static.
     */
    private ActionTestSupport()
    {
    }

    /**
     * Binds a new HTTP session to the thread and logs the user in to the main repository.
     * @return a caller component with the given component id (null: none)
     */
    public static Component login(String user, String password, final String componentId) throws DfException
    {
        // Each call gets a fresh session with an empty attribute map.
        HttpSession session = newHttpSession();
        HttpSessionState.bindHttpSession(session);
        // The locale is fixed to US on every login, so output that depends on the locale does not
        // vary with the machine running the tests.
        LocaleService.setLocale(Locale.US);
        // The last argument is a null cast to String, which picks that overload of login.
        AuthenticationService.getService().login(session, DOCBASE, user, password, (String)null);
        // An anonymous Component whose only change is the component id it reports; a null id is
        // returned as it is.
        Component caller = new Component()
        {
            public String getComponentId()
            {
                return componentId;
            }
        };
        caller.setNlsClass(new NlsResourceBundle(NLS_BUNDLE));
        return caller;
    }

    public static Component login(String user, String password) throws DfException
    {
        return login(user, password, null);
    }

    /** Ends the "request" as WDKController does: the callers' sessions and the thread bindings are released. */
    public static void logout()
    {
        // Pairs with login: the three thread bindings are released in turn, each given null for
        // the objects it takes.
        ThreadLocalCache.releaseHttpRequest(null);
        SessionManagerHttpBinding.releaseHttpRequest(null, null);
        HttpSessionState.releaseHttpSession(null);
    }

    /** A new document of the session's user in the user's cabinet. */
    public static IDfSysObject newDocument(IDfSession session, String name) throws DfException
    {
        IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
        // The nanoTime suffix keeps names distinct when a test creates several documents with the
        // same name, or runs again against the same repository.
        doc.setObjectName(name + "-" + System.nanoTime());
        // Links the document under the cabinet whose path is the login user's name.
        doc.link("/" + session.getLoginUserName());
        // The document is saved before it is returned, so it exists in the repository and fetch
        // can find it by id.
        doc.save();
        return doc;
    }

    /** The id of an object of the second repository ("archive"), fetched with the logged-in user's session manager. */
    public static String archiveObjectId() throws DfException
    {
        IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
        // Gives the manager an identity for archive as tuser1, which stays on the manager after
        // the call.
        manager.setIdentity("archive", new DfLoginInfo("tuser1", "password"));
        IDfSession archive = manager.getSession("archive");
        try
        {
            // Answers the id of the /tuser1 folder in archive.
            return archive.getFolderByPath("/tuser1").getObjectId().getId();
        }
        finally
        {
            // Released in finally, so the session goes back to the manager even when the lookup
            // fails.
            manager.release(archive);
        }
    }

    /** The object as the repository has it now. */
    public static IDfSysObject fetch(IDfSession session, String id) throws DfException
    {
        // Looks the object up by its id string in the given session.
        return (IDfSysObject)session.getObject(new DfId(id));
    }

    public static ArgumentList args(String... nameValues)
    {
        ArgumentList args = new ArgumentList();
        // Arguments come in name/value pairs. An odd count makes nameValues[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < nameValues.length; i += 2)
            args.add(nameValues[i], nameValues[i + 1]);
        return args;
    }

    /** An action (or precondition) element with the given child name/value pairs. */
    public static IConfigElement config(String... nameValues)
    {
        // The root is named action with a null value, and each pair becomes a child element.
        ConfigElement element = new ConfigElement("action", null);
        for (int i = 0; i < nameValues.length; i += 2)
            element.addChildElement(new ConfigElement(nameValues[i], nameValues[i + 1]));
        return element;
    }

    /**
     * The message of the error an action put in its completion map (the test bundles hold no
     * texts, so it names the message key), or null.
     */
    public static String completionError(Map completion)
    {
        // The cast requires the entry to be an Exception; a missing entry gives null.
        Exception e = (Exception)completion.get(IActionExecution.EXCEPTION_ON_COMPLETE);
        return e == null ? null : e.getMessage();
    }

    /** A new in-memory HTTP session (attributes kept in a map; isNew answers false). */
    public static HttpSession newHttpSession()
    {
        // The attributes live only in this map, one map per session, so sessions never share them.
        final Map attributes = new HashMap();
        // The nanoTime suffix gives each session its own id.
        final String id = "t4-" + System.nanoTime();
        return (HttpSession)Proxy.newProxyInstance(ActionTestSupport.class.getClassLoader(), new Class[] {HttpSession.class},
            new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args)
                {
                    String name = method.getName();
                    if (name.equals("getId"))
                        return id;
                    if (name.equals("getAttribute"))
                        return attributes.get(args[0]);
                    // setAttribute and removeAttribute change the map and then reach the closing
                    // null. hashCode and equals follow the proxy's identity, so a session equals
                    // only itself. Any method not named here answers null.
                    if (name.equals("setAttribute"))
                        attributes.put(args[0], args[1]);
                    else if (name.equals("removeAttribute"))
                        attributes.remove(args[0]);
                    else if (name.equals("getAttributeNames"))
                        return Collections.enumeration(attributes.keySet());
                    else if (name.equals("isNew"))
                        return Boolean.FALSE;
                    else if (name.equals("hashCode"))
                        return Integer.valueOf(System.identityHashCode(proxy));
                    else if (name.equals("equals"))
                        return Boolean.valueOf(proxy == args[0]);
                    return null;
                }
            });
    }
}
