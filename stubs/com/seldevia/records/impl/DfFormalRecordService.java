// Stand-in for the records-management library: the formal-record module. A folder takes formal records when it is
// a records-management folder (its type or a super type is a dmc_rm_* type).
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.rm.FormalRecordBean;
import com.seldevia.records.rm.IFormalRecord;
import com.seldevia.records.rm.IFormalRecordService;
import com.seldevia.records.util.DataDictionaryUtil;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.tools.util.DfExtensionRegistry;

import java.util.ArrayList;
import java.util.List;

public class DfFormalRecordService implements IFormalRecordService
{
    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;

    public DfFormalRecordService(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public IDfId createFormalRecordShell(FormalRecordBean bean) throws DfException
    {
        IDfSession session = m_sessionManager.getSession(m_docbase);
        try
        {
            // the record is of the type its form template is made for
            String type = bean.getRecordType();
            if (bean.getFormTemplateId() != null && !bean.getFormTemplateId().isNull())
            {
                IDfSysObject template = (IDfSysObject) session.getObject(bean.getFormTemplateId());
                if (template.hasAttr("target_type") && template.getString("target_type").length() > 0)
                    type = template.getString("target_type");
            }
            IDfSysObject object = (IDfSysObject) session.newObject(type);
            IFormalRecord record = (IFormalRecord) DfExtensionRegistry.wrap(object);
            record.initialize(bean);
            record.save();
            return record.getObjectId();
        }
        finally
        {
            m_sessionManager.release(session);
        }
    }

    public boolean canDeclareFormalRecordInFolder(IDfFolder folder) throws DfException
    {
        for (Object type : DataDictionaryUtil.getSuperTypeList(folder.getSession(), folder.getType().getName()))
        {
            if (((String) type).startsWith("dmc_rm_"))
                return true;
        }
        return false;
    }

    public List<String> getValidFormalRecordTypesInFolder(IDfFolder folder) throws DfException
    {
        List<String> types = new ArrayList<String>();
        if (!canDeclareFormalRecordInFolder(folder))
            return types;
        // the kinds of formal record below the base type (those a form template is looked up for, DeclareFormalRecord.initTypeMap)
        for (Object type : DataDictionaryUtil.getPossibleObjectTypes(folder.getSession(), RecordUtil.FORMAL_RECORD_TYPE))
            types.add((String) type);
        return types;
    }
}
