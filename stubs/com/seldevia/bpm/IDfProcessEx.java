// Stand-in for the process-engine library: a process definition (dm_process) with its parameters, variables,
// activity groups and parameter form.
package com.seldevia.bpm;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfProcessEx extends IDfProcess
{
    String[] getParameterNames() throws DfException;

    IDfProcessParameterMetaData getParameterMetaData(String name) throws DfException;

    Object getPrimitiveParameterValue(String name) throws DfException;

    void setPrimitiveParameterValue(String name, Object value) throws DfException;

    IDfId getParameterFormId() throws DfException;

    String[] getVariableNames() throws DfException;

    IDfProcessVariableMetaData getVariableMetaData(String name) throws DfException;

    IDfId getActGroupIdByName(String name) throws DfException;
}
