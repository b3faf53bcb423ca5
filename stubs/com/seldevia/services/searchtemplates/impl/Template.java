// Stand-in for the search template service library: a search template made from a search definition.
package com.seldevia.services.searchtemplates.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.searchtemplates.IConstraint;
import com.seldevia.services.searchtemplates.ISearchTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions of the definition are the template's constraints; those the user fills in when searching are
 * the free ones, the others fixed.
 */
class Template implements ISearchTemplate
{
    final IDfSessionManager m_sessionManager;
    final String m_docbase;
    final IDfSmartListDefinition m_definition;
    String m_name;
    String m_description;
    boolean m_private;
    List<String> m_free = new ArrayList<String>();

    Template(IDfSessionManager sessionManager, String docbase, IDfSmartListDefinition definition)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
        m_definition = definition;
    }

    public String getObjectName()
    {
        return m_name;
    }

    public void setObjectName(String name)
    {
        m_name = name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public IDfSmartListDefinition getOriginalDefinition()
    {
        return m_definition;
    }

    /** The search sources (IDfSearchSource) the definition searches. */
    public List getSources() throws DfException
    {
        List<Object> out = new ArrayList<Object>();
        IDfQueryDefinition qd = m_definition.getQueryDefinition();
        if (qd == null)
            return out;
        IDfSearchService ss = DfClient.getLocalClient().newSearchService(m_sessionManager, m_docbase);
        IDfSearchSourceMap map = ss.getSourceMap();
        IDfEnumeration e = qd.getSelectedSources();
        while (e.hasMoreElements())
        {
            Object o = e.nextElement();
            Object src = (o instanceof String) ? map.getSource((String) o) : o;
            if (src != null)
                out.add(src);
        }
        return out;
    }

    private IDfExpressionSet root()
    {
        IDfQueryDefinition qd = m_definition.getQueryDefinition();
        return (qd instanceof IDfQueryBuilder) ? ((IDfQueryBuilder) qd).getRootExpressionSet() : null;
    }

    public List getOverridableConstraints() throws DfException
    {
        List<IConstraint> out = new ArrayList<IConstraint>();
        IDfExpressionSet root = root();
        if (root != null)
            Constraints.collect(root, "c", out);
        return out;
    }

    public IConstraint getConstraint(String id) throws DfException
    {
        for (Object o : getOverridableConstraints())
        {
            if (((IConstraint) o).getId().equals(id))
                return (IConstraint) o;
        }
        return null;
    }

    public List getFixedConstraintsIds() throws DfException
    {
        List<String> out = new ArrayList<String>();
        for (Object o : getOverridableConstraints())
        {
            String id = ((IConstraint) o).getId();
            if (!m_free.contains(id))
                out.add(id);
        }
        return out;
    }

    public List getFreeConstraintsIds()
    {
        return new ArrayList<String>(m_free);
    }

    public void setFreeConstraintsIds(List ids)
    {
        m_free = new ArrayList<String>();
        for (Object o : ids)
            m_free.add((String) o);
    }

    /** The groups of conditions (they are no constraints of their own). */
    public List getUnmodifiableExpressions()
    {
        List<IDfExpression> out = new ArrayList<IDfExpression>();
        IDfExpressionSet root = root();
        if (root != null)
            groups(root, out);
        return out;
    }

    private static void groups(IDfExpressionSet set, List<IDfExpression> out)
    {
        IDfEnumeration e = set.getExpressions();
        while (e.hasMoreElements())
        {
            Object x = e.nextElement();
            if (x instanceof IDfExpressionSet)
            {
                out.add((IDfExpression) x);
                groups((IDfExpressionSet) x, out);
            }
        }
    }

    /** The groups and the conditions of the fixed constraints. */
    public List getUnmodifiableAndFixedExpressions() throws DfException
    {
        List out = getUnmodifiableExpressions();
        List fixed = getFixedConstraintsIds();
        for (Object o : getOverridableConstraints())
        {
            Constraints.Base c = (Constraints.Base) o;
            if (fixed.contains(c.getId()))
                out.add(c.m_expr);
        }
        return out;
    }

    public boolean isPrivate()
    {
        return m_private;
    }
}
