// Stand-in for the repository client library (search): makes query definitions and reads/writes smart list definitions (XML).
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfPassThroughQuery;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;

import java.io.InputStream;
import java.io.OutputStream;

public class DfQueryManager implements IDfQueryManager
{
    private final DfSearchService m_service;

    public DfQueryManager(DfSearchService service)
    {
        m_service = service;
    }

    public IDfQueryBuilder newQueryBuilder()
    {
        return new DfQueryBuilder(m_service, "dm_sysobject");
    }

    public IDfQueryBuilder newQueryBuilder(String objectType) throws DfException
    {
        if (objectType != null && objectType.length() > 0)
            DfDqlTranslator.checkName(objectType);
        return new DfQueryBuilder(m_service, objectType);
    }

    public IDfPassThroughQuery newPassThroughQuery(String query)
    {
        return new DfPassThroughQuery(m_service, query);
    }

    public IDfSmartListDefinition newSmartListDefinition()
    {
        return new DfSmartListDefinition();
    }

    public void saveSmartListDefinition(IDfSmartListDefinition definition, OutputStream out) throws DfException
    {
        DfSmartListXml.write((DfSmartListDefinition) definition, null, null, out);
    }

    public IDfSmartListDefinition loadSmartListDefinition(InputStream in) throws DfException
    {
        return DfSmartListXml.read(m_service, in).getDefinition();
    }
}
