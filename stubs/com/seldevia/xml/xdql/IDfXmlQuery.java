// Stand-in for the XML-query library: runs a DQL query and gives the result as XML.
package com.seldevia.xml.xdql;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IDfXmlQuery
{
    int DF_READ_QUERY = 0;

    void init();

    void setDql(String dql);

    /** Runs the query (queryType as for IDfQuery.execute). */
    void execute(int queryType, IDfSession session) throws DfException;

    String getXMLString();
}
