// Stand-in for the collaboration service library: the attachments manager with a query over several objects.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;

public interface IAttachmentsManager2 extends IAttachmentsManager
{
    IDfCollection query(String objectIdsInClause) throws DfException;
}
