// Stand-in for the process-engine library: the IDfProcessEx members of a dm_process object (see ProcessData for
// where the data is kept).
package com.seldevia.bpm.impl;

import com.seldevia.bpm.IDfProcessParameterMetaData;
import com.seldevia.bpm.IDfProcessVariableMetaData;
import com.seldevia.bpm.sdt.DfPrimitiveType;
import com.seldevia.bpm.sdt.DfStructuredDataType;
import com.seldevia.bpm.sdt.IDfPrimitiveType;
import com.seldevia.bpm.sdt.IDfStructuredDataType;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

public class DfProcessExtension
{
    private final IDfPersistentObject m_process;

    public DfProcessExtension(IDfPersistentObject process)
    {
        m_process = process;
    }

    public String[] getParameterNames() throws DfException
    {
        return ProcessData.values(m_process, ProcessData.PARAM_NAME);
    }

    private DfPrimitiveType parameterType(String name) throws DfException
    {
        int index = ProcessData.indexOf(m_process, ProcessData.PARAM_NAME, name);
        if (index < 0)
            throw new DfException("Process " + m_process.getString("object_name") + " has no parameter " + name);
        return (DfPrimitiveType) DfPrimitiveType.forId(m_process.getRepeatingInt(ProcessData.PARAM_TYPE, index));
    }

    public IDfProcessParameterMetaData getParameterMetaData(final String name) throws DfException
    {
        final DfPrimitiveType type = parameterType(name);
        final Object value = getPrimitiveParameterValue(name);
        return new IDfProcessParameterMetaData()
        {
            public String getName()
            {
                return name;
            }

            public IDfPrimitiveType getPrimitiveType()
            {
                return type;
            }

            public Object getValue()
            {
                return value;
            }
        };
    }

    public Object getPrimitiveParameterValue(String name) throws DfException
    {
        DfPrimitiveType type = parameterType(name);
        return type.fromText(ProcessData.getValue(m_process, ProcessData.PARAM_NAME, ProcessData.PARAM_VALUE, name));
    }

    public void setPrimitiveParameterValue(String name, Object value) throws DfException
    {
        DfPrimitiveType type = parameterType(name);
        ProcessData.setValue(m_process, ProcessData.PARAM_NAME, ProcessData.PARAM_VALUE, name, type.toText(value));
    }

    public IDfId getParameterFormId() throws DfException
    {
        return m_process.hasAttr(ProcessData.PARAM_FORM_ID) ? m_process.getId(ProcessData.PARAM_FORM_ID) : DfId.DF_NULLID;
    }

    public String[] getVariableNames() throws DfException
    {
        return ProcessData.values(m_process, ProcessData.VAR_NAME);
    }

    public IDfProcessVariableMetaData getVariableMetaData(final String name) throws DfException
    {
        int index = ProcessData.indexOf(m_process, ProcessData.VAR_NAME, name);
        if (index < 0)
            throw new DfException("Process " + m_process.getString("object_name") + " has no variable " + name);
        final int typeId = m_process.getRepeatingInt(ProcessData.VAR_TYPE, index);
        final String sdtName = typeId == ProcessData.STRUCTURED ? m_process.getRepeatingString(ProcessData.VAR_SDT_NAME, index) : null;
        return new IDfProcessVariableMetaData()
        {
            public String getName()
            {
                return name;
            }

            public boolean isPrimitiveType()
            {
                return typeId != ProcessData.STRUCTURED;
            }

            public IDfPrimitiveType getPrimitiveType()
            {
                return typeId == ProcessData.STRUCTURED ? null : DfPrimitiveType.forId(typeId);
            }

            public IDfStructuredDataType getStructuredDataType() throws DfException
            {
                if (sdtName == null)
                    return null;
                IDfStructuredDataType sdt = DfStructuredDataType.load(m_process.getSession(), sdtName);
                if (sdt == null)
                    throw new DfException("Structured data type " + sdtName + " of variable " + name + " was not found");
                return sdt;
            }
        };
    }

    public IDfId getActGroupIdByName(String name) throws DfException
    {
        int index = ProcessData.indexOf(m_process, ProcessData.ACT_GROUP_NAME, name);
        if (index < 0)
            return DfId.DF_NULLID;
        return new DfId(m_process.getRepeatingString(ProcessData.ACT_GROUP_ID, index));
    }
}
