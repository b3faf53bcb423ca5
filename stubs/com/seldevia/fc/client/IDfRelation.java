// Stand-in for the repository client library: a relation between two objects (dm_relation).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfRelation extends IDfPersistentObject
{
    public String getRelationName() throws DfException;

    public void setRelationName(String name) throws DfException;

    public IDfId getParentId() throws DfException;

    public void setParentId(IDfId id) throws DfException;

    public IDfId getChildId() throws DfException;

    public void setChildId(IDfId id) throws DfException;

    public String getChildLabel() throws DfException;

    public void setChildLabel(String label) throws DfException;

    public boolean getPermanentLink() throws DfException;

    public void setPermanentLink(boolean permanent) throws DfException;

    public String getDescription() throws DfException;

    public void setDescription(String description) throws DfException;
}
