package com.seldevia.web.contentxfer.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is a base class that implements the most of the generalized methods used
 * to manipulate registry keys and values.
 * <br>
 * Derived classes need only to implement methods responsible for actual access
 * to the specific registry.
 */
public abstract class Registry implements IRegistry {

    /**
     * Array elements are stored as separate values named by the array name, this marker and a
     * 1-based index, so "Ids" holds "Ids%%1", "Ids%%2" and so on.
     */
    protected static final String ARRAY_INDEX      = "%%";
    /**
     * The element count lives beside the elements under the array name plus "%%Size", for example
     * "Ids%%Size"; every array method reads or writes this value first.
     */
    protected static final String ARRAY_SIZE_INDEX = ARRAY_INDEX + "Size";


    // ////////
    // OVERRIDES
    // ////////
    /**
     * Opens the specified registry key identified by the <code>strKey</code>.
     * Each subsequent operation on any of the registry values
     * or subkeys will refer to this key as its base key. To close
     * the key, simply call the <code>closeKey</code> method.
     * Note this a mandatory method for each derived class.
     *
     * @param strKey
     *            Specifies the registry key path of the key to open. Note that
     *            a derived class may have a specific format for the key path
     *            syntax. It is up to the derived class implementation to
     *            interpret the path string.
     * @throws RegKeyException
     * @see IRegistry#closeKey
     */
    public abstract void openKey(String strKey) throws RegKeyException;

    /**
     * Returns <code>true</code> if the specified subkey is a subkey of the
     * currently open key. Note the <code>strSubkey</code> must be
     * specified relative to the key currently in use.
     *
     * @param strSubkey
     *            Specifies a subkey name to search for. Note that the specified
     *            <code>strSubkey</code> be specified relative to the key
     *            currently in use, so <code>strSubkey</code> may be a compound
     *            path of a subkey name.
     * @return <code>true</code> if the specified subkey exists, otherwise
     *         <code>false</code>
     * @throws RegKeyException
     */
    public abstract boolean isSubKey(String strSubkey) throws RegKeyException;

    /**
     * Deletes the specified value.
     *
     * @param strValueName
     *            Specifies the registry value identifier to delete. If
     *            strValueName equals to an empty string or <code>null</code>
     *            then the default key value is deleted.
     * @throws RegKeyException
     */
    public abstract void deleteValue(String strValueName) throws RegKeyException;

    /**
     * Deletes the specified subkey. The currently open key becomes invalid.
     *
     * @param strSubkey
     *            Specifies the name of the subkey to delete. This may be a
     *            compound subkey path relative to the currently open key.
     * @throws RegKeyException
     */
    public abstract void deleteSubKey(String strSubkey) throws RegKeyException;

    /**
     * Deletes all subkeys of the currently open key.
     *
     * @throws RegKeyException
     */
    public abstract void deleteSubKeys() throws RegKeyException;

    /**
     * Closes the currently open key. The key can no longer be used for I/O.
     *
     * @throws RegKeyException
     */
    public abstract void closeKey() throws RegKeyException;

    /**
     * Returns an enumeration object through which you can enumerate value names
     * defined in the currently open key.
     *
     * @return Enumeration of value names defined for the currently open key.
     * @throws RegKeyException
     */
    public abstract Enumeration enumValues() throws RegKeyException;

    /**
     * Returns hash table object containing name/value pairs defined for the
     * currently open key.
     *
     * @return The hash table containing name/value pairs, defined for the
     *         currently open key. An empty table is returned if no values are
     *         defined.
     * @throws RegKeyException
     */
    public abstract Hashtable hashValues() throws RegKeyException;

    /**
     * Returns an enumeration object through which you can enumerate subkeys
     * defined as subkeys of the currently open key.
     *
     * @return Enumeration of subkey names defined for the currently open key.
     * @throws RegKeyException
     */
    public abstract Enumeration enumSubKeys() throws RegKeyException;

    /**
     * Called to get integer values from registry.
     *
     * @param strValueName
     *            Specifies the name of the value to retrieve. If this parameter
     *            if empty or <code>null</code>, then the default key value
     *            will be returned.
     * @return Value associated with the specified value name.
     * @throws RegKeyException
     */
    public abstract int getIntValue(String strValueName) throws RegKeyException;

    /**
     * Called to write integer values to registry.
     *
     * @param strValueName
     *            Specifies the name of the value to set. If this parameter if
     *            empty or <code>null</code>, then the default key value will
     *            be set.
     * @param nValue
     *            Specifies the value to be set for the <code>strValueName</code>.
     * @throws RegKeyException
     */
    public abstract void setIntValue(String strValueName, int nValue) throws RegKeyException;

    /**
     * Called to get string values from registry.
     *
     * @param strValueName
     *            Specifies the name of value to get. If this parameter is empty
     *            or <code>null</code> then the default key value will be
     *            returned.
     * @return Value associated with the specified value name. If no such value
     *         is found, or it is of non-string type, <code>RegKeyException</code>
     *         is thrown.
     * @throws RegKeyException
     */
    public abstract String getStringValue(String strValueName) throws RegKeyException;

    /**
     * Called to write string values in the registry.
     *
     * @param strValueName
     *            Specifies the name of value to set. If this parameter is empty
     *            or <code>null</code> then the default key value will be
     *            set.
     * @param strValue
     *            Specifies the value to be set for the <code>strValueName</code>.
     * @throws RegKeyException
     */
    public abstract void setStringValue(String strValueName, String strValue) throws RegKeyException;

    /**
     * Called to get binary data stored under a particular Windows value.
     *
     * @param strValueName
     *            Windows name of the value under which data is stored
     * @return Windows binary data stored under the value passed
     * @throws RegKeyException
     */
    public abstract byte[] getBinValue(String strValueName) throws RegKeyException;

    /**
     * Called to set binary data under a particular Windows value.
     *
     * @param strValueName
     *            Windows name of the value under which data will be stored
     * @param abytesData
     *            Windows binary data that will be stored
     * @throws RegKeyException
     */
    public abstract void setBinValue(String strValueName, byte[] abytesData) throws RegKeyException;

    /**
     * Returns a vector of <code>Integer</code> objects retrieved from the
     * value array located under <code>strName</code> in the registry.
     *
     * @param strName
     *            Specifies the array name to use when searching for values.
     * @return Vector of <code>Integer</code> objects.
     * @throws RegKeyException
     * @see #setIntValues
     */
    public Vector getIntValuesVector(String strName) throws RegKeyException {
        // A missing size value surfaces here as an exception, so reading an array that was never
        // written fails instead of returning an empty vector.
        int size = getValuesSize(strName);
        Vector retVal = new Vector(size);

        // Read all the values one by one
        String valParent = strName + ARRAY_INDEX;
        // The loop runs from 1 to size inclusive because stored element names are 1-based, while
        // the returned vector is 0-based.
        for (int i = 1; i <= size; i++) {
            String valName = valParent + Integer.toString(i);
            int data = getIntValue(valName);
            retVal.addElement(new Integer(data));
        }

        return retVal;
    }

    /**
     * Writes a set of integer values that are passed as vector elements
     * of <code>Integer</code> objects. The array values are written
     * in the order of successive indexes.
     *
     * @param strName
     *            Array identifier. Note that the array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nvectData
     *            Vector containing integer values to be written to the array.
     * @throws RegKeyException
     * @see #getIntValuesVector
     */
    public void setIntValues(String strName, Vector nvectData) throws RegKeyException {
        int oldSize = 0;
        int newSize;

        // A null vector is rejected before anything is read or written, so the stored array stays
        // untouched.
        if (nvectData == null)
            throw new RegKeyException(4229);

        try {
            // Any failure reading the old size, not only a missing value, is treated as an empty
            // old array once the name itself is checked to be non-empty.
            oldSize = getValuesSize(strName);
        } catch (RegKeyException e) {
            assertValueName(strName);
        }

        newSize = nvectData.size();

        // Write all new values
        String valParent = strName + ARRAY_INDEX;
        // Elements are written before the size is updated, so a failure partway leaves the old
        // size value in place.
        for (int i = 0; i < newSize; i++) {
            String valName = valParent + Integer.toString(i + 1);
            // Every element must be an Integer; anything else raises ClassCastException out of
            // this method after earlier elements were already written.
            int dataElem = ((Integer) nvectData.elementAt(i)).intValue();
            setIntValue(valName, dataElem);
        }
        // An empty vector reaches setValuesSize with zero and is rejected there, so an int array
        // can never be stored with no elements.
        setValuesSize(strName, newSize);

        // If old size larger then new one
        // delete the rest of values
        for (int j = newSize + 1; j <= oldSize; j++) {
            String valName = valParent + Integer.toString(j);
            deleteValue(valName);
        }
    }

    /**
     * Returns an integer value at the <code>nIndex</code> index of an
     * array given by the <code>strName</code> parameter.
     *
     * @param strName
     *            Array identifier. Note that the array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nIndex
     *            Value index in the array.
     * @return Integer value at the index of <code>nIndex</code> index of an
     *         array.
     * @throws RegKeyException
     * @see #setIntValueAt
     */
    public int getIntValueAt(String strName, int nIndex) throws RegKeyException {
        int retVal;
        int size = getValuesSize(strName);

        // Valid indexes are 0 through size minus one; index 2 maps to the stored element number 3.
        if (nIndex < 0 || nIndex >= size)
            throw new RegKeyException(4230, nIndex);

        String valName = strName + ARRAY_INDEX + Integer.toString(nIndex + 1);
        retVal = getIntValue(valName);
        return retVal;
    }

    /**
     * Writes the nVal to the nIndex of the array. A new element will
     * be added to the array only if nIndex == number of array elements
     * and it must be like that.
     *
     * @param strName
     *            Array identifier. The array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nIndex
     *            Value index in the array.
     * @param nVal
     *            Integer value that should be written to a particular location.
     * @throws RegKeyException
     * @see #getIntValueAt
     */
    public void setIntValueAt(String strName, int nIndex, int nVal) throws RegKeyException {
        int size = 0;
        try {
            size = getValuesSize(strName);
        } catch (RegKeyNoSuchValueException e) {
            // for new value or old value without this same property.
            assertValueName(strName);
            // A new array can only be started at index 0, since there is no size yet to extend.
            if (nIndex != 0)
                throw new RegKeyException(4230, nIndex);
        }

        // An index equal to the current size appends; anything larger would leave a gap and is
        // rejected.
        if (nIndex < 0 || nIndex > size)
            throw new RegKeyException(4230, nIndex);

        String valName = strName + ARRAY_INDEX + Integer.toString(nIndex + 1);
        setIntValue(valName, nVal);
        // The size grows only on append; overwriting an existing index leaves it unchanged, so
        // with size 3 writing index 3 makes it 4.
        if (nIndex == size) {
            setValuesSize(strName, ++size);
        }
    }

    /**
     * Returns a vector of <code>String</code> objects retrieved from the
     * value array located under <code>strName</code> in the registry.
     *
     * @param strName
     *            Specifies the array name to use when searching for values.
     * @return Vector of <code>String</code> objects.
     * @throws RegKeyException
     * @see #setStringValues
     */
    public Vector getStringValuesVector(String strName) throws RegKeyException {
        int size = getValuesSize(strName);
        Vector retVal = new Vector(size);

        // Read all the values one by one
        String valParent = strName + ARRAY_INDEX;
        // Stored names run from 1 to size, so element i of the vector comes from value i plus 1.
        for (int i = 0; i < size; i++) {
            String valName = valParent + Integer.toString(i + 1);
            retVal.addElement(getStringValue(valName));
        }

        return retVal;
    }

    /**
     * Writes a set of <code>String</code> values that are passed as vector
     * elements of <code>String</code> objects. The array values are written
     * in the order of successive indexes.
     *
     * @param strName
     *            Array identifier. Note that the array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param strvectData
     *            Vector containing string values to be written to the array.
     * @throws RegKeyException
     * @see #getStringValuesVector
     */
    public void setStringValues(String strName, Vector strvectData) throws RegKeyException {
        int oldSize = 0;
        int newSize;

        if (strvectData == null)
            throw new RegKeyException(4229);

        try {
            // Unlike the int variant, only a missing size value is treated as an empty old array;
            // other read failures propagate.
            oldSize = getValuesSize(strName);
        } catch (RegKeyNoSuchValueException e) {
            assertValueName(strName);
        }

        newSize = strvectData.size();

        // Write all new values
        String valParent = strName + ARRAY_INDEX;
        // A non-String element is reported as invalid data, but elements already written before it
        // remain stored and the size is not updated.
        try {
            for (int i = 0; i < newSize; i++) {
                String valName = valParent + Integer.toString(i + 1);
                setStringValue(valName, (String) strvectData.elementAt(i));
            }
        } catch (ClassCastException cce) {
            throw new RegKeyException(4229);
        }
        // An empty vector is rejected here by the size check, after all element writes have
        // completed.
        setValuesSize(strName, newSize);

        // If old size larger then new one
        // delete the rest of values
        for (int j = newSize + 1; j <= oldSize; j++) {
            String valName = valParent + Integer.toString(j);
            deleteValue(valName);
        }
    }

    /**
     * Returns a string value at the <code>nIndex</code> index of an
     * array given by the <code>strName</code> parameter.
     *
     * @param strName
     *            Array identifier. Note that the array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nIndex
     *            Value index in the array.
     * @return String value at the index of <code>nIndex</code> index of an
     *         array.
     * @throws RegKeyException
     * @see #setStringValueAt
     */
    public String getStringValueAt(String strName, int nIndex) throws RegKeyException {
        int size = getValuesSize(strName);

        // The index is checked against the stored size, so elements beyond it are never read even
        // if they still exist.
        if (nIndex < 0 || nIndex >= size)
            throw new RegKeyException(4230, nIndex);

        String valName = strName + ARRAY_INDEX + Integer.toString(nIndex + 1);
        String retVal = getStringValue(valName);
        return retVal;
    }

    /**
     * Writes the strVal to the nIndex of the array. A new element will
     * be added to the array only if nIndex == number of array elements
     * and it must be like that.
     *
     * @param strName
     *            Array identifier. The array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nIndex
     *            Value index in the array.
     * @param strVal
     *            String value that should be written to a particular location.
     * @throws RegKeyException
     * @see #getStringValueAt
     */
    public void setStringValueAt(String strName, int nIndex, String strVal) throws RegKeyException {
        int size = 0;
        try {
            size = getValuesSize(strName);
        } catch (RegKeyNoSuchValueException e) {
            // for new value or old value without this same property.
            assertValueName(strName);
            if (nIndex != 0)
                throw new RegKeyException(4230, nIndex);
        }

        // Index equal to size is accepted because that is the only way to append one element.
        if (nIndex < 0 || nIndex > size)
            throw new RegKeyException(4230, nIndex);

        String valName = strName + ARRAY_INDEX + Integer.toString(nIndex + 1);
        setStringValue(valName, strVal);
        if (nIndex == size) {
            setValuesSize(strName, ++size);
        }
    }

    /**
     * Returns a vector of <code>byte[]</code> objects retrieved from the
     * value array located under <code>strName</code> in the registry.
     *
     * @param strName
     *            Specifies the array name to use when searching for values.
     * @return Vector of <code>byte[]</code> objects.
     * @throws RegKeyException
     * @see #setBinValues
     */
    public Vector getBinValuesVector(String strName) throws RegKeyException {
        int size = getValuesSize(strName);
        Vector retVal = new Vector(size);

        // Read all the values one by one
        String valParent = strName + ARRAY_INDEX;
        // Stored element names are 1-based; each entry in the returned vector is the byte array
        // returned by getBinValue.
        for (int i = 1; i <= size; i++) {
            String valName = valParent + Integer.toString(i);
            byte[] b = getBinValue(valName);
            retVal.addElement(b);
        }

        return retVal;
    }

    /**
     * Writes a set of <code>byte[]</code> values that are passed as vector
     * elements of <code>byte[]</code> objects. The array values are written
     * in the order of successive indexes.
     *
     * @param strName
     *            Array identifier. Note that the array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param abytesvectData
     *            Vector containing <code>byte[]</code> values to be written to the array.
     * @throws RegKeyException
     * @see #getBinValuesVector
     */
    public void setBinValues(String strName, Vector abytesvectData) throws RegKeyException {
        int oldSize = 0;
        int newSize;

        if (abytesvectData == null)
            throw new RegKeyException(4229);

        try {
            oldSize = getValuesSize(strName);
        } catch (RegKeyNoSuchValueException e) {
            assertValueName(strName);
        }

        newSize = abytesvectData.size();

        // Write new values one by one
        String valParent = strName + ARRAY_INDEX;
        // The vector index is i minus 1 because stored names start at 1; a non-byte[] element
        // throws ClassCastException, not a registry exception.
        for (int i = 1; i <= newSize; i++) {
            String valName = valParent + Integer.toString(i);
            setBinValue(valName, (byte[]) abytesvectData.elementAt(i - 1));
        }
        // An empty vector cannot be stored, because setValuesSize rejects zero.
        setValuesSize(strName, newSize);

        // Delete remainder of the values
        // if old size larger then new one
        for (int j = newSize + 1; j <= oldSize; j++) {
            String valName = valParent + Integer.toString(j);
            deleteValue(valName);
        }
    }

    /**
     * Returns binary data stored at the <code>nIndex</code> index of an
     * array given by the <code>strName</code> parameter.
     *
     * @param strName
     *            Array identifier. Note that the array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nIndex
     *            Value index in the array.
     * @return Binary data stored under value
     *         <code>strName + ARRAY_INDEX + Integer.toString(nIndex + 1)</code>
     * @throws RegKeyException
     * @see #setBinValueAt
     */
    public byte[] getBinValueAt(String strName, int nIndex) throws RegKeyException {
        int size = getValuesSize(strName);

        // Index must lie in 0 through size minus one; there is no append on read.
        if (nIndex < 0 || nIndex >= size)
            throw new RegKeyException(4230, nIndex);

        String valName = strName + ARRAY_INDEX + Integer.toString(nIndex + 1);
        return getBinValue(valName);
    }

    /**
     * Writes the <code>abytesData</code> to the <code>nIndex</code> of
     * the array. A new element is added to the array only if
     * <code>nIndex == number of array elements</code> and it must be like that.
     *
     * @param strName
     *            Array identifier. The array size value is stored in
     *            the value having name <code>strName + ARRAY_SIZE_INDEX</code>.
     * @param nIndex
     *            Value index in the array.
     * @param abytesData
     *            Binary value that should be written to a particular location.
     * @throws RegKeyException
     * @see #getBinValueAt
     */
    public void setBinValueAt(String strName, int nIndex, byte[] abytesData) throws RegKeyException {
        int size = 0;
        try {
            size = getValuesSize(strName);
        } catch (RegKeyNoSuchValueException e) {
            assertValueName(strName);
            // Without a stored size, only index 0 may be written, creating a one-element array.
            if (nIndex != 0)
                throw new RegKeyException(4230, nIndex);
        }

        if (nIndex < 0 || nIndex > size)
            throw new RegKeyException(4230, nIndex);

        String valName = strName + ARRAY_INDEX + Integer.toString(nIndex + 1);
        setBinValue(valName, abytesData);
        // Only an append increments the stored size; in-place writes keep it.
        if (nIndex == size) {
            setValuesSize(strName, ++size);
        }
    }

    /**
     * Retrieves the number of values in the specified array.
     *
     * @param strName
     *            Array identifier. The array size value is stored in
     *            the value having <code>strName + ARRAY_SIZE_INDEX</code> name.
     * @return Number of elements in a particular array.
     * @throws RegKeyException
     * @see #setValuesSize
     */
    public int getValuesSize(String strName) throws RegKeyException {
        int retval = 0;

        // An empty or null array name is rejected before any registry access, because the size
        // value name would otherwise be just "%%Size".
        assertValueName(strName);

        // Read size of the values
        String valName = strName + ARRAY_SIZE_INDEX;
        // The size is whatever integer is stored; it is not checked here for zero or negative
        // values.
        retval = getIntValue(valName);

        return retval;
    }

    /**
     * Sets size of array in the registry.
     *
     * @param strName
     *            Array identifier. The array size value is stored in
     *            the value having strName+ARRAY_SIZE_INDEX name.
     * @param nSize
     *            New array size value. Must be greater then zero.
     * @throws RegKeyException
     * @see #getValuesSize
     */
    public void setValuesSize(String strName, int nSize) throws RegKeyException {
        assertValueName(strName);
        // Sizes below 1 are refused, so an array always has at least one element once its size is
        // written.
        if (nSize < 1)
            throw new RegKeyException(4231, nSize);

        // Write new size
        String valName = strName + ARRAY_SIZE_INDEX;
        setIntValue(valName, nSize);
    }

    /**
     * Checks the validity of an array name.
     *
     * @param strValueName
     *            Array identifier.
     * @throws RegKeyException
     */
    protected void assertValueName(String strValueName) throws RegKeyException {
        // Both null and the empty string are rejected, since either would name the key's default
        // value rather than an array.
        if (strValueName == null || strValueName.equals(""))
            throw new RegKeyException(4228, strValueName);
    }


}
