// Stand-in for the repository client library: a workflow template (activities in r_act_name, r_act_def_id,
// r_act_type; act_choose_for).
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;

public class DfProcess extends DfSysObject implements IDfProcess
{
    public DfProcess(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public int getDefinitionState() throws DfException { return getInt("r_definition_state"); }

    public int getActivityCount() throws DfException { return getValueCount("r_act_name"); }

    public String getActivityName(int index) throws DfException { return getRepeatingString("r_act_name", index); }

    public IDfId getActivityDefId(int index) throws DfException { return getRepeatingId("r_act_def_id", index); }

    public int getActivityType(int index) throws DfException { return getRepeatingInt("r_act_type", index); }

    public int getActChooseForCount() throws DfException { return getValueCount("act_choose_for"); }

    public String getActChooseFor(int index) throws DfException { return getRepeatingString("act_choose_for", index); }
}
