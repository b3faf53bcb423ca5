// Stand-in for the repository client library (operations): an operation runs its steps on the nodes added to it.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.operations.contentpackage.IDfContentPackage;

public interface IDfOperation
{
    public String getName() throws DfException;

    public String getDescription() throws DfException;

    public void setSession(IDfSession session) throws DfException;

    public IDfSession getSession() throws DfException;

    public void setOperationMonitor(IDfOperationMonitor monitor) throws DfException;

    public IDfProperties getProperties() throws DfException;

    /** Adds every item of the content package as a node of this operation. */
    public void add(IDfContentPackage contentPackage) throws DfException;

    public boolean execute() throws DfException;

    public boolean abort() throws DfException;

    public boolean isAborted();

    public IDfList getNodes() throws DfException;

    public IDfList getRootNodes() throws DfException;

    /** The errors as a list of IDfOperationError. */
    public IDfList getErrors() throws DfException;

    /** The steps as a list of IDfOperationStep. */
    public IDfList getSteps() throws DfException;

    public void logError(IDfOperationError error) throws DfException;

    public void disableRegistryUpdates(boolean disable);
}
