package com.seldevia.web.test.recorder;

import java.util.List;
import java.util.Vector;

//Runs queued actions one at a time, taking them from the front of a shared queue
class FIFOActionExecutor
{
    private IAction m_action = null;
    private static List g_actionQueue = new Vector();

    /**
     * One queued unit of work; execute() runs on the thread that called go().
     */
    static interface IAction
    {
        void execute();
    }

    final void go(IAction action)
    {
        m_action = action;
        g_actionQueue.add(this);
        processNext();
    }

    private static synchronized void processNext()
    {
        // Takes the oldest queued executor, not necessarily this one, so actions run in arrival
        // order across callers.
        FIFOActionExecutor actionExecutor = (FIFOActionExecutor)g_actionQueue.remove(0);
        actionExecutor.m_action.execute();
    }

}
