/*
 * Declares startup and shutdown callbacks, each given the current servlet request.
 */
package com.seldevia.web.test;

import javax.servlet.ServletRequest;

public interface ITestHarnessEventListener {
	void onStartup(ServletRequest req);
	void onShutdown(ServletRequest req);
}
