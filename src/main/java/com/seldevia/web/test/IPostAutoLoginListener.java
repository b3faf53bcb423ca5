/*
 * Declares one callback, onPostAutoLogin, taking no arguments and returning nothing.
 */
package com.seldevia.web.test;

public interface IPostAutoLoginListener {
	void onPostAutoLogin();
}
