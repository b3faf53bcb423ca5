/*
 * Delegate used on Apple 1.3 VMs. getUcfSessionId waits until the id no longer starts with "null"
 * or an invocation error is recorded. After a successful invocation with no handler name set, a
 * single watchdog thread is started. It waits 15 seconds and then re-invokes the base runtime call
 * every 200 ms until an error occurs or stop interrupts it. Creating and interrupting the watchdog
 * both synchronize on the RuntimeWatchdog Class object.
 */
package com.seldevia.web.applet.ucfinvoker;

class Java2MacOSX13DelegateImpl extends Java2DelegateImpl
{
    // After an initial delay, keeps re-invoking the runtime until an error occurs or the thread is interrupted.
    private class RuntimeWatchdog extends Thread
    {

        /**
         * Same instance as the enclosing delegate; it is used to poll the shared invocation-error
         * state.
         */
        private final Java2MacOSX13DelegateImpl owner;

        public void run()
        {
            try
            {
                Thread.sleep(15000L);
                do
                {
                    // Thread.interrupted clears the flag as it tests it; an interrupt that arrives
                    // during a sleep ends the loop through the catch instead.
                    if(owner.hasInvocationError() || interrupted())
                        break;
                    // Calls the base implementation directly, skipping this class's override, so
                    // the watchdog never tries to start another watchdog.
                    Java2MacOSX13DelegateImpl.super.safeInvokeUcfRuntime();
                    Thread.sleep(200L);
                } while(true);
            }
            catch(InterruptedException interruptedexception) { }
        }

        private RuntimeWatchdog(Java2MacOSX13DelegateImpl owner)
        {
            this.owner = owner;
        }

    }


    /**
     * Created at most once per instance and never reset to null, so a later safeInvokeUcfRuntime
     * after stop does not start a new thread.
     */
    private RuntimeWatchdog m_watchdog;
    /**
     * Lazily cached Class used as the lock; an unsynchronized double fill is harmless because
     * Class.forName returns the same Class object.
     */
    static Class runtimeWatchdogClass;

    Java2MacOSX13DelegateImpl()
    {
    }

    public String getUcfSessionId()
    {
        boolean fCorrupted = false;
        String ucfSessionId = super.getUcfSessionId();
        // Re-reads the id every 100 ms while it starts with "null", for example "null" or
        // "null123", and no error has been recorded.
        for(; !hasInvocationError() && ucfSessionId.startsWith("null"); ucfSessionId = super.getUcfSessionId())
            try
            {
                if(!fCorrupted)
                    Thread.sleep(100L);
            }
            catch(InterruptedException e)
            {
                // After one interrupt the loop keeps polling without sleeping.
                fCorrupted = true;
                log("thread interrupted - switching to busywait");
            }

        return ucfSessionId;
    }

    public void stop()
    {
        // The base stop runs first; the watchdog is then interrupted under the shared lock.
        super.stop();
        Class c;
        if(runtimeWatchdogClass == null)
        {
            c = classForName("com.seldevia.web.applet.ucfinvoker.Java2MacOSX13DelegateImpl$RuntimeWatchdog");
            runtimeWatchdogClass = c;
        } else
        {
            c = runtimeWatchdogClass;
        }
        synchronized(c)
        {
            if(m_watchdog != null)
                m_watchdog.interrupt();
        }
    }

    void safeInvokeUcfRuntime()
    {
        super.safeInvokeUcfRuntime();
        // A watchdog is started only when invocation succeeded and no handler name is configured.
        if(hasInvocationError() || getHandlerName() != null)
            return;
        Class c;
        if(runtimeWatchdogClass == null)
        {
            c = classForName("com.seldevia.web.applet.ucfinvoker.Java2MacOSX13DelegateImpl$RuntimeWatchdog");
            runtimeWatchdogClass = c;
        } else
        {
            c = runtimeWatchdogClass;
        }
        synchronized(c)
        {
            if(m_watchdog == null)
            {
                m_watchdog = new RuntimeWatchdog(this);
                m_watchdog.start();
            }
        }
    }

    String readClientCookie()
    {
        return null;
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Converts the checked exception into an unchecked error, so callers need no throws
            // clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
