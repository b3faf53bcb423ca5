// Stand-in for the repository client library: the tree of a virtual document (its root and child nodes).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfChangeDescription;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfProperties;

public interface IDfVirtualDocument
{
    public IDfVirtualDocumentNode getRootNode() throws DfException;

    public IDfVirtualDocumentNode getNodeFromNodeId(IDfId nodeId) throws DfException;

    public IDfVirtualDocumentNode addNode(IDfVirtualDocumentNode parentNode, IDfVirtualDocumentNode siblingNode,
                                          IDfId childChronicleId, String childBinding, boolean followAssembly,
                                          boolean overrideLateBinding) throws DfException;

    public IDfVirtualDocumentNode addNodeToNode(IDfVirtualDocumentNode parentNode, IDfVirtualDocumentNode siblingNode,
                                                IDfVirtualDocumentNode childNode) throws DfException;

    public void removeNode(IDfVirtualDocumentNode node) throws DfException;

    public IDfVirtualDocumentNode find(IDfVirtualDocumentNode startNode, String data, String attrName, int searchType) throws DfException;

    public void setIncludeBrokenBindings(boolean include) throws DfException;

    public boolean getIncludeBrokenBindings() throws DfException;

    public void resetSelectedVersionsFromBinding() throws DfException;

    public void resync(IDfSession session, IDfId nodeId, int depth) throws DfException;

    public IDfId getId();

    public int getUniqueObjectIdCount() throws DfException;

    public IDfId getUniqueObjectId(int index) throws DfException;

    public void addChangeDescription(int description, IDfId fromId, String fromVersion, String toVersion) throws DfException;

    public void removeChangeDescription(IDfId changedId) throws DfException;

    public void removeAllChangeDescriptions(String fromVersion) throws DfException;

    public int getChangeDescriptionCount() throws DfException;

    public IDfChangeDescription getChangeDescription(int index) throws DfException;

    public void setNumberingScheme(IDfVDMNumberingScheme scheme) throws DfException;

    public IDfVDMNumberingScheme getNumberingScheme() throws DfException;

    public IDfProperties getProperties();
}
