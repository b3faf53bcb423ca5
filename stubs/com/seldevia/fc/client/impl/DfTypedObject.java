// Stand-in for the repository client library: typed attribute access over a set of attribute values (an object's
// working copy or a query row).
package com.seldevia.fc.client.impl;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfTypedObjectInternal;
import com.seldevia.fc.client.impl.typeddata.NoSuchAttributeException;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.AttrDef;

/**
 * Wraps an AttrData whose attributes hold lists of values, and resolves each attribute's AttrDef
 * first, so an unknown name throws DM_API_E_BADATTRNAME and, through data(), a missing row throws
 * DM_API_E_NO_CURRENT_ROW. Reads convert the stored value with DfValue.convert, and single-valued
 * attributes accept only index 0. Writes run the overridable beforeChange hook, convert to the
 * attribute's data type, then set m_dirty through changed(). After setNull, remove or truncate, a
 * single-valued attribute holds its type default. find compares values by their text, and all
 * three session getters return m_session.
 */
public class DfTypedObject implements IDfTypedObject, IDfTypedObjectInternal
{
    protected AttrData m_data;
    protected DfSession m_session;
    protected IDfSessionManager m_sessionManager;
    protected boolean m_dirty;

    public DfTypedObject(AttrData data, DfSession session)
    {
        m_data = data;
        m_session = session;
    }

    /** the attribute values (for the stand-in's own classes) */
    public AttrData getData()
    {
        return m_data;
    }

    protected AttrData data() throws DfException
    {
        if (m_data == null)
            throw new DfException("DM_API_E_NO_CURRENT_ROW", "No current row: call next() first");
        return m_data;
    }

    protected AttrDef def(String attrName) throws DfException
    {
        AttrDef d = data().getDef(attrName);
        if (d == null)
        {
            DfException e = new DfException("DM_API_E_BADATTRNAME", "Attribute " + attrName + " does not exist"
                + (m_data.has("r_object_type") ? " on type " + m_data.text("r_object_type") : ""));
            e.initCause(new NoSuchAttributeException(attrName));
            throw e;
        }
        return d;
    }

    protected List values(String attrName) throws DfException
    {
        def(attrName);
        return m_data.values(attrName);
    }

    protected Object valueAt(String attrName, int index) throws DfException
    {
        AttrDef d = def(attrName);
        List v = m_data.values(attrName);
        if (!d.isRepeating())
        {
            if (index != 0)
                throw new DfException("DM_API_E_BADINDEX", "Index " + index + " on single attribute " + attrName);
            return m_data.first(attrName);
        }
        if (index < 0 || index >= v.size())
            throw new DfException("DM_API_E_BADINDEX", "Index " + index + " out of range for " + attrName + " (count " + v.size() + ")");
        return v.get(index);
    }

    /** the value of a single attribute, or the first value of a repeating one ("" type default if none) */
    protected Object single(String attrName) throws DfException
    {
        def(attrName);
        return m_data.first(attrName);
    }

    /** checks a change may be made (persistent objects check more) */
    protected void beforeChange(String attrName) throws DfException
    {
        def(attrName);
    }

    protected void changed()
    {
        m_dirty = true;
    }

    /* --------------------------------------------------------------- session */

    public IDfId getObjectId() throws DfException
    {
        if (m_data == null || !m_data.has("r_object_id"))
            return DfId.DF_NULLID;
        return (IDfId)m_data.first("r_object_id");
    }

    public IDfSession getSession()
    {
        return m_session;
    }

    public IDfSession getObjectSession()
    {
        return m_session;
    }

    public IDfSession getOriginalSession()
    {
        return m_session;
    }

    public IDfSessionManager getSessionManager()
    {
        if (m_sessionManager != null)
            return m_sessionManager;
        return m_session == null ? null : m_session.getSessionManager();
    }

    public void setSessionManager(IDfSessionManager sessionManager)
    {
        m_sessionManager = sessionManager;
    }

    /** runs a query in the repository of the given object (in this process: the session's repository) */
    public IDfCollection executeDocbaseScopedQuery(IDfId scopeId, IDfQuery query, int queryType) throws DfException
    {
        if (m_session == null)
            throw new DfException("DM_QUERY_E_NO_SESSION", "No session for query: " + query.getDQL());
        return query.execute(m_session, queryType);
    }

    /* ------------------------------------------------------------ attributes */

    public int getAttrCount() throws DfException
    {
        return data().getCount();
    }

    public IDfAttr getAttr(int index) throws DfException
    {
        List defs = data().getDefs();
        if (index < 0 || index >= defs.size())
            throw new DfException("DM_API_E_BADINDEX", "No attribute at index " + index);
        return (IDfAttr)defs.get(index);
    }

    public int findAttrIndex(String attrName) throws DfException
    {
        List defs = data().getDefs();
        for (int i = 0; i < defs.size(); i++)
            if (((AttrDef)defs.get(i)).getName().equalsIgnoreCase(attrName))
                return i;
        return -1;
    }

    public boolean hasAttr(String attrName) throws DfException
    {
        return m_data != null && m_data.has(attrName);
    }

    public int getAttrDataType(String attrName) throws DfException
    {
        return def(attrName).getDataType();
    }

    public boolean isAttrRepeating(String attrName) throws DfException
    {
        return def(attrName).isRepeating();
    }

    public Enumeration enumAttrs() throws DfException
    {
        return new Vector(data().getDefs()).elements();
    }

    public int getValueCount(String attrName) throws DfException
    {
        AttrDef d = def(attrName);
        return d.isRepeating() ? m_data.values(attrName).size() : 1;
    }

    public boolean isNull(String attrName) throws DfException
    {
        AttrDef d = def(attrName);
        List v = m_data.values(attrName);
        if (v.isEmpty())
            return true;
        Object o = v.get(0);
        if (o instanceof IDfTime)
            return ((IDfTime)o).isNullDate();
        if (o instanceof IDfId)
            return ((IDfId)o).isNull();
        return d.getDataType() == IDfValue.DF_STRING && DfValue.asText(o).length() == 0;
    }

    public String dump() throws DfException
    {
        return data().toString();
    }

    /* ----------------------------------------------------------------- reads */

    public String getString(String attrName) throws DfException
    {
        AttrDef d = def(attrName);
        return d.isRepeating() ? m_data.text(attrName) : DfValue.asText(m_data.first(attrName));
    }

    public int getInt(String attrName) throws DfException
    {
        return ((Integer)DfValue.convert(single(attrName), IDfValue.DF_INTEGER)).intValue();
    }

    public long getLong(String attrName) throws DfException
    {
        Object o = single(attrName);
        if (o instanceof Number)
            return ((Number)o).longValue();
        return (long)((Double)DfValue.convert(o, IDfValue.DF_DOUBLE)).doubleValue();
    }

    public boolean getBoolean(String attrName) throws DfException
    {
        return ((Boolean)DfValue.convert(single(attrName), IDfValue.DF_BOOLEAN)).booleanValue();
    }

    public double getDouble(String attrName) throws DfException
    {
        return ((Double)DfValue.convert(single(attrName), IDfValue.DF_DOUBLE)).doubleValue();
    }

    public IDfId getId(String attrName) throws DfException
    {
        return (IDfId)DfValue.convert(single(attrName), IDfValue.DF_ID);
    }

    public IDfTime getTime(String attrName) throws DfException
    {
        return (IDfTime)DfValue.convert(single(attrName), IDfValue.DF_TIME);
    }

    public IDfValue getValue(String attrName) throws DfException
    {
        AttrDef d = def(attrName);
        return new DfValue(m_data.first(attrName), d.getDataType());
    }

    public IDfValue getValueAt(int index) throws DfException
    {
        AttrDef d = (AttrDef)getAttr(index);
        return new DfValue(m_data.first(d.getName()), d.getDataType());
    }

    public String getAllRepeatingStrings(String attrName, String separator) throws DfException
    {
        List v = values(attrName);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++)
        {
            if (i > 0)
                b.append(separator == null ? "," : separator);
            b.append(DfValue.asText(v.get(i)));
        }
        return b.toString();
    }

    public String getRepeatingString(String attrName, int index) throws DfException
    {
        return DfValue.asText(valueAt(attrName, index));
    }

    public int getRepeatingInt(String attrName, int index) throws DfException
    {
        return ((Integer)DfValue.convert(valueAt(attrName, index), IDfValue.DF_INTEGER)).intValue();
    }

    public long getRepeatingLong(String attrName, int index) throws DfException
    {
        Object o = valueAt(attrName, index);
        return o instanceof Number ? ((Number)o).longValue() : (long)((Double)DfValue.convert(o, IDfValue.DF_DOUBLE)).doubleValue();
    }

    public boolean getRepeatingBoolean(String attrName, int index) throws DfException
    {
        return ((Boolean)DfValue.convert(valueAt(attrName, index), IDfValue.DF_BOOLEAN)).booleanValue();
    }

    public double getRepeatingDouble(String attrName, int index) throws DfException
    {
        return ((Double)DfValue.convert(valueAt(attrName, index), IDfValue.DF_DOUBLE)).doubleValue();
    }

    public IDfId getRepeatingId(String attrName, int index) throws DfException
    {
        return (IDfId)DfValue.convert(valueAt(attrName, index), IDfValue.DF_ID);
    }

    public IDfTime getRepeatingTime(String attrName, int index) throws DfException
    {
        return (IDfTime)DfValue.convert(valueAt(attrName, index), IDfValue.DF_TIME);
    }

    public IDfValue getRepeatingValue(String attrName, int index) throws DfException
    {
        return new DfValue(valueAt(attrName, index), def(attrName).getDataType());
    }

    /* ---------------------------------------------------------------- writes */

    /** sets the single value (on a repeating attribute: the value at index 0) */
    protected void put(String attrName, Object value) throws DfException
    {
        beforeChange(attrName);
        AttrDef d = def(attrName);
        List v = m_data.values(attrName);
        Object c = DfValue.convert(value, d.getDataType());
        if (d.isRepeating())
        {
            if (v.isEmpty())
                v.add(c);
            else
                v.set(0, c);
        }
        else
        {
            v.clear();
            v.add(c);
        }
        changed();
    }

    protected void putAt(String attrName, int index, Object value) throws DfException
    {
        beforeChange(attrName);
        AttrDef d = def(attrName);
        if (!d.isRepeating())
        {
            if (index != 0)
                throw new DfException("DM_API_E_BADINDEX", "Index " + index + " on single attribute " + attrName);
            put(attrName, value);
            return;
        }
        List v = m_data.values(attrName);
        if (index < 0 || index > v.size())
            throw new DfException("DM_API_E_BADINDEX", "Index " + index + " out of range for " + attrName);
        Object c = DfValue.convert(value, d.getDataType());
        if (index == v.size())
            v.add(c);
        else
            v.set(index, c);
        changed();
    }

    protected void add(String attrName, Object value) throws DfException
    {
        beforeChange(attrName);
        AttrDef d = def(attrName);
        if (!d.isRepeating())
        {
            put(attrName, value);
            return;
        }
        m_data.values(attrName).add(DfValue.convert(value, d.getDataType()));
        changed();
    }

    protected void insertAt(String attrName, int index, Object value) throws DfException
    {
        beforeChange(attrName);
        AttrDef d = def(attrName);
        if (!d.isRepeating())
        {
            put(attrName, value);
            return;
        }
        List v = m_data.values(attrName);
        if (index < 0 || index > v.size())
            throw new DfException("DM_API_E_BADINDEX", "Index " + index + " out of range for " + attrName);
        v.add(index, DfValue.convert(value, d.getDataType()));
        changed();
    }

    protected int find(String attrName, Object value) throws DfException
    {
        AttrDef d = def(attrName);
        List v = m_data.values(attrName);
        Object c = DfValue.convert(value, d.getDataType());
        for (int i = 0; i < v.size(); i++)
        {
            Object o = v.get(i);
            if (o == null ? c == null : DfValue.asText(o).equals(DfValue.asText(c)))
                return i;
        }
        return -1;
    }

    public void setString(String attrName, String value) throws DfException
    {
        put(attrName, value == null ? "" : value);
    }

    public void setInt(String attrName, int value) throws DfException
    {
        put(attrName, Integer.valueOf(value));
    }

    public void setBoolean(String attrName, boolean value) throws DfException
    {
        put(attrName, Boolean.valueOf(value));
    }

    public void setDouble(String attrName, double value) throws DfException
    {
        put(attrName, Double.valueOf(value));
    }

    public void setId(String attrName, IDfId value) throws DfException
    {
        put(attrName, value == null ? DfId.DF_NULLID : value);
    }

    public void setTime(String attrName, IDfTime value) throws DfException
    {
        put(attrName, value);
    }

    public void setValue(String attrName, IDfValue value) throws DfException
    {
        put(attrName, value);
    }

    public void setNull(String attrName) throws DfException
    {
        beforeChange(attrName);
        AttrDef d = def(attrName);
        List v = m_data.values(attrName);
        v.clear();
        if (!d.isRepeating())
            v.add(DfValue.defaultOf(d.getDataType()));
        changed();
    }

    public void setRepeatingString(String attrName, int index, String value) throws DfException
    {
        putAt(attrName, index, value == null ? "" : value);
    }

    public void setRepeatingInt(String attrName, int index, int value) throws DfException
    {
        putAt(attrName, index, Integer.valueOf(value));
    }

    public void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException
    {
        putAt(attrName, index, Boolean.valueOf(value));
    }

    public void setRepeatingDouble(String attrName, int index, double value) throws DfException
    {
        putAt(attrName, index, Double.valueOf(value));
    }

    public void setRepeatingId(String attrName, int index, IDfId value) throws DfException
    {
        putAt(attrName, index, value);
    }

    public void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException
    {
        putAt(attrName, index, value);
    }

    public void setRepeatingValue(String attrName, int index, IDfValue value) throws DfException
    {
        putAt(attrName, index, value);
    }

    public void appendString(String attrName, String value) throws DfException
    {
        add(attrName, value == null ? "" : value);
    }

    public void appendInt(String attrName, int value) throws DfException
    {
        add(attrName, Integer.valueOf(value));
    }

    public void appendBoolean(String attrName, boolean value) throws DfException
    {
        add(attrName, Boolean.valueOf(value));
    }

    public void appendDouble(String attrName, double value) throws DfException
    {
        add(attrName, Double.valueOf(value));
    }

    public void appendId(String attrName, IDfId value) throws DfException
    {
        add(attrName, value);
    }

    public void appendTime(String attrName, IDfTime value) throws DfException
    {
        add(attrName, value);
    }

    public void appendValue(String attrName, IDfValue value) throws DfException
    {
        add(attrName, value);
    }

    public void insertString(String attrName, int index, String value) throws DfException
    {
        insertAt(attrName, index, value == null ? "" : value);
    }

    public void insertInt(String attrName, int index, int value) throws DfException
    {
        insertAt(attrName, index, Integer.valueOf(value));
    }

    public void insertBoolean(String attrName, int index, boolean value) throws DfException
    {
        insertAt(attrName, index, Boolean.valueOf(value));
    }

    public void insertDouble(String attrName, int index, double value) throws DfException
    {
        insertAt(attrName, index, Double.valueOf(value));
    }

    public void insertId(String attrName, int index, IDfId value) throws DfException
    {
        insertAt(attrName, index, value);
    }

    public void insertTime(String attrName, int index, IDfTime value) throws DfException
    {
        insertAt(attrName, index, value);
    }

    public void insertValue(String attrName, int index, IDfValue value) throws DfException
    {
        insertAt(attrName, index, value);
    }

    public int findString(String attrName, String value) throws DfException
    {
        return find(attrName, value);
    }

    public int findInt(String attrName, int value) throws DfException
    {
        return find(attrName, Integer.valueOf(value));
    }

    public int findBoolean(String attrName, boolean value) throws DfException
    {
        return find(attrName, Boolean.valueOf(value));
    }

    public int findDouble(String attrName, double value) throws DfException
    {
        return find(attrName, Double.valueOf(value));
    }

    public int findId(String attrName, IDfId value) throws DfException
    {
        return find(attrName, value);
    }

    public int findTime(String attrName, IDfTime value) throws DfException
    {
        return find(attrName, value);
    }

    public int findValue(String attrName, IDfValue value) throws DfException
    {
        return find(attrName, value);
    }

    public void remove(String attrName, int index) throws DfException
    {
        beforeChange(attrName);
        AttrDef d = def(attrName);
        List v = m_data.values(attrName);
        if (index < 0 || index >= v.size())
            throw new DfException("DM_API_E_BADINDEX", "Index " + index + " out of range for " + attrName);
        v.remove(index);
        if (!d.isRepeating())
            v.add(DfValue.defaultOf(d.getDataType()));
        changed();
    }

    public void removeAll(String attrName) throws DfException
    {
        setNull(attrName);
    }

    public void truncate(String attrName, int index) throws DfException
    {
        beforeChange(attrName);
        List v = values(attrName);
        while (v.size() > Math.max(index, 0))
            v.remove(v.size() - 1);
        if (!def(attrName).isRepeating() && v.isEmpty())
            v.add(DfValue.defaultOf(def(attrName).getDataType()));
        changed();
    }

    public String toString()
    {
        return m_data == null ? "(no row)" : String.valueOf(m_data.first("r_object_id"));
    }
}
