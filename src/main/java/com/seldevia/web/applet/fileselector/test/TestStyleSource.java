package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.StyleSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * StyleSource implementation which fetches a style using a specified key from the JAR.
 */

public class TestStyleSource extends StyleSource {

   // Member data
   static private Properties m_keys;

   /** Static initializer which loads the style properties file. */
   static {
      Class me = TestStyleSource.class;

      // Get the name of the style properties file and load it
      String propertiesFile = '/' + TestStyleSource.class.getName().replace('.', '/') + ".properties";
      InputStream stylePropertiesStream = me.getResourceAsStream(propertiesFile);

      m_keys = new Properties();
      try {
         m_keys.load(stylePropertiesStream);
      } catch(IOException exception) {
         // A load failure here stops the class from initializing, which also breaks the other
         // sources that use this class for lookups.
         throw new RuntimeException(exception.getMessage());
      }
   }

   /**
    * Gets the association value.
    * @param key The CSS resource to return.
    */
   protected String getStyleProperty(Object key) {
      // This returns null when the style key is absent.
      return (String) m_keys.getProperty(key.toString());
   }
}
