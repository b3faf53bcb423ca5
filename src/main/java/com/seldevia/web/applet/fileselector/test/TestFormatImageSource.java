package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.resource.IImageSource;
import com.seldevia.web.applet.fileselector.resource.ResourcePathImageSource;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TestFormatImageSource extends ResourcePathImageSource implements IImageSource {

   // Member data
   private static Properties m_keys;

   /** Static initializer which loads the image properties file. */
   static {
      // The resource is resolved through TestImageSource's class with an absolute path naming this
      // class's own properties file.
      Class me = TestImageSource.class;

      // Get the name of the image properties file and load it
      String propertiesFile = '/' + TestFormatImageSource.class.getName().replace('.', '/') + ".properties";
      InputStream imagePropertiesStream = me.getResourceAsStream(propertiesFile);

      m_keys = new Properties();
      try {
         m_keys.load(imagePropertiesStream);
      } catch(IOException exception) {
         // If the load fails, the static initializer throws, which makes the class unusable for
         // the rest of the JVM's life.
         throw new RuntimeException(exception.getMessage());
      }
   }

   /**
    * Returns the image asking the classloader for the specified key.
    * @param key The name of the image.
    * @return The requested image.
    */
   public Image getImage(Object key) {
      Image image = null;
      // The key is first mapped to a resource name through the properties file, then resolved
      // relative to this package's resource path. Unmapped keys give null.
      String resource = m_keys.getProperty(key.toString());

      if(resource != null) {
        image = super.getImage(resource);
      }
      return image;
   }
}
