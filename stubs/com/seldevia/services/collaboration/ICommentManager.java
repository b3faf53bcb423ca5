// Stand-in for the collaboration service library: finds, makes and resets the discussions of objects.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface ICommentManager extends IDfService
{
    ITopic getTopic(String topicName, IDfId objectId) throws DfException;

    ITopic createTopic(String topicName, IDfId objectId, boolean permanentLink) throws DfException;

    ITopic resetTopic(String topicName, IDfId objectId, boolean permanentLink) throws DfException;
}
