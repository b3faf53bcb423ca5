// Stand-in for the application-manager library: a repository application (a dm_application object) and the
// references to the objects that belong to it.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfApplication
{
    IDfId getObjectId() throws DfException;

    String getObjectName() throws DfException;

    String getApplicationName() throws DfException;

    String getApplicationType() throws DfException;

    void setApplicationType(String type) throws DfException;

    String getApplicationPath() throws DfException;

    String getSpecialApp() throws DfException;

    void setSpecialApp(String specialApp) throws DfException;

    String getTitle() throws DfException;

    void setTitle(String title) throws DfException;

    void setOwnerName(String ownerName) throws DfException;

    void setId(String attrName, IDfId id) throws DfException;

    void checkout() throws DfException;

    void cancelCheckout() throws DfException;

    boolean isCheckedOut() throws DfException;

    boolean isCheckedOutBy(String userName) throws DfException;

    String getLockOwner() throws DfException;

    void save() throws DfException;

    IDfAppRefEnumeration elements(int elementKind) throws DfException;

    IDfAppRef addObjectById(IDfId objectId) throws DfException;

    IDfAppRef removeObject(IDfPersistentObject object) throws DfException;

    boolean isObjectInApplication(IDfId objectId) throws DfException;

    void setUpgradeOptionById(IDfId objectId, int upgradeOption) throws DfException;

    void setOwnerAliasById(IDfId objectId, String ownerAlias) throws DfException;
}
