// Stand-in for the process-engine library: the IDfWorkitemEx members of a dmi_workitem object; variable values are
// read from and written to the process data of the work item's workflow.
package com.seldevia.bpm.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import org.w3c.dom.Element;

public class DfWorkitemExtension
{
    private final IDfPersistentObject m_workitem;

    public DfWorkitemExtension(IDfPersistentObject workitem)
    {
        m_workitem = workitem;
    }

    DfWorkflowExtension getWorkflow() throws DfException
    {
        return new DfWorkflowExtension(m_workitem.getSession().getObject(m_workitem.getId("r_workflow_id")));
    }

    public com.seldevia.fc.client.IDfActivity getActivity() throws DfException
    {
        return (com.seldevia.fc.client.IDfActivity) BpmObjects.wrap(m_workitem.getSession().getObject(m_workitem.getId("r_act_def_id")));
    }

    public int getPriority() throws DfException
    {
        return m_workitem.getInt("r_priority");
    }

    public com.seldevia.fc.client.IDfCollection getAllPackages(String attrNames) throws DfException
    {
        return ((com.seldevia.fc.client.IDfWorkitem) m_workitem).getPackages(attrNames);
    }

    public Object getPrimitiveVariableValue(String name) throws DfException
    {
        return getWorkflow().getPrimitiveVariableValue(name);
    }

    public void setPrimitiveObjectValue(String name, Object value) throws DfException
    {
        getWorkflow().setPrimitiveObjectValue(name, value);
    }

    public Element getStructuredDataTypeVariableValue(String name) throws DfException
    {
        return getWorkflow().getStructuredValue(name);
    }

    public void setStructuredDataTypeVariableValue(String name, Element value) throws DfException
    {
        getWorkflow().setStructuredValue(name, value);
    }
}
