package com.seldevia.web.formext.control.docbase;

import java.io.Serializable;
import java.util.List;

/**
 * The docbase "widget" family of components obtains a list of strings with which to display
 * attribute information on the client.  This adapter lets the widgets work with data models
 * other than Documentum's.
 */
public interface IObjectAdapter extends Serializable 
{
    /**
     * Fetch a list of attribute values for a single attribute.
     * 
     * @param strAttributeName Name of the attribute whose value(s) is(are) requested.
     * @return The list of values. Note: each item in the list is a String.
     */
    public List getAttributeValue(String strAttributeName);
    
    /**
     * Set values in a list of attribute values for a single attribute.
     * 
     * @param strAttributeName Name of the attribute whose value(s) is(are) being set.
     * @param values The list of values to set. Note: each item in the list is a String.
     */
    public void setAttributeValue(String strAttributeName, List values);
    
    /**
     * Get a string-based persistent ID for the business object this adapter represents.
     * 
     * @return The ID of the business object.
     */
    public String getObjectId();
    
    /**
     * Save the changes made so far to the underlying business object.
     */
    public void save();
}
