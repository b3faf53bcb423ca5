// Stand-in for the physical-records library: the contact module.
package com.seldevia.records.rps;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public interface IContactService
{
    /** Ids of the contacts of a user (dm_user id). */
    List<IDfId> getContactsByUserId(IDfId userId) throws DfException;
}
