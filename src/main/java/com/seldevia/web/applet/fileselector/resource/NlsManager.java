/*
 * Supplies localized strings from an INlsSource that initManager sets once; a second call throws
 * IllegalStateException. getString waits on the base class's latch until initialization is done.
 * The args variant passes the looked-up text to MessageFormat.
 */
package com.seldevia.web.applet.fileselector.resource;

import java.text.MessageFormat;

public class NlsManager extends ResourceManager 
{
  public static synchronized NlsManager getDefaultManager()
  {
    if ( s_self == null)
      s_self = new NlsManager();
    return s_self;
  }
  
  public static synchronized void clearDefaulManager()
  {
    s_self = null;
  }

  public void initManager(INlsSource source )
  {
    // The source is stored before the latch is released, so waiting readers find it set.
    setNlsSource(source);
    setInitialized();
  }

  protected void setNlsSource(INlsSource source)
  {
      assertNotInitialized();
      if ( source == null)
        throw new NullPointerException();
      m_source = source;
  }

  public String getString(Object key)
  {
     checkInitialized();
     String str = m_source.getString(key);
     if ( str == null )
       str = new StringBuffer().append("xx").append(key.toString()).append("xx").toString();
     return str;
  }

  public String getString(Object key, Object[] args)
  {
     return MessageFormat.format(getString(key), args);
  }

  private INlsSource m_source;
  private static NlsManager s_self;

}
