// Stand-in for the search template service library: a search template saved as a dm_search_template object.
package com.seldevia.services.searchtemplates.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.searchtemplates.IConstraint;

import java.util.List;

/**
 * The definition is the object's content (as the query manager writes it); the description is the title;
 * free_constraint_ids and is_private complete it.
 */
public class PersistentTemplateImpl extends TypedObjectImpl
{
    private Template m_template;

    private IDfSysObject o()
    {
        return (IDfSysObject) obj();
    }

    Template template() throws DfException
    {
        if (m_template == null)
        {
            IDfSysObject o = o();
            String docbase = o.getSession().getDocbaseName();
            IDfSmartListDefinition def = SearchTemplateService.readDefinition(o.getSessionManager(), docbase, o.getContent());
            m_template = new Template(o.getSessionManager(), docbase, def);
            for (int i = 0; i < o.getValueCount("free_constraint_ids"); i++)
                m_template.m_free.add(o.getRepeatingString("free_constraint_ids", i));
        }
        return m_template;
    }

    public String getDescription() throws DfException
    {
        return o().getTitle();
    }

    public void setDescription(String description) throws DfException
    {
        o().setTitle(description);
    }

    public IDfSmartListDefinition getOriginalDefinition() throws DfException
    {
        return template().getOriginalDefinition();
    }

    public List getSources() throws DfException
    {
        return template().getSources();
    }

    public List getOverridableConstraints() throws DfException
    {
        return template().getOverridableConstraints();
    }

    public IConstraint getConstraint(String id) throws DfException
    {
        return template().getConstraint(id);
    }

    public List getFixedConstraintsIds() throws DfException
    {
        return template().getFixedConstraintsIds();
    }

    public List getFreeConstraintsIds() throws DfException
    {
        return template().getFreeConstraintsIds();
    }

    public void setFreeConstraintsIds(List ids) throws DfException
    {
        template().setFreeConstraintsIds(ids);
        o().removeAll("free_constraint_ids");
        for (Object id : ids)
            o().appendString("free_constraint_ids", (String) id);
    }

    public List getUnmodifiableExpressions() throws DfException
    {
        return template().getUnmodifiableExpressions();
    }

    public List getUnmodifiableAndFixedExpressions() throws DfException
    {
        return template().getUnmodifiableAndFixedExpressions();
    }

    public boolean isPrivate() throws DfException
    {
        return o().getBoolean("is_private");
    }
}
