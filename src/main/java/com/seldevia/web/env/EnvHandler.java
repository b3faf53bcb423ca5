/*
 * Holds one JVM-wide flag for browser redirect on nesting, loaded once from the EnvHandlerProp
 * bundle when the class initializes. The setter changes it for all later callers.
 */
package com.seldevia.web.env;

import java.util.ResourceBundle;

public class EnvHandler
{

    public static boolean isBrowserRedirectOnNest()
    {
        return s_isBrowserRedirectOnNest;
    }

    public static void setBrowserRedirectOnNest(boolean nestRedirectMode)
    {
    	s_isBrowserRedirectOnNest = nestRedirectMode;
    }
    /**
     * Only "true" in any letter case gives true; null or any other text gives false.
     */
    private static boolean isPropValueTrue(String propValue)
    {
        boolean result = false;
        if(propValue != null && propValue.equalsIgnoreCase("true"))
            result = true;
        return result;
    }

    private static ResourceBundle bundleProp = null;
    /**
     * This default is declared above the static block, so it is assigned before the block runs and
     * does not overwrite the loaded value. A key that is present with any other value turns the
     * flag off.
     */
    private static boolean s_isBrowserRedirectOnNest = true;
    static {

        try
        {
        	bundleProp = ResourceBundle.getBundle("com.seldevia.web.env.EnvHandlerProp");
            s_isBrowserRedirectOnNest = isPropValueTrue(bundleProp.getString("isBrowserRedirectOnNest"));
        }
        // a missing bundle or key keeps the default
        catch(Throwable t) { }
    }
}
