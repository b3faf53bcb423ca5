package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.test.TreeNodeIdentifierFunction;
import com.seldevia.web.test.validation.ui.inputassistance.Dropdown;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * A field handler for
 * {@link com.seldevia.web.form.control.Tree Tree}. Only specific properties
 * of the tree nodes are supported: label, childrenCount, nodeState,
 * isSelected, isNodeVisible, isNodeEnabled and isNodeExists.
 * <p>
 * Arguments:
 * <p>
 * treeNodeId (String) Identifier of the node, either a unique id or a tree
 * node identifier function.
 */
public class TreeFieldHandler extends UIValidationFieldHandler
{
	/**
	 * Returns null whenever the control is not a Tree, the arguments are missing, the treeNodeId
	 * is blank or the node is absent, except that isNodeExists answers "false" for a missing node.
	 */
	public String getValue(Control control, String property, ArgumentList arguments)
	{
		String proValue = null;

		if (control == null || !(control instanceof Tree) || arguments == null)
             return proValue;

        String treeNodeId = arguments.get("treeNodeId");
		Tree curControl = (Tree) control;
		// A treeNodeId made only of whitespace counts as blank, because trim() leaves a length of
		// zero.
		if (treeNodeId == null || treeNodeId.trim().length() <= 0)
             return proValue;

        // A function declaration is resolved through the tree structure, and any other string is
        // looked up as a unique id.
        TreeNode node = TreeNodeIdentifierFunction.isFunction(treeNodeId) ? TreeNodeIdentifierFunction.getTreeNode(curControl, treeNodeId) : TreeNodeIdentifierFunction
				.getTreeNodeUsingUniqueId(curControl, treeNodeId);

		if (node == null)
		{
            // property is dereferenced here without a null check, so a null property throws only
            // once a node lookup has failed.
            if (property.equals("isNodeExists"))
                return "false";
            else
                 return proValue;
		}

		// Handle simple properties
		if (property.equals("label"))
		{
			// Get label
			proValue = node.getLabel();
		}
		else if (property.equals("childrenCount"))
		{
			// Get number of Children
			proValue = String.valueOf(node.getChildrenCount());
		}
		else if (property.equals("nodeState"))
		{
			// Get node state
			proValue = String.valueOf(node.getNodeState());
		}
		else if (property.equals("isSelected"))
		{
			// Check if node is selected
			proValue = String.valueOf(curControl.getSelectedNode() == node);
		}
		else if (property.equals("isNodeVisible"))
		{
			// Check if node is visible
			proValue = String.valueOf(node.isVisible());
		}
		else if (property.equals("isNodeEnabled"))
		{
			// Check if node is enabled
			proValue = String.valueOf(node.isEnabled());
		}
        else if (property.equals("isNodeExists"))
             proValue = "true";

		// An unsupported property name falls through the chain and returns null.
		return proValue;

	}

    /**
     * Maps the numeric node states 0 to 3 onto display labels. Any other value maps to null.
     */
    private String resolveNodeStateString(int state)
    {
        if (state == TreeNode.STATE_COLLAPSEDNODATA)
             return "Collapsed With No Data";
        else if (state == TreeNode.STATE_COLLAPSEDWITHDATA)
             return "Collapsed with Data";
        else if (state == TreeNode.STATE_EXPANDED)
             return "Expanded";
        else if (state == TreeNode.STATE_NO_CHILDREN)
             return "No Children";
        else
             return null;
    }

	public InputAssistance getInputAssistance(
	                                          Control control,
	                                          String property,
	                                          ArgumentList arguments)
	{
		// Each state choice stores its number as the value and the readable text as the label, so
		// "2" is shown as "Expanded".
		if (property.equals("nodeState"))
		{
            // Get instance of dropdown
            Dropdown dropBox = new Dropdown();

            // Add choices
            dropBox.addChoice(resolveNodeStateString(TreeNode.STATE_COLLAPSEDNODATA),
                String.valueOf(TreeNode.STATE_COLLAPSEDNODATA));
            dropBox.addChoice(resolveNodeStateString(TreeNode.STATE_COLLAPSEDWITHDATA),
                String.valueOf(TreeNode.STATE_COLLAPSEDWITHDATA));
            dropBox.addChoice(resolveNodeStateString(TreeNode.STATE_EXPANDED),
                String.valueOf(TreeNode.STATE_EXPANDED));
            dropBox.addChoice(resolveNodeStateString(TreeNode.STATE_NO_CHILDREN),
                String.valueOf(TreeNode.STATE_NO_CHILDREN));

            // The values offered here match what getValue returns for nodeState, which is
            // String.valueOf of the int state.
            return dropBox;
		}
		else if (property.equals("isSelected"))
		{
			// Get instance of dropdown
			Dropdown dropBox = new Dropdown();

			// Add choices
			dropBox.addChoice("true");
			dropBox.addChoice("false");

			return dropBox;
		}
		else if (property.equals("isNodeVisible"))
		{
			// Get instance of dropdown
			Dropdown dropBox = new Dropdown();

			// Add choices
			dropBox.addChoice("true");
			dropBox.addChoice("false");

			return dropBox;
		}
		else if (property.equals("isNodeEnabled"))
		{
			// Get instance of dropdown
			Dropdown dropBox = new Dropdown();

			// Add choices
			dropBox.addChoice("true");
			dropBox.addChoice("false");

			return dropBox;
		}
        else if (property.equals("isNodeExists"))
        {
            // Get instance of dropdown
            Dropdown dropBox = new Dropdown();

            // Add choices
            dropBox.addChoice("true");
            dropBox.addChoice("false");

            return dropBox;
        }
		else
		{
			// Default to an Editbox
			return new Editbox();
		}
	}

	/** See the super class for method documentation. */
	@Override
	public String normalizeParameterValue(
	                                      Control control,
	                                      String property,
	                                      String parameterName,
	                                      String parameterValue)
	{
		if (control == null || !(control instanceof Tree))
              return super.normalizeParameterValue(control, property, parameterName, parameterValue);

        Tree curControl = (Tree) control;
		// Only treeNodeId is rewritten. Every other parameter goes to the default, which returns
		// the value unchanged.
		if (parameterName.equals("treeNodeId"))
		{
			// Convert a unique node id to the tree node identifier function
			if (!TreeNodeIdentifierFunction.isFunction(parameterValue))
			{
				TreeNode refNode = TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(curControl,
				                                                                       parameterValue);
				// The stored value becomes a function declaration, so a later getValue call
				// resolves the node through the function branch instead of by unique id.
				return TreeNodeIdentifierFunction.getFunctionDeclaration(curControl, refNode);
			}
		}

		// Call parent as default behavior
		return super.normalizeParameterValue(control, property, parameterName, parameterValue);
	}

}
