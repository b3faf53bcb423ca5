package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.resource.IImageSource;
import com.seldevia.web.applet.fileselector.resource.ResourcePathImageSource;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * IImageSource implementation which fetches an image using a specified key from the JAR.
 */
public class TestImageSource extends ResourcePathImageSource implements IImageSource {
    // Member data
    private static Properties m_keys;

    /** Static initializer which loads the image properties file. */
    static {
        Class me = TestImageSource.class;

        // Get the name of the image properties file and load it
        String propertiesFile = '/' + TestImageSource.class.getName().replace('.', '/') + ".properties";
        // The properties file sits next to this class, at
        // "/com/seldevia/web/applet/fileselector/test/TestImageSource.properties".
        InputStream imagePropertiesStream = me.getResourceAsStream(propertiesFile);

        m_keys = new Properties();
        try {
            m_keys.load(imagePropertiesStream);
        } catch(IOException exception) {
            // A failure here surfaces as an initializer error the first time this class is used.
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
        // Keys with no entry return null without a resource lookup. Mapped names are resolved by
        // the superclass relative to its own package path.
        String resource = m_keys.getProperty(key.toString());

        if(resource != null) {
            image = super.getImage(resource);
        }
        return image;
    }
}
