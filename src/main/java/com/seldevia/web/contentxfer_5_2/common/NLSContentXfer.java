/*
 * Offers localized string lookup by forwarding every call to an instance of the NLSContentXfer
 * class in the contentxfer_5_2_5 package, which does the actual work. Instance methods go to a
 * private Delegate subclass of that class, and static methods go to its static methods. The
 * wrapper adds no state of its own beyond the delegate. getDelegate hands out the wrapped object
 * for callers that need methods this class does not forward.
 */
package com.seldevia.web.contentxfer_5_2.common;

import java.applet.Applet;
import java.util.Locale;

public class NLSContentXfer
   implements IXferDelegate
   {

   // Exposes the protected bundle name lookup of the wrapped implementation
   private static class Delegate extends com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer {
       /**
        * Overriding with public access and calling super lets the outer class read the bundle name
        * through m_delegate. Being a static nested class, Delegate holds no reference to an outer
        * instance.
        */
       public String getResourceBundleName() {
           return super.getResourceBundleName();
       }
   }

   public NLSContentXfer()
      {
       m_delegate = new Delegate();
      }

   /**
    * The locale is set right after the delegate is created, so every lookup made through this
    * wrapper uses it unless setLocale changes it.
    */
   public NLSContentXfer(Locale locale)
      {
      m_delegate = new Delegate();
      m_delegate.setLocale( locale );
      }

   public String getString(int iCode)
      {
      return m_delegate.getString( iCode );
      }

   public String getString(String id)
      {
      return m_delegate.getString( id );
      }

   public String getString(String id, Object[] args)
      {
      return  m_delegate.getString( id, args );
      }

   public String getString(int iCode, Object[] args)
      {
      return m_delegate.getString( iCode, args );
      }

   public String getString(int iCode, Locale locale, Object[] args)
      {
      return m_delegate.getString( iCode, locale, args );
      }

   public String getString(int iCode, Locale locale)
      {
      return m_delegate.getString( iCode, locale );
      }

   public String getString(String id, Locale locale)
      {
      return m_delegate.getString( id, locale );
      }

   /**
    * The static methods forward to the wrapped class's static methods, so any state they keep is
    * shared by all instances of both classes.
    */
   public static boolean getAppletMode()
      {
      return com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.getAppletMode();
      }

   public static void setAppletMode(boolean isApplet)
      {
      com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.setAppletMode( isApplet );
      }

   public Locale getLocale()
      {
      return m_delegate.getLocale();
      }

   public void setLocale(Locale locale)
      {
      m_delegate.setLocale( locale );
      }

   public static Locale getClientSideLocale()
      {
      return com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.getClientSideLocale();
      }

   public static void setClientSideLocale(Locale locale)
      {
      com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.setClientSideLocale( locale );
      }

   public static Locale createLocale(String locale)
      {
      return com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.createLocale( locale );
      }

   public static void bindApplet(Applet applet)
       {
       com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.bindApplet( applet );
       }

   public static void unbindApplet(Applet applet)
       {
       com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer.unbindApplet( applet );
       }

   /**
    * Protected here, but it can still delegate because Delegate made the method public.
    */
   protected String getResourceBundleName() {
       return m_delegate.getResourceBundleName();
   }

   /**
    * Returns the Delegate itself, which a caller can cast to the wrapped NLSContentXfer type.
    */
   public Object getDelegate()
      {
      return m_delegate;
      }

   /**
    * The null initializer runs before each constructor body, and both constructors replace it, so
    * the field is never null after construction.
    */
   private Delegate m_delegate = null;

   }
