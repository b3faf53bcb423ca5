// Stand-in for the physical-records library: a library request (dmc_prm_library_request, a sysobject). States:
// 0 submitted, 1 processing, 2 completed, 3 cancelled.
package com.seldevia.records.prm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.List;

public interface ILibraryRequest extends IDfSysObject
{
    int getCurrentState() throws DfException;

    void cancel() throws DfException;

    String getContactMethod() throws DfException;

    void setContactMethod(String contactMethod) throws DfException;

    IDfId getLibraryRequestRequestor() throws DfException;

    String getNote() throws DfException;

    void setNote(String note) throws DfException;

    String getPhoneNumber() throws DfException;

    void setPhoneNumber(String phoneNumber) throws DfException;

    IDfTime getRequestedDate() throws DfException;

    void setRequestedDate(IDfTime date) throws DfException;

    boolean getSendAllTogether() throws DfException;

    void setSendAllTogether(boolean sendAllTogether) throws DfException;

    IDfId getShippingLocation() throws DfException;

    void setShippingLocation(IDfId location) throws DfException;

    String getShippingPreference() throws DfException;

    void setShippingPreference(String preference) throws DfException;

    List<IDfId> getPendingTargetIds() throws DfException;

    List<IDfId> getReservedTargetIds() throws DfException;
}
