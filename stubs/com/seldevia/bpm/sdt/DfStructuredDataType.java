// Stand-in for the process-engine library: a structured data type read from its repository definition
// (a dmc_sdt object: object_name, repeating attr_name / attr_type / attr_repeating).
package com.seldevia.bpm.sdt;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class DfStructuredDataType implements IDfStructuredDataType
{
    public static final String TYPE = "dmc_sdt";

    private final String m_name;
    private final IDfStructuredDataTypeAttribute[] m_attributes;

    private DfStructuredDataType(String name, IDfStructuredDataTypeAttribute[] attributes)
    {
        m_name = name;
        m_attributes = attributes;
    }

    /** The structured data type of the given name, or null when the repository has none. */
    public static IDfStructuredDataType load(IDfSession session, String name) throws DfException
    {
        IDfId id = null;
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id, object_name from " + TYPE);
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (coll.next() && id == null)
            {
                if (name.equals(coll.getString("object_name")))
                    id = coll.getId("r_object_id");
            }
        }
        finally
        {
            coll.close();
        }
        if (id == null)
            return null;
        IDfPersistentObject def = session.getObject(id);
        int count = def.getValueCount("attr_name");
        IDfStructuredDataTypeAttribute[] attributes = new IDfStructuredDataTypeAttribute[count];
        for (int i = 0; i < count; i++)
        {
            attributes[i] = new Attribute(def.getRepeatingString("attr_name", i),
                DfPrimitiveType.forId(def.getRepeatingInt("attr_type", i)), def.getRepeatingBoolean("attr_repeating", i));
        }
        return new DfStructuredDataType(name, attributes);
    }

    public String getName()
    {
        return m_name;
    }

    public IDfStructuredDataTypeAttribute[] getAttributes()
    {
        return m_attributes.clone();
    }

    public IDfStructuredDataTypeAttribute getAttribute(String name)
    {
        for (IDfStructuredDataTypeAttribute attr : m_attributes)
        {
            if (attr.getName().equals(name))
                return attr;
        }
        return null;
    }

    private static class Attribute implements IDfStructuredDataTypeAttribute
    {
        private final String m_name;
        private final IDfPrimitiveType m_type;
        private final boolean m_repeating;

        Attribute(String name, IDfPrimitiveType type, boolean repeating)
        {
            m_name = name;
            m_type = type;
            m_repeating = repeating;
        }

        public String getName()
        {
            return m_name;
        }

        public IDfPrimitiveType getPrimitiveType()
        {
            return m_type;
        }

        public boolean isRepeating()
        {
            return m_repeating;
        }
    }
}
