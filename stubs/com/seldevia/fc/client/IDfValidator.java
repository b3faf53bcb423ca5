// Stand-in for the repository client library: the data-dictionary validator of an object or type
// (value assistance, attribute rules).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;

public interface IDfValidator
{
    public IDfPersistentObject getAssociatedObject();

    public String getObjectType() throws DfException;

    public IDfId getPolicyID() throws DfException;

    public String getStateName() throws DfException;

    public boolean hasValueAssistance(String attrName) throws DfException;

    public IDfValueAssistance getValueAssistance(String attrName, IDfProperties dependencies) throws DfException;

    public IDfProperties getValueAssistanceDependencies(String attrName) throws DfException;

    public void validateAll(IDfProperties values, boolean stopOnFirst) throws DfException;

    public void validateAttrRules(String attrName, IDfList values, String stateName) throws DfException;
}
