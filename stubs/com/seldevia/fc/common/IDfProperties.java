// Stand-in for the repository client library: named properties (values, lists, objects).
package com.seldevia.fc.common;

public interface IDfProperties
{
    public int getCount() throws DfException;

    /** the property names */
    public IDfList getProperties() throws DfException;

    public boolean containsProperty(String name) throws DfException;

    public Object get(String name) throws DfException;

    public String getString(String name) throws DfException;

    public int getInt(String name) throws DfException;

    public boolean getBoolean(String name) throws DfException;

    public double getDouble(String name) throws DfException;

    public IDfId getId(String name) throws DfException;

    public IDfTime getTime(String name) throws DfException;

    public IDfList getList(String name) throws DfException;

    public void put(String name, Object value);

    public void putString(String name, String value);

    public void putInt(String name, int value);

    public void putBoolean(String name, boolean value);

    public void putDouble(String name, double value);

    public void putId(String name, IDfId value);

    public void putTime(String name, IDfTime value);

    public void putList(String name, IDfList value);

    public void remove(String name) throws DfException;
}
