// Stand-in for the workflow service library: an alias of a process template that must be given a value before the start.
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IAliasAssignment
{
    String getAliasName() throws DfException;

    String getAliasDescription() throws DfException;

    int getAliasCategory() throws DfException;

    IDfList getWhereUsedActivityNames() throws DfException;

    void setAliasValue(String value) throws DfException;
}
