// Stand-in for the physical-records library: the IContact members of a dmc_rps_contact object.
package com.seldevia.records.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class ContactExtension
{
    private final IDfSysObject m_contact;

    public ContactExtension(IDfSysObject contact)
    {
        m_contact = contact;
    }

    public IDfId getAddressId() throws DfException
    {
        return m_contact.getId("address_id");
    }

    public List<String> getPhones() throws DfException
    {
        List<String> phones = new ArrayList<String>();
        int count = m_contact.getValueCount("phone_number");
        for (int i = 0; i < count; i++)
            phones.add(m_contact.getRepeatingString("phone_number", i));
        return phones;
    }

    public IDfId getUserId() throws DfException
    {
        return m_contact.getId("user_id");
    }
}
