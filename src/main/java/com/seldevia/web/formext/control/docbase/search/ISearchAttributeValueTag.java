package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.IControlTag;

import java.io.Serializable;

import javax.servlet.jsp.tagext.IterationTag;

/**
 * This interface controls the display and value for search attribute used
 * by the search control framework.
 *
 */
public interface ISearchAttributeValueTag extends IControlTag, IterationTag, Serializable
{
    /**
     * Sets the name of this control.
     * 
     * @param strName the name
     */
    public void setName(String strName);

    /**
     * Sets the SearchAttribute object
     * 
     * @param searchAttribute the SearchAttribute
     */
    public void setSearchAttribute(SearchAttribute searchAttribute);
    
    /**
     * Sets the value of this attribute.
     * 
     * @param objValue the value
     */
    public void setSearchValue(Object objValue);
    
    /**
     * Returns the value of this attribute.
     * 
     * @return the value
     */
    public Object getSearchValue();
    
    /**
     * Returns whether the search value for this control
     * is allowed.
     * 
     * @return true if allowed
     */
    public boolean isSearchValueAllowed(Object objSearchValue);
    
    /**
     * Sets the control enable
     * 
     * @param strEnabled
     */
    public void setEnabled(String strEnabled);

}
