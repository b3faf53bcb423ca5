// Stand-in for the process-engine list library: a process-definition list; one row per dm_process (only current
// versions unless a "search all versions" condition is set), optionally of one folder.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.processlist.IProcessList;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.datalist.impl.DataRow;
import com.seldevia.datalist.impl.FilterSpec;
import com.seldevia.datalist.impl.Predicate;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class DfProcessList extends WorkflowDataList implements IProcessList
{
    private final String m_folderPath;

    DfProcessList(IDfSessionManager sessionManager, String docbase, String folderPath, int pageSize, int cacheSize)
    {
        super(sessionManager, docbase, pageSize, cacheSize);
        m_folderPath = folderPath;
    }

    protected List<IDfPersistentObject> loadObjects(IDfSession session) throws DfException
    {
        boolean allVersions = hasSearchAllVersions(getFilterSpec());
        String folderId = null;
        if (m_folderPath != null)
        {
            IDfPersistentObject folder = session.getObjectByPath(m_folderPath);
            if (folder == null)
                return new ArrayList<IDfPersistentObject>();
            folderId = folder.getObjectId().getId();
        }
        List<IDfPersistentObject> processes = new ArrayList<IDfPersistentObject>();
        for (IDfId id : queryIds(session, "dm_process"))
        {
            IDfPersistentObject process = session.getObject(id);
            if (!allVersions && !((IDfSysObject) process).getHasFolder())
                continue;
            if (folderId != null && !inFolder(process, folderId))
                continue;
            processes.add(process);
        }
        return processes;
    }

    private static boolean inFolder(IDfPersistentObject process, String folderId) throws DfException
    {
        int count = process.getValueCount("i_folder_id");
        for (int i = 0; i < count; i++)
        {
            if (folderId.equals(process.getRepeatingString("i_folder_id", i)))
                return true;
        }
        return false;
    }

    private static boolean hasSearchAllVersions(Object spec)
    {
        if (!(spec instanceof FilterSpec))
            return false;
        for (IPredicate p : ((FilterSpec) spec).getPredicates())
        {
            if (p instanceof FilterSpec && hasSearchAllVersions(p))
                return true;
            if (p instanceof Predicate.Comparison && DfProcessListFactory.SEARCH_ALL_VERSIONS.equals(((Predicate) p).getAttr())
                && Boolean.valueOf(String.valueOf(com.seldevia.datalist.impl.Values.unquote(((Predicate.Comparison) p).getValue()))).booleanValue())
                return true;
        }
        return false;
    }

    protected void fillRow(DataRow row, IDfPersistentObject process)
    {
        row.setContext(ROW_PROCESS, process);
    }

    protected IDfPersistentObject objectFor(DataRow row, String tableName)
    {
        return super.objectFor(row, ROW_PROCESS);
    }

    protected Object resolvePseudo(DataRow row, String attr)
    {
        return null;
    }

    public Boolean evaluate(Predicate predicate, DataRow row)
    {
        if (DfProcessListFactory.SEARCH_ALL_VERSIONS.equals(predicate.getAttr()))
            return Boolean.TRUE;
        return null;
    }
}
