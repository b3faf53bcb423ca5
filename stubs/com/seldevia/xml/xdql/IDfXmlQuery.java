// Stand-in for the XML-query library: runs a DQL query and gives the result as XML.
package com.seldevia.xml.xdql;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IDfXmlQuery
{
    int DF_READ_QUERY = 0;

    void init();

    void setDql(String dql);

    /** Runs the query (queryType as for IDfQuery.execute); a failure is reported by getXMLString. */
    void execute(int queryType, IDfSession session);

    /** The result as XML; throws the failure of the query, if it failed. */
    String getXMLString() throws DfException;
}
