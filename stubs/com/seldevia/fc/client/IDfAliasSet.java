// Stand-in for the repository client library: an alias set (dm_alias_set).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfAliasSet extends IDfPersistentObject
{
    public String getObjectName() throws DfException;

    public void setObjectName(String name) throws DfException;

    public int getAliasCount() throws DfException;

    public String getAliasName(int index) throws DfException;

    public String getAliasValue(int index) throws DfException;

    public int findAliasIndex(String aliasName) throws DfException;

    public int appendAlias(String name, String value, int category, int userCategory, String description) throws DfException;
}
