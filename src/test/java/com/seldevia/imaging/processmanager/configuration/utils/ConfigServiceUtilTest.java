/*
 * Round-trips actions and menus through their XML forms. An action written by
 * toXmlForActionDefintion and a menu written by toXml are parsed back with ConfigServiceUtil and
 * compared field by field. Other tests feed hand-written XML to show the defaults for unreadable
 * or absent values, and how a tab's list of action names selects and orders actions. The parse
 * helper turns a string into a DOM root element, and types lists the item types of a node's direct
 * children.
 */
package com.seldevia.imaging.processmanager.configuration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Actions and menus as the application writer stores them (toXml...) and the readers parse them
 * back (ConfigServiceUtil), and the filtering of the actions assigned to a tab.
 */
public class ConfigServiceUtilTest
{
    private static Element parse(String xml) throws Exception
    {
        // A default DocumentBuilderFactory parses without namespace awareness; the bytes are
        // UTF-8, matching the strings built here.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void storedActionReadsBackWithItsSettings() throws Exception
    {
        TaskSpaceAction action = new TaskSpaceAction("route", "Route it", true, false, "Routes the item", "");
        action.setDescription("Sends the document on");
        action.setActionScope("application=taskspace type=dm_document");
        action.setTargetAction("startworkflow");
        action.setCallbackMethod("onRouted");
        action.setActionLandingTab("inbox");
        action.setActionCompletionMessage("Routed.");
        action.setActionInline("true");
        action.setHotKey("ctrl+r");
        action.setShowIfDisabled("true");
        // The dynamic setting 2 must come back from the round trip as the integer 2.
        action.setActionDynamic(2);
        action.setCanDesignerConfigureParams(true);
        action.setConfiguredAction(true);
        action.setReturnValues(Arrays.asList("objectId", "workflowId"));

        // Writes the action as definition XML and parses that XML back, so every assertion below
        // checks the writer and the reader together.
        TaskSpaceAction read = ConfigServiceUtil.getActionFromElement(parse(action.toXmlForActionDefintion()));

        assertEquals("route", read.getName());
        assertEquals("Route it", read.getLabel());
        assertEquals("Routes the item", read.getActionTooltip());
        assertEquals("Sends the document on", read.getDescription());
        assertEquals("startworkflow", read.getTargetAction());
        assertEquals("onRouted", read.getCallbackMethod());
        assertEquals("inbox", read.getActionLandingTab());
        assertEquals("Routed.", read.getActionCompletionMessage());
        assertEquals("ctrl+r", read.getHotKey());
        assertEquals("true", read.isShowIfDisabled());
        // Show-if-invalid was never set, so it reads back as the string false.
        assertEquals("false", read.isShowIfInvalid());
        assertEquals(2, read.getActionDynamic());
        assertTrue(read.canDesignerConfigureParams());
        assertTrue(read.isConfiguredAction());
        // Only the primary element type appears; the application level is left out of the display
        // string.
        assertEquals("type=dm_document ", read.getScopeDisplayString());
        assertEquals(Arrays.asList("objectId", "workflowId"), read.getReturnValues());
        // Inline set to true selects the inline execution class; the next test, with no inline
        // setting, gets the plain one.
        assertEquals("com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionExecutionInline",
            read.getActionExecutionClass());
        assertTrue(read.getActionParams().isEmpty());
    }

    @Test
    public void unreadableDynamicFallsBackToNone() throws Exception
    {
        TaskSpaceAction read = ConfigServiceUtil.getActionFromElement(parse(
            "<action><name>a</name><dynamic>often</dynamic><excluded>TRUE</excluded></action>"));
        // A dynamic value that is not a number reads back as -1, and excluded is accepted in upper
        // case.
        assertEquals(-1, read.getActionDynamic());
        assertTrue(read.isExcluded());
        assertEquals("com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionExecution", read.getActionExecutionClass());
    }

    @Test
    public void storedMenuKeepsItsTreeOfItemsSeparatorsAndSubmenus() throws Exception
    {
        // The root holds an action item, a separator and a submenu containing one non-configured
        // action. The name, action, nlsid, configured and oncompleteclient attributes feed each
        // item's data.
        String xml = "<tsmenu><name>docmenu</name><label>Documents</label><scope>application=custom type=dm_document</scope>"
            + "<root><actionmenuitem name='route' action='route' nlsid='route.label' configured='true' oncompleteclient='onRouted'/>"
            + "<menuseparator/>"
            + "<menu name='more' nlsid='MSG_MORE'><actionmenuitem action='checkout' nlsid='MSG_CHECKOUT' configured='false'/></menu>"
            + "</root></tsmenu>";
        TaskSpaceActionMenu menu = ConfigServiceUtil.getMenuFromElement(parse(xml));

        assertEquals("docmenu", menu.getName());
        // The root node takes the menu's name as its item id.
        assertEquals("docmenu", menu.getRootNode().getMenuItemId());
        assertEquals("dm_document", menu.getActionScope().getPrimaryScopeValues().get("type"));
        assertEquals(Arrays.asList(MenuItemType.MENU_ITEM, MenuItemType.MENU_SEP, MenuItemType.SUB_MENU), types(menu.getRootNode()));
        IActionMenuNode route = menu.getRootNode().getChildren().get(0);
        assertTrue(route.getMenuItemData().isTaskSpaceAction());
        assertEquals("onRouted", route.getMenuItemData().getCallbackMethod());
        IActionMenuNode more = menu.getRootNode().getChildren().get(2);
        assertEquals("MSG_MORE", more.getMenuLabel());
        assertEquals("checkout", more.getChildren().get(0).getMenuItemData().getTargetActionId());
        // Submenu labels are keyed by the submenu name plus _label.
        assertEquals("MSG_MORE", menu.getSubMenuLabels().get("more_label"));

        // written again by the application writer, it reads back the same
        TaskSpaceActionMenu again = ConfigServiceUtil.getMenuFromElement(parse(menu.toXml()));
        assertEquals(types(menu.getRootNode()), types(again.getRootNode()));
        // After the rewrite the submenu keeps its name as item id, and its nested action keeps its
        // target.
        assertEquals("more", again.getRootNode().getChildren().get(2).getMenuItemId());
        assertEquals("checkout", again.getRootNode().getChildren().get(2).getChildren().get(0).getMenuItemData().getTargetActionId());
        assertEquals("onRouted", again.getRootNode().getChildren().get(0).getMenuItemData().getCallbackMethod());
    }

    @Test
    public void tabActionsFollowTheTabsListAndDropUnknownNames() throws Exception
    {
        // Includes one empty a element and one name, ghost, that has no matching action.
        Element tab = parse("<actions><a>print</a><a>ghost</a><a/><a>route</a></actions>");
        TaskSpaceAction route = new TaskSpaceAction("route", "", true, false, "", "");
        TaskSpaceAction print = new TaskSpaceAction("print", "", true, false, "", "");

        List<TaskSpaceAction> actions = ConfigServiceUtil.filterTabActionsString(tab, Arrays.asList(route, print));
        // The result follows the tab's order, not the order of the list passed in, and ghost is
        // dropped for lack of an action.
        assertEquals(Arrays.asList(print, route), actions);
        // filterTabActionIds keeps unknown names but skips the empty element.
        assertEquals(Arrays.asList("print", "ghost", "route"), ConfigServiceUtil.filterTabActionIds(tab));
        // With no actions available the result is an empty list, not null.
        assertEquals(Collections.emptyList(), ConfigServiceUtil.filterTabActionsString(tab, new ArrayList<TaskSpaceAction>()));
    }

    private static List<MenuItemType> types(IActionMenuNode node)
    {
        // Only direct children are collected, so a submenu counts once as SUB_MENU and its own
        // items are not listed.
        List<MenuItemType> types = new ArrayList<MenuItemType>();
        for (IActionMenuNode child : node.getChildren())
            types.add(child.getMenuItemType());
        return types;
    }
}
