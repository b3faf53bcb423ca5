/*
 * Three calls that take a progress event to begin, update and end a progress display.
 */
package com.seldevia.web.contentxfer_5_2.common;

public interface IContentXferProgressMonitor 
   {
   void initiate(ContentXferProgressEvent event);
   void updateProgress(ContentXferProgressEvent event);
   void terminate(ContentXferProgressEvent event);
   }
