package com.seldevia.web.applet.fileselector.resource;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Implementation of IImageSource which loads images using Class.getResource() method.
 */
public class ResourcePathImageSource implements IImageSource {

    /**
     * Default constructor.
     */
    public ResourcePathImageSource() { }

    /**
     * Constructor allows for specifing a different resource path to pass to the Class.getResource()
     * @param resourcePath The path from which to search for images.
     */
    public ResourcePathImageSource(String resourcePath) {
        m_resourcePath = resourcePath;
    }

    /**
     * Constructor which allows calculation of the resourcePath based on the package of the input class
     * @param cls The class whose package should be used to calculate the resource path.
     */
    public ResourcePathImageSource(Class cls) {
        // The lookup asks for this class's own .class file as a resource, so its URL path ends in
        // the class file name. For example, "/a/b/C.class" under a jar URL gives a path like
        // ".../a/b/C.class".
        String resourcePath = cls.getResource('/' + cls.getName().replace('.', '/') + ".class").getFile();
        int sepIndex = resourcePath.lastIndexOf('/');

        // Cutting after the last '/' keeps only the directory part, for example ".../a/b/", with
        // its trailing slash.
        if(sepIndex > 0) {
            resourcePath = resourcePath.substring(0, sepIndex + 1);
        }

        // Only the text after the last '+' is kept. This runs only when a '/' was found; with no
        // '+' in the path, plusIndex is -1 and the path is left whole.
        int plusIndex = resourcePath.lastIndexOf('+');
        if(sepIndex > 0) {
            resourcePath = resourcePath.substring(plusIndex + 1, resourcePath.length());
        }

        m_resourcePath = resourcePath;
    }

    /**
     * Returns the image asking the classloader for the specified key.
     * @param key The name of the image.
     * @return The requested image.
     */
    public Image getImage(Object key) {
        Image image = null;
        // The lookup goes through ResourcePathImageSource's own class, so a path with no leading
        // '/' resolves against this package and not the caller's. The key's toString() is appended
        // straight onto the prefix with no separator added.
        URL imageURL = (getClass()).getResource(m_resourcePath + key.toString());
        if(imageURL != null) {
            // Toolkit.getImage may load the image lazily, so a URL that exists can still give an
            // image that fails to load later.
            image = Toolkit.getDefaultToolkit().getImage(imageURL);
        }
        return image;
    }

    private String m_resourcePath = "";
}
