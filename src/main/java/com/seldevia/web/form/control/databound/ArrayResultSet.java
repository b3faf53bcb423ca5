package com.seldevia.web.form.control.databound;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Single-column result set over an array, e.g. a list of names for a data drop down list. The
 * rows are a copy of the array, so sorting leaves the caller's array as it is.
 */
public class ArrayResultSet extends ListResultSet
{
    public ArrayResultSet(Object[] data, String strColumnName)
    {
        // Copied into an ArrayList so the rows can change without writing through to data. A null
        // array throws NullPointerException.
        super(new ArrayList(Arrays.asList(data)), strColumnName);
    }
}
