// Stand-in for the administration library: an editable object type; changes are applied by save() as DQL
// CREATE TYPE / ALTER TYPE statements through the repository client.
package com.seldevia.admin.object;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Enumeration;

public interface IDfTypeEx
{
    void initialize(IDfSession session, IDfId typeId) throws DfException;

    String getName() throws DfException;

    void setName(String name) throws DfException;

    String getSuperType() throws DfException;

    void setSuperType(String superType) throws DfException;

    String getTypeCategory() throws DfException;

    void setTypeCategory(String category) throws DfException;

    String getSharedParentName() throws DfException;

    void setSharedParentName(String name) throws DfException;

    void setMaterialize(String materialize) throws DfException;

    void setFulltext(String fulltext) throws DfException;

    String getDefaultGroup() throws DfException;

    void setDefaultGroup(String group) throws DfException;

    String getDefaultStorage() throws DfException;

    void setDefaultStorage(String storage) throws DfException;

    String getACLName() throws DfException;

    void setDefaultACL(String aclName, String aclDomain) throws DfException;

    Enumeration getAllAttributes() throws DfException;

    int getAttributesCount() throws DfException;

    IDfAttribute getAttribute(String name) throws DfException;

    boolean isAttributeInType(String name) throws DfException;

    IDfAttribute newAttribute() throws DfException;

    void dropAttribute(String name) throws DfException;

    void save() throws DfException;
}
