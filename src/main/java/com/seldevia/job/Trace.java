package com.seldevia.job;

/**
 * Static flags that control debug tracing.

 */
public class Trace extends com.seldevia.web.common.Trace {
	// Enable/disable complete job exec service tracing
	public static boolean JOB_EXEC_SERVICE = false;

	// Enable/disable complete job object tracing
	public static boolean JOB = false;

	// Enable/disable job status report tracing
	public static boolean JOB_STATUS_REPORT = false;

	// Enable/disable job status listener tracing
	public static boolean JOB_STATUS_LISTENER = false;
}
