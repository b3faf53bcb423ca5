// Stand-in for the repository client library: an activity of a workflow template (dm_activity).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfActivity extends IDfSysObject
{
    /** the definition state as text (draft, validated, installed) */
    public String getDefinitionState() throws DfException;

    public int getPerformerType() throws DfException;

    public String getPerformerName() throws DfException;

    public int getPerformerNameCount() throws DfException;

    public String getRepeatingPerformerName(int index) throws DfException;

    /** the package definitions (one row per package) */
    public IDfCollection getPackagesMetaData() throws DfException;
}
