// Stand-in for the repository client library: an object with typed single and repeating attributes
// (a repository object or a query result row).
package com.seldevia.fc.client;

import java.util.Enumeration;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

public interface IDfTypedObject
{
    public IDfId getObjectId() throws DfException;

    public IDfSession getSession();

    public IDfSession getObjectSession();

    public IDfSession getOriginalSession();

    public IDfSessionManager getSessionManager();

    public void setSessionManager(IDfSessionManager sessionManager) throws DfException;

    public int getAttrCount() throws DfException;

    public IDfAttr getAttr(int index) throws DfException;

    public int findAttrIndex(String attrName) throws DfException;

    public boolean hasAttr(String attrName) throws DfException;

    public int getAttrDataType(String attrName) throws DfException;

    public boolean isAttrRepeating(String attrName) throws DfException;

    public Enumeration enumAttrs() throws DfException;

    public int getValueCount(String attrName) throws DfException;

    public boolean isNull(String attrName) throws DfException;

    public String dump() throws DfException;

    public String getString(String attrName) throws DfException;

    public int getInt(String attrName) throws DfException;

    public long getLong(String attrName) throws DfException;

    public boolean getBoolean(String attrName) throws DfException;

    public double getDouble(String attrName) throws DfException;

    public IDfId getId(String attrName) throws DfException;

    public IDfTime getTime(String attrName) throws DfException;

    public IDfValue getValue(String attrName) throws DfException;

    public IDfValue getValueAt(int index) throws DfException;

    public String getAllRepeatingStrings(String attrName, String separator) throws DfException;

    public String getRepeatingString(String attrName, int index) throws DfException;

    public int getRepeatingInt(String attrName, int index) throws DfException;

    public long getRepeatingLong(String attrName, int index) throws DfException;

    public boolean getRepeatingBoolean(String attrName, int index) throws DfException;

    public double getRepeatingDouble(String attrName, int index) throws DfException;

    public IDfId getRepeatingId(String attrName, int index) throws DfException;

    public IDfTime getRepeatingTime(String attrName, int index) throws DfException;

    public IDfValue getRepeatingValue(String attrName, int index) throws DfException;

    public void setString(String attrName, String value) throws DfException;

    public void setInt(String attrName, int value) throws DfException;

    public void setBoolean(String attrName, boolean value) throws DfException;

    public void setDouble(String attrName, double value) throws DfException;

    public void setId(String attrName, IDfId value) throws DfException;

    public void setTime(String attrName, IDfTime value) throws DfException;

    public void setValue(String attrName, IDfValue value) throws DfException;

    public void setNull(String attrName) throws DfException;

    public void setRepeatingString(String attrName, int index, String value) throws DfException;

    public void setRepeatingInt(String attrName, int index, int value) throws DfException;

    public void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException;

    public void setRepeatingDouble(String attrName, int index, double value) throws DfException;

    public void setRepeatingId(String attrName, int index, IDfId value) throws DfException;

    public void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException;

    public void setRepeatingValue(String attrName, int index, IDfValue value) throws DfException;

    public void appendString(String attrName, String value) throws DfException;

    public void appendInt(String attrName, int value) throws DfException;

    public void appendBoolean(String attrName, boolean value) throws DfException;

    public void appendDouble(String attrName, double value) throws DfException;

    public void appendId(String attrName, IDfId value) throws DfException;

    public void appendTime(String attrName, IDfTime value) throws DfException;

    public void appendValue(String attrName, IDfValue value) throws DfException;

    public void insertString(String attrName, int index, String value) throws DfException;

    public void insertInt(String attrName, int index, int value) throws DfException;

    public void insertBoolean(String attrName, int index, boolean value) throws DfException;

    public void insertDouble(String attrName, int index, double value) throws DfException;

    public void insertId(String attrName, int index, IDfId value) throws DfException;

    public void insertTime(String attrName, int index, IDfTime value) throws DfException;

    public void insertValue(String attrName, int index, IDfValue value) throws DfException;

    public int findString(String attrName, String value) throws DfException;

    public int findInt(String attrName, int value) throws DfException;

    public int findBoolean(String attrName, boolean value) throws DfException;

    public int findDouble(String attrName, double value) throws DfException;

    public int findId(String attrName, IDfId value) throws DfException;

    public int findTime(String attrName, IDfTime value) throws DfException;

    public int findValue(String attrName, IDfValue value) throws DfException;

    public void remove(String attrName, int index) throws DfException;

    public void removeAll(String attrName) throws DfException;

    public void truncate(String attrName, int index) throws DfException;
}
