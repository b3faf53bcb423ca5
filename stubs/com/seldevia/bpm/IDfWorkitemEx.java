// Stand-in for the process-engine library: a work item (dmi_workitem) with access to the process variables of
// its workflow.
package com.seldevia.bpm;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;

import org.w3c.dom.Element;

public interface IDfWorkitemEx extends IDfWorkitem
{
    Object getPrimitiveVariableValue(String name) throws DfException;

    void setPrimitiveObjectValue(String name, Object value) throws DfException;

    Element getStructuredDataTypeVariableValue(String name) throws DfException;

    void setStructuredDataTypeVariableValue(String name, Element value) throws DfException;

    IDfActivity getActivity() throws DfException;

    int getPriority() throws DfException;

    /** The packages of the work item (attrNames: extra attributes to read, or null). */
    IDfCollection getAllPackages(String attrNames) throws DfException;
}
