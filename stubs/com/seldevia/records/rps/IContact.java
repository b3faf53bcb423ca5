// Stand-in for the physical-records library: a contact (dmc_rps_contact, a sysobject) of a user, with an address
// and phone numbers.
package com.seldevia.records.rps;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public interface IContact extends IDfSysObject
{
    IDfId getAddressId() throws DfException;

    List<String> getPhones() throws DfException;

    IDfId getUserId() throws DfException;
}
