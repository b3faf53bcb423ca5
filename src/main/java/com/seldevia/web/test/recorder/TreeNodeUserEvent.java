package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;

import java.util.Iterator;

/**
 * <p>TreeNodeUserEvent extends ClientUserEvent to record the click on the tree node.
 *
 */
public class TreeNodeUserEvent extends ClientUserEvent implements IClientUserEventCreator
{
    public TreeNodeUserEvent()
    {
        super();
    }

    /**
     * Constructs a TreeNodeUserEvent from the specified parameters.
     *
     * @param formName String specifies the name of the Form that contains the control
     * which sends this event.
     * @param eventName String identifies the name of this event.
     * @param eventHandler String specifies the name of the control that is the target
     * of this event.
     * @param eventArgs String encodes all extra arguments represented by ArgumentList
     * into a single String.
     *
     * @see ArgumentList
     *
     */
    TreeNodeUserEvent(String formName, String eventName, String eventHandler, String eventArgs)
    {
        super(formName, eventName, eventHandler, eventArgs);
    }

    protected void prepareControl()
    {
        // The event does not carry bound data.
        setIsDataBound(false);

        // decode the ArgumentList to retrieve the testid for the target tree.
        ArgumentList args = ArgumentList.decode(getEventArgs().substring("treeTestId:".length()));

        // The "treeTestId:" prefix matched by canCreate has been stripped before decoding. The
        // remaining list is still read with the key "treeTestId:", colon included.
        long testId =
            parseTestId(this, args.get("treeTestId:"),
                        getComponent().getId());
        // A test id of -1 ends preparation with no control and no node set.
        if (testId == -1)  return;

        Control control = getTestControlInContainer(getComponent(), testId);
        // This test also fails when no control is found, because instanceof is false for null.
        if (!(control instanceof Tree))
        {
             setInfo("Couldn't find tree with test id = '" +
                     testId + "' in form '" + getComponent().getId() + "'");
            return;
        }

        String frameName = args.get("frameName");
        if (frameName != null)
            setFrame(frameName);

        Tree tree = (Tree)control;

        // iterate through all the TreeNode objects to pick the target TreeNode.
        for (Iterator i = tree.getAllNodes(); i.hasNext();)
        {
            TreeNode node = (TreeNode)i.next();
            // Nodes are matched on this event's control test id and the first match wins. If no
            // node matches, neither the control nor the node is set, and getTreeNode returns null.
            if (node.isEqualTestId(getControlTestId()))
            {
                setControl(tree);

                // set the target TreeNode object to this TreeNodeUserEvent.
                m_treeNode = node;
                break;
            }
        }
    }

    /**
     * Gets the featured TreeNode object.
     *
     * @return TreeNode  the target tree node of this class.
     */
    public TreeNode getTreeNode()
    {
        return m_treeNode;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer(super.toString());
        if (buffer.length() > 0)
            buffer.append('\n');
        // Prints "null" when no node was matched.
        buffer.append("treeNode id =").append(getTreeNode() != null ? getTreeNode().getUniqueId() : "null");
        return buffer.toString();
    }

    // -------------------- implement IClientUserEventCreator interface -------------------
    public boolean canCreate(String formName, String eventName, String eventHandler, String eventArgs)
    {
        // A null argument string is never claimed. The "treeTestId:" prefix alone selects this
        // creator.
        if (eventArgs != null && eventArgs.startsWith("treeTestId:"))
            return true;
        else
            return false;
    }

    public ClientUserEvent create(String formName, String eventName, String eventHandler, String eventArgs)
    {
        return new TreeNodeUserEvent(formName, eventName, eventHandler, eventArgs);
    }

    /***************************************
     *          instance variables field   *
     ***************************************/

    /* the target TreeNode object of current TreeNodeUserEvent object */
    private TreeNode m_treeNode = null;
}
