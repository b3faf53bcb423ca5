// Stand-in for the repository client library: a workflow template (dm_process).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfProcess extends IDfSysObject
{
    public int getDefinitionState() throws DfException;

    public int getActivityCount() throws DfException;

    public String getActivityName(int index) throws DfException;

    public IDfId getActivityDefId(int index) throws DfException;

    public int getActivityType(int index) throws DfException;

    public int getActChooseForCount() throws DfException;

    public String getActChooseFor(int index) throws DfException;
}
