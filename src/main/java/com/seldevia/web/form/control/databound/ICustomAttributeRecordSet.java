package com.seldevia.web.form.control.databound;

/**
 * This interface wraps query results and provides data handlers with basic
 * functions to examine and modify them.
 */
public interface ICustomAttributeRecordSet {

    /**
     * @return total number of rows in the record set.
     */
    public int getCount();

    /**
     * @return an array of strings containing the names of the attributes in the data set.
     */
    public String[] getAttributeNames();

    /**
     * @return an array of strings containing the names of the custom attributes in the data set.
     */
    public String[] getCustomAttributeNames();

    /**
     * @return an array of strings containing the type of each row in the record set.
     */
    public String[] getRowTypes();

    /**
     * @param attrName a valid string name of a property.
     * @return an array of strings containing the values of a specific attribute for each row in the collection.
     */
    public String[] getAttributeValues(String attrName);

    /**
     * @param type A valid string name of type.
     * @return an int array containing the rows in the record set whose type matches this type.
     * @see #getRows(String, String)
     */
    public int[] getRowsOfType(String type);

    /**
     * @param attr the name of an attribute
     * @param value a value to compare to the named attribute in each row
     * @return an array containing all the rows that have the value specified
     * in the attribute specified.
     */
    public int[] getRows(String attr, String value);

    /**
     * @param attrs an array containing attribute names
     * @param values an array of values that correspond to the attributes.
     * @return an array of rows that match
     * the attributes and values specified.
     * @see #getRows(String, String)
     */
    public int[] getRows(String[] attrs, String[] values);

    /**
     * @param attr    the name of an attribute
     * @param value a value to compare to the named attribute in each row;
     * @return the first matching row.
     * @see #getRows(String, String)
     */
    public int getRow(String attr, String value);

    /**
     * @param attrs   an array of attribute names;
     * @param values   an array of values that correspond to the attributes
     * @return the firstly matching row.
     * @see #getRow(String, String)
     */
    public int getRow(String[] attrs, String[] values);

    /**
     * @param row a row number for which the named attribute is to be retrieved.
     * @param attrName An attribute Name to return a value for.
     * @return attribute value.
     */
    public String getAttributeValue(int row, String attrName);

    /**
     * Set a new value for a custom attribute of the given row.
     *
     * @param row a row number for which the named attribute is to be modified.
     * @param attrName a valid  name of an attribute
     * @param value value for the named attribute.
     */
    public void setCustomAttributeValue(int row, String attrName, String value);

}
