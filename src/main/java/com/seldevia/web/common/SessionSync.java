package com.seldevia.web.common;

import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpSession;

/**
 * Serialises the processing of the requests of one HTTP session: the request (thread) that holds
 * the session lock is the only one working on the session's forms. The lock is re-entrant; each
 * lock() is paired with an unlock().
 */
public class SessionSync
{
    /**
     * The lock is kept as a session attribute under this key, so it lives and ends with the
     * session.
     */
    private static final String LOCK_KEY = SessionSync.class.getName() + ".lock";

    /** Guards the creation of the per-session locks. */
    private static final Object s_createLock = new Object();

    /**
     * Waits for and takes the lock of the session. Nothing is done for a null session.
     */
    public static void lock(HttpSession session)
    {
        if (session != null)
        {
            getLock(session).lock();
        }
    }

    /**
     * Releases the lock of the session, taken by lock() on the same thread.
     */
    public static void unlock(HttpSession session)
    {
        if (session != null)
        {
            ReentrantLock lock = getLock(session);
            // Guards against an unlock without a matching lock, which would otherwise throw
            // IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
        }
    }

    private static ReentrantLock getLock(HttpSession session)
    {
        // Without this global lock, the first two requests of a session could each create and
        // store a lock and then not exclude each other.
        synchronized (s_createLock)
        {
            ReentrantLock lock = (ReentrantLock)session.getAttribute(LOCK_KEY);
            if (lock == null)
            {
                lock = new ReentrantLock();
                session.setAttribute(LOCK_KEY, lock);
            }
            return lock;
        }
    }
}
