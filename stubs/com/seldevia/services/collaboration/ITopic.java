// Stand-in for the collaboration service library: a discussion (topic) attached to an object, holding comments.
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface ITopic extends IDfSysObject
{
    IComment createComment(IDfId parentId) throws DfException;

    IDfCollection getComments(String attributes, String qualification, String orderBy) throws DfException;

    boolean getIsDisabled() throws DfException;

    void setIsDisabled(boolean disabled) throws DfException;

    boolean isUnread() throws DfException;

    void markTopicRead() throws DfException;

    void markTopicUnRead() throws DfException;
}
