package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.LocalPreferenceSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * IPreferenceSource implementation for testing: preferences set while testing are kept in
 * memory; a preference not set yet is read from the properties file of this class, if there is
 * one.
 */
public class TestPreferenceSource extends LocalPreferenceSource
{
   public TestPreferenceSource()
   {
      // Absolute class path resource: the package dots become slashes, e.g.
      // "/com/seldevia/web/applet/fileselector/test/TestPreferenceSource.properties".
      String resourceFile = '/' + TestPreferenceSource.class.getName().replace('.', '/') + ".properties";
      InputStream resourceStream = TestPreferenceSource.class.getResourceAsStream(resourceFile);
      // No properties file is allowed; m_defaults then stays empty and unset keys read as null.
      if (resourceStream != null)
      {
         try
         {
            m_defaults.load(resourceStream);
         }
         catch (IOException exception)
         {
            // A read error stops construction, keeping only the message of the cause.
            throw new RuntimeException(exception.getMessage());
         }
         finally
         {
            try
            {
               resourceStream.close();
            }
            catch (IOException ignore)
            {
            }
         }
      }
   }

   public Object getPreference(Object key)
   {
      Object value = super.getPreference(key);
      // A value set while testing always wins; the file only fills in keys not set yet.
      if (value == null)
         value = m_defaults.getProperty(key.toString());
      return value;
   }

   // Member data
   private Properties m_defaults = new Properties();
}
