/*
 * Tests the node preconditions of the virtual document screens. setUp logs in with vdmlist as the
 * caller component and builds a root document with two children, first and second, both directly
 * under the root node. It keeps the ids of the root object, its root node and the first child
 * node. The query helper passes those ids as arguments, so each precondition answers for a node of
 * that structure. Some tests also change the caller component, the lock owner or the objects to
 * add.
 */
package com.seldevia.webcomponent.library.actions;

import static com.seldevia.web.formext.action.ActionTestSupport.*;
import static org.junit.Assert.*;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Preconditions of the virtual document screens, on a virtual document with two children shown in
 * the vdmlist component.
 */
public class VirtualDocumentNodePreconditionsTest
{
    /**
     * Caller component for the queries; the reorder test shows its being vdmlist matters.
     */
    private Component m_vdmList;
    private IDfSession m_session;
    private String m_rootId;
    /**
     * These are node ids, not object ids: one for the root node and one for the node of first.
     */
    private String m_rootNodeId;
    private String m_childNodeId;

    @Before
    public void setUp() throws Exception
    {
        // The third argument makes the caller a vdmlist component, as the screens under test
        // expect.
        m_vdmList = login("tuser1", "password", "vdmlist");
        m_session = m_vdmList.getDfSession();
        IDfSysObject root = newDocument(m_session, "vdmroot");
        IDfVirtualDocument vdm = root.asVirtualDocument("CURRENT", false);
        IDfVirtualDocumentNode first = vdm.addNode(vdm.getRootNode(), null, newDocument(m_session, "first").getChronicleId(),
            "CURRENT", false, false);
        // second goes after first under the same root node, so the root node has exactly two
        // children.
        vdm.addNode(vdm.getRootNode(), first, newDocument(m_session, "second").getChronicleId(), "CURRENT", false, false);
        m_rootId = root.getObjectId().getId();
        m_rootNodeId = vdm.getRootNode().getId().getId();
        m_childNodeId = first.getId().getId();
    }

    @After
    public void tearDown()
    {
        logout();
    }

    private boolean query(IActionPrecondition precondition, Component caller, String nodeId)
    {
        // objectId and vdmRootObjectId are both the root document; only nodeId changes, so each
        // test picks the root or the child node.
        return precondition.queryExecute("vdm", config(), args("objectId", m_rootId, "vdmRootObjectId", m_rootId, "nodeId", nodeId),
            new Context(), caller);
    }

    @Test
    public void reorderNeedsANodeWithTwoChildrenInTheVdmList() throws Exception
    {
        IDfSysObject single = newDocument(m_session, "single");
        IDfVirtualDocument vdm = single.asVirtualDocument("CURRENT", false);
        vdm.addNode(vdm.getRootNode(), null, newDocument(m_session, "only").getChronicleId(), "CURRENT", false, false);
        ReorderVirtualDocumentNodesPrecondition precondition = new ReorderVirtualDocumentNodesPrecondition();

        assertTrue(query(precondition, m_vdmList, m_rootNodeId));
        // A root node with a single child is refused.
        assertFalse(precondition.queryExecute("vdm", config(), args("vdmRootObjectId", single.getObjectId().getId(),
            "nodeId", vdm.getRootNode().getId().getId()), new Context(), m_vdmList));
        // The same two-child root node is refused when the caller is a doclist component.
        assertFalse(query(precondition, login("tuser1", "password", "doclist"), m_rootNodeId));
    }

    @Test
    public void onlyChildNodesCanBeRemovedOrGivenABindingRule() throws Exception
    {
        assertTrue(query(new RemoveVirtualDocumentNodePrecondition(), m_vdmList, m_childNodeId));
        // The root node can be neither removed nor given a binding rule; the child node can.
        assertFalse(query(new RemoveVirtualDocumentNodePrecondition(), m_vdmList, m_rootNodeId));
        assertTrue(query(new SetBindingRulePrecondition(), m_vdmList, m_childNodeId));
        assertFalse(query(new SetBindingRulePrecondition(), m_vdmList, m_rootNodeId));
    }

    @Test
    public void reorderComponentsCountsTheChildrenOfTheVirtualDocument() throws Exception
    {
        ReorderComponentsPrecondition precondition = new ReorderComponentsPrecondition();
        String simple = newDocument(m_session, "simple").getObjectId().getId();

        // isVirtualDoc is "1" in both calls, so the difference comes from the object: the
        // two-child root passes and a new simple document does not.
        assertTrue(precondition.queryExecute("reorder", config(), args("objectId", m_rootId, "isVirtualDoc", "1"), new Context(), m_vdmList));
        assertFalse(precondition.queryExecute("reorder", config(), args("objectId", simple, "isVirtualDoc", "1"), new Context(), m_vdmList));
        // A lock held by tuser2 refuses reordering even for the two-child root.
        assertFalse(precondition.queryExecute("reorder", config(), args("objectId", m_rootId, "isVirtualDoc", "1", "lockOwner", "tuser2"),
            new Context(), m_vdmList));
    }

    @Test
    public void addedNodesMustComeFromTheRepositoryOfTheVirtualDocument() throws Exception
    {
        String local = newDocument(m_session, "local").getObjectId().getId();
        String remote = archiveObjectId();
        AddVirtualDocumentNodePrecondition precondition = new AddVirtualDocumentNodePrecondition();
        // One ArgumentList is reused; replace sets each name in place, so lockOwner, once set, is
        // still there for the last call.
        ArgumentList args = args("objectId", m_rootId);

        args.replace("newNodeObjectIds", local);
        assertTrue(precondition.queryExecute("addchild", config(), args, new Context(), m_vdmList));
        // newNodeObjectIds is comma-separated; one id from the archive repository refuses the
        // whole list.
        args.replace("newNodeObjectIds", local + "," + remote);
        assertFalse(precondition.queryExecute("addchild", config(), args, new Context(), m_vdmList));
        args.replace("newNodeObjectIds", local);
        // The list is back to the passing local id, so this refusal comes only from tuser2's lock.
        args.replace("lockOwner", "tuser2");
        assertFalse(precondition.queryExecute("addchild", config(), args, new Context(), m_vdmList));
    }
}
