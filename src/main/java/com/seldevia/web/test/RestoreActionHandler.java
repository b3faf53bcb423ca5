/*
 * Restores from the archive named by the archiveId request parameter: while a recording is active
 * the recorder restores it, given the driver's friend token, otherwise the driver restores the
 * harness.
 */
package com.seldevia.web.test;

import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class RestoreActionHandler extends TestCaseDriverActionHandler
{
	private static final String ARCHIVE_ID_ARG = "archiveId";

	RestoreActionHandler(TestCaseDriver driver)
	{
		super(driver, "restore");
	}
	
	boolean bootstrap()
	{
		return false;
	}
	
	void service(ServletRequest request, ServletResponse response)
	{
	    if (Trace.TESTCASE)
	    {
	        Trace.println("run RestoreActionHandler.service()");
	    }
	    
	    if (TestStepRecorder.isRecording())
	    {
	        // The parameter is passed on unchecked, so it is null when the request lacks it.
	        TestStepRecorder.restoreRecording(request.getParameter(ARCHIVE_ID_ARG), 
	                                          TestCaseDriver.getFriend());
	    }
	    else
        {
	        TestCaseDriver.restoreHarness(request.getParameter(ARCHIVE_ID_ARG));
        }
	}
}
