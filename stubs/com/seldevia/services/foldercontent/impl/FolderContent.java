// Stand-in for the folder content service library: the objects of a folder (and below), filtered, sorted, by page.
package com.seldevia.services.foldercontent.impl;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.impl.AbstractDataList;
import com.seldevia.datalist.impl.DataRow;
import com.seldevia.datalist.impl.Predicate;
import com.seldevia.datalist.impl.Values;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.impl.CommentManager;
import com.seldevia.services.foldercontent.IFolderContent;
import com.seldevia.services.foldercontent.IFolderContentFilterSpec;
import com.seldevia.services.impl.Dql;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows are the sysobjects filed in the folder of the filter's folder condition (its sub folders' too when
 * asked). The listing's own attributes (FolderContentFactory.PSEUDO): include_folders false leaves folders out,
 * show_all_versions false keeps only current versions, topic_status tells whether the object has a discussion.
 */
class FolderContent extends AbstractDataList implements IFolderContent, DataRow.Resolver
{
    private static final String OBJECT = "object";

    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;

    FolderContent(IDfSessionManager sessionManager, String docbase, int pageSize, int cacheSize)
    {
        super(pageSize, cacheSize);
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public void setFilterSpec(IFolderContentFilterSpec filterSpec)
    {
        super.setFilterSpec(filterSpec);
    }

    protected List<DataRow> loadRows() throws DfException
    {
        List<DataRow> rows = new ArrayList<DataRow>();
        IFilterSpec filter = getFilterSpec();
        FolderPredicate folder = (filter instanceof FolderContentFilterSpec) ? ((FolderContentFilterSpec) filter).folder() : null;
        if (folder == null || folder.getFolderPath().length() == 0)
            return rows;
        IDfSession session = m_sessionManager.getSession(m_docbase);
        try
        {
            String where = folder.isIncludeDescendants() ? "folder(?, descend)" : "folder(?)";
            for (IDfPersistentObject o : Dql.objects(session, "select r_object_id from dm_sysobject (all) where " + where, folder.getFolderPath()))
            {
                DataRow row = new DataRow(this);
                row.setContext(OBJECT, o);
                rows.add(row);
            }
        }
        finally
        {
            m_sessionManager.release(session);
        }
        return rows;
    }

    public Boolean evaluate(Predicate predicate, DataRow row)
    {
        if (predicate instanceof FolderPredicate)
            return Boolean.TRUE;
        if (!FolderContentFactory.isPseudo(predicate.getType()) || !(predicate instanceof Predicate.Comparison))
            return null;
        Object wanted = ((Predicate.Comparison) predicate).getValue();
        boolean on = Boolean.TRUE.equals(wanted) || "true".equalsIgnoreCase(String.valueOf(wanted));
        IDfSysObject o = (IDfSysObject) row.getContext(OBJECT);
        try
        {
            if (FolderContentFactory.INCLUDE_FOLDERS.equals(predicate.getAttr()))
                return Boolean.valueOf(on || !o.getType().isTypeOf("dm_folder"));
            if (FolderContentFactory.SHOW_ALL_VERSIONS.equals(predicate.getAttr()))
                return Boolean.valueOf(on || o.findString("r_version_label", "CURRENT") >= 0);
        }
        catch (DfException e)
        {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    public Object resolve(DataRow row, IObjectType type, String attr)
    {
        IDfSysObject o = (IDfSysObject) row.getContext(OBJECT);
        try
        {
            if (FolderContentFactory.isPseudo(type))
            {
                if (FolderContentFactory.TOPIC_STATUS.equals(attr))
                    return Boolean.valueOf(CommentManager.hasTopic(o.getSession(), o.getObjectId()));
                if (FolderContentFactory.FOLDER_PATH.equals(attr))
                    return (o.getFolderIdCount() == 0) ? null : o.getFolderId(0).getId();
                return null;
            }
            return Values.read(o, attr);
        }
        catch (DfException e)
        {
            return null;
        }
    }
}
