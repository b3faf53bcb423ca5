/*
 * Three hooks, each taking a ContentXferProgressEvent, to begin, update and end tracking of a
 * transfer's progress.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

public interface IContentXferProgressMonitor
{
   public void initiate(ContentXferProgressEvent cpe);
	
   public void updateProgress(ContentXferProgressEvent cpe);
		
   public void terminate(ContentXferProgressEvent cpe);

}
