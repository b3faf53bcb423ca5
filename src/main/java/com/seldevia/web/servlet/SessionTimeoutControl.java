package com.seldevia.web.servlet;

import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet will be hit by client Javascript in response to certain browser
 * events that can signal the browser closing.
 * 
 * The purpose of this servlet is to modify a session's timeout to short value as
 * to have the server kill the session in a short period (which will normally be
 * set to 2 minutes). If the user navigates to another page in the same session
 * he will in essence reset the timeout back to the original value.
 * 
 */

public class SessionTimeoutControl extends HttpSessionServlet {
   /**
    * Constants and keys
    */
   public static final String ORIGINAL_TIMEOUT_VALUE  = SessionTimeoutControl.class.getName() + ".ORIGINAL_TIMEOUT_VALUE";
   public static final String OPEN_WINDOW_COUNT       = SessionTimeoutControl.class.getName() + ".OPEN_WINDOW_COUNT";
   public static final String TIMEOUT_PARAM           = "timeoutValue";
   public static final String RESET_TIMEOUT           = "reset";
   public static final String SHORT_TIMEOUT           = "short";

   /**
    * Synchronized on the servlet instance, so requests of all sessions run one at a time and the
    * read-modify-write of the window count cannot interleave between two windows of one session.
    */
   protected synchronized void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      HttpSession session = request.getSession(false);
      // Without an existing session nothing is created; a new session has had no page yet, so
      // there is nothing to track or shorten.
      if (session == null || session.isNew())
      {
         return;
      }
      response.setContentType("text/html");
      String timeoutValue = request.getParameter(TIMEOUT_PARAM);
      if (Trace.SESSIONTIMEOUTCONTROL)
      {
         Trace.println("TIMEOUT_PARAM value read: " + timeoutValue);
      }
      if (timeoutValue != null && timeoutValue.length() > 0)
      {
         if (timeoutValue.equals(RESET_TIMEOUT))
         {
            // Each page load counts as one more open window; the timeout is restored whenever an
            // original value was stored, whatever the count.
            adjustOpenWindowCount(session, 1);
            Object objTimeout = session.getAttribute(ORIGINAL_TIMEOUT_VALUE);
            // Without a stored original (no earlier short call) the current timeout is left as it
            // is.
            if (objTimeout != null)
            {
               int timeout = 0;
               if (objTimeout instanceof Integer)
               {
                  timeout = (Integer) objTimeout;
               }
               else
               {
                  timeout = 1800; /*
                                   * should never get this, but default to 30
                                   * minutes as a safeguard
                                   */
                  if (Trace.SESSIONTIMEOUTCONTROL)
                  {
                     Trace.println("Failed to retrieve original session timeout and defaulted to " + timeout);
                  }
               }
               session.setMaxInactiveInterval(timeout);
               if (Trace.SESSIONTIMEOUTCONTROL)
               {
                  Trace.println("timeout for session " + session.getId() + " reset to " + session.getMaxInactiveInterval());
               }
            }
            else
               if (Trace.SESSIONTIMEOUTCONTROL)
               {
                  Trace.println("original timeout setting not found");
               }
         }
         else
            if (timeoutValue.equals(SHORT_TIMEOUT))
            {
               Integer openWindowCount = adjustOpenWindowCount(session, -1);
               // Shorten only when the last window closed: one reset followed by one short yields
               // 0. A short with no prior reset yields -1 and changes nothing.
               if (openWindowCount == 0)
               {
                  Object objTimeout = session.getAttribute(ORIGINAL_TIMEOUT_VALUE);
                  // Store the original only once, so a repeated short call never records an
                  // already shortened value as the original.
                  if (objTimeout == null || !(objTimeout instanceof Integer))
                  {
                     session.setAttribute(ORIGINAL_TIMEOUT_VALUE, new Integer(session.getMaxInactiveInterval()));
                     if (Trace.SESSIONTIMEOUTCONTROL)
                     {
                        Trace.println("Storing original session timeout: " + session.getMaxInactiveInterval());
                     }
                  }
                  int shortTimeout = getShortTimeout();
                  // Clamp, e.g. a configured 5 becomes 15, and a configured 120 with a current
                  // interval of 60 becomes 60. The upper bound wins, so a current interval below
                  // 15, or one of zero or less that never expires, is kept unchanged.
                  shortTimeout = Math.max(shortTimeout, MIN_SHORT_TIMEOUT);
                  shortTimeout = Math.min(shortTimeout, session.getMaxInactiveInterval());
                  session.setMaxInactiveInterval(shortTimeout);
                  if (Trace.SESSIONTIMEOUTCONTROL)
                  {
                     Trace.println("timeout for session " + session.getId() + " set to " + session.getMaxInactiveInterval());
                  }
               }
            }
      }
   }

   /**
    * These two methods are used for maintaining the open window count. The
    * purpose of this count is to only downgrade the session timeout value when
    * there is only a single window open for the session. Each reset call
    * increases the open window count by one, each short call decreases it by
    * one.
    * 
    * @param session
    * @param amount
    * @return Integer The current count within the session
    */
   protected Integer adjustOpenWindowCount(HttpSession session, int amount)
   {
      if (Trace.SESSIONTIMEOUTCONTROL)
      {
         Trace.println("adjusting open window count by " + amount);
      }
      // A missing or non-Integer count is first stored as 0; an amount of 0 only reads it, and the
      // returned count is never null.
      Integer count = getOpenWindowCount(session);
      if ((amount != 0) && (count != null))
      {
         count = new Integer(count.intValue() + amount);
         setOpenWindowCount(session, count);
      }
      if (Trace.SESSIONTIMEOUTCONTROL)
      {
         Trace.println("new value for open window count = " + count);
      }
      return count;
   }

   protected Integer getOpenWindowCount(HttpSession session)
   {
      Integer count = null;
      Object openWindowCountObj = session.getAttribute(OPEN_WINDOW_COUNT);
      if (openWindowCountObj != null && (openWindowCountObj instanceof Integer))
      {
         count = (Integer) openWindowCountObj;
      }
      else
      {
         count = new Integer(0);
         setOpenWindowCount(session, count);
      }
      return count;
   }

   protected void setOpenWindowCount(HttpSession session, Integer count)
   {
      session.setAttribute(OPEN_WINDOW_COUNT, count);
   }

   /**
    * Helper method retrieves the short timeout value from the configuration
    * repository. This value should be set to something like 60 seconds or as
    * close to the time it would take for the current request to get to the
    * client and be displayed.
    * 
    * @return int The timeout value in seconds to be used for short timeout.
    */
   private int getShortTimeout()
   {
      int timeout = DEFAULT_SHORT_TIMEOUT;
      IConfigLookup lookup = ConfigService.getConfigLookup();
      Context context = new Context();
      // When the key is missing the 120-second default is used.
      Integer timeoutInt = lookup.lookupInteger("application.session_config.timeout_control.client_shutdown_session_timeout", context);
      if (timeoutInt != null)
      {
         timeout = timeoutInt.intValue();
      }
      else
         if (Trace.SESSIONTIMEOUTCONTROL)
         {
            Trace.println("could not retrieve client_shutdown_session_timeout value from config");
         }
      return timeout;
   }

   private static final int DEFAULT_SHORT_TIMEOUT = 120;
   private static final int MIN_SHORT_TIMEOUT     = 15;
}
