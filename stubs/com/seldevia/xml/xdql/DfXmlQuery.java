// Stand-in for the XML-query library: runs the DQL through the repository client and writes the rows as
// <xdql><object><attribute>value</attribute>..</object>..</xdql> (repeating values as repeated elements).
package com.seldevia.xml.xdql;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

public class DfXmlQuery implements IDfXmlQuery
{
    private String m_dql;
    private String m_xml;
    private DfException m_failure;

    public void init()
    {
        m_dql = null;
        m_xml = null;
        m_failure = null;
    }

    public void setDql(String dql)
    {
        m_dql = dql;
    }

    public void execute(int queryType, IDfSession session)
    {
        m_xml = null;
        m_failure = null;
        try
        {
            m_xml = run(queryType, session);
        }
        catch (DfException e)
        {
            m_failure = e;
        }
    }

    private String run(int queryType, IDfSession session) throws DfException
    {
        IDfQuery query = new DfQuery();
        query.setDQL(m_dql);
        IDfCollection coll = query.execute(session, queryType);
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\n<xdql>\n");
        try
        {
            while (coll.next())
            {
                xml.append("<object>\n");
                int count = coll.getAttrCount();
                for (int i = 0; i < count; i++)
                {
                    IDfAttr attr = coll.getAttr(i);
                    String name = attr.getName();
                    int values = coll.getValueCount(name);
                    for (int v = 0; v < values; v++)
                        xml.append('<').append(name).append('>').append(escape(coll.getRepeatingString(name, v))).append("</").append(name).append(">\n");
                }
                xml.append("</object>\n");
            }
        }
        finally
        {
            coll.close();
        }
        return xml.append("</xdql>\n").toString();
    }

    private static String escape(String value)
    {
        if (value == null)
            return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getXMLString() throws DfException
    {
        if (m_failure != null)
            throw m_failure;
        return m_xml;
    }
}
