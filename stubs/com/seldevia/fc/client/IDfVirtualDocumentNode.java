// Stand-in for the repository client library: a node of a virtual document tree (a containment to an object version).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;

public interface IDfVirtualDocumentNode
{
    public IDfId getId();

    public IDfId getChronId() throws DfException;

    public IDfId getRelationshipId() throws DfException;

    public IDfBasicAttributes getBasicAttributes() throws DfException;

    public IDfSysObject getSelectedObject() throws DfException;

    public IDfVirtualDocument getVirtualDocumentFromNode() throws DfException;

    public IDfVirtualDocumentNode getParent() throws DfException;

    public int getChildCount() throws DfException;

    public IDfVirtualDocumentNode getChild(int index) throws DfException;

    public boolean isRoot() throws DfException;

    public boolean isVirtualDocument() throws DfException;

    public boolean isCompound() throws DfException;

    public boolean isFromAssembly() throws DfException;

    public boolean isBindingBroken() throws DfException;

    public boolean isStructurallyModified() throws DfException;

    public boolean canBeRemoved() throws DfException;

    public boolean canBeRestructured() throws DfException;

    public String getBinding() throws DfException;

    public void setBinding(String binding) throws DfException;

    public String getLateBindingValue() throws DfException;

    public boolean getOverrideLateBindingValue() throws DfException;

    public boolean getFollowAssembly() throws DfException;

    public String getVDMNumber() throws DfException;

    public IDfVersionTreeLabels getAvailableVersions() throws DfException;

    public IDfProperties getProperties() throws DfException;

    public void assemble(IDfSysObject assemblyDocument) throws DfException;
}
