// Stand-in for the collaboration service library: a comment (dmc_comment) of a discussion; its body is rich text.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.richtext.IRichText;

/**
 * The title is the comment's title; comment_topic_id and parent_id (the comment answered, or the topic) place it in its
 * discussion.
 */
public class CommentImpl extends TypedObjectImpl
{
    public IRichText getBody() throws DfException
    {
        return Bodies.body((IDfSysObject) obj());
    }
}
