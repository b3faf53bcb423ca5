/*
 * Callbacks for the start, byte-count progress and end of a transfer, each receiving a
 * ContentXferProgressEvent; EventListener is only a marker.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.util.EventListener;

public interface IContentXferProgressListener extends EventListener
   {
   public void transferStarted(ContentXferProgressEvent event);

   public void transferFinished(ContentXferProgressEvent event);

   public void bytesTransferred(final ContentXferProgressEvent event);
   }
