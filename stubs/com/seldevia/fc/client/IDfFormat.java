// Stand-in for the repository client library: a content format (dm_format).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfFormat extends IDfPersistentObject
{
    public String getName() throws DfException;

    public String getDescription() throws DfException;

    public String getDOSExtension() throws DfException;

    public String getMIMEType() throws DfException;

    public boolean canIndex() throws DfException;

    public boolean isHidden() throws DfException;

    public String getTopicFilter() throws DfException;

    public String getTopicFormatName() throws DfException;

    public boolean getTopicTransform() throws DfException;
}
