package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Qualifier for the "entitlement" scope: its value is the list of entitlements available to the
 * current user, so configuration scoped to an entitlement applies only when the feature is
 * available. The entitlement services are listed in app.xml:
 * <pre>
 * &lt;entitlements&gt;
 *    &lt;service&gt;com.seldevia.web.formext.config.RecordsManagerEntitlementService&lt;/service&gt;
 * &lt;/entitlements&gt;
 * </pre>
 * A context value named "entitlement" replaces the computed list.
 */
public class EntitlementQualifier implements IQualifier, IConfigRefreshListener
{
    public static final String ENTITLEMENT = "entitlement";
    private static final String ENTITLEMENTS_CONFIG_PATH = "application.entitlements";
    private static final String SERVICE = "service";

    private static List s_services = null;

    public EntitlementQualifier()
    {
        // Each instance registers itself, so the service list is rebuilt after every configuration
        // refresh.
        ConfigService.addRefreshListener(this);
    }

    public String[] getContextNames()
    {
        return new String[] { ENTITLEMENT };
    }

    public String getScopeName()
    {
        return ENTITLEMENT;
    }

    /**
     * @return the available entitlements, comma-separated, or the context's entitlement value
     */
    public String getScopeValue(QualifierContext context)
    {
        // A context value, even an empty one, replaces the computed list.
        String value = context.get(ENTITLEMENT);
        if (value == null)
        {
            StringBuffer buf = new StringBuffer();
            for (Iterator it = getServices().iterator(); it.hasNext();)
            {
                IEntitlementService service = (IEntitlementService)it.next();
                if (service.isAvailable())
                {
                    if (buf.length() > 0)
                    {
                        buf.append(',');
                    }
                    // Commas inside an entitlement are doubled so they are not read as the
                    // separator, e.g. "a,b" becomes "a,,b".
                    buf.append(service.getEntitlement().replaceAll(",", ",,"));
                }
            }
            value = buf.toString();
        }
        return value;
    }

    public String getParentScopeValue(String strScopeValue)
    {
        return null;
    }

    public String[] getAliasScopeValues(String strScopeValue)
    {
        return null;
    }

    public void onPostRefresh()
    {
        // Same lock as the static synchronized getServices, so clearing never interleaves with
        // loading.
        synchronized (EntitlementQualifier.class)
        {
            s_services = null;
        }
    }

    /**
     * @param strEntitlement the entitlement id
     * @param context the lookup context; null for the session's
     * @param friend an object of the calling class, to read the context
     * @return true if the entitlement is available
     */
    public static boolean hasEntitlement(String strEntitlement, Context context, Object friend)
    {
        Context ctx = (context == null) ? new Context() : context;
        String value = ctx.get(ENTITLEMENT, friend);
        if (value != null)
        {
            // The context value holds the list in the same comma-separated form that getScopeValue
            // produces.
            return ConfigPath.splitValues(value).contains(strEntitlement);
        }
        for (Iterator it = getServices().iterator(); it.hasNext();)
        {
            IEntitlementService service = (IEntitlementService)it.next();
            if (strEntitlement.equals(service.getEntitlement()))
            {
                // The first service with a matching id decides.
                return service.isAvailable();
            }
        }
        return false;
    }

    private static synchronized List getServices()
    {
        if (s_services == null)
        {
            List services = new ArrayList();
            IConfigElement element = ConfigService.getConfigLookup().lookupElement(ENTITLEMENTS_CONFIG_PATH, new Context());
            if (element != null)
            {
                for (Iterator it = element.getChildElements(SERVICE); it.hasNext();)
                {
                    String className = ((IConfigElement)it.next()).getValue();
                    try
                    {
                        services.add(Class.forName(className).newInstance());
                    }
                    catch (Exception e)
                    {
                        // s_services stays null after a failure, so the next call tries the whole
                        // list again.
                        throw new IllegalStateException("Cannot create entitlement service " + className + ": " + e);
                    }
                }
            }
            // Assigned only once all services are created, so no partial list is ever kept.
            s_services = services;
        }
        return s_services;
    }
}
