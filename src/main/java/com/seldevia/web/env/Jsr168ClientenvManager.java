/*
 * Servlet context listener that, at startup, picks a client environment name from the container's
 * server info and stores it under "clientenv" in the application Context. Candidates come from the
 * resource bundle named after EnvironmentService, one key per environment in the form
 * ServletContextKeywords_<env>. The first key whose keyword list matches wins, and "portal" is the
 * fallback.
 */
package com.seldevia.web.env;

import com.seldevia.web.formext.config.Context;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Jsr168ClientenvManager
    implements ServletContextListener
{

    public Jsr168ClientenvManager()
    {
    }

    public void contextInitialized(ServletContextEvent servletContextEvent)
    {
        if(Trace.ENVIRONMENT)
            logMessage("Portal Environment Listener: starting context initialization for : " + servletContextEvent.getServletContext().getServerInfo());
        String strCurrentEnv = getClientEnv(servletContextEvent.getServletContext());
        Context.getApplicationContext().set("clientenv", strCurrentEnv);
    }

    public void contextDestroyed(ServletContextEvent servletContextEvent)
    {
        if(Trace.ENVIRONMENT)
            logMessage("Portal Environment Listener: ending context for : " + servletContextEvent.getServletContext().getServerInfo());
    }

    protected void logMessage(String strMessage)
    {
        com.seldevia.debug.Trace.println(strMessage);
    }

    /**
     * Matching ignores case. A property matches when it equals the whole server info, or when
     * every token split on ';', ',' or '/' appears in the server info next to a space, ';', ',' or
     * '/'. For example, server info "X Y/2" matches property "X;Y", because "X " and "Y/" both
     * occur. Bundle key order decides which environment wins when several match. Returns null only
     * for a null context, and a null server info yields "portal".
     */
    public String getClientEnv(ServletContext context)
    {
        String strCurrentEnv = null;
        if(context != null)
        {
            String strServerInfo = context.getServerInfo();
            if(strServerInfo != null)
            {
                if(Trace.ENVIRONMENT)
                    Trace.println("Environment Service: creating portal environment from ServletContext description: " + strServerInfo);
                String strServerInfoCaps = strServerInfo.toUpperCase();
                for(Enumeration enumer = s_environmentProps.getKeys(); enumer.hasMoreElements();)
                {
                    String propName = (String)enumer.nextElement();
                    String prefix = "ServletContextKeywords_";
                    // Keys without the prefix, or equal to it, are skipped.
                    if(propName.length() > prefix.length() && propName.startsWith(prefix))
                    {
                        boolean fInEnv = false;
                        String strEnv = propName.substring(prefix.length());
                        String prop = s_environmentProps.getString(propName);
                        if(prop != null && prop.length() > 0 && strEnv.length() > 0)
                        {
                            fInEnv = true;
                            String propCaps = prop.trim().toUpperCase();
                            // An exact match of the whole string skips the token check.
                            if(!strServerInfoCaps.equals(propCaps))
                            {
                                for(StringTokenizer tokens = new StringTokenizer(propCaps, ";,/"); tokens.hasMoreTokens();)
                                {
                                    String token = tokens.nextToken().trim();
                                    boolean fTokenFound = false;
                                    String seperators = " ;,/";
                                    int iSeperator = 0;
                                    do
                                    {
                                        if(iSeperator >= seperators.length())
                                            break;
                                        if(strServerInfoCaps.indexOf(token + seperators.charAt(iSeperator)) != -1 || strServerInfoCaps.indexOf("" + seperators.charAt(iSeperator) + token) != -1)
                                        {
                                            fTokenFound = true;
                                            break;
                                        }
                                        iSeperator++;
                                    } while(true);
                                    // A single token that is not found rejects this environment.
                                    if(!fTokenFound)
                                    {
                                        fInEnv = false;
                                        break;
                                    }
                                }

                            }
                            if(fInEnv)
                            {
                                strCurrentEnv = strEnv;
                                break;
                            }
                        }
                    }
                }

            }
            if(strCurrentEnv == null)
                strCurrentEnv = "portal";
        }
        return strCurrentEnv;
    }

    /**
     * Loaded when the class initialises; if the bundle is missing, getBundle throws
     * MissingResourceException at that point.
     */
    private static ResourceBundle s_environmentProps = ResourceBundle.getBundle(com.seldevia.web.env.EnvironmentService.class.getName());
    protected static final String STR_CLIENTENV_KEY = "clientenv";
    protected static final String STR_DEFAULT_CLIENTENV_PORTAL = "portal";

}
