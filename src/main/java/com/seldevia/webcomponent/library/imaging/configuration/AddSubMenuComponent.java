/*
 * Builds a new sub-menu from actions available for a scope and returns it to the calling form.
 * onInit reads the scope, the show-super flag, the already added actions, the menu id and the
 * sub-menu count before running the superclass init. initControls loads the scope type's actions
 * into m_items and shows them in a tree under a "subRoot" node. On commit, getMenu makes a
 * SUB_MENU node with id "<menuId>_<count>" and the entered label, adds every item in m_items as a
 * child, and stores it as the return value "MENU_RETURN_VALUE". An empty label or an empty menu
 * fails the commit.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.impl.ActionMenuItemFactory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddSubMenuComponent
    extends ActionMenuConfigComponent
{

    public AddSubMenuComponent()
    {
        m_menuId = null;
        // "-1" is used when no submenuCount argument arrives, so menu "main" would give the id
        // "main_-1".
        m_subMenuCount = "-1";
    }


    public void onInit(ArgumentList args)
    {
        // ActionScope parses the scope argument; initControls later reads its "type" pair.
        String scope = args.get("scope");
        m_menuScope = new ActionScope(scope);
        String showSuper = args.get("showsupers");
        // Only a non-empty showsupers value overrides the inherited flag; parseBoolean yields true
        // only for "true" in any case.
        if (showSuper != null && showSuper.length() > 0)
        {
            m_bShowSuperActions = Boolean.parseBoolean(showSuper);
        }

        m_addedActionList = new ArrayList();

        // Added actions are copied in argument order; without any, the list stays empty.
        String addedActions[] = args.getValues("addedactions");
        if (addedActions != null)
        {
            for (int i = 0; i < addedActions.length; i++)
            {
                m_addedActionList.add(addedActions[i]);
            }
        }

        // A missing menu id shows an error but init continues with m_menuId null; String.format
        // then renders it as "null", giving "null_-1".
        if (args.get("menuId") != null && args.get("menuId").length() > 0)
        {
            m_menuId = args.get("menuId");
        } else
        {
            displayError(getString("MSG_ERR_MENU_ID"));
        }

        if (args.get("submenuCount") != null && args.get("submenuCount").length() > 0)
        {
            m_subMenuCount = args.get("submenuCount");
        }

        super.onInit(args);
    }

    public static final String CTRL_MENU_TREE = "subMenuTree";
    /**
     * Pattern for the sub-menu id: menu id, underscore, sub-menu count.
     */
    public static final String MENU_ID_FORMAT_STRING = "%s_%s";
    public static final String MSG_ERR_MENU_ID = "MSG_ERR_MENU_ID";
    private String m_menuId;
    private String m_subMenuCount;
    private ActionScope m_menuScope;

    /**
     * Builds the action tree for the scope's type; all move and add buttons start disabled until
     * something is selected. The type is also the selected scope that the inherited handlers of the
     * actions' check boxes read.
     */
    protected void initControls()
    {
        // m_items is replaced with a fresh list on each call, so repeated calls do not accumulate
        // actions.
        m_items = new ArrayList();
        String scope = m_menuScope.getScopeNameValuePairs().get("type");
        setSelectedScope(scope);

        try
        {
            loadConfiguredActionIds(scope);
            loadScopeActions(scope, m_bShowSuperActions);
            this.loadTree(this.m_items);
        } catch (ConfigServiceException e)
        {
            displayError(e.getMessage());
        }

        enableButtonControl("btnAddAction", false);
        enableButtonControl("btnMoveTop", false);
        enableButtonControl("btnMoveUp", false);
        enableButtonControl("btnMoveDown", false);
        enableButtonControl("btnMoveBottom", false);
    }


    /**
     * Overload for an existing menu: the root is labeled with the menu's label and filled from the
     * children of its root node. The List overload below uses a fixed "subRoot" root instead.
     */
    protected void loadTree(TaskSpaceActionMenu menu)
    {
        m_tree = (Tree) getControl(CTRL_MENU_TREE, Tree.class);
        m_rootNode = m_tree.createRootNode("root", null, menu.getLabel());

        List children = menu.getRootNode().getChildren();
        this.loadTreeNodes(m_rootNode, children);
        m_tree.expandAll(m_rootNode);
    }


    /**
     * Remembers the last non-root node selected. When the tree's selection is the root or nothing,
     * the previously remembered node is returned, which is null if nothing has been selected yet.
     */
    protected TreeNode getSelectedTreeNode()
    {
        m_tree = (Tree) getControl(CTRL_MENU_TREE, Tree.class);
        TreeNode item = m_tree.getSelectedNode();
        if (item != null && item != m_rootNode)
        {
            m_selectedNode = item;
        }

        return m_selectedNode;
    }


    /**
     * Gives the node's position among its siblings. With no usable selection it returns the root's
     * child count, the slot after the last item; for example, 3 children give 3.
     */
    protected int getSelectedTreeNodeIndex()
    {
        TreeNode item = this.getSelectedTreeNode();
        if (item != null && item != m_rootNode)
        {
            TreeNode parent = item.getParent();
            return parent.indexOf(item);
        } else
        {
            return m_rootNode.getChildrenCount();
        }
    }


    /**
     * Each load creates a new root node, and loadTreeNodes adds the given items under it.
     */
    protected void loadTree(List items)
    {
        m_tree = (Tree) getControl(CTRL_MENU_TREE, Tree.class);
        m_rootNode = m_tree.createRootNode("subRoot", null, "subRoot");

        this.loadTreeNodes(m_rootNode, items);
        m_tree.expandAll(m_rootNode);
    }


    public boolean canCommitChanges()
    {
        this.validate();
        return getIsValid();
    }


    /**
     * The label is checked first so an empty name fails before any menu is built. Exceptions from
     * getMenu are shown and turn the result to false.
     */
    public boolean onCommitChanges()
    {
        String menuLabel = this.getTextControlValue("txtMenuLabel");
        if (menuLabel == null || menuLabel.length() == 0)
        {
            displayError(getString("ERR_MSG_MENU_NAME_REQUIRED"));
            return false;
        }

        boolean result = true;
        try
        {
            this.getMenu();
        } catch (TaskSpaceActionException e)
        {
            displayError(e.getMessage());
            result = false;
        } catch (ConfigServiceException e)
        {
            displayError(e.getMessage());
            result = false;
        }

        return result;
    }


    protected void getMenu()
        throws ConfigServiceException, TaskSpaceActionException
    {
        IActionMenuNode newSubMenu = ActionMenuItemFactory.createActionMenuItem(MenuItemType.SUB_MENU);

        String menuLabel = this.getTextControlValue("txtMenuLabel");
        // Produces ids such as "approve_2" from menu id "approve" and count "2".
        newSubMenu.setMenuItemId(String.format("%s_%s", new Object[]
                                  {this.m_menuId, m_subMenuCount}));
        newSubMenu.setMenuLabel(menuLabel);

        TaskSpaceUtil.getApplicationManager((String) SessionState.getAttribute("app"),
                                            this.getCurrentDocbase());

        // The loop body is empty; the update clause adds each item of m_items as a child in list
        // order.
        for (Iterator iter = m_items.iterator(); iter.hasNext(); newSubMenu.addChild((IActionMenuNode) iter.next()))
        {
        }

        // A sub-menu without children is rejected with a localized message, which onCommitChanges
        // displays.
        if (newSubMenu.getChildrenCount() == 0)
        {
            String errMsg = getString("ERR_MSG_EMPTY_MENU");
            throw new TaskSpaceActionException(errMsg);
        } else
        {
            super.setReturnValue("MENU_RETURN_VALUE", newSubMenu);
            return;
        }
    }
}
