package com.seldevia.web.formext.control.docbase;

/**
 * Interface defines a method for allowing an external handler to format the specified string
 * attribute value for display.
 */
public interface IDocbaseAttributeValueFormatter
{
    /**
     * Returns the display value of a string attribute instance.
     * @param strAttributeName the name of the attribute
     * @param rObj the object that holds the attribute
     */
    String getAttributeDisplayValue(String strAttributeName, DocbaseObject rObj);
}
