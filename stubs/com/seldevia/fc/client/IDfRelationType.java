// Stand-in for the repository client library: a kind of relation (dm_relation_type).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfRelationType extends IDfPersistentObject
{
    public String getRelationName() throws DfException;

    public void setRelationName(String name) throws DfException;

    public String getParentType() throws DfException;

    public void setParentType(String type) throws DfException;

    public String getChildType() throws DfException;

    public void setChildType(String type) throws DfException;

    public String getSecurityType() throws DfException;

    public void setSecurityType(String type) throws DfException;

    public String getControllingKind() throws DfException;

    public String getDescription() throws DfException;

    public void setDescription(String description) throws DfException;
}
