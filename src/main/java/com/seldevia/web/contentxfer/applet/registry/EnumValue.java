/*
 * Wraps a delegate EnumValue of the same name from a parallel registry package and forwards clear
 * and the value-name accessors to it. The package-private constructor and getDelegate let other
 * classes in this package wrap an existing delegate and unwrap it again.
 */
package com.seldevia.web.contentxfer.applet.registry;

public class EnumValue extends ValueInfo
{
      EnumValue(com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue delegate) {
            m_delegate = delegate;
      }

      public EnumValue(RegistryWin32Native regWin32) {
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue(regWin32);
      }

      public EnumValue() {
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue();
      }

      public void clear() {
            m_delegate.clear();
      }

      public String getValueName() {
            return m_delegate.getValueName();
      }

      public void setValueName(String strValueName) {
            m_delegate.setValueName(strValueName);
      }

      Object getDelegate() {
            return m_delegate;
      }

      protected com.seldevia.web.contentxfer_5_2_5.applet.registry.EnumValue m_delegate = null;
}
