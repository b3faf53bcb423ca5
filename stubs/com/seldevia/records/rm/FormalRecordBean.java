// Stand-in for the records-management library: what a formal record is declared from.
package com.seldevia.records.rm;

import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class FormalRecordBean
{
    private String m_name;
    private String m_recordType = "dmc_rm_formal_record";
    private IDfId m_formTemplateId;
    private String m_filePlanPath;
    private List m_sourceDocumentIds = new ArrayList();
    private boolean m_unlinkSource;

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public String getRecordType()
    {
        return m_recordType;
    }

    public void setRecordType(String recordType)
    {
        m_recordType = recordType;
    }

    public IDfId getFormTemplateId()
    {
        return m_formTemplateId;
    }

    public void setFormTemplateId(IDfId formTemplateId)
    {
        m_formTemplateId = formTemplateId;
    }

    public String getFilePlanPath()
    {
        return m_filePlanPath;
    }

    public void setFilePlanPath(String filePlanPath)
    {
        m_filePlanPath = filePlanPath;
    }

    /** Ids (IDfId or id text) of the documents the record is made of. */
    public List getSourceDocumentIds()
    {
        return m_sourceDocumentIds;
    }

    public void setSourceDocumentIds(List sourceDocumentIds)
    {
        m_sourceDocumentIds = sourceDocumentIds;
    }

    public boolean isUnlinkSource()
    {
        return m_unlinkSource;
    }

    public void setUnlinkSource(boolean unlinkSource)
    {
        m_unlinkSource = unlinkSource;
    }
}
