/*
 * Decides whether the server is over its configured session limit. Each session gets a
 * UserCountListener whose bind and unbind events move one shared counter. A listener records the
 * counter's value at the moment it was bound. isServerBusy compares that recorded value with the
 * configured maximum, read once and cached, where -1 disables the check.
 */
package com.seldevia.web.form;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

class FormUsageMonitor
{
    /**
     * Counts bound sessions in the class-wide counter, guarded by a lock on the class.
     */
    static final class UserCountListener
        implements HttpSessionBindingListener, Serializable
    {

        public int getCount()
        {
            return m_iCount;
        }

        /**
         * Takes the count right after this session's increment. With a limit of 2, the third
         * session to bind records 3 and is reported busy. That recorded value does not drop when
         * other sessions unbind.
         */
        public void valueBound(HttpSessionBindingEvent event)
        {
            synchronized(UserCountListener.class)
            {
                s_iCount++;
                m_iCount = s_iCount;
                if(Trace.FORMPROCESSOR)
                    Trace.println("user count listener bound to session " + event.getSession().getId() + ": current count is " + s_iCount);
            }
        }

        public void valueUnbound(HttpSessionBindingEvent event)
        {
            synchronized(UserCountListener.class)
            {
                s_iCount--;
                if(Trace.FORMPROCESSOR)
                    Trace.println("user count listener unbound from session " + event.getSession().getId() + ": current count is " + s_iCount);
            }
        }

        private static int s_iCount = 0;
        /**
         * Built from "__" and the class name; used as the session attribute key.
         */
        public static final String KEY;
        // Session count at the time this listener was bound; -1 until bound
        private int m_iCount;

        public UserCountListener()
        {
            m_iCount = -1;
        }

        static
        {
            KEY = (new StringBuilder()).append("__").append(UserCountListener.class.getName()).toString();
        }
    }


    /**
     * With no limit (-1) nothing is created and the result is false. Otherwise a listener is added
     * to the session the first time. A listener whose count is still -1 has not been bound and is
     * never over a limit of zero or more.
     */
    public static boolean isServerBusy()
    {
        boolean busy = false;
        int maxUser = getMaxUserSession();
        if(maxUser != -1)
        {
            UserCountListener listener = (UserCountListener)SessionState.getAttribute(UserCountListener.KEY);
            if(listener == null)
            {
                listener = new UserCountListener();
                SessionState.setAttribute(UserCountListener.KEY, listener);
            }
            busy = listener.getCount() > maxUser;
        }
        return busy;
    }

    /**
     * Reads the configured maximum once and caches it. A missing setting is cached as -1, so the
     * lookup is not repeated.
     */
    private static synchronized int getMaxUserSession()
    {
        if(s_maxUserSession == null)
        {
            s_maxUserSession = ConfigService.getConfigLookup().lookupInteger("application.session_config.max_sessions", Context.getApplicationContext());
            if(s_maxUserSession == null)
                s_maxUserSession = Integer.valueOf(-1);
        }
        return s_maxUserSession.intValue();
    }

    public static final String USERLIMIT_CONFIG_PATH = "application.session_config.max_sessions";
    private static Integer s_maxUserSession = null;

}
