// Stand-in for the repository client library: the type object seen from inside (events, storage policy).
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfStorageAllocationPolicy;
import com.seldevia.fc.common.DfException;

public interface IType
{
    public String getName() throws DfException;

    public IDfStorageAllocationPolicy getStorageAllocationPolicy() throws DfException;

    public void registerEvent(String message, String event, int priority, boolean sendMail) throws DfException;

    public void unRegisterEvent(String event) throws DfException;
}
