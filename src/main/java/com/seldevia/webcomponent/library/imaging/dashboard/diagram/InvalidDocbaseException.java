/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.diagram;

public class InvalidDocbaseException extends Exception {
	public InvalidDocbaseException(Exception e, String msg) {
		super(msg, e);
	}
	public InvalidDocbaseException(String msg) {
		super(msg);
	}
}
