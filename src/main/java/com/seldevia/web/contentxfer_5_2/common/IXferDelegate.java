/*
 * Exposes the wrapped implementation object behind a thin wrapper class, such as NLSContentXfer.
 */
package com.seldevia.web.contentxfer_5_2.common;

public interface IXferDelegate
   {
   Object getDelegate();
   }
