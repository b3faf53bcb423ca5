// Stand-in for the repository client library: an object stored in the repository (fetch, save, revert, destroy,
// relations).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfPersistentObject extends IDfTypedObject
{
    public IDfType getType() throws DfException;

    public boolean isInstanceOf(String typeName) throws DfException;

    public int getVStamp() throws DfException;

    public boolean isNew() throws DfException;

    public boolean isDirty() throws DfException;

    public boolean isDeleted() throws DfException;

    public boolean isReplica() throws DfException;

    public boolean fetch(String typeNameIgnored) throws DfException;

    /** re-reads the stored object */
    public boolean fetch() throws DfException;

    public void save() throws DfException;

    public void revert() throws DfException;

    public void destroy() throws DfException;

    public IDfValidator getValidator() throws DfException;

    /** the relations (dm_relation rows) in which this object is the parent; relationName null for all */
    public IDfCollection getChildRelatives(String relationName) throws DfException;

    /** the relations in which this object is the child; relationName null for all */
    public IDfCollection getParentRelatives(String relationName) throws DfException;

    public IDfRelation addChildRelative(String relationName, IDfId childId, String childLabel, boolean permanentLink,
                                        String description) throws DfException;

    public IDfRelation addParentRelative(String relationName, IDfId parentId, String childLabel, boolean permanentLink,
                                         String description) throws DfException;

    public void removeChildRelative(String relationName, IDfId childId, String childLabel) throws DfException;

    public void removeParentRelative(String relationName, IDfId parentId, String childLabel) throws DfException;

    /** runs a server method on this object (the stand-in knows fetch, save, destroy and revert) */
    public boolean apiExec(String api, String args) throws DfException;
}
