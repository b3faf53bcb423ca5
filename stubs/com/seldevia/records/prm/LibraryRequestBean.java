// Stand-in for the physical-records library: what a library request (a request to borrow physical records) is
// made from.
package com.seldevia.records.prm;

import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.List;

public class LibraryRequestBean
{
    private String m_objectName;
    private String m_contactMethod;
    private IDfId m_libraryRequestRequestor;
    private String m_note;
    private String m_phoneNumber;
    private IDfTime m_requestedDate;
    private boolean m_sendAllAtOnce;
    private IDfId m_shippingLocation;
    private String m_shippingPreference;
    private List<IDfId> m_targetObjectIds = new ArrayList<IDfId>();
    private List<IDfId> m_pendingTargetIds = new ArrayList<IDfId>();

    public String getObjectName()
    {
        return m_objectName;
    }

    public void setObjectName(String objectName)
    {
        m_objectName = objectName;
    }

    public String getContactMethod()
    {
        return m_contactMethod;
    }

    public void setContactMethod(String contactMethod)
    {
        m_contactMethod = contactMethod;
    }

    public IDfId getLibraryRequestRequestor()
    {
        return m_libraryRequestRequestor;
    }

    public void setLibraryRequestRequestor(IDfId requestor)
    {
        m_libraryRequestRequestor = requestor;
    }

    public String getNote()
    {
        return m_note;
    }

    public void setNote(String note)
    {
        m_note = note;
    }

    public String getPhoneNumber()
    {
        return m_phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        m_phoneNumber = phoneNumber;
    }

    public IDfTime getRequestedDate()
    {
        return m_requestedDate;
    }

    public void setRequestedDate(IDfTime requestedDate)
    {
        m_requestedDate = requestedDate;
    }

    public boolean isSendAllAtOnce()
    {
        return m_sendAllAtOnce;
    }

    public void setSendAllAtOnce(boolean sendAllAtOnce)
    {
        m_sendAllAtOnce = sendAllAtOnce;
    }

    public IDfId getShippingLocation()
    {
        return m_shippingLocation;
    }

    public void setShippingLocation(IDfId shippingLocation)
    {
        m_shippingLocation = shippingLocation;
    }

    public String getShippingPreference()
    {
        return m_shippingPreference;
    }

    public void setShippingPreference(String shippingPreference)
    {
        m_shippingPreference = shippingPreference;
    }

    public List<IDfId> getTargetObjectIds()
    {
        return m_targetObjectIds;
    }

    public void setTargetObjectIds(List<IDfId> targetObjectIds)
    {
        m_targetObjectIds = targetObjectIds;
    }

    public List<IDfId> getPendingTargetIds()
    {
        return m_pendingTargetIds;
    }

    public void setPendingTargetIds(List<IDfId> pendingTargetIds)
    {
        m_pendingTargetIds = pendingTargetIds;
    }
}
