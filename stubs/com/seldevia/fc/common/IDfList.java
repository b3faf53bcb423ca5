// Stand-in for the repository client library: a list of values or objects.
package com.seldevia.fc.common;

public interface IDfList
{
    public int getCount();

    public Object get(int index) throws DfException;

    public String getString(int index) throws DfException;

    public IDfId getId(int index) throws DfException;

    public int getInt(int index) throws DfException;

    public boolean getBoolean(int index) throws DfException;

    public double getDouble(int index) throws DfException;

    public IDfTime getTime(int index) throws DfException;

    public void append(Object value) throws DfException;

    public void appendString(String value) throws DfException;

    public void appendId(IDfId value) throws DfException;

    public void appendInt(int value) throws DfException;

    public void appendBoolean(boolean value) throws DfException;

    public void appendDouble(double value) throws DfException;

    public void appendTime(IDfTime value) throws DfException;

    public void set(int index, Object value) throws DfException;

    public void setString(int index, String value) throws DfException;

    public void insert(int index, Object value) throws DfException;

    public void remove(int index) throws DfException;

    public void removeAll() throws DfException;

    public int findStringIndex(String value) throws DfException;

    public int findIndex(Object value) throws DfException;

    public int getElementType();

    public void setElementType(int type);
}
