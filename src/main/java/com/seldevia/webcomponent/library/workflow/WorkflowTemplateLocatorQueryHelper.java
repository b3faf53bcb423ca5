package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.webcomponent.library.locator.SysObjectLocatorQuery;

import java.io.Serializable;

/**
 * Builds the filter shared by the workflow template locator queries that leaves out the system
 * workflow templates (those kept in the /System cabinet outside the installed processes' folder
 * /System/Workflow).
 */
public class WorkflowTemplateLocatorQueryHelper implements Serializable
{
    private final String m_viewAlias;
    /** built once, so that the same expression can be added to and removed from the query */
    private ParsedExpression m_systemTemplateFilter = null;

    /**
     * @param viewAlias alias of the queried type in the query, or null
     * @param parent the query the filter is for
     */
    public WorkflowTemplateLocatorQueryHelper(String viewAlias, SysObjectLocatorQuery parent)
    {
        // A null alias becomes "", and the filter then names r_object_id unqualified.
        m_viewAlias = (viewAlias != null) ? viewAlias : "";
    }

    /**
     * The filter expression: the object is no workflow template below /System, other than those
     * below /System/Workflow.
     */
    public ParsedExpression getSystemTemplateFilter()
    {
        // Built on first use. Later calls return the same instance, so the query can find and
        // remove it.
        if (m_systemTemplateFilter == null)
        {
            // An alias "p" gives "p.r_object_id".
            String alias = m_viewAlias.length() > 0 ? m_viewAlias + "." : "";
            m_systemTemplateFilter = new ParsedExpression("(" + alias
                + "r_object_id NOT IN (SELECT r_object_id FROM dm_process WHERE FOLDER('/System', DESCEND)"
                + " AND NOT FOLDER('/System/Workflow', DESCEND)))");
        }
        return m_systemTemplateFilter;
    }
}
