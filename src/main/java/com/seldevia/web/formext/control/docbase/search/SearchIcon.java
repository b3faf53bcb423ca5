/*
 * Holds the state for a saved-search or search-template icon: the repository object id, its type
 * and a pixel size. SearchIconTag fills these in and reads them back when rendering.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;

public class SearchIcon extends Control {

    private String m_strSearchId = null;
    private String m_strSearchType = null;
    /**
     * Kept as text; SearchIconTag prints it unchanged as both width and height.
     */
    private String m_strSize = "16";  

    public SearchIcon() {
    }

    public void setObjectId(String id) {
        m_strSearchId = id;
    }

    public String getObjectId() {
        return m_strSearchId;
    }

    public String getSize() {
        return m_strSize;
    }

    public void setSize(String size) {
        m_strSize = size;
    }

    /**
     * Gets the type of the object.
     */
    public String getType() {
        return m_strSearchType;
    }

    /**
     * Sets the type of the object.
     */
    public void setType(String objectType) {
        m_strSearchType = objectType;
    }
}
