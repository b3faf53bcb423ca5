package com.seldevia.web.contentxfer_5_2_5.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps properties by name.
 *
 */
public class ContentXferProperties {
    /**
     * Returns the value associated with the property, null if there is none.
     * If there are multiple values, returns only the first one.
     */
    public String get(String strName) {
        // Returns null both for an absent name and for a name stored with a null element in its
        // Vector.
        String strValue = null;

        if (hasProperty(strName)) {
            if (isRepeating(strName)) {
                // Repeating values are stored as a Vector, and the first element is the one added
                // earliest through add().
                Vector vecValues = (Vector) m_properties.get(strName);
                strValue = (String) vecValues.elementAt(0);
            }
            else {
                strValue = (String) m_properties.get(strName);
            }
        }

        return strValue;
    }

    /**
     * Returns an Enumeration of all values associated with the property,
     * an empty Enumeration if there are none. If a single value was set,
     * returns an Enumeration containing just that value.
     */
    public Enumeration getRepeating(String strName) {
        Vector vecValues = null;

        if (hasProperty(strName)) {
            if (!isRepeating(strName)) {
                // A single value is wrapped in a new one-element Vector, so callers always get an
                // Enumeration whatever the storage form.
                String strValue = get(strName);
                vecValues = convertSingleToRepeating(strValue);
            }
            else {
                // This enumerates the stored Vector itself, not a copy.
                vecValues = (Vector) m_properties.get(strName);
            }
        }
        else {
            vecValues = new Vector();
        }

        return vecValues.elements();
    }

    /**
     * Returns an Enumeration of names of all properties.
     */
    public Enumeration getNames() {
        return m_properties.keys();
    }

    /**
     * Sets the property to the specified single value. If the property
     * already exists, the value is appended to the existing values.
     */
    public void add(String strName, String strValue) {
        // Adding to an existing name appends rather than replaces. For example, add("a","x") then
        // add("a","y") stores [x, y], and get("a") still returns "x".
        if (hasProperty(strName)) {
            appendRepeating(strName, strValue);
        }
        else {
            // Hashtable rejects a null name or value with NullPointerException.
            m_properties.put(strName, strValue);
        }
    }

    /**
     * Sets the property to the specified repeating values. If the property
     * already exists, the values are appended to the existing values.
     */
    public void addRepeating(String strName, Vector vecValues) {
        if (hasProperty(strName)) {
            appendRepeating(strName, vecValues);
        }
        else {
            // The caller's Vector is stored by reference, so later appends to this name also
            // change that Vector.
            m_properties.put(strName, vecValues);
        }
    }

    /**
     * Removes the specified property name.
     */
    public void remove(String strName) {
        m_properties.remove(strName);
    }

    /**
     * Indicates whether the value is repeating or single.
     */
    public boolean isRepeating(String strName) {
        boolean bIsRepeating = false;

        Object value = m_properties.get(strName);

        // Only a Vector counts as repeating, and an absent name reports false.
        if (value != null && value instanceof Vector){
            bIsRepeating = true;
        }

        return bIsRepeating;
    }

    /**
     * Indicates whether the specified property exists.
     */
    public boolean hasProperty(String strName) {
        return m_properties.containsKey(strName);
    }

    
    /**
     * Adds a repeating value to the property.
     */
    private void appendRepeating(String strName, String strValue) {
        if (!isRepeating(strName)) {
            String strExistingValue = (String) m_properties.get(strName);
            // Capacity 2 holds exactly the old and new values. The old value stays first, so get()
            // keeps returning it.
            Vector vecValues = new Vector(2);
            vecValues.addElement(strExistingValue);
            vecValues.addElement(strValue);
            m_properties.put(strName, vecValues);
        }
        else {
            Vector vecExistingValues = (Vector) m_properties.get(strName);
            vecExistingValues.addElement(strValue);
        }
    }

    /**
     * Adds repeating values to the property.
     */
    private void appendRepeating(String strName, Vector vecValues) {
        if (!isRepeating(strName)) {
            String strExistingValue = (String) m_properties.get(strName);
            // The existing single value stays first and the passed values follow in a new Vector,
            // so the caller's Vector is not changed. For example, existing "x" plus [y, z] gives
            // [x, y, z], and get() still returns "x".
            Vector vecNewValues = convertSingleToRepeating(strExistingValue);
            vecNewValues.addAll(vecValues);
            m_properties.put(strName, vecNewValues);
        }
        else {
            Vector vecExistingValues = (Vector) m_properties.get(strName);
            // Elements are copied one by one, so the passed Vector is not stored and is not
            // changed in this branch.
            for (int n = 0; n < vecValues.size(); n++) {
                vecExistingValues.addElement(vecValues.elementAt(n));
            }
        }
    }

    /**
     * Wraps a single value in a Vector.
     */
    private Vector convertSingleToRepeating(String strValue) {
        Vector vecValue = new Vector(1);
        vecValue.addElement(strValue);
        return vecValue;
    }

    /**
     * Holds the properties.
     */
    private Hashtable m_properties = new Hashtable();

    /**
     * The separator used to separate values.
     */
    private static final String VALUE_SEPARATOR = ",";
}
