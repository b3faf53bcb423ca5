package com.seldevia.nls;

import java.util.Enumeration;
import java.util.ResourceBundle;

// Empty bundle: holds no objects and no keys
public class ClassLoaderFinderBundle extends ResourceBundle {

    /**
     * Returning null makes ResourceBundle.getObject throw MissingResourceException for every key
     * unless a parent bundle supplies it.
     */
    @Override
    protected Object handleGetObject(String key) {
        return null;
    }

    @Override
    public Enumeration getKeys() {
        return null;
    }

}
