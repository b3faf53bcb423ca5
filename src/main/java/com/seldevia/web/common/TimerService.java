package com.seldevia.web.common;

import java.util.Timer;

/**
 * The timer shared by the services of the application for their periodic tasks (cache
 * clean-up, saving preferences). Its thread is a daemon, so it does not keep the server from
 * stopping.
 */
public class TimerService
{
    private static Timer s_timer = null;

    /**
     * @return the shared timer
     */
    public static synchronized Timer getTimer()
    {
        if (s_timer == null)
        {
            // Made on first use; the second argument makes its thread a daemon. The method is
            // synchronized, so concurrent first calls share one timer.
            s_timer = new Timer("TimerService", true);
        }
        return s_timer;
    }
}
