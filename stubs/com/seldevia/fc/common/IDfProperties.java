// Stand-in for the repository client library: named properties (values, lists, objects).
package com.seldevia.fc.common;

public interface IDfProperties
{
    public int getCount();

    /** the property names */
    public IDfList getProperties();

    public boolean containsProperty(String name);

    public Object get(String name);

    public String getString(String name);

    public int getInt(String name);

    public boolean getBoolean(String name);

    public double getDouble(String name);

    public IDfId getId(String name);

    public IDfTime getTime(String name);

    public IDfList getList(String name);

    public void put(String name, Object value);

    public void putString(String name, String value);

    public void putInt(String name, int value);

    public void putBoolean(String name, boolean value);

    public void putDouble(String name, double value);

    public void putId(String name, IDfId value);

    public void putTime(String name, IDfTime value);

    public void putList(String name, IDfList value);

    public void remove(String name);
}
