package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.resource.IConfigSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * IConfigSource implementation which fetches config values from a properties file loaded by the class loader.
 */

public class TestConfigSource implements IConfigSource
{
   /**
    * Initializer which is responsible for loading and initializing the key properties.
    */
   public TestConfigSource() {
      InputStream resourceStream = null;
      String resourceFile = null;
      // The stream is loaded through TestStyleSource's class, but the path is absolute, so only
      // the classloader matters.
      Class me = TestStyleSource.class;

      // Load the config properties
      resourceFile = '/' + TestConfigSource.class.getName().replace('.', '/') + ".properties";
      resourceStream = me.getResourceAsStream(resourceFile);
      m_keys = new Properties();
      try {
         m_keys.load(resourceStream);
      } catch(IOException exception) {
         // A read failure escapes the constructor as an unchecked exception that keeps only the
         // message.
         throw new RuntimeException(exception.getMessage());
      }
   }

   /**
    * Returns the config property requested.
    * @param key The name of the config property.
    * @return The requested config property value.
    */
   public String getString(Object key) {
      // This returns null for keys that are absent from the file.
      return m_keys.getProperty(key.toString());
   }
	
   // Member data
   private Properties m_keys = new Properties();
}
