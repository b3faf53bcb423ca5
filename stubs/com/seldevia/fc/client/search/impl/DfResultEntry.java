// Stand-in for the repository client library (search): one result: the attribute values of a found object, its source and the search terms it holds.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DfResultEntry implements IDfResultEntry
{
    private final String m_source;
    private final boolean m_repositoryObject;
    private String m_key;
    /** name to DfResultAttr */
    private final Map m_attrs = new LinkedHashMap();
    /** name to List of IDfValue */
    private final Map m_values = new LinkedHashMap();
    private final List m_matchingTerms = new ArrayList();

    public DfResultEntry(String source, boolean repositoryObject)
    {
        m_source = source;
        m_repositoryObject = repositoryObject;
    }

    /** A result made from the current row of a collection. */
    public static DfResultEntry fromRow(String source, IDfCollection row) throws DfException
    {
        DfResultEntry entry = new DfResultEntry(source, true);
        for (int i = 0; i < row.getAttrCount(); i++)
        {
            String name = row.getAttr(i).getName();
            boolean repeating = row.getAttr(i).isRepeating();
            List values = new ArrayList();
            if (repeating)
            {
                for (int j = 0; j < row.getValueCount(name); j++)
                    values.add(row.getRepeatingValue(name, j));
            }
            else
                values.add(row.getValue(name));
            entry.putAttr(new DfResultAttr(name, row.getAttr(i).getDataType(), repeating, row.getAttr(i).getLength()), values);
        }
        IDfValue id = entry.getValue("r_object_id");
        entry.setKey(id != null && id.asString().length() > 0 ? id.asString() : source + "#" + System.identityHashCode(entry));
        return entry;
    }

    public void putAttr(DfResultAttr attr, List values)
    {
        m_attrs.put(attr.getName(), attr);
        m_values.put(attr.getName(), values);
    }

    public void setKey(String key)
    {
        m_key = key;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getSource()
    {
        return m_source;
    }

    public boolean isRepositoryObject()
    {
        return m_repositoryObject;
    }

    public boolean isUrlAddressible()
    {
        return false;
    }

    public int getAttrCount()
    {
        return m_attrs.size();
    }

    public IDfAttr getAttr(int index)
    {
        return (IDfAttr) new ArrayList(m_attrs.values()).get(index);
    }

    public IDfAttr getAttr(String attrName)
    {
        return (IDfAttr) m_attrs.get(attrName);
    }

    public boolean hasAttr(String attrName)
    {
        return m_attrs.containsKey(attrName);
    }

    public boolean isAttrRepeating(String attrName)
    {
        IDfAttr attr = getAttr(attrName);
        return attr != null && attr.isRepeating();
    }

    public IDfEnumeration enumAttrs()
    {
        return new DfEnumeration(m_attrs.values());
    }

    private List values(String attrName)
    {
        List values = (List) m_values.get(attrName);
        return values != null ? values : new ArrayList();
    }

    public int getValueCount(String attrName)
    {
        return values(attrName).size();
    }

    public IDfValue getValue(String attrName)
    {
        List values = values(attrName);
        return values.isEmpty() ? null : (IDfValue) values.get(0);
    }

    private IDfValue getValueAt(String attrName, int index)
    {
        List values = values(attrName);
        return index >= 0 && index < values.size() ? (IDfValue) values.get(index) : null;
    }

    public String getString(String attrName)
    {
        IDfValue v = getValue(attrName);
        return v != null ? v.asString() : "";
    }

    public IDfId getId(String attrName)
    {
        IDfValue v = getValue(attrName);
        return v != null ? v.asId() : new DfId("0000000000000000");
    }

    public IDfTime getTime(String attrName)
    {
        IDfValue v = getValue(attrName);
        return v != null ? v.asTime() : DfTime.DF_NULLDATE;
    }

    public String getRepeatingString(String attrName, int index)
    {
        IDfValue v = getValueAt(attrName, index);
        return v != null ? v.asString() : "";
    }

    public IDfTime getRepeatingTime(String attrName, int index)
    {
        IDfValue v = getValueAt(attrName, index);
        return v != null ? v.asTime() : DfTime.DF_NULLDATE;
    }

    public String getAllRepeatingStrings(String attrName, String separator)
    {
        List values = values(attrName);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < values.size(); i++)
        {
            if (i > 0 && separator != null)
                buf.append(separator);
            buf.append(((IDfValue) values.get(i)).asString());
        }
        return buf.toString();
    }

    public IDfEnumeration getMatchingTerms()
    {
        return new DfEnumeration(m_matchingTerms);
    }

    public List getMatchingTermList()
    {
        return m_matchingTerms;
    }

    /** Records the terms found in the text values of the result. */
    public void findMatchingTerms(List terms)
    {
        for (int t = 0; t < terms.size(); t++)
        {
            String term = ((String) terms.get(t)).toLowerCase().replace("*", "");
            if (term.length() == 0)
                continue;
            for (java.util.Iterator it = m_values.values().iterator(); it.hasNext();)
            {
                List values = (List) it.next();
                boolean found = false;
                for (int i = 0; i < values.size() && !found; i++)
                {
                    IDfValue v = (IDfValue) values.get(i);
                    found = v != null && v.getDataType() == IDfValue.DF_STRING && v.asString().toLowerCase().indexOf(term) >= 0;
                }
                if (found)
                {
                    m_matchingTerms.add(terms.get(t));
                    break;
                }
            }
        }
    }
}
