package com.seldevia.web.contentxfer.server;

import java.util.EventListener;

/**
 * An interface used by clients of certain Content Transfer/ Export services
 *  to track the progress of those services.
 *
 */
public interface IContentXferServiceListener extends EventListener {

	//
	//	Method which gets called when the export and/ or import process
	//	    begins.
	//
	public void started(ContentXferServiceEvent event);

	//
	//	Method which is called by the export and/ or import process to
	//      indicate the percent complete of the total process.
	//
	public void percentComplete(ContentXferServiceEvent event);

	//
	//	Method which is called when an error occurs. The error may be
	//	  recoverable or fatal and the client should decide the appropriate
	//	  action to take.
	//
	public void errorOccurred(ContentXferServiceEvent event);

	//
	//	Method which is called when the full export/ import has finished
	//	  and the resources (for example) are released.
	//
	public void finished(ContentXferServiceEvent event);

	//
	//	Method which is called between the logical steps of the export/
	//	  import process.
	//
	public void stepFinished(ContentXferServiceEvent event);
}
