// Stand-in for the workflow service library: a performer choice the user makes for a later activity of a workflow.
package com.seldevia.services.workflow.common;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IPerformerAssignment
{
    String getTargetActivityName() throws DfException;

    IDfList getPerformerGroups() throws DfException;

    int getPerformerType() throws DfException;

    int getPerformerCategory() throws DfException;

    boolean canAssignMultiplePerformers() throws DfException;

    IDfList getAssignedPerformers() throws DfException;

    void assignPerformers(IDfList performers) throws DfException;
}
