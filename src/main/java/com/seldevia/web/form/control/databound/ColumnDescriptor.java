/*
 * Holds the settings of one data column: the attribute it reads, an optional alias, a display
 * label and a visibility flag, each a plain mutable field with a getter and setter; the class
 * implements Serializable.
 */
package com.seldevia.web.form.control.databound;

import java.io.Serializable;

public final class ColumnDescriptor implements Serializable {
    
    /**
     * Leaves the alias null, as its field initializer sets it.
     */
    public ColumnDescriptor (String attribute, String label, boolean visible) {
        m_strAttribute = attribute;
        m_strLabel = label;
        m_bVisible = visible;
    }
    
    public ColumnDescriptor (String attribute, String alias, String label, boolean visible) {
        m_strAttribute = attribute;
        m_strAlias = alias;
        m_strLabel = label;
        m_bVisible = visible;
    }
    
    /**
     * Retrieve column name.
     *
     */
    public String getAttribute () {
        return m_strAttribute;
    }
    
    /**
     * Set column name.
     * @param attribute Column name
     */
    public void setAttribute (String attribute) {
        m_strAttribute = attribute;
    }
    
    public String getAlias () {
        return m_strAlias;
    }
    
    public void setAlias (String alias) {
        m_strAlias = alias;
    }
    
    public String getLabel () {
        return m_strLabel;
    }
    
    public void setLabel (String label) {
        m_strLabel = label;
    }
    
    public boolean isVisible () {
        return m_bVisible;
    }
    
    public void setVisible (boolean visible) {
        m_bVisible = visible;
    }
    
    private String m_strAttribute = null;
    private String m_strAlias = null;
    private String m_strLabel = null;
    /**
     * Both constructors overwrite this true default.
     */
    private boolean m_bVisible = true;
}
