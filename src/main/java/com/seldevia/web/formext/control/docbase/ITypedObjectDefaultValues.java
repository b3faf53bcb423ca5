package com.seldevia.web.formext.control.docbase;

/**
 * Supplies per-object default attribute values in place of the type's default values.
 */
public interface ITypedObjectDefaultValues
{
    /**
     * returns the number of values in this attribute.
     */
    public int getValueCount(String attrName);

    /**
     * Obtain the repeating value at the specified index.  If the attribute isn't multivalued,
     * the index must be 0.
     */
    public String getRepeatingValue(String attrName, int index);
}
