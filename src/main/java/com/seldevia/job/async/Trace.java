package com.seldevia.job.async;

/**
 * Trace additions for asynchronous job manager module.
 * Allows to enable traces using debugging flags.
 */
public class Trace extends com.seldevia.web.common.Trace
{
    /**
     * This switches on the trace output of the asynchronous job manager.
     */
    public static boolean ASYNC_MGR;
}
