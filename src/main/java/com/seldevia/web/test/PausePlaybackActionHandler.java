package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Pauses the playback if received a TRUE argument and
 * resumes playback if received a FALSE argument.
 */
public class PausePlaybackActionHandler extends TestCaseDriverActionHandler
{
	public static String PAUSE_ARG = "pause";

	PausePlaybackActionHandler(TestCaseDriver driver)
	{
		super(driver, "pausePlayback");
	}

	boolean bootstrap()
	{
		return false;
	}

	void service(ServletRequest request, ServletResponse response)
	{
		// Any value other than a case-insensitive "true", including a missing parameter, resumes
		// playback.
		boolean pause = Boolean.valueOf(request.getParameter(PAUSE_ARG)).booleanValue();
		// Goes through the driver singleton rather than the driver passed to the constructor.
		TestCaseDriver.getInstance().pausePlayback(pause);
	}
}
