// Stand-in for the repository client library: an alias set (alias_name, alias_value, alias_category, ...).
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.repository.ObjectRecord;

public class DfAliasSet extends DfPersistentObject implements IDfAliasSet
{
    public DfAliasSet(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getObjectName() throws DfException { return getString("object_name"); }

    public void setObjectName(String name) throws DfException { setString("object_name", name); }

    public int getAliasCount() throws DfException { return getValueCount("alias_name"); }

    public String getAliasName(int index) throws DfException { return getRepeatingString("alias_name", index); }

    public String getAliasValue(int index) throws DfException { return getRepeatingString("alias_value", index); }

    public int findAliasIndex(String aliasName) throws DfException { return findString("alias_name", aliasName); }

    public int appendAlias(String name, String value, int category, int userCategory, String description) throws DfException
    {
        if (findAliasIndex(name) >= 0)
            throw new DfException("DM_ALIAS_SET_E_DUPLICATE", "Alias " + name + " is already in alias set " + getObjectName());
        appendString("alias_name", name);
        appendString("alias_value", value == null ? "" : value);
        appendInt("alias_category", category);
        appendInt("alias_usr_category", userCategory);
        appendString("alias_description", description == null ? "" : description);
        return getAliasCount() - 1;
    }
}
