// Stand-in for the search template service library: makes search templates and keeps them in the repository.
package com.seldevia.services.searchtemplates.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfLocationQueryScope;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfRelativeDateExpression;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.client.search.IDfValueRangeAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.ServiceRegistry;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.searchtemplates.IPersistentSearchTemplate;
import com.seldevia.services.searchtemplates.ISearchTemplate;
import com.seldevia.services.searchtemplates.ISearchTemplateService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

public class SearchTemplateService extends AbstractService implements ISearchTemplateService
{
    static final String TYPE = "dm_search_template";
    private static final String LIST_COLUMNS = "r_object_id, object_name, title, owner_name, r_modify_date, r_creation_date, is_private, r_object_type";

    private static IDfQueryManager queryManager(IDfSessionManager sm, String docbase) throws DfException
    {
        return DfClient.getLocalClient().newSearchService(sm, docbase).newQueryMgr();
    }

    static IDfSmartListDefinition readDefinition(IDfSessionManager sm, String docbase, InputStream in) throws DfException
    {
        return queryManager(sm, docbase).loadSmartListDefinition(in);
    }

    public ISearchTemplate createTemplate(IDfSmartListDefinition definition) throws DfException
    {
        IDfSession session = session();
        try
        {
            return new Template(getSessionManager(), session.getDocbaseName(), definition);
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Saves a template (its definition as content) in a folder.
     */
    public IPersistentSearchTemplate createPersistentTemplate(ISearchTemplate template, String folderPath, boolean isPrivate) throws DfException
    {
        IDfSession session = session();
        IDfSysObject o = (IDfSysObject) session.newObject(TYPE);
        o.setObjectName(template.getObjectName() == null ? "" : template.getObjectName());
        o.setTitle(template.getDescription() == null ? "" : template.getDescription());
        o.setBoolean("is_private", isPrivate);
        for (Object id : template.getFreeConstraintsIds())
            o.appendString("free_constraint_ids", (String) id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        queryManager(getSessionManager(), session.getDocbaseName()).saveSmartListDefinition(template.getOriginalDefinition(), out);
        o.setContentType("xml");
        o.setContent(out);
        if (folderPath != null && folderPath.length() > 0)
            o.link(folderPath);
        o.save();
        return (IPersistentSearchTemplate) ServiceRegistry.wrap(o);
    }

    public IDfCollection getAllTemplates() throws DfException
    {
        IDfSession session = session();
        return Dql.query(session, "select " + LIST_COLUMNS + " from " + TYPE + " where is_private = false or owner_name = ? order by object_name",
                         session.getLoginUserName());
    }

    public IDfCollection getCurrentUserTemplates() throws DfException
    {
        IDfSession session = session();
        return Dql.query(session, "select " + LIST_COLUMNS + " from " + TYPE + " where owner_name = ? order by object_name", session.getLoginUserName());
    }

    /**
     * The template's search with the values given for its free constraints (keyed by constraint id; several
     * values of a list separated by commas).
     */
    public IDfSmartListDefinition instantiate(IPersistentSearchTemplate template, Map values) throws DfException
    {
        IDfSession session = session();
        String docbase = session.getDocbaseName();
        IDfQueryManager qm = queryManager(getSessionManager(), docbase);
        IDfSmartListDefinition original = template.getOriginalDefinition();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        qm.saveSmartListDefinition(original, out);
        IDfSmartListDefinition copy = qm.loadSmartListDefinition(new ByteArrayInputStream(out.toByteArray()));
        IDfQueryDefinition qd = original.getQueryDefinition();
        if (!(qd instanceof IDfQueryBuilder))
            return copy;
        IDfQueryBuilder from = (IDfQueryBuilder) qd;
        IDfQueryBuilder to = qm.newQueryBuilder(from.getObjectType());
        IDfEnumeration src = from.getSelectedSources();
        while (src.hasMoreElements())
            to.addSelectedSource(String.valueOf(src.nextElement()));
        IDfEnumeration scopes = from.getScopes();
        while (scopes.hasMoreElements())
        {
            Object sc = scopes.nextElement();
            if (sc instanceof IDfLocationQueryScope)
            {
                IDfLocationQueryScope l = (IDfLocationQueryScope) sc;
                to.addLocationScope(l.getSource(), l.getLocationPath().getFullPath(), true);
            }
        }
        IDfEnumeration attrs = from.getResultAttributes();
        while (attrs.hasMoreElements())
            to.addResultAttribute(String.valueOf(attrs.nextElement()));
        to.setIncludeAllVersions(from.isIncludeAllVersions());
        to.setIncludeHiddenObjects(from.isIncludeHiddenObjects());
        to.setDatabaseSearchRequested(from.isDatabaseSearchRequested());
        IDfExpressionSet target = to.getRootExpressionSet();
        IDfExpressionSet root = from.getRootExpressionSet();
        if (target.getLogicalOperator() != root.getLogicalOperator())
            target = target.addExpressionSet(root.getLogicalOperator());
        copy(root, target, "c", template.getFreeConstraintsIds(), values);
        copy.setQueryDefinition(to);
        return copy;
    }

    private static String value(Map values, String id)
    {
        if (values == null)
            return null;
        for (Object k : values.keySet())
        {
            String key = String.valueOf(k);
            if (key.equals(id) || key.endsWith("_" + id) || key.endsWith("." + id))
            {
                Object v = values.get(k);
                return (v == null) ? null : v.toString();
            }
        }
        return null;
    }

    private static void copy(IDfExpressionSet from, IDfExpressionSet to, String prefix, java.util.List free, Map values) throws DfException
    {
        IDfEnumeration e = from.getExpressions();
        int i = 0;
        while (e.hasMoreElements())
        {
            IDfExpression x = (IDfExpression) e.nextElement();
            String id = prefix + i++;
            String given = free.contains(id) ? value(values, id) : null;
            if (x instanceof IDfExpressionSet)
            {
                copy((IDfExpressionSet) x, to.addExpressionSet(((IDfExpressionSet) x).getLogicalOperator()), id + ".", free, values);
            }
            else if (x instanceof IDfFullTextExpression)
            {
                String v = (given != null) ? given : ((IDfFullTextExpression) x).getValue();
                if (v != null && v.length() > 0)
                    to.addFullTextExpression(v);
            }
            else if (x instanceof IDfRelativeDateExpression)
            {
                IDfRelativeDateExpression r = (IDfRelativeDateExpression) x;
                int time = r.getRelativeTime();
                if (given != null)
                {
                    try
                    {
                        time = Integer.parseInt(given.trim());
                    }
                    catch (NumberFormatException ex)
                    {
                        // keep the template's value
                    }
                }
                to.addRelativeDateExpression(r.getAttrName(), r.getSearchOperationCode(), false, time, r.getTimeUnit());
            }
            else if (x instanceof IDfValueListAttrExpression)
            {
                IDfAttrExpression a = (IDfAttrExpression) x;
                IDfValueListAttrExpression l = to.addValueListAttrExpression(a.getAttrName(), a.getValueDataType(),
                    a.getSearchOperationCode(), a.isCaseSensitive(), false);
                if (given != null)
                {
                    for (String v : given.split(","))
                        l.addValue(v.trim());
                }
                else
                {
                    IDfEnumeration vs = ((IDfValueListAttrExpression) x).getValues();
                    while (vs.hasMoreElements())
                        l.addValue(String.valueOf(vs.nextElement()));
                }
            }
            else if (x instanceof IDfValueRangeAttrExpression)
            {
                IDfValueRangeAttrExpression r = (IDfValueRangeAttrExpression) x;
                String fromValue = r.getFromValue();
                String toValue = r.getToValue();
                if (given != null && given.indexOf(',') >= 0)
                {
                    fromValue = given.substring(0, given.indexOf(',')).trim();
                    toValue = given.substring(given.indexOf(',') + 1).trim();
                }
                to.addValueRangeAttrExpression(r.getAttrName(), r.getValueDataType(), r.getSearchOperationCode(),
                                               r.isCaseSensitive(), false, fromValue, toValue);
            }
            else if (x instanceof IDfSimpleAttrExpression)
            {
                IDfSimpleAttrExpression a = (IDfSimpleAttrExpression) x;
                to.addSimpleAttrExpression(a.getAttrName(), a.getValueDataType(), a.getSearchOperationCode(),
                                           a.isCaseSensitive(), false, given != null ? given : a.getValue());
            }
        }
    }
}
