/*
 * Tests the conversion of TaskSpace preset packages into configuration elements for the context
 * menus assigned to roles. The application package holds the menu definitions, the role packages
 * record which menu each role uses per object type, and PresetConverterFactory builds the
 * converter for the application Claims. The converted scope names the running application layer,
 * so the test installs a temporary web application configuration around the conversion only.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Menus assigned to the roles of an application, turned from the preset packages into
 * configuration elements: one context menu per role and object type, scoped to the
 * application and the running application layer, with the items, separators and submenus of the menu definition.
 */
public class ActionPresetItemConverterTest
{
    /**
     * Two menu definitions: docmenu for documents, with an action item carrying every optional
     * attribute, a separator and a nested submenu; foldermenu for folders, with an empty root.
     * Only docmenu is assigned below.
     */
    private static final String MENUS = "<menus>"
        + "<tsmenu><name>docmenu</name><label>Documents</label><scope>application=custom type=dm_document</scope><root>"
        + "<actionmenuitem name='route' action='route' nlsid='route.label' showifdisabled='true' showifinvalid='false' dynamic='1'"
        + " configured='true' oncompleteclient='onRouted'/>"
        + "<menuseparator/>"
        + "<menu name='more' nlsid='More'><actionmenuitem name='zip' action='zip' configured='true'/></menu>"
        + "</root></tsmenu>"
        + "<tsmenu><name>foldermenu</name><label>Folders</label><scope>application=custom type=dm_folder</scope><root/></tsmenu>"
        + "</menus>";

    /**
     * The definition, item and binding strings tell the converter what kind of preset the package
     * carries; data is its XML.
     */
    private static PresetPackage pkg(String name, String definition, String item, String binding, String data) throws Exception
    {
        PresetPackage pkg = new PresetPackage();
        pkg.setName(name);
        pkg.setConfigData(definition, item, binding, null, 0, data);
        return pkg;
    }

    @Test
    public void assignedMenusBecomeContextMenusOfTheRole() throws Exception
    {
        PresetPackage app = pkg("Claims_preset_package_app", "TaskSpace_App", "menus", "taskspace_menus", MENUS);
        // The clerk assigns docmenu to documents and an unknown menu to folders; the role value
        // clerk asserted below appears only in this package's name.
        PresetPackage clerk = pkg("Claims_preset_package_role_clerk", "TaskSpace_Role", "assigned_menus", "taskspace_assigned_menus",
            "<assigned-menus><menu><type>dm_document</type><id>docmenu</id></menu>"
            + "<menu><type>dm_folder</type><id>nosuchmenu</id></menu></assigned-menus>");
        // A role package with an item other than assigned menus, which the converter passes over.
        PresetPackage other = pkg("Claims_preset_package_role_viewer", "TaskSpace_Role", "other", "x", "<x/>");

        List<IConfigElement> elements;
        // The configuration is dropped in finally, even when the conversion throws.
        ImagingTestSupport.useApplicationConfig();
        try
        {
            elements = PresetConverterFactory.createPresetConverter("Claims", new PresetPackage[] {app, clerk, other}).getConvertedElements();
        }
        finally
        {
            ImagingTestSupport.dropApplicationConfig();
        }

        // the viewer has no assigned menus, the clerk's unknown menu is skipped
        assertEquals(1, elements.size());
        // The single element is a scope whose attributes carry the object type, the role, the
        // running application layer and the application name; the menu sits inside it.
        IConfigElement scope = elements.get(0).getChildElement("scope");
        assertEquals("dm_document", scope.getAttributeValue("type"));
        assertEquals("clerk", scope.getAttributeValue("taskspacerole"));
        // the running application layer (the configuration's webtop)
        assertEquals("webtop", scope.getAttributeValue("application"));
        assertEquals("Claims", scope.getAttributeValue("taskspaceapp"));
        IConfigElement menu = scope.getChildElement("menuconfig");
        assertEquals("context-menu", menu.getAttributeValue("id"));

        List<IConfigElement> items = children(menu);
        // Items keep the definition's order, action item, then separator, then submenu, and the
        // item's attributes are copied as written.
        assertEquals("actionmenuitem", items.get(0).getName());
        assertEquals("route", items.get(0).getAttributeValue("action"));
        assertEquals("onRouted", items.get(0).getAttributeValue("oncompleteclient"));
        assertEquals("route.label", items.get(0).getAttributeValue("nlsid"));
        assertEquals("true", items.get(0).getAttributeValue("showifdisabled"));
        assertEquals("1", items.get(0).getAttributeValue("dynamic"));
        assertEquals("menuseparator", items.get(1).getName());
        assertEquals("menu", items.get(2).getName());
        // a submenu is labelled by the string id the menu writer stores its label under
        assertEquals("more_label", items.get(2).getAttributeValue("nlsid"));
        // The submenu's item had no oncompleteclient in its definition, and the converter adds
        // none.
        IConfigElement zip = children(items.get(2)).get(0);
        assertEquals("zip", zip.getAttributeValue("action"));
        assertNull(zip.getAttributeValue("oncompleteclient"));
    }

    /**
     * Copies the raw iterator of child elements into a list, so that tests can index them by
     * position.
     */
    private static List<IConfigElement> children(IConfigElement element)
    {
        List<IConfigElement> list = new ArrayList<IConfigElement>();
        for (Iterator it = element.getChildElements(); it.hasNext();)
            list.add((IConfigElement)it.next());
        return list;
    }
}
