/*
 * A ListResourceBundle whose key-value table comes entirely from a wrapped bundle in the
 * contentxfer_5_2_5 package.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.util.ListResourceBundle;

public class NLSContentXferBundle extends ListResourceBundle
   implements IXferDelegate
   {
   NLSContentXferBundle(com.seldevia.web.contentxfer_5_2_5.common.NLSContentXferBundle delegate)
      {
      m_delegate = delegate;
      }

   /**
    * ResourceBundle.getBundle needs this public no-argument constructor to create the bundle by
    * class name.
    */
   public NLSContentXferBundle()
      {
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.NLSContentXferBundle();
      }

   public Object[][] getContents()
      {
      return m_delegate.getContents();
      }

   public Object getDelegate()
      {
      return m_delegate;
      }

   private com.seldevia.web.contentxfer_5_2_5.common.NLSContentXferBundle m_delegate = null;
   }
