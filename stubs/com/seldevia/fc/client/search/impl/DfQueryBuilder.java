// Stand-in for the repository client library (search): a query built from an object type, expressions, scopes and options.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfQueryBuilder extends DfQueryDefinition implements IDfQueryBuilder
{
    private final String m_objectType;
    private DfExpressionSet m_root = new DfExpressionSet(DfExpressionSet.AND);
    private final List m_scopes = new ArrayList();
    private final List m_resultAttributes = new ArrayList();
    private boolean m_includeAllVersions;
    private boolean m_includeHiddenObjects;
    private boolean m_databaseSearchRequested;

    public DfQueryBuilder(DfSearchService service, String objectType)
    {
        super(service);
        m_objectType = (objectType == null || objectType.length() == 0) ? "dm_sysobject" : objectType;
    }

    public boolean isQueryBuilder()
    {
        return true;
    }

    public String getObjectType()
    {
        return m_objectType;
    }

    public IDfExpressionSet getRootExpressionSet()
    {
        return m_root;
    }

    public DfExpressionSet getRoot()
    {
        return m_root;
    }

    void setRoot(DfExpressionSet root)
    {
        m_root = root;
    }

    public void addLocationScope(String sourceName, String folderPath, boolean descend) throws DfException
    {
        m_scopes.add(new DfLocationQueryScope(getService(), sourceName, folderPath, descend));
    }

    public IDfEnumeration getScopes()
    {
        return new DfEnumeration(m_scopes);
    }

    public List getScopeList()
    {
        return m_scopes;
    }

    public boolean isIncludeAllVersions()
    {
        return m_includeAllVersions;
    }

    public void setIncludeAllVersions(boolean include)
    {
        m_includeAllVersions = include;
    }

    public boolean isIncludeHiddenObjects()
    {
        return m_includeHiddenObjects;
    }

    public void setIncludeHiddenObjects(boolean include)
    {
        m_includeHiddenObjects = include;
    }

    public boolean isDatabaseSearchRequested()
    {
        return m_databaseSearchRequested;
    }

    public void setDatabaseSearchRequested(boolean requested)
    {
        m_databaseSearchRequested = requested;
    }

    public void addResultAttribute(String attrName)
    {
        if (attrName != null && !m_resultAttributes.contains(attrName))
            m_resultAttributes.add(attrName);
    }

    public IDfEnumeration getResultAttributes()
    {
        return new DfEnumeration(m_resultAttributes);
    }

    public List getResultAttributeList()
    {
        return m_resultAttributes;
    }

    public DfQueryDefinition copyDefinition()
    {
        DfQueryBuilder copy = new DfQueryBuilder(getService(), m_objectType);
        copySourcesTo(copy);
        copy.m_root = (DfExpressionSet) m_root.copyExpression();
        copy.m_scopes.addAll(m_scopes);
        copy.m_resultAttributes.addAll(m_resultAttributes);
        copy.m_includeAllVersions = m_includeAllVersions;
        copy.m_includeHiddenObjects = m_includeHiddenObjects;
        copy.m_databaseSearchRequested = m_databaseSearchRequested;
        return copy;
    }
}
