// Stand-in for the repository client library: an activity of a workflow template.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.repository.ObjectRecord;

public class DfActivity extends DfSysObject implements IDfActivity
{
    public DfActivity(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getDefinitionState() throws DfException
    {
        return Integer.toString(getInt("r_definition_state"));
    }

    public int getPerformerType() throws DfException { return getInt("performer_type"); }

    public String getPerformerName() throws DfException
    {
        return getValueCount("performer_name") > 0 ? getRepeatingString("performer_name", 0) : "";
    }

    public int getPerformerNameCount() throws DfException { return getValueCount("performer_name"); }

    public String getRepeatingPerformerName(int index) throws DfException { return getRepeatingString("performer_name", index); }

    public IDfCollection getPackagesMetaData() throws DfException
    {
        return m_session.executeQuery("select package_name, package_type, package_label, package_flag from dm_activity where r_object_id = "
            + DfUtil.toQuotedString(idString()), 0);
    }
}
