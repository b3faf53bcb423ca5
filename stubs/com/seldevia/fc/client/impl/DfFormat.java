// Stand-in for the repository client library: a content format.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.repository.ObjectRecord;

public class DfFormat extends DfPersistentObject implements IDfFormat
{
    public DfFormat(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getName() throws DfException { return getString("name"); }

    public String getDescription() throws DfException { return getString("description"); }

    public String getDOSExtension() throws DfException { return getString("dos_extension"); }

    public String getMIMEType() throws DfException { return getString("mime_type"); }

    public boolean canIndex() throws DfException { return getBoolean("can_index"); }

    public boolean isHidden() throws DfException { return getBoolean("is_hidden"); }

    public String getTopicFilter() throws DfException { return getString("topic_filter"); }

    public String getTopicFormatName() throws DfException { return getString("topic_format_name"); }

    public boolean getTopicTransform() throws DfException { return getBoolean("topic_transform"); }
}
