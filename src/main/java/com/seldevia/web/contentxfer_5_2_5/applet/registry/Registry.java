package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry takes no interpretation of data, we store and retrieve values as provided.
 * Arrays of values are stored as name + ARRAY_INDEX + (index + 1), with the
 * array size stored under name + ARRAY_SIZE_INDEX.
 *
**/
public abstract class Registry implements IRegistry {

    /**
     * Element i of array "name" is stored under "name%%" + (i + 1), so stored indexes run 1..size;
     * e.g. the first element of "list" is "list%%1".
     */
    protected final static String ARRAY_INDEX       = "%%";
    /**
     * The element count lives in "name%%Size"; reading the vector or an element requires it to
     * exist.
     */
    protected final static String ARRAY_SIZE_INDEX  = "%%Size";

    // primitive field methods

    // Opens a sub key, which can then be manipulated
    public abstract void    openKey(String key) throws RegKeyException;

    // Convenience function for opening a READ-ONLY SubKey
    public void openKeyReadOnly(String strSubKey) throws RegKeyException
    {
        String strParentKey = null;
        String strLastKey = null;

        // Keys use backslash separators; a leading backslash (pos 0) is treated as having no
        // parent.
        int pos = strSubKey.lastIndexOf("\\");

        if(pos > 0)
        {
            strParentKey = strSubKey.substring(0, pos);
            strLastKey = strSubKey.substring(pos + 1);
        }
        else
        {
            strParentKey = "";
            strLastKey = strSubKey;
        }

        // open parent key
        openKey(strParentKey);

        // The leaf is checked under the parent first so a missing key throws E_REG_INVALID_KEY
        // instead of being opened, which for a writable store might create it.
        if (isSubKey(strLastKey))
            openKey(strSubKey);
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_KEY);
    }

    public abstract boolean isSubKey(String key) throws RegKeyException;

    public abstract void    deleteValue(String name) throws RegKeyException;
    public abstract void    deleteSubKey(String key) throws RegKeyException;
    public abstract void    deleteSubKeys() throws RegKeyException;
    public abstract void    closeKey() throws RegKeyException;
    public abstract Enumeration     enumValues() throws RegKeyException;
    public abstract Hashtable       hashValues() throws RegKeyException;
    public abstract Enumeration enumSubKeys() throws RegKeyException;

/**
* Value interface methods - primitive
**/
    abstract public int getIntValue(String name) throws RegKeyException;
    abstract public void setIntValue(String name, int val) throws RegKeyException;
    abstract public String getStringValue(String name) throws RegKeyException;
    abstract public void setStringValue(String name, String val) throws RegKeyException;
    abstract public byte[] getBinValue(String name) throws RegKeyException;
    abstract public void setBinValue(String name, byte[] val) throws RegKeyException;

    /**
      Vector interface methods

      Returns a new Vector built by assembling all values stored under
      name + ARRAY_INDEX + i, for i from 1 to getValuesSize(name).
      A call to setXXXValues(name, vec) followed by getXXXValuesVector(name) will not
      necessarily return the same vector object but a vector with the same elements
      in the same order.

      A call to setXXXValueAt(index) followed by getXXXValueAt(index) will return
      the same value.
    **/
    public Vector   getIntValuesVector(String name) throws RegKeyException  {

        // A missing size value propagates as an exception; there is no implicit empty result.
        int size = getValuesSize(name);
        Vector retVal = new Vector(size);
        int data;
        Integer elem;

        String sub_key = name + ARRAY_INDEX;
        for(int i = 1; i <= size; i++)
        {
            String elementName = sub_key + Integer.toString(i);
            data = getIntValue(elementName);
            elem = new Integer(data);
            retVal.addElement(elem);
        }

        return retVal;
    }

    /**
        Stores all values under name + ARRAY_INDEX + i.
        Deletes elements that are no longer relevant (due to this call's having
        a shorter array than a previous one).

        A null or empty vector is rejected with a RegKeyException.

        Throws ClassCastException if an illegal data type is in the list.
    **/
    public void setIntValues(String name, Vector data) throws RegKeyException  {

        if (data == null)
            throw new RegKeyException(RegKeyException.E_REG_INVALID_DATA);

        int oldSize = 0;

        try
        {
            // Any failure reading the old size, not only a missing value, is treated as no prior
            // array; the name is still validated.
            oldSize = getValuesSize(name);
        }
        catch(RegKeyException regkeyex) {
            // Make sure we have a valid name
            assertValueName(name);
        }

        int newSize = data.size();
        int elem;

        String sub_key = name + ARRAY_INDEX;
        for(int i = 0; i < newSize; i++)
        {
            String elementName = sub_key + Integer.toString(i + 1);
            // A non-Integer element throws ClassCastException, not RegKeyException, after earlier
            // elements are already written.
            elem = ((Integer) data.elementAt(i)).intValue();
            setIntValue(elementName, elem);
        }

        // Elements are written before the size, and setValuesSize rejects sizes below 1, so an
        // empty vector throws here after nothing was written.
        setValuesSize(name, newSize);

        // Removes stale trailing elements left from a longer previous array; old 5, new 3 deletes
        // "%%4" and "%%5". Done after the new size is stored.
        for(int i = newSize + 1; i <= oldSize; i++)
        {
            String elementName = sub_key + Integer.toString(i);
            deleteValue(elementName);
        }

    }


    /**
        Equivalent to getXXXValuesVector(name).elementAt(index), except
        error checking is done to make sure index is within bounds (by checking
        getValuesSize()). valueName should be equal to name in call to setXXXValueAt.
        Throws RegKeyException with E_REG_INVALID_INDEX on invalid index.
    **/
    public int   getIntValueAt(String name, int index) throws RegKeyException  {

        int size = getValuesSize(name);
        int retVal;

        // Public index is zero-based, stored key is one-based.
        if (index >= 0 && index < size)
        {
            String elementName = name + ARRAY_INDEX + Integer.toString(index + 1);
            retVal =  getIntValue(elementName);
        }
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);

        return retVal;
    }


    /**
      Sets the element at index; an index equal to the current size appends
      a new element and grows the stored size.
    **/
    public void   setIntValueAt(String name, int index, int data) throws RegKeyException  {

        int size = 0;

        try {

            size = getValuesSize(name);
        }
        catch (RegKeyNoSuchValueException regNoSuchEx)
        {
            // No array stored yet: only index 0 is allowed, which creates it.
            // All other errors are allowed to propagate.

            // Make sure we have a valid name
            assertValueName(name);

            if (index != 0)
                throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);
        }

        // index == size appends one element; anything beyond would leave a gap and is rejected.
        if (index >= 0 && index <= size)
        {
            String elementName = name + ARRAY_INDEX + Integer.toString(index + 1);
            setIntValue(elementName, data);
            // The element is written before the size grows, so a failure in between leaves the old
            // size and the extra value unseen.
            if (index == size)
                setValuesSize(name, ++size);
        }
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);

    }

    public Vector   getStringValuesVector(String name) throws RegKeyException  {

        int size = getValuesSize(name);
        Vector retVal = new Vector(size);
        String elementValue = null;

        String sub_key = name + ARRAY_INDEX;
        for(int i = 0; i < size; i++)
        {
            String elementName = sub_key + Integer.toString(i + 1);
            elementValue = getStringValue(elementName);
            retVal.addElement(elementValue);
        }

        return retVal;
    }

    public void setStringValues(String name, Vector data) throws RegKeyException  {

        if (data == null)
            throw new RegKeyException(RegKeyException.E_REG_INVALID_DATA);

        int oldSize = 0;

        try {
            // Only a missing size counts as "no array"; other registry errors propagate, unlike
            // setIntValues.
            oldSize = getValuesSize(name);
        }
        catch(RegKeyNoSuchValueException regkeyex) {
            // Make sure we have a valid name
            assertValueName(name);
        }

        int newSize = data.size();
        String elementValue;

        String sub_key = name + ARRAY_INDEX;
        try
        {
            for(int i = 0; i < newSize; i++)
            {
                String elementName = sub_key + Integer.toString(i + 1);
                elementValue = (String) data.elementAt(i);
                setStringValue(elementName, elementValue);
            }
        } catch (ClassCastException cce) {
            throw new RegKeyException(RegKeyException.E_REG_INVALID_DATA);
        }
        // Rejects an empty vector after the loop does nothing, leaving existing values unchanged.
        setValuesSize(name, newSize);

        for(int i = newSize + 1; i <= oldSize; i++)
        {
            String elementName = sub_key + Integer.toString(i);
            deleteValue(elementName);
        }

    }

    public String  getStringValueAt(String name, int index) throws RegKeyException  {

        int size = getValuesSize(name);
        String retVal;

        if (index >= 0 && index < size)
        {
            String elementName = name + ARRAY_INDEX + Integer.toString(index + 1);
            retVal =  getStringValue(elementName);
        }
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);

        return retVal;
    }

    public void setStringValueAt(String name, int index, String data) throws RegKeyException  {

        int size = 0;

        try
        {
            size = getValuesSize(name);
        }
        catch (RegKeyNoSuchValueException regNoSuchEx)
        {
            // No array stored yet: only index 0 is allowed, which creates it.
            // All other errors are allowed to propagate.

            // Make sure we have a valid name
            assertValueName(name);

            if (index != 0)
                throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);
        }

        if (index >= 0 && index <= size)
        {
            String elementName = name + ARRAY_INDEX + Integer.toString(index + 1);
            setStringValue(elementName, data);
            if (index == size)
                setValuesSize(name, ++size);
        }
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);
    }


    public Vector   getBinValuesVector(String name) throws RegKeyException  {

        int size = getValuesSize(name);
        Vector retVal = new Vector(size);
        byte[] b = null;

        String sub_key = name + ARRAY_INDEX;
        for(int i = 1; i <= size; i++)
        {
            String elementName = sub_key + Integer.toString(i);
            b = getBinValue(elementName);
            retVal.addElement(b);
        }

        return retVal;
    }

    public void setBinValues(String name, Vector data) throws RegKeyException  {

        if (data == null)
            throw new RegKeyException(RegKeyException.E_REG_INVALID_DATA);

        int oldSize = 0;

        try {
            oldSize = getValuesSize(name);
        }
        catch(RegKeyNoSuchValueException regkeyex) {
            // Make sure we have a valid name
            assertValueName(name);
        }

        int newSize = data.size();
        byte[] b;

        String sub_key = name + ARRAY_INDEX;
        // Loops one-based here, unlike the string variant, but the key numbering is the same.
        for(int i = 1; i <= newSize; i++)
        {
            String elementName = sub_key + Integer.toString(i);
            // A non-byte[] element throws ClassCastException uncaught.
            b = (byte[]) data.elementAt(i - 1);
            setBinValue(elementName, b);
        }

        setValuesSize(name, newSize);

        for(int i = newSize + 1; i <= oldSize; i++)
        {
            String elementName = sub_key + Integer.toString(i);
            deleteValue(elementName);
        }

    }

    public byte[] getBinValueAt(String name, int index) throws RegKeyException  {

        int size = getValuesSize(name);

        if (index >= 0 && index < size)
        {
            String elementName = name + ARRAY_INDEX + Integer.toString(index + 1);
            return getBinValue(elementName);
        }
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);
    }

    public void   setBinValueAt(String name, int index, byte[] data) throws RegKeyException  {

        int size = 0;

        try {

            size = getValuesSize(name);
        }
        catch (RegKeyNoSuchValueException regNoSuchEx)
        {
            // No array stored yet: only index 0 is allowed, which creates it.
            // All other errors are allowed to propagate.

            // Make sure we have a valid name
            assertValueName(name);

            if (index != 0)
                throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);
        }

        if (index >= 0 && index <= size)
        {
            String elementName = name + ARRAY_INDEX + Integer.toString(index + 1);
            setBinValue(elementName, data);
            if (index == size)
                setValuesSize(name, ++size);
        }
        else
            throw new RegKeyException(RegKeyException.E_REG_INVALID_INDEX,index);

    }

    /**
     * A null or empty name is rejected before reading, giving E_REG_INVALID_VALUE_NAME rather than
     * a lookup on "null%%Size".
     */
    public int getValuesSize(String name) throws RegKeyException {
        int retval = 0;
        assertValueName(name);
        retval = getIntValue(name + ARRAY_SIZE_INDEX);
        return retval;
    }

    public void setValuesSize(String name, int size) throws RegKeyException {
        assertValueName(name);

        // Sizes below 1 are rejected, so a stored array always has at least one element.
        if (size < 1)
            throw new RegKeyException(RegKeyException.E_REG_INVALID_ARRAY_SIZE, size);

        setIntValue(name + ARRAY_SIZE_INDEX, size);
    }

    protected void assertValueName(String name) throws RegKeyException
    {
        if (name == null || name.equals(""))
            throw new RegKeyException(RegKeyException.E_REG_INVALID_VALUE_NAME, name);
    }
}
