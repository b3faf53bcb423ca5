// Stand-in for the repository client library (search): the saved-search part of dm_smart_list objects: the definition, results and status kept as XML content.
// Joined to the repository object by the service registry's typed-object proxy (see ServiceRegistry.wrap).
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.search.DfQueryFormatException;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.TypedObjectImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DfSmartListImpl extends TypedObjectImpl
{
    public static final String CONTENT_FORMAT = "dm_internal";

    private DfSmartListXml.Content m_content;
    private DfSmartListDefinition m_definition;
    private IDfResultsSet m_results;
    private IDfQueryStatus m_status;

    public DfSmartListImpl()
    {
    }

    protected IDfSysObject sysObject()
    {
        return (IDfSysObject) obj();
    }

    /** What the content of the object holds (read once); null when it has no content yet. */
    protected DfSmartListXml.Content stored(IDfSearchService service) throws DfException
    {
        if (m_content == null)
        {
            byte[] bytes = readContent();
            if (bytes == null || bytes.length == 0)
                return null;
            DfSearchService dfService = (service instanceof DfSearchService) ? (DfSearchService) service
                : new DfSearchService(sysObject().getSessionManager(), sysObject().getSession().getDocbaseName());
            m_content = DfSmartListXml.read(dfService, new ByteArrayInputStream(bytes));
        }
        return m_content;
    }

    /** The content of the object, or null when it has none. */
    protected byte[] readContent()
    {
        try
        {
            String format = sysObject().getContentType();
            if (format == null || format.length() == 0)
                return null;
            InputStream in = sysObject().getContent();
            if (in == null)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toByteArray();
        }
        catch (DfException e)
        {
            return null;
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public String getQueryDefinitionType() throws DfException
    {
        DfSmartListDefinition definition = m_definition;
        if (definition == null)
        {
            DfSmartListXml.Content content = stored(null);
            definition = content != null ? content.getDefinition() : null;
        }
        if (definition == null || definition.getQueryDefinition() == null)
            return null;
        return definition.getQueryDefinition().isQueryBuilder() ? "query_builder" : "passthrough_query";
    }

    public IDfSmartListDefinition getSmartListDefinition(IDfSearchService searchService) throws DfException, IOException
    {
        if (m_definition != null)
            return m_definition;
        DfSmartListXml.Content content = stored(searchService);
        return content != null ? content.getDefinition() : null;
    }

    public void setSmartListDefinition(IDfSmartListDefinition definition) throws DfException
    {
        m_definition = (DfSmartListDefinition) definition;
        writeContent(true);
    }

    public IDfResultsSet getResultsSet() throws DfException
    {
        if (m_results != null)
            return m_results;
        DfSmartListXml.Content content = stored(null);
        return content != null ? content.getResults() : null;
    }

    public void setResultsSet(IDfResultsSet results) throws DfException
    {
        m_results = results;
        writeContent(true);
    }

    public IDfQueryStatus getQueryStatus() throws DfException
    {
        if (m_status != null)
            return m_status;
        DfSmartListXml.Content content = stored(null);
        return content != null ? content.getStatus() : null;
    }

    public void setQueryStatus(IDfQueryStatus status) throws DfException
    {
        m_status = status;
        writeContent(true);
    }

    /**
     * Saves the smart list into the folder (linked there when it is not yet), with or without its results;
     * returns its object id. A private search gives everyone (dm_world) no permit, a public one at least read.
     */
    public String save(String folderId, boolean includeResults, boolean isPrivate) throws DfException
    {
        writeContent(includeResults);
        IDfSysObject object = sysObject();
        int world = isPrivate ? IDfACL.DF_PERMIT_NONE : Math.max(object.getWorldPermit(), IDfACL.DF_PERMIT_READ);
        if (object.getWorldPermit() != world)
            object.grant("dm_world", world, null);
        if (folderId != null && folderId.length() > 0)
        {
            boolean linked = false;
            for (int i = 0; i < object.getFolderIdCount() && !linked; i++)
                linked = folderId.equals(object.getFolderId(i).getId());
            if (!linked)
                object.link(folderId);
        }
        object.save();
        return object.getObjectId().getId();
    }

    /** Writes the definition (and the results and status when asked) as the content, and the attributes that show them. */
    protected void writeContent(boolean includeResults) throws DfException
    {
        DfSmartListDefinition definition = m_definition;
        IDfResultsSet results = m_results;
        IDfQueryStatus status = m_status;
        if (definition == null || results == null || status == null)
        {
            DfSmartListXml.Content content;
            try
            {
                content = stored(null);
            }
            catch (DfQueryFormatException e)
            {
                content = null;
            }
            if (content != null)
            {
                definition = definition != null ? definition : content.getDefinition();
                results = results != null ? results : content.getResults();
                status = status != null ? status : content.getStatus();
            }
        }
        if (!includeResults)
            results = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DfSmartListXml.write(definition, results, status, out);
        IDfSysObject object = sysObject();
        String format = object.getContentType();
        if (format == null || format.length() == 0)
            object.setContentType(CONTENT_FORMAT);
        object.setContent(out);
        m_content = null;
        if (object.hasAttr("has_results"))
            object.setBoolean("has_results", results != null && results.size() > 0);
        if (object.hasAttr("query_type") && definition != null && definition.getQueryDefinition() != null)
            object.setString("query_type", definition.getQueryDefinition().isQueryBuilder() ? "query_builder" : "passthrough_query");
        if (object.hasAttr("selected_sources") && definition != null && definition.getQueryDefinition() != null)
        {
            object.removeAll("selected_sources");
            List sources = ((DfQueryDefinition) definition.getQueryDefinition()).getSelectedSourceList();
            for (int i = 0; i < sources.size(); i++)
                object.appendString("selected_sources", ((IDfSearchSource) sources.get(i)).getName());
        }
    }
}
