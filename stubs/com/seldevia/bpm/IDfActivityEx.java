// Stand-in for the process-engine library: an activity definition (dm_activity) with its form template, its
// visible process variables and the activity group (sub-process) it belongs to.
package com.seldevia.bpm;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfActivityEx extends IDfActivity
{
    IDfId getFormtemplateId() throws DfException;

    String[] getVisibleVariableNames() throws DfException;

    IDfId getActivityGroupId() throws DfException;

    IDfActivityEx getActivityGroupObject() throws DfException;
}
