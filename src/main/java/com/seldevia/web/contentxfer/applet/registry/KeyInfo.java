/*
 * Wraps a delegate KeyInfo from a parallel package that holds key metadata: class string and
 * length, subkey and value counts, maximum name and data lengths, and last write time. toString
 * and clear forward to the delegate. The copy constructor builds a fresh delegate and copies it
 * field by field, so the copy and the source don't share a delegate.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Calendar;

public class KeyInfo extends RegInfo
{
      KeyInfo(com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo delegate) {
            m_delegate = delegate;
      }

      public KeyInfo() {
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo();
      }

      KeyInfo(KeyInfo info) {
            // The cast assumes info wraps the delegate type; the public constructors always create
            // one.
            com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo argDelegate = (com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo)info.getDelegate();
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo();
            m_delegate.strClass = argDelegate.strClass;
            m_delegate.nClassLen = argDelegate.nClassLen;
            m_delegate.reserved = argDelegate.reserved;
            m_delegate.nSubKeys = argDelegate.nSubKeys;
            m_delegate.nSubKeyMaxLen = argDelegate.nSubKeyMaxLen;
            m_delegate.nClassMaxLen = argDelegate.nClassMaxLen;
            m_delegate.nValueEntries = argDelegate.nValueEntries;
            m_delegate.nValueNameMaxLen = argDelegate.nValueNameMaxLen;
            m_delegate.nValueMaxLen = argDelegate.nValueMaxLen;
            // Cloned so that changing either object's Calendar leaves the other unchanged. If the
            // source holds a null Calendar, the clone call throws NullPointerException.
            m_delegate.calLastWriteTime = ((Calendar)argDelegate.calLastWriteTime.clone());
      }

      public String toString() {
            return m_delegate.toString();
      }

      public void clear() {
            m_delegate.clear();
      }

      Object getDelegate() {
            return m_delegate;
      }

      private com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo m_delegate = null;
}
