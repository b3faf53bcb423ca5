// Stand-in for the physical-records library: the library module and the system defaults module, kept in the
// repository (dmc_prm_library_request objects; one dmc_prm_system_defaults object).
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.prm.ILibraryService;
import com.seldevia.records.prm.IPrmSystemDefaults;
import com.seldevia.records.prm.LibraryRequestBean;
import com.seldevia.records.util.RecordsQuery;

import java.util.List;

public class DfLibraryService implements ILibraryService, IPrmSystemDefaults
{
    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;

    public DfLibraryService(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public IDfId createLibraryRequest(LibraryRequestBean bean) throws DfException
    {
        IDfSession session = m_sessionManager.getSession(m_docbase);
        try
        {
            IDfSysObject request = (IDfSysObject) session.newObject("dmc_prm_library_request");
            request.setObjectName(bean.getObjectName());
            request.setInt("current_state", LibraryRequestExtension.STATE_SUBMITTED);
            if (bean.getContactMethod() != null)
                request.setString("contact_method", bean.getContactMethod());
            if (bean.getLibraryRequestRequestor() != null)
                request.setId("requestor_id", bean.getLibraryRequestRequestor());
            if (bean.getNote() != null)
                request.setString("note", bean.getNote());
            if (bean.getPhoneNumber() != null)
                request.setString("phone_number", bean.getPhoneNumber());
            request.setTime("requested_date", bean.getRequestedDate() != null ? bean.getRequestedDate() : new DfTime());
            request.setBoolean("send_all_together", bean.isSendAllAtOnce());
            if (bean.getShippingLocation() != null)
                request.setId("shipping_location", bean.getShippingLocation());
            if (bean.getShippingPreference() != null)
                request.setString("shipping_preference", bean.getShippingPreference());
            appendIds(request, "target_id", bean.getTargetObjectIds());
            appendIds(request, "pending_target_id", bean.getPendingTargetIds());
            request.save();
            return request.getObjectId();
        }
        finally
        {
            m_sessionManager.release(session);
        }
    }

    private static void appendIds(IDfSysObject object, String attr, List<IDfId> ids) throws DfException
    {
        if (ids == null)
            return;
        for (IDfId id : ids)
            object.appendId(attr, id);
    }

    public int getDefaultRequestDateOffset() throws DfException
    {
        IDfSession session = m_sessionManager.getSession(m_docbase);
        try
        {
            List<IDfPersistentObject> defaults = RecordsQuery.objectsOfType(session, "dmc_prm_system_defaults");
            if (defaults.isEmpty())
                throw new DfException("The repository has no physical records system defaults (dmc_prm_system_defaults)");
            return defaults.get(0).getInt("request_date_offset");
        }
        finally
        {
            m_sessionManager.release(session);
        }
    }
}
