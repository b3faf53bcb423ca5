/*
 * Declares one operation, execute, taking a repository name and returning nothing.
 */
package com.seldevia.web.test;

public interface IAppOptionLoginHandler {
	void execute(String repository);
}
