// Stand-in for the repository client library: a folder-linked object with content, versions, locks and an ACL.
package com.seldevia.fc.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfSysObject extends IDfPersistentObject
{
    public String getObjectName() throws DfException;

    public void setObjectName(String name) throws DfException;

    public String getTitle() throws DfException;

    public void setTitle(String title) throws DfException;

    public String getSubject() throws DfException;

    public void setSubject(String subject) throws DfException;

    public String getTypeName() throws DfException;

    public String getOwnerName() throws DfException;

    public void setOwnerName(String owner) throws DfException;

    public String getCreatorName() throws DfException;

    public String getModifier() throws DfException;

    public IDfTime getCreationDate() throws DfException;

    public IDfTime getModifyDate() throws DfException;

    public String getApplicationType() throws DfException;

    public String getSpecialApp() throws DfException;

    public void setApplicationType(String type) throws DfException;

    public boolean isHidden() throws DfException;

    public void setHidden(boolean hidden) throws DfException;

    public void setLogEntry(String entry) throws DfException;

    public String getLogEntry() throws DfException;

    /* folders */

    public int getFolderIdCount() throws DfException;

    public IDfId getFolderId(int index) throws DfException;

    public boolean getHasFolder() throws DfException;

    public int getLinkCount() throws DfException;

    /** links to a folder given by path or id */
    public void link(String folderSpec) throws DfException;

    public void unlink(String folderSpec) throws DfException;

    /* content */

    public String getContentType() throws DfException;

    public void setContentType(String format) throws DfException;

    public IDfFormat getFormat() throws DfException;

    public long getContentSize() throws DfException;

    public int getPageCount() throws DfException;

    public IDfId getContentsId() throws DfException;

    public String getStorageType() throws DfException;

    public ByteArrayInputStream getContent() throws DfException;

    public ByteArrayInputStream getContentEx(String format, int page) throws DfException;

    public boolean setContent(ByteArrayOutputStream content) throws DfException;

    public void setFile(String path) throws DfException;

    public String getFile(String path) throws DfException;

    public String getFileEx(String path, String format, int page, boolean other) throws DfException;

    public String getFileEx2(String path, String format, int page, String pageModifier, boolean other) throws DfException;

    public IDfCollection getCollectionForContent(String format, int page) throws DfException;

    public IDfCollection getRenditions(String attrNames) throws DfException;

    public void addRendition(String path, String format) throws DfException;

    public void addRenditionEx(String path, String format, int page, String otherFile, boolean platform) throws DfException;

    public void addRenditionEx2(String path, String format, int page, String pageModifier, String otherFile,
                                boolean platform, boolean keepRendition, boolean batch) throws DfException;

    public void addRenditionEx3(String path, String format, int page, String pageModifier, String otherFile,
                                boolean platform, boolean keepRendition, boolean batch, String otherFileName) throws DfException;

    public void removeRendition(String format) throws DfException;

    public void removeRenditionEx2(String format, int page, String pageModifier, boolean atomic) throws DfException;

    public boolean getFullText() throws DfException;

    public void setFullText(boolean fullText) throws DfException;

    /* versions and locks */

    public IDfId getChronicleId() throws DfException;

    public IDfId getAntecedentId() throws DfException;

    public String getImplicitVersionLabel() throws DfException;

    public int getVersionLabelCount() throws DfException;

    public String getVersionLabel(int index) throws DfException;

    public IDfVersionLabels getVersionLabels() throws DfException;

    public IDfVersionPolicy getVersionPolicy() throws DfException;

    public IDfCollection getVersions(String attrNames) throws DfException;

    public void mark(String labels) throws DfException;

    public void unmark(String labels) throws DfException;

    public boolean isCheckedOut() throws DfException;

    public boolean isCheckedOutBy(String user) throws DfException;

    public String getLockOwner() throws DfException;

    public String getLockMachine() throws DfException;

    public IDfTime getLockDate() throws DfException;

    public void checkout() throws DfException;

    public IDfId checkin(boolean keepLock, String versionLabels) throws DfException;

    public IDfId checkinEx(boolean keepLock, String versionLabels, String oldCompoundArchValue,
                           String oldSpecialAppValue, String newCompoundArchValue, String newSpecialAppValue) throws DfException;

    public void cancelCheckout() throws DfException;

    public void saveLock() throws DfException;

    public IDfId saveAsNew(boolean shareContent) throws DfException;

    public void destroyAllVersions() throws DfException;

    public boolean isFrozen() throws DfException;

    public boolean isImmutable() throws DfException;

    public void freeze(boolean freezeComponents) throws DfException;

    public void unfreeze(boolean thawComponents) throws DfException;

    public boolean isReference() throws DfException;

    public IDfId getRemoteId() throws DfException;

    public void refreshReference() throws DfException;

    /* security */

    public int getPermit() throws DfException;

    public int getPermitEx(String accessor) throws DfException;

    public int getXPermit(String accessor) throws DfException;

    public int getWorldPermit() throws DfException;

    public IDfACL getACL() throws DfException;

    public void setACL(IDfACL acl) throws DfException;

    public String getACLName() throws DfException;

    public void setACLName(String name) throws DfException;

    public String getACLDomain() throws DfException;

    public void setACLDomain(String domain) throws DfException;

    public void grant(String accessor, int permit, String extendedPermits) throws DfException;

    public void revoke(String accessor, String extendedPermits) throws DfException;

    public void grantPermit(IDfPermit permit) throws DfException;

    public void revokePermit(IDfPermit permit) throws DfException;

    /* virtual documents and assemblies */

    public boolean isVirtualDocument() throws DfException;

    public void setIsVirtualDocument(boolean isVirtual) throws DfException;

    public IDfVirtualDocument asVirtualDocument(String lateBindingLabel, boolean followRootAssembly) throws DfException;

    public String getCompoundArchitecture() throws DfException;

    public IDfId getAssembledFromId() throws DfException;

    public boolean getHasFrozenAssembly() throws DfException;

    public String getResolutionLabel() throws DfException;

    public void disassemble() throws DfException;

    /** records as this object's assembly the versions the query selects from a virtual document */
    public IDfCollection assemble(IDfId virtualDocumentId, int interruptFrequency, String qualification, String nodesort) throws DfException;

    /** a reference to this object linked into a folder */
    public IDfId addReference(IDfId folderId, String referenceName, String referenceComment) throws DfException;

    /* lifecycle */

    public IDfId getPolicyId() throws DfException;

    public void attachPolicy(IDfId policyId, String stateName, String aliasSet) throws DfException;

    public String getPolicyName() throws DfException;

    public int getCurrentState() throws DfException;

    public String getCurrentStateName() throws DfException;

    public String getAliasSet() throws DfException;

    public boolean canPromote() throws DfException;

    public boolean canDemote() throws DfException;

    public boolean canSuspend() throws DfException;

    public boolean canResume() throws DfException;

    public void promote(String state, boolean override, boolean testOnly) throws DfException;

    public void demote(String state, boolean toBase) throws DfException;

    public void suspend(String state, boolean override, boolean testOnly) throws DfException;

    public void resume(String state, boolean toBase, boolean override, boolean testOnly) throws DfException;

    public void detachPolicy() throws DfException;

    /* events */

    public IDfId queue(String user, String event, int priority, boolean sendMail, IDfTime dueDate, String message) throws DfException;

    public void registerEvent(String message, String event, int priority, boolean sendMail) throws DfException;

    public void unRegisterEvent(String event) throws DfException;
}
