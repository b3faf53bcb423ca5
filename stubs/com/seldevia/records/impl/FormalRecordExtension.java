// Stand-in for the records-management library: the IFormalRecord members of a formal record object. Source
// documents are kept as the repeating attribute source_document_id; the form template as form_template_id and, as for
// a form instance, by the relation dm_xfm_instance_form.
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.rm.FormalRecordBean;

public class FormalRecordExtension
{
    private final IDfSysObject m_record;

    public FormalRecordExtension(IDfSysObject record)
    {
        m_record = record;
    }

    public void initialize(FormalRecordBean bean) throws DfException
    {
        if (bean.getName() != null)
            m_record.setObjectName(bean.getName());
        if (bean.getFormTemplateId() != null)
        {
            m_record.setId("form_template_id", bean.getFormTemplateId());
            m_record.addChildRelative("dm_xfm_instance_form", bean.getFormTemplateId(), null, false, null);
        }
        if (bean.getFilePlanPath() != null && m_record.getFolderIdCount() == 0)
            m_record.link(bean.getFilePlanPath());
        if (bean.getSourceDocumentIds() != null)
        {
            for (Object o : bean.getSourceDocumentIds())
            {
                IDfId id = o instanceof IDfId ? (IDfId) o : new DfId(o.toString());
                m_record.appendId("source_document_id", id);
                if (bean.isUnlinkSource())
                {
                    IDfSysObject source = (IDfSysObject) m_record.getSession().getObject(id);
                    for (int i = source.getFolderIdCount() - 1; i >= 0; i--)
                    {
                        IDfId folderId = source.getFolderId(i);
                        source.unlink(folderId.getId());
                    }
                    if (bean.getFilePlanPath() != null)
                        source.link(bean.getFilePlanPath());
                    source.save();
                }
            }
        }
        m_record.save();
    }
}
