package com.seldevia.web.applet.fileselector.test;

import com.seldevia.web.applet.fileselector.resource.INlsSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *  INlsSource implementation which retrieves string resources from properties file loaded from the JAR file.
 */

public class TestNlsSource implements INlsSource {
    /**
     * Constructor which loads the FileSelectorNlsProp.properties file from the JAR file.
     */
    public TestNlsSource() {
        InputStream resourceStream = null;
        String resourceFile = null;
        Class me = TestStyleSource.class;

        // Load the nls properties
        resourceFile = "/com/seldevia/web/form/control/fileselector/FileSelectorNlsProp.properties";
        resourceStream = me.getResourceAsStream(resourceFile);
        m_keys = new Properties();
        try {
            m_keys.load(resourceStream);
        } catch(IOException exception) {
            // A read failure becomes an unchecked exception, so construction fails rather than
            // yielding empty strings.
            throw new RuntimeException(exception.getMessage());
        }
    }

    /**
     * Gets the association value.
     * @param key The NLS resource to return.
     */
    public String getString(Object key) {
        // Unlike the other sources, the key object itself is used without toString(), so only keys
        // equal to the stored String are found.
        return (String) m_keys.get(key);
    }

    // Member data
    private Properties m_keys = new Properties();
}
