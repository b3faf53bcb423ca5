/*
 * Supplies the client environment scope for configuration lookups. bindHttpRequest stores the
 * environment in the session context, from which getScopeValue later reads it. Parent relations
 * between environments come from a child-to-parent map built lazily from the clientenv structure
 * configuration. The constructor registers each instance as a refresh listener, and onPostRefresh
 * drops the map so the next lookup rebuilds it.
 */
package com.seldevia.web.formext.config;

import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.Trace;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ClientEnvQualifier implements IQualifier, IConfigRefreshListener {
    private static final String CLIENTENV_CONFIG_PATH = "application.environment.clientenv";
    private static final String CLIENTENV_STRUCTURE_CONFIG_PATH = "application.environment.clientenv_structure";

    public static final String CLIENTENV = "clientenv";
    private static final String DEFAULT_CLIENTENV = "webbrowser";

    private static final String PARENT = "parent";
    private static final String CHILDREN = "children";

    /**
     * Passed to session context reads; Friend's private constructor leaves this class as the only
     * place an instance can be made.
     */
    private static Friend g_contextFriend = new Friend();
    /**
     * Null means not yet built; guarded by the class monitor that the static synchronized methods
     * also hold.
     */
    private static Map s_mapClientEnvironment = null;

    public ClientEnvQualifier() {

        ConfigService.addRefreshListener(this);

    }

    public String[] getContextNames() {
        return null;
    }

    public String getScopeName() {
        return ClientEnvQualifier.CLIENTENV;
    }

    public String getScopeValue(QualifierContext context) {
        // The context argument is not used; the value comes from the session context, defaulting
        // to webbrowser.
        String clientEnv = Context.getSessionContext().get(
                ClientEnvQualifier.CLIENTENV, g_contextFriend);
        return (clientEnv != null) ? clientEnv : ClientEnvQualifier.DEFAULT_CLIENTENV;
    }

    /**
     * Returns null for an environment that has no recorded parent.
     */
    public String getParentScopeValue(String strScopeItemValue) {
        Map envMap = getEnvironmentMap();

        return (String) envMap.get(strScopeItemValue);
    }

    public String[] getAliasScopeValues(String strScopeValue) {
        return null;
    }

    public static String getParentEnvironment(String childEnvironmentName) {
        Map envMap = getEnvironmentMap();

        return (String) envMap.get(childEnvironmentName);
    }

    /**
     * Resolution order: request parameter, then session context, then cookie, then the configured
     * clientenv value, then webbrowser. A request parameter is also saved as a session cookie so
     * it outlives the session context.
     */
    public static void bindHttpRequest(HttpServletRequest request) {
        String clientEnv = (request == null) ? null : request.getParameter(ClientEnvQualifier.CLIENTENV);

        if (clientEnv != null) {
            Context.getSessionContext().set(ClientEnvQualifier.CLIENTENV, clientEnv);
            CookieManager.getCookieJar().setSessionCookie(ClientEnvQualifier.CLIENTENV, clientEnv);

            if (Trace.CLIENTENV) {
                Trace.println("clientenv: " + clientEnv + " is specified as request parameter");
            }

        } else {
            clientEnv = Context.getSessionContext().get(
                    ClientEnvQualifier.CLIENTENV, g_contextFriend);

            if (clientEnv == null) {
                clientEnv = CookieManager.getCookieJar().getCookie(
                        ClientEnvQualifier.CLIENTENV);

                if (clientEnv == null) {
                    IConfigLookup lookup = ConfigService.getConfigLookup();
                    clientEnv = lookup.lookupString(ClientEnvQualifier.CLIENTENV_CONFIG_PATH,
                            new Context());

                    if ((clientEnv == null) || (clientEnv.length() == 0)) {
                        clientEnv = ClientEnvQualifier.DEFAULT_CLIENTENV;
                    }

                    if (Trace.CLIENTENV) {
                        Trace.println("clientenv: " + clientEnv + " is specified as default");
                    }
                } else {
                    if (Trace.CLIENTENV) {
                        Trace
                                .println("clientenv: "
                                        + clientEnv
                                        + " is restored from the session cookie");
                    }
                }
            }

            // Writes back whichever fallback won, so later requests find it in the session
            // context.
            Context.getSessionContext().set(ClientEnvQualifier.CLIENTENV, clientEnv);
        }
    }

    /**
     * No op.
     */
    public static void releaseHttpRequest(HttpServletRequest request) {
    }



    public void onPostRefresh() {
        // Locking on the class object shares the monitor of getEnvironmentMap and refresh, so
        // clearing cannot interleave with a rebuild.
        synchronized (ClientEnvQualifier .class) {
            s_mapClientEnvironment = null;
        }
    }

    private static synchronized Map getEnvironmentMap() {
        if (s_mapClientEnvironment == null) {
            refresh();
        }

        return s_mapClientEnvironment;
    }

    /**
     * Each child of the structure element is a branch; a parent entry sets strParent, and each
     * children entry maps every named child to it. Hashtable rejects null values, so a children
     * entry needs a parent entry before it in its branch. A branch with parent webbrowser and
     * children kiosk and tablet yields kiosk→webbrowser and tablet→webbrowser.
     */
    private static synchronized void refresh() {
         s_mapClientEnvironment = new Hashtable(10, 1.0f);
          IConfigLookup lookup = ConfigService.getConfigLookup();
          Context context = new Context();

         IConfigElement clientEnvTreeStructureElement = lookup.lookupElement(ClientEnvQualifier.CLIENTENV_STRUCTURE_CONFIG_PATH, context);
         // Without a structure element the map stays empty, and every parent lookup returns null.
         if (clientEnvTreeStructureElement != null) {
         for (Iterator branchList = clientEnvTreeStructureElement.getChildElements(); branchList.hasNext(); ) {
     	    // Reset per branch, so a parent never carries over into the next branch.
     	    String strParent = null;
     	    IConfigElement envElement = (IConfigElement) branchList
     		    .next();
     	    if (envElement != null) {
     		for (Iterator clientList = envElement.getChildElements(); clientList
     			.hasNext();) {
     		    IConfigElement clientElement = (IConfigElement) clientList
     			    .next();
     		    if (clientElement != null) {
     			String strElementName = clientElement.getName();
     			if (ClientEnvQualifier.PARENT.equals(strElementName)) {
     			    strParent = clientElement.getValue();
     			} else if (ClientEnvQualifier.CHILDREN
     				.equals(strElementName)) {
     			    for (Iterator childList = clientElement
     				    .getChildElements(); childList
     				    .hasNext();) {
     				IConfigElement childElement = (IConfigElement) childList
     					.next();
     				String strChildName = childElement.getValue();
     				// Child entries with no value are skipped.
     				if (strChildName != null) {
     				    s_mapClientEnvironment.put(
     					    strChildName, strParent);
     				}
     			    }
     			}
     		    }
     		}
     	    }
          }

          }

    }

    public static final class Friend {
        private Friend() {
        }
    }
}
