// Stand-in for the physical-records library: the ILibraryRequest members of a dmc_prm_library_request object.
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.records.util.RecordsQuery;

import java.util.List;

public class LibraryRequestExtension
{
    public static final int STATE_SUBMITTED = 0;
    public static final int STATE_PROCESSING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_CANCELLED = 3;

    private final IDfSysObject m_request;

    public LibraryRequestExtension(IDfSysObject request)
    {
        m_request = request;
    }

    public int getCurrentState() throws DfException
    {
        return m_request.getInt("current_state");
    }

    /** Cancels a submitted or processing request; its reserved and pending targets are released. */
    public void cancel() throws DfException
    {
        int state = getCurrentState();
        if (state != STATE_SUBMITTED && state != STATE_PROCESSING)
            throw new DfException("Library request " + m_request.getObjectName() + " can no longer be cancelled");
        m_request.setInt("current_state", STATE_CANCELLED);
        m_request.removeAll("pending_target_id");
        m_request.removeAll("reserved_target_id");
        m_request.save();
    }

    public String getContactMethod() throws DfException
    {
        return m_request.getString("contact_method");
    }

    public void setContactMethod(String contactMethod) throws DfException
    {
        m_request.setString("contact_method", contactMethod);
    }

    public IDfId getLibraryRequestRequestor() throws DfException
    {
        return m_request.getId("requestor_id");
    }

    public String getNote() throws DfException
    {
        return m_request.getString("note");
    }

    public void setNote(String note) throws DfException
    {
        m_request.setString("note", note);
    }

    public String getPhoneNumber() throws DfException
    {
        return m_request.getString("phone_number");
    }

    public void setPhoneNumber(String phoneNumber) throws DfException
    {
        m_request.setString("phone_number", phoneNumber == null ? "" : phoneNumber);
    }

    public IDfTime getRequestedDate() throws DfException
    {
        return m_request.getTime("requested_date");
    }

    public void setRequestedDate(IDfTime date) throws DfException
    {
        m_request.setTime("requested_date", date);
    }

    public boolean getSendAllTogether() throws DfException
    {
        return m_request.getBoolean("send_all_together");
    }

    public void setSendAllTogether(boolean sendAllTogether) throws DfException
    {
        m_request.setBoolean("send_all_together", sendAllTogether);
    }

    public IDfId getShippingLocation() throws DfException
    {
        return m_request.getId("shipping_location");
    }

    public void setShippingLocation(IDfId location) throws DfException
    {
        m_request.setId("shipping_location", location == null ? DfId.DF_NULLID : location);
    }

    public String getShippingPreference() throws DfException
    {
        return m_request.getString("shipping_preference");
    }

    public void setShippingPreference(String preference) throws DfException
    {
        m_request.setString("shipping_preference", preference);
    }

    public List<IDfId> getPendingTargetIds() throws DfException
    {
        return RecordsQuery.ids(m_request, "pending_target_id");
    }

    public List<IDfId> getReservedTargetIds() throws DfException
    {
        return RecordsQuery.ids(m_request, "reserved_target_id");
    }
}
