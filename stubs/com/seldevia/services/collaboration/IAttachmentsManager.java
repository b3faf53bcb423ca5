// Stand-in for the collaboration service library: keeps the attachments of an object in a folder of the repository.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IAttachmentsManager extends IDfService
{
    IDfId getFolder(IDfSysObject object) throws DfException;
}
