package com.seldevia.web.contentxfer.server;

/**
 * An interface used by manager classes responsible for co-ordinating services
 *  related to content transfer/ export/ import etc.
 *
 */
public interface IContentXferServiceMgr {
	/**
	 * The listener is passed in here and receives events about the service's progress.
	 */
	public void startService(IContentXferServiceListener listener);
}
