/*
 * The tests log in as test users, create a document with a discussion topic and comments, and
 * check what each user and each version sees through TopicResultSet, the mark read and mark unread
 * actions and VersionMarkerData. The helpers build saved comments and flatten the thread rows into
 * "title|level|unread" strings, so one assertEquals checks order, nesting and read state at once.
 * Each test logs in itself, and the user switch inside threadsAreReadPerUser needs the explicit
 * logout first.
 */
package com.seldevia.webcomponent.library.discussion;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.discussion.TopicResultSet;
import com.seldevia.web.formext.control.discussion.VersionMarkerData;
import com.seldevia.web.util.TopicService;
import com.seldevia.webcomponent.library.actions.MarkTopicRead;
import com.seldevia.webcomponent.library.actions.MarkTopicUnread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The discussion of a document as the discussion screens read it: the comment threads of the
 * topic, read and unread per user (mark read / unread actions), the versions sharing the topic.
 */
public class DiscussionTest
{
    @After
    public void tearDown()
    {
        // JUnit runs this even when a test fails, so a later test never inherits a logged-in user.
        logout();
    }

    private static IComment comment(ITopic topic, IDfId parentId, String title) throws Exception
    {
        // The parent is the topic's id for a top-level thread or a comment's id for a reply; the
        // title is set before the save so it is stored with it.
        IComment comment = topic.createComment(parentId);
        comment.setTitle(title);
        ((IDfSysObject)comment).save();
        return comment;
    }

    /** The rows of the topic's threads: title, indent level, unread (columns 2, 3, 4 after r_object_id). */
    private static List<String> threads(ITopic topic)
    {
        TopicResultSet rows = new TopicResultSet(new String[] {"r_object_id", "title"}, topic);
        List<String> out = new ArrayList<String>();
        // Each row adds one string; a reply one level down that the user has not read gives
        // "reply|1|true".
        while (rows.next())
            out.add(rows.getObject(2) + "|" + rows.getObject(3) + "|" + rows.getObject(4));
        return out;
    }

    private static ICommentManager comments()
    {
        return TopicService.getInstance().getCommentManager();
    }

    @Test
    public void threadsAreReadPerUser() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        IDfSysObject doc = newDocument(session, "discussed");
        IDfId docId = doc.getObjectId();
        ITopic topic = comments().createTopic("topic", docId, true);
        // "first" and "second" hang on the topic and "reply" on "first", so the rows list the
        // reply right after its parent at indent 1.
        IComment first = comment(topic, topic.getObjectId(), "first");
        comment(topic, first.getObjectId(), "reply");
        comment(topic, topic.getObjectId(), "second");

        ITopic mine = comments().getTopic("topic", docId);
        assertEquals(topic.getObjectId(), mine.getObjectId());
        // The author of the comments sees every one as read.
        assertEquals("[first|0|false, reply|1|false, second|0|false]", threads(mine).toString());
        logout();

        caller = login("tuser2", "password");
        ITopic theirs = comments().getTopic("topic", docId);
        assertTrue(theirs.isUnread());
        // Another user sees the same rows, all unread, and so does the topic as a whole.
        assertEquals("[first|0|true, reply|1|true, second|0|true]", threads(theirs).toString());

        // Both actions take the document's id as objectId, not the topic's id.
        String id = docId.getId();
        // Each action returns true on success, and the unread state is checked on a freshly
        // fetched topic.
        assertTrue(new MarkTopicRead().execute("markread", config("nlsbundle", NLS_BUNDLE), args("objectId", id), new Context(), caller, new HashMap()));
        assertFalse(comments().getTopic("topic", docId).isUnread());
        assertTrue(new MarkTopicUnread().execute("markunread", config("nlsbundle", NLS_BUNDLE), args("objectId", id), new Context(), caller, new HashMap()));
        assertTrue(comments().getTopic("topic", docId).isUnread());
    }

    @Test
    public void laterVersionsShareThePermanentTopicUntilItIsReset() throws Exception
    {
        Component caller = login("tuser1", "password");
        IDfSession session = caller.getDfSession();
        IDfSysObject doc = newDocument(session, "versioned");
        IDfId firstVersion = doc.getObjectId();
        ITopic topic = comments().createTopic("topic", firstVersion, true);
        doc.checkout();
        // The check-in returns the id of the new version, while firstVersion keeps the id of the
        // checked-out one.
        IDfId secondVersion = doc.checkin(false, "");

        // The topic created on the first version is found from the second version, and the version
        // marker counts both.
        assertEquals(topic.getObjectId(), comments().getTopic("topic", secondVersion).getObjectId());
        VersionMarkerData versions = new VersionMarkerData(secondVersion, topic.getObjectId());
        assertEquals(2, versions.size());

        // a version that does not share the discussion: reset, then a new one (as the topic service does it)
        assertNull(comments().resetTopic("topic", secondVersion, true));
        // After the reset, the second version gets its own topic, while the first keeps the old
        // one; each marker then counts one version.
        ITopic newTopic = comments().createTopic("topic", secondVersion, true);
        assertEquals(newTopic.getObjectId(), comments().getTopic("topic", secondVersion).getObjectId());
        assertEquals(topic.getObjectId(), comments().getTopic("topic", firstVersion).getObjectId());
        assertEquals(1, new VersionMarkerData(firstVersion, topic.getObjectId()).size());
        assertEquals(1, new VersionMarkerData(secondVersion, newTopic.getObjectId()).size());

        // the last version related to a discussion resets it for good
        assertNull(comments().resetTopic("topic", firstVersion, true));
        // After the last version's reset, no topic remains for the document.
        assertNull(comments().getTopic("topic", firstVersion));
    }

    @Test
    public void versionsOfNoObjectGiveNoValue() throws Exception
    {
        // With no object and no topic ids, any field asked of the marker gives null.
        assertNull(new VersionMarkerData(null, null).getValueFromDataField("r_version_label"));
    }
}
