/*
 * From a request, yields client events for loading a URL or showing results, and the result URL.
 */
package com.seldevia.web.test;

import com.seldevia.web.test.clientevent.ClientEvent;

import javax.servlet.ServletRequest;

public interface ITestCaseNavigator {
	ClientEvent getLoadURLEvent(ServletRequest req, String url);
	ClientEvent getShowResultEvent(ServletRequest req);
	String getShowResultURL(ServletRequest req);
}
