package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;

import java.util.Date;

/**
 * Interface defines a method for allowing an external handler to change the specified string
 * attribute value set to a DocbaseObject before the value is saved to the DocbaseObject.
 */
public interface IDocbaseAttributeSetValueHandler
{
    /**
     * Interface defines a grab-bag of different value types that can be set. Simply call the
     * appropriate accessor method and check type with getType()
     */
    public static interface IValue {
        /**
         * getType() returns one of these codes. Each code names the accessor that holds the value;
         * DATE, for example, means read getDate().
         */
        public static final int STRING_ARRAY = 0;
        public static final int BOOLEAN = 1;
        public static final int STRING = 2;
        public static final int INTEGER = 3;
        public static final int DOUBLE = 4;
        public static final int DATE = 5;

        /**
         * Check getType() before calling an accessor, since only the one matching the type code is
         * meant to be read.
         */
        String[] getStringArray();
        Boolean getBoolean();
        String getString();
        Integer getInteger();
        Double getDouble();
        Date getDate();
        int getType();
    }

    /**
     * sets the value of the DbaAttribute with the specified attribute name.
     * @param strAttributeName the name of the attribute to be set
     * @param value            the value to be set.
     * @param rObj             Reference to the DbaObject whose attribute is going to be set
     *                         with this value.
     * @throws DfException     if operation fails
     */
    void setAttributeValue(String strAttributeName, IValue value, DocbaseObject rObj) throws DfException;

    /**
     * determines if an attribute should be read only or not.
     * @param strAttributeName the name of the attribute 
     * @param rObj             Reference to the DbaObject whose attribute is going to be set
     *                         with this value.
     */
    boolean isAttributeReadOnly(String strAttributeName, DocbaseObject rObj);
}
