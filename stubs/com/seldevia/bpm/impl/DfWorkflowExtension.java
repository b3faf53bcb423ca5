// Stand-in for the process-engine library: the IDfWorkflowEx members of a dm_workflow object; the values of the
// process variables are kept on the workflow, typed by the variable definitions of its process.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.sdt.DfPrimitiveType;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

public class DfWorkflowExtension
{
    private final IDfPersistentObject m_workflow;

    public DfWorkflowExtension(IDfPersistentObject workflow)
    {
        m_workflow = workflow;
    }

    IDfProcessEx getProcessEx() throws DfException
    {
        return (IDfProcessEx) BpmObjects.wrap(m_workflow.getSession().getObject(m_workflow.getId("process_id")));
    }

    private DfPrimitiveType primitiveType(String name) throws DfException
    {
        IDfProcessVariableMetaData meta = getProcessEx().getVariableMetaData(name);
        if (!meta.isPrimitiveType())
            throw new DfException("Process variable " + name + " is of a structured data type");
        return (DfPrimitiveType) meta.getPrimitiveType();
    }

    public Object getPrimitiveVariableValue(String name) throws DfException
    {
        return primitiveType(name).fromText(getVariableText(name));
    }

    public void setPrimitiveObjectValue(String name, Object value) throws DfException
    {
        setVariableText(name, primitiveType(name).toText(value));
        m_workflow.save();
    }

    public void updateTimer(com.seldevia.fc.common.IDfId timerId, com.seldevia.fc.common.IDfTime time) throws DfException
    {
        IDfPersistentObject timer = m_workflow.getSession().getObject(timerId);
        if (!m_workflow.getObjectId().getId().equals(timer.getId("r_workflow_id").getId()))
            throw new DfException("Timer " + timerId + " is not a timer of workflow " + m_workflow.getObjectId());
        timer.setTime("r_timer", time);
        timer.save();
    }

    String getVariableText(String name) throws DfException
    {
        return ProcessData.getValue(m_workflow, ProcessData.VAR_NAME, ProcessData.VAR_VALUE, name);
    }

    void setVariableText(String name, String text) throws DfException
    {
        ProcessData.setValue(m_workflow, ProcessData.VAR_NAME, ProcessData.VAR_VALUE, name, text);
    }

    IDfPersistentObject getObject()
    {
        return m_workflow;
    }
}
