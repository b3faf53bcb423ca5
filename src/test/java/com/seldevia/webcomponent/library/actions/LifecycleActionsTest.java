/*
 * Each test builds a dm_policy with three states and attaches a new document to it at "draft",
 * then runs a lifecycle action against that document as tuser1. The checks cover promote to the
 * next state, suspend allowing resume, detach clearing the policy and then failing on a second
 * try, and promote being offered only when no one else holds the lock. setUp fills the three
 * fields that the execute helper and all tests share.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Lifecycle actions on a document attached to a three-state lifecycle.
 */
public class LifecycleActionsTest
{
    private Component m_caller;
    private IDfSession m_session;
    /**
     * The id of the document attached to the policy; it is set fresh in each setUp.
     */
    private String m_docId;

    @Before
    public void setUp() throws Exception
    {
        m_caller = login("tuser1", "password");
        m_session = m_caller.getDfSession();
        IDfSysObject policy = (IDfSysObject)m_session.newObject("dm_policy");
        policy.setObjectName("lifecycle-" + System.nanoTime());
        String[] states = {"draft", "review", "approved"};
        // state_name and i_state_no are filled in parallel, so index i gives state number i: draft
        // 0, review 1, approved 2.
        for (int i = 0; i < states.length; i++)
        {
            policy.appendString("state_name", states[i]);
            policy.appendInt("i_state_no", i);
        }
        policy.link("/tuser1");
        policy.save();
        IDfSysObject doc = newDocument(m_session, "lifecycle");
        // Starting at "draft" means promote should land on "review".
        doc.attachPolicy(policy.getObjectId(), "draft", null);
        m_docId = doc.getObjectId().getId();
    }

    @After
    public void tearDown()
    {
        logout();
    }

    private boolean execute(IActionExecution action, Map completion)
    {
        // Failures leave their message in the completion map, which is why callers pass one in
        // when they assert on the error.
        return action.execute("lifecycle", config("nlsbundle", NLS_BUNDLE),
            args("objectId", m_docId), new Context(), m_caller, completion);
    }

    @Test
    public void promoteMovesToTheNextState() throws Exception
    {
        assertTrue(execute(new PromoteAction(), new HashMap()));
        assertEquals("review", fetch(m_session, m_docId).getCurrentStateName());
    }

    @Test
    public void suspendKeepsTheStateToResumeTo() throws Exception
    {
        assertTrue(execute(new SuspendLifecycleAction(), new HashMap()));
        // Once suspended, the document cannot be suspended again but can be resumed.
        assertFalse(fetch(m_session, m_docId).canSuspend());
        assertTrue(fetch(m_session, m_docId).canResume());
    }

    @Test
    public void detachRemovesTheLifecycleAndRefusesADocumentWithout() throws Exception
    {
        assertTrue(execute(new DetachLifecycleAction(), new HashMap()));
        assertTrue(fetch(m_session, m_docId).getPolicyId().isNull());

        Map completion = new HashMap();
        // A second detach finds no policy, fails, and reports MSG_NO_LIFECYCLE_ATTACHED.
        assertFalse(execute(new DetachLifecycleAction(), completion));
        assertTrue(completionError(completion).contains("MSG_NO_LIFECYCLE_ATTACHED"));
    }

    @Test
    public void lifecycleChangesAreOfferedForUnlockedDocumentsOnly() throws Exception
    {
        PromoteAction promote = new PromoteAction();
        // An empty lockOwner counts as unlocked, so promote is offered; lockOwner tuser2, another
        // user than the caller, is refused.
        assertTrue(promote.queryExecute("promote", config(), args("objectId", m_docId, "lockOwner", ""), new Context(), m_caller));
        assertFalse(promote.queryExecute("promote", config(), args("objectId", m_docId, "lockOwner", "tuser2"), new Context(), m_caller));
    }
}
