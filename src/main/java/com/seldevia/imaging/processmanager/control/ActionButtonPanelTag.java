/*
 * Renders an action button panel as one right-aligned HTML table row. Each action from the panel
 * gets a cell holding a button tag that is created by reflection and run through its start and end
 * tag calls. An optional last cell holds a menu group built from the panel's default menu tree,
 * with items, separators and nested submenus. renderEnd stores the panel's object id in
 * m_parentFolderId before any button or menu item is built, because parameter mapping and menu
 * item arguments read it later. Checked tag and configuration exceptions are rethrown wrapped in
 * WrapperRuntimeException.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParam;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.MenuGroupTag;
import com.seldevia.web.form.control.MenuSeparatorTag;
import com.seldevia.web.form.control.MenuTag;
import com.seldevia.web.formext.control.ArgumentTag;
import com.seldevia.web.formext.control.action.ActionButtonTag;
import com.seldevia.web.formext.control.action.ActionMenuItemTag;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * JSP control tag for ActionButtonPanel; its markup is written in renderEnd rather than from page
 * body content.
 */
public class ActionButtonPanelTag extends ControlTag
{

    public ActionButtonPanelTag()
    {
    }

    /**
     * The casts of getControl() to ActionButtonPanel throughout this tag depend on the control
     * being of the class returned here.
     */
    protected Class getControlClass()
    {
        return com.seldevia.imaging.processmanager.control.ActionButtonPanel.class;
    }

    /**
     * Buffered table text is printed before each child tag runs, so the child's output lands
     * inside the open cell; the closing text is buffered again afterwards. Checked exceptions are
     * wrapped because only IOException may leave this method.
     */
    protected void renderEnd(JspWriter out)
        throws IOException
    {
        ActionButtonPanel panel = (ActionButtonPanel)getControl();
        Iterator itr = null;
        StringBuffer sb = new StringBuffer();
        try
        {
            java.util.List actions = panel.getActions();
            // Must be set before any button or menu item is created, since renderArgs and the menu
            // item builder read this field.
            m_parentFolderId = panel.getObjectId();
            // The control's id and name are inserted into the attribute text as they are.
            sb.append("<table id='" + getId() + "' name='" + getName() + "'" + " class='buttonPaneTable'" + " align='right'" + " cellspacing='0'" + " cellpadding='0'" + " border='0'" + " height='100%'" + ">");
            sb.append("<tr valign=\"baseline\">");
            if(actions != null && actions.size() > 0)
            {
                TaskSpaceAction action;
                // The update clause clears the buffer after each cell's closing tag has been
                // printed, so every iteration starts empty.
                for(itr = actions.iterator(); itr.hasNext(); sb.delete(0, sb.length()))
                {
                    action = (TaskSpaceAction)itr.next();
                    sb.append("<td>");
                    // Printed before the button tag runs so that the button markup, written
                    // through the same page context, falls between the cell tags.
                    out.print(sb.toString());
                    // Cleared so the opening cell text is not printed a second time with the
                    // closing tag.
                    sb.delete(0, sb.length());
                    createActionButton(((ControlTag) (this)), action);
                    sb.append("</td>");
                    out.print(sb.toString());
                }

            } else
            {
                // With no actions the row gets one empty cell, which stays in the buffer and is
                // printed with the closing tags at the end.
                sb.append("<td>");
                sb.append("</td>");
            }
            TaskSpaceActionMenu menu = panel.getDefaultMenu();
            // The menu cell is added only when the panel says so; the default menu is fetched
            // either way.
            if(panel.displayMenu())
            {
                sb.append("<td>");
                out.print(sb.toString());
                sb.delete(0, sb.length());
                createAndInitMenuGroupTag(((ControlTag) (this)), menu);
                // This closing cell tag is not printed here; it goes out together with the row and
                // table closing tags.
                sb.append("</td>");
            }
            sb.append("</tr>");
            sb.append("</table>");
            out.print(sb.toString());
        }
        catch(JspTagException e)
        {
            // Each catch wraps the checked exception unchanged so it can pass through renderEnd.
            throw new WrapperRuntimeException(e);
        }
        catch(TaskSpaceActionException e)
        {
            throw new WrapperRuntimeException(e);
        }
        catch(ConfigServiceException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Configured actions get their parameter arguments and primary scope arguments rendered
     * between doStartTag and doEndTag, the place nested argument tags would run in a page. Other
     * actions get only the start and end calls. The tag is released after its end tag in both
     * cases.
     */
    protected void createActionButton(ControlTag parent, TaskSpaceAction action)
        throws JspTagException, TaskSpaceActionException
    {
        ControlTag buttonTag = null;
        if(action.isConfiguredAction())
        {
            buttonTag = createAndInitConfiguredActionButtonTag(parent, action);
            buttonTag.doStartTag();
            // Parameter arguments are skipped when the action has no parameter collection or an
            // empty one.
            if(action.getActionParams() != null && !action.getActionParams().isEmpty())
                renderArgs(buttonTag, action);
            // Scope arguments are rendered for every configured action, whether or not it has
            // parameters.
            renderPrimaryScopeArgs(buttonTag, action);
        } else
        {
            buttonTag = createAndInitActionButtonTag(parent, action);
            buttonTag.doStartTag();
        }
        buttonTag.doEndTag();
        buttonTag.release();
    }

    /**
     * Each name in the action's primary scope values becomes one argument tag, named by the
     * property, whose context value is the stored value. The do/while with a break acts as a plain
     * loop over hasNext.
     */
    protected void renderPrimaryScopeArgs(ControlTag buttonTag, TaskSpaceAction action)
    {
        ArgumentList scopeList = action.getActionScope().getPrimaryScopeValues();
        String property = null;
        String value = null;
        Iterator itr = scopeList.nameIterator();
        do
        {
            if(!itr.hasNext())
                break;
            property = (String)itr.next();
            value = (String)scopeList.get(property);
            renderArg(buttonTag, property, value);
        } while(true);
    }

    /**
     * For each parameter name, two independent checks run, so one parameter can produce two
     * arguments. If it is required and has no value, or its value is marked to ignore the
     * configured value, an argument takes its context value from the parameter's own name. If it
     * is context mapped, a map name of parentFolderId adds an event argument holding
     * m_parentFolderId; any other map name becomes an argument whose context value is that map
     * name. Example: an optional parameter folder mapped to parentFolderId yields
     * addEventArg("folder", m_parentFolderId) and nothing else.
     */
    protected void renderArgs(ControlTag buttonTag, TaskSpaceAction action)
        throws TaskSpaceActionException
    {
        List paramMap = null;
        TaskSpaceActionParam actionParam = null;
        paramMap = action.getActionParams().getParamNames();
        String paramName;
        for(Iterator itr = paramMap.iterator(); itr.hasNext();)
        {
            paramName = (String)itr.next();
            actionParam = action.getActionParams().getActionParam(paramName);
            // Each name from getParamNames is expected to resolve to a parameter through
            // getActionParam, since the result is used without a null check.
            if(actionParam.isParamRequired() && (actionParam.getActionParamValue() == null || actionParam.getActionParamValue().isIgnoreConfiguredValue()))
                renderArg(buttonTag, actionParam);
            if(actionParam.isContextMapped())
                if(actionParam.getContextMapName().equals("parentFolderId"))
                    buttonTag.addEventArg(actionParam.getParamName(), m_parentFolderId);
                else
                    renderArg(buttonTag, actionParam.getParamName(), actionParam.getContextMapName());
        }

    }

    /**
     * Creates a fresh argument tag by class name and uses the parameter's name as both the
     * argument name and its context value.
     */
    protected void renderArg(ControlTag buttonTag, TaskSpaceActionParam actionParam)
    {
        try
        {
            ArgumentTag arg = null;
            // Any failure to load or create the argument tag, or in its tag calls, is rethrown as
            // WrapperRuntimeException.
            arg = (ArgumentTag)Class.forName("com.seldevia.web.formext.control.ArgumentTag").newInstance();
            arg.setPageContext(pageContext);
            arg.setName(actionParam.getParamName());
            arg.setContextvalue(actionParam.getParamName());
            arg.doStartTag();
            arg.doEndTag();
            arg.release();
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        catch(JspTagException jspe)
        {
            throw new WrapperRuntimeException(jspe);
        }
    }

    /**
     * Same lifecycle as the other overload, but the argument name and context value come in
     * separately, so a context mapped parameter can read a differently named context value.
     */
    protected void renderArg(ControlTag buttonTag, String param, String contextName)
    {
        try
        {
            ArgumentTag arg = null;
            arg = (ArgumentTag)Class.forName("com.seldevia.web.formext.control.ArgumentTag").newInstance();
            arg.setPageContext(pageContext);
            arg.setName(param);
            arg.setContextvalue(contextName);
            arg.doStartTag();
            arg.doEndTag();
            arg.release();
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        catch(JspTagException jspe)
        {
            throw new WrapperRuntimeException(jspe);
        }
    }

    /**
     * Builds a button for a configured action: the action is invoked by its own name, scope values
     * are added as event arguments first, and this tag's event arguments are copied on last. Label
     * and tooltip are resolved from message ids using the panel's application name and docbase.
     */
    protected ActionButtonTag createAndInitConfiguredActionButtonTag(ControlTag parent, TaskSpaceAction action)
    {
        ActionButtonTag buttonTag = null;
        try
        {
            buttonTag = (ActionButtonTag)getClassInstance("com.seldevia.web.formext.control.action.ActionButtonTag");
            ActionButtonPanel panel = (ActionButtonPanel)getControl();
            // Read before any setter runs; when every parameter already has a value, or there is
            // no parameter collection (as with an empty one), the button is made non-dynamic.
            boolean allParamsHaveValues = action.getActionParams() == null || action.getActionParams().allParamsHaveValues();
            // Primary scope values go on as event arguments before the page context and parent are
            // set.
            setControlTagEventArgs(buttonTag, action);
            buttonTag.setPageContext(pageContext);
            buttonTag.setParent(parent);
            buttonTag.setAction(action.getName());
            buttonTag.setVisible("true");
            String hotKey = action.getHotKey();
            if(hotKey != null && hotKey.length() > 0)
                buttonTag.setHotkeyid(hotKey);
            // The completion callback is attached only when the inline flag is the string "true"
            // and a non-empty callback name is configured.
            if(action.isActionInline().equals("true") && action.getCallbackMethod() != null && action.getCallbackMethod().length() > 0)
                buttonTag.setOncompleteclient(action.getCallbackMethod());
            buttonTag.setShowifdisabled(action.isShowIfDisabled());
            buttonTag.setShowifinvalid(action.isShowIfInvalid());
            String nlsLabel = TaskSpaceActionUtil.getNlsResource(action.getNlsLabelId(), panel.getAppName(), panel.getDocbase());
            String nlsTooltip = TaskSpaceActionUtil.getNlsResource(action.getNlsTooltipId(), panel.getAppName(), panel.getDocbase());
            buttonTag.setLabel(nlsLabel);
            buttonTag.setTooltip(nlsTooltip);
            // Example: an action with dynamic code 1 and one parameter still lacking a value gets
            // "singleselect"; the same action with every parameter filled gets "false".
            if(allParamsHaveValues)
                buttonTag.setDynamic(getActionDynamic(-1));
            else
                buttonTag.setDynamic(getActionDynamic(action.getActionDynamic()));
            // Every button in the panel gets the same name, built from the form type name and this
            // control's name.
            buttonTag.setName(getForm().getTypeName() + "_" + getControl().getName());
            // This tag's own event arguments are copied onto the button, after the scope
            // arguments.
            ArgumentList parentArgList = getEventArgs();
            if(parentArgList != null)
            {
                Iterator itr = parentArgList.nameIterator();
                String name = null;
                String value = null;
                do
                {
                    if(!itr.hasNext())
                        break;
                    name = (String)itr.next();
                    value = (String)parentArgList.get(name);
                    buttonTag.addEventArg(name, value);
                } while(true);
            }
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        return buttonTag;
    }

    /**
     * Adds each primary scope name and value pair to the button as an event argument, in the order
     * the scope list's name iterator gives.
     */
    protected void setControlTagEventArgs(ControlTag buttonTag, TaskSpaceAction action)
    {
        ArgumentList scopeList = action.getActionScope().getPrimaryScopeValues();
        String property = null;
        String value = null;
        Iterator itr = scopeList.nameIterator();
        do
        {
            if(!itr.hasNext())
                break;
            property = (String)itr.next();
            value = (String)scopeList.get(property);
            buttonTag.addEventArg(property, value);
        } while(true);
    }

    /**
     * Maps an action's numeric dynamic code to the button's dynamic attribute: 0 generic, 1
     * singleselect, 2 multiselect, 3 genericnoselect. -1 and any other value, such as 7, leave the
     * default "false".
     */
    protected String getActionDynamic(int scopeType)
    {
        String dynamic = "false";
        switch(scopeType)
        {
        case 0:
            dynamic = "generic";
            break;

        case 1:
            dynamic = "singleselect";
            break;

        case 2:
            dynamic = "multiselect";
            break;

        case 3:
            dynamic = "genericnoselect";
            break;

        case -1: 
            dynamic = "false";
            break;
        }
        return dynamic;
    }

    /**
     * Builds a button for a plain action: the target action id is invoked, and the completion
     * callback is looked up from that action's definition instead of read from the task space
     * action. Unlike configured buttons, the dynamic value always follows the action's code, and
     * no scope or parameter arguments are added.
     */
    protected ActionButtonTag createAndInitActionButtonTag(ControlTag parent, TaskSpaceAction action)
    {
        ActionButtonTag buttonTag = null;
        try
        {
            buttonTag = (ActionButtonTag)getClassInstance("com.seldevia.web.formext.control.action.ActionButtonTag");
            ActionButtonPanel panel = (ActionButtonPanel)getControl();
            buttonTag.setPageContext(pageContext);
            buttonTag.setParent(parent);
            buttonTag.setAction(action.getTargetAction());
            buttonTag.setVisible("true");
            String hotKey = action.getHotKey();
            if(hotKey != null && hotKey.length() > 0)
                buttonTag.setHotkeyid(hotKey);
            String callBackMethod = null;
            String targetAction = action.getTargetAction();
            try
            {
                // A lookup failure is only logged as a warning; the button is still built, without
                // a completion callback.
                callBackMethod = TaskSpaceActionUtil.getPlainActionDefinitionCallback(panel.getAppName(), targetAction);
            }
            catch(TaskSpaceActionException e)
            {
                callBackMethod = null;
                DfLogger.warn(this, "Error getting callback method for action: " + targetAction, null, null);
            }
            if(callBackMethod != null && callBackMethod.length() > 0)
                buttonTag.setOncompleteclient(callBackMethod);
            buttonTag.setShowifdisabled(action.isShowIfDisabled());
            buttonTag.setShowifinvalid(action.isShowIfInvalid());
            String nlsLabel = TaskSpaceActionUtil.getNlsResource(action.getNlsLabelId(), panel.getAppName(), panel.getDocbase());
            String nlsTooltip = TaskSpaceActionUtil.getNlsResource(action.getNlsTooltipId(), panel.getAppName(), panel.getDocbase());
            buttonTag.setLabel(nlsLabel);
            buttonTag.setTooltip(nlsTooltip);
            buttonTag.setDynamic(getActionDynamic(action.getActionDynamic()));
            buttonTag.setName(getForm().getTypeName() + "_" + getControl().getName());
            ArgumentList parentArgList = getEventArgs();
            if(parentArgList != null)
            {
                Iterator itr = parentArgList.nameIterator();
                String name = null;
                String value = null;
                do
                {
                    if(!itr.hasNext())
                        break;
                    name = (String)itr.next();
                    value = (String)parentArgList.get(name);
                    buttonTag.addEventArg(name, value);
                } while(true);
            }
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        return buttonTag;
    }

    /**
     * Creates a menu group rendered as a button, named by the form type, control name and
     * "_menugroup". It receives this tag's event arguments and has the default menu tree rendered
     * inside it between its start and end tag calls.
     */
    protected void createAndInitMenuGroupTag(ControlTag parent, TaskSpaceActionMenu menu)
    {
        MenuGroupTag menuTag = null;
        try
        {
            menuTag = (MenuGroupTag)getClassInstance("com.seldevia.web.form.control.MenuGroupTag");
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        menuTag.setMenuclass("menu");
        menuTag.setRender("button");
        menuTag.setPageContext(pageContext);
        menuTag.setParent(parent);
        String menuName = getForm().getTypeName() + "_" + getControl().getName() + "_menugroup";
        menuTag.setName(menuName);
        ArgumentList parentArgList = getEventArgs();
        if(parentArgList != null)
        {
            Iterator itr = parentArgList.nameIterator();
            String name = null;
            String value = null;
            do
            {
                if(!itr.hasNext())
                    break;
                name = (String)itr.next();
                value = (String)parentArgList.get(name);
                menuTag.addEventArg(name, value);
            } while(true);
        }
        // Drop a menu group left over from an earlier render so it is rebuilt fresh
        Control existingMenu = getForm().getControl(menuName);
        if(existingMenu != null)
            existingMenu.getContainer().remove(existingMenu);
        try
        {
            // The menu is rendered between the group's start and end calls so its menu tags run
            // with the group as parent.
            menuTag.doStartTag();
            renderMenu(menuTag, menu);
            menuTag.doEndTag();
        }
        catch(JspTagException e)
        {
            throw new WrapperRuntimeException(e);
        }
        menuTag.release();
    }

    /**
     * Renders nothing when the menu has no root or the root has no children, leaving the menu cell
     * empty. Otherwise one vertical menu named folderactionmenu wraps the root's children. Its
     * label id falls back to MSG_MORE_ACTIONS unless the menu gives a non-empty one.
     */
    protected void renderMenu(ControlTag menuGroup, TaskSpaceActionMenu menu)
    {
        IActionMenuNode menuRoot = menu.getRootNode();
        if(menuRoot != null && menuRoot.hasChildren())
        {
            MenuTag menuTag = null;
            try
            {
                menuTag = (MenuTag)getClassInstance("com.seldevia.web.form.control.MenuTag");
            }
            catch(ClassNotFoundException cnfe)
            {
                throw new WrapperRuntimeException(cnfe);
            }
            catch(InstantiationException ie)
            {
                throw new WrapperRuntimeException(ie);
            }
            catch(IllegalAccessException iae)
            {
                throw new WrapperRuntimeException(iae);
            }
            String nlsLabelId = "MSG_MORE_ACTIONS";
            String menuNlsLabelId = menu.getNlsLabelId();
            if(menuNlsLabelId != null && menuNlsLabelId.length() > 0)
                nlsLabelId = menuNlsLabelId;
            menuTag.setName("folderactionmenu");
            menuTag.setNlsid(nlsLabelId);
            menuTag.setHorizontal("false");
            menuTag.setPageContext(pageContext);
            menuTag.setParent(menuGroup);
            try
            {
                menuTag.doStartTag();
                renderActionMenuItems(menuTag, menuRoot.getChildren());
                menuTag.doEndTag();
            }
            catch(JspTagException e)
            {
                throw new WrapperRuntimeException(e);
            }
            menuTag.release();
        }
    }

    /**
     * Dispatches each child node by type: MENU_ITEM nodes become action items, MENU_SEP nodes
     * become separators, and any other type is treated as a submenu. renderSubMenu calls back into
     * this method, so nesting depth follows the tree.
     */
    protected void renderActionMenuItems(ControlTag menu, List<IActionMenuNode> children)
    {
        IActionMenuNode actionMenuNode = null;
        for(Iterator itr = children.iterator(); itr.hasNext();)
            if(((IActionMenuNode)(actionMenuNode = (IActionMenuNode)itr.next())).getMenuItemType() == MenuItemType.MENU_ITEM)
                renderActionMenuItems(menu, actionMenuNode.getMenuItemData());
            else
            if(actionMenuNode.getMenuItemType() == MenuItemType.MENU_SEP)
                renderActionMenuSeparator(menu, actionMenuNode);
            else
                renderSubMenu(menu, actionMenuNode);

    }

    /**
     * Builds one action menu item whose name and id are both the item's action name, with its
     * hotkey only when non-empty, and runs its start and end tag calls.
     */
    protected void renderActionMenuItems(ControlTag menu, ActionMenuItemData itemData)
    {
        ActionMenuItemTag menuItem = null;
        try
        {
            menuItem = (ActionMenuItemTag)getClassInstance("com.seldevia.web.formext.control.action.ActionMenuItemTag");
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        menuItem.setDynamic("false");
        String actionName = itemData.getActionName();
        menuItem.setName(actionName);
        menuItem.setId(actionName);
        menuItem.setNlsid(itemData.getNlsId());
        String hotKey = itemData.getHotkeyId();
        if(hotKey != null && hotKey.length() > 0)
            menuItem.setHotkeyid(hotKey);
        // Task space actions run under their own name, other items their target action id; each
        // receives the panel's object id as "objectId".
        menuItem.addEventArg("objectId", m_parentFolderId);
        if(itemData.isTaskSpaceAction())
        {
            menuItem.setAction(actionName);
        } else
        {
            menuItem.setAction(itemData.getTargetActionId());
        }
        // Display rules when the action is disabled or invalid come from the item data.
        menuItem.setShowifdisabled(itemData.getShowIfDisabled());
        menuItem.setShowifinvalid(itemData.getShowIfInvalid());
        menuItem.setDynamic("false");
        menuItem.setPageContext(pageContext);
        menuItem.setParent(menu);
        try
        {
            menuItem.doStartTag();
            menuItem.doEndTag();
        }
        catch(JspTagException e)
        {
            throw new WrapperRuntimeException(e);
        }
        menuItem.release();
    }

    /**
     * Null or childless nodes produce no output, so an empty submenu disappears. The submenu is
     * named by the node's menu item id, uses the same MSG_MORE_ACTIONS fallback label, and renders
     * its children through renderActionMenuItems.
     */
    protected void renderSubMenu(ControlTag menu, IActionMenuNode node)
    {
        if(node != null && node.hasChildren())
        {
            MenuTag menuTag = null;
            try
            {
                menuTag = (MenuTag)getClassInstance("com.seldevia.web.form.control.MenuTag");
            }
            catch(ClassNotFoundException cnfe)
            {
                throw new WrapperRuntimeException(cnfe);
            }
            catch(InstantiationException ie)
            {
                throw new WrapperRuntimeException(ie);
            }
            catch(IllegalAccessException iae)
            {
                throw new WrapperRuntimeException(iae);
            }
            String nlsLabelId = "MSG_MORE_ACTIONS";
            String menuNlsLabelId = node.getNlsLabelId();
            if(menuNlsLabelId != null && menuNlsLabelId.length() > 0)
                nlsLabelId = menuNlsLabelId;
            menuTag.setName(node.getMenuItemId());
            menuTag.setNlsid(nlsLabelId);
            menuTag.setHorizontal("false");
            menuTag.setPageContext(pageContext);
            menuTag.setParent(menu);
            try
            {
                menuTag.doStartTag();
                renderActionMenuItems(menuTag, node.getChildren());
                menuTag.doEndTag();
            }
            catch(JspTagException e)
            {
                throw new WrapperRuntimeException(e);
            }
            menuTag.release();
        }
    }

    /**
     * Renders a separator named by the node's menu item id. The setters share the try block with
     * the reflective creation, so they run only once creation has succeeded.
     */
    protected void renderActionMenuSeparator(ControlTag menu, IActionMenuNode node)
    {
        MenuSeparatorTag sepMenu = null;
        try
        {
            sepMenu = (MenuSeparatorTag)getClassInstance("com.seldevia.web.form.control.MenuSeparatorTag");
            sepMenu.setPageContext(pageContext);
            sepMenu.setParent(menu);
            sepMenu.setName(node.getMenuItemId());
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new WrapperRuntimeException(cnfe);
        }
        catch(InstantiationException ie)
        {
            throw new WrapperRuntimeException(ie);
        }
        catch(IllegalAccessException iae)
        {
            throw new WrapperRuntimeException(iae);
        }
        try
        {
            sepMenu.doStartTag();
            sepMenu.doEndTag();
        }
        catch(JspTagException e)
        {
            throw new WrapperRuntimeException(e);
        }
        sepMenu.release();
    }

    /**
     * Loads the named class and calls its no-argument constructor. The class must extend
     * ControlTag for the cast to succeed. The three checked reflection exceptions reach each
     * caller, and every caller wraps them in WrapperRuntimeException.
     */
    protected ControlTag getClassInstance(String className)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        ControlTag tag = null;
        Class tagClass = null;
        tagClass = Class.forName(className);
        tag = (ControlTag)tagClass.newInstance();
        return tag;
    }

    /**
     * Object id of the panel, set at the start of renderEnd. It is passed as the parentFolderId
     * context mapping in renderArgs and as the objectId event argument on every menu item; between
     * renders it keeps the last value set.
     */
    private String m_parentFolderId;
    /**
     * Same text as the context map name that renderArgs compares against.
     */
    private static final String PARENT_FOLDER_ID = "parentFolderId";
}
