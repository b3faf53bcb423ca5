// Stand-in for the repository client library: a query statement (DQL) run against a session.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfQuery
{
    public static final int DF_READ_QUERY = 0;
    public static final int DF_QUERY = 1;
    public static final int DF_CACHE_QUERY = 2;
    public static final int DF_EXEC_QUERY = 3;
    public static final int DF_EXECREAD_QUERY = 4;
    public static final int DF_APPLY = 5;
    public static final int READ_QUERY = DF_READ_QUERY;

    public void setDQL(String dql);

    public String getDQL();

    public void setBatchSize(int batchSize);

    public int getBatchSize();

    public IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
