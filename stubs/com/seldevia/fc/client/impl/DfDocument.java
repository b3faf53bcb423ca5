// Stand-in for the repository client library: a document.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.repository.ObjectRecord;

public class DfDocument extends DfSysObject implements IDfDocument
{
    public DfDocument(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }
}
