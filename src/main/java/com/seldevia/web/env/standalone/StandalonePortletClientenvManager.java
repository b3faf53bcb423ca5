/*
 * Sets the application-wide clientenv value to "standaloneportal" when the servlet context starts,
 * and logs the start and end of the context with its server info when environment tracing is on.
 */
package com.seldevia.web.env.standalone;

import com.seldevia.web.env.Jsr168ClientenvManager;
import com.seldevia.web.env.Trace;
import com.seldevia.web.formext.config.Context;

import javax.servlet.ServletContextEvent;

public class StandalonePortletClientenvManager extends Jsr168ClientenvManager {

   private static final String STR_DEFAULT_CLIENTENV_STANDALONEPORTAL = "standaloneportal";

   //
   // Sets the application clientenv to standaloneportal.
   //
   public void contextInitialized(ServletContextEvent event) {
      if (Trace.ENVIRONMENT) logMessage("Standalone Portal Clientenv Manager: starting context initialization for : " + event.getServletContext().getServerInfo());
      // Runs whether or not tracing is on; only the log line above depends on Trace.ENVIRONMENT.
      Context.getApplicationContext().set("clientenv", STR_DEFAULT_CLIENTENV_STANDALONEPORTAL);
   }

   public void contextDestroyed(ServletContextEvent event) {
      // Only logs; the clientenv value set at startup is left as it is.
      if (Trace.ENVIRONMENT) logMessage("Standalone Portal Clientenv Manager: ending context for : " + event.getServletContext().getServerInfo());
   }

}
