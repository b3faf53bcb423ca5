package com.seldevia.web.contentxfer.server;

import com.seldevia.web.contentxfer_5_2_5.common.IContentXferListener;

/**
 * This interface extends the base listener interface in order to provide
 *  server-specific listening functionality which is used during the content
 *  transfer process.
 *
 */
public interface IContentXferServerListener extends IContentXferListener, com.seldevia.web.contentxfer_5_2.common.IContentXferListener
{
}
