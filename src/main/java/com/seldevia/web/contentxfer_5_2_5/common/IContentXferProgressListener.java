/*
 * Callbacks that receive a ContentXferProgressEvent when a stream transfer starts, as bytes move,
 * and when it finishes.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

import java.util.EventListener;

public interface IContentXferProgressListener extends EventListener
{
   public void transferStarted(ContentXferProgressEvent cpe);
   
   public void transferFinished(ContentXferProgressEvent cpe);
   
   public void bytesTransferred(ContentXferProgressEvent cpe);

}
