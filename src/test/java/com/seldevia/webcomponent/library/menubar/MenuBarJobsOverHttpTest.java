/*
 * Logs tuser1 in over HTTP and starts menu bar jobs the way the item scripts do: by raising an
 * event on the list or menu control. Each job is then followed to its screen or into the
 * repository. Test data are made by DQL through ContentTransferScreens.query, as a new folder with
 * two documents that is found again by its id. Where the main page is checked first for the item's
 * script, a missing item fails before its action is tried.
 */
package com.seldevia.webcomponent.library.menubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;
import com.seldevia.webcomponent.library.workflow.WorkflowTestData;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The main screen's menu bar items of the jobs that opened only from a typed address: Tools › Workflow › Start
 * Workflow... on the documents checked in the list (the installed process chosen in the locator, OK: the start screen,
 * the first document in the process's one package, the second left out with its message), File › New › Form
 * Document... on the list's folder (the template and a name, Next: the form document is made in that folder), and
 * File › New Window, Tools › TaskSpace, TaskSpace Login... and About..., each opening its screen.
 */
public class MenuBarJobsOverHttpTest
{
    /** The content list of a new folder of tuser1 holding the documents Alpha and Beta (in this order). */
    private static HttpResponse<String> list(WebAppTestServer.Client browser, String folderId) throws Exception
    {
        // The folder is chosen by id in the address, so the list shows only the documents made for
        // this test.
        return browser.follow(browser.get("/component/objectlist?folderId=" + folderId));
    }

    /** A new folder of tuser1 holding the documents Alpha and Beta; returns its id. */
    private static String folder() throws Exception
    {
        // A unique folder name lets every call create Alpha and Beta again without clashing with
        // other folders.
        String name = "menubar" + System.nanoTime();
        // The query answer is used as the new folder's id. The documents are then filed into the
        // folder by its path.
        String id = ContentTransferScreens.query("create dm_folder object set object_name = '" + name
            + "', set owner_name = 'tuser1', link '/tuser1'");
        for (String document : new String[] {"Alpha", "Beta"})
            ContentTransferScreens.query("create dm_document object set object_name = '" + document
                + "', set owner_name = 'tuser1', link '/tuser1/" + name + "'");
        return id;
    }

    @Test
    public void startWorkflowOnTheCheckedDocumentsOpensTheStartScreenWithThem() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> main = browser.login("tuser1", "password");
        assertTrue(main.body(), main.body().contains("'menubar_tools_workflow_menu_0','Start Workflow...'"));
        // the item's script posts the list's selection (both rows checked) with its action
        HttpResponse<String> locator = browser.raise(list(browser, folder()), "DocList_multi_0", "DocList_0", "onaction",
            "action=startworkflowtemplatelocator&selection=11");
        // The process is picked by its object id in the add field, then added.
        locator = browser.clickElement(locator, "installedwftemplatefolderlocator_contents_clickadd_0",
            "installedwftemplatefolderlocator_contents_addobjectids_0", WebAppTestServer.objectId(WorkflowTestData.PROCESS));
        HttpResponse<String> start = browser.clickElement(locator, "StartWorkflowTemplateLocatorContainer_ok_0");
        assertTrue(start.body(), start.body().contains("<title>Start Workflow</title>") && start.body().contains("<td >Documents</td>"));
        // Alpha fills the one package. Beta is left out, so the message counts 1.
        assertTrue(start.body(), start.body().contains(">Alpha</a>"));
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains("1 of the selected objects fit no empty package of the workflow and were left out."));
    }

    @Test
    public void newFormDocumentIsMadeInTheListsFolder() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> main = browser.login("tuser1", "password");
        assertTrue(main.body(), main.body().contains("'menubar_file_new_menu_0','Form Document...'"));
        String folder = folder();
        HttpResponse<String> wizard = browser.raise(list(browser, folder), "DocList_multi_0", "DocList_0", "onaction",
            "action=newxformsdocument");
        assertTrue(wizard.body(), wizard.body().contains("<title>New Form Document</title>"));
        String name = "form" + System.nanoTime();
        // Next is submitted with the template's object id and the new document's name as field
        // values.
        browser.submitIncluded(wizard, "NewXFormsContainer_next_0", "NewXFormsContainer_0", "onNext",
            "body_xformList_0", WebAppTestServer.objectId("/Templates/Request"), "body_attribute_object_name_0", name);
        // The query finds the document by name and only inside the list's folder, through
        // folder(id(...)).
        assertEquals(name, ContentTransferScreens.query("select object_name from dm_document where object_name = '" + name
            + "' and folder(id('" + folder + "'))"));
    }

    @Test
    public void newWindowTaskSpaceAndAboutOpenTheirScreensFromTheMenuBar() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        HttpResponse<String> main = browser.login("tuser1", "password");
        // Each row holds the menu id part, the item label, the action, and a text that the opened
        // screen must contain.
        String[][] items = {
            {"file_newwindow", "New Window", "newwindow", "fireClientEvent('newWindow','/','_blank','scrollbars=1,resizable=1')"},
            {"tools_taskspace", "TaskSpace", "ts_main", "<frame name='navigation'"},
            {"tools_imgmgrlogin", "TaskSpace Login...", "imgmgrlogin", "<option  value='main'"},
            {"tools_about", "About...", "about", ">1.0-SNAPSHOT<"}};
        for (String[] item : items)
        {
            // For tools_about this matches
            // addMenuItem('menubar_tools_about_0',..,'About...',null,'..."menubar_tools_about_0","<control>","onaction","action","about".
            // The back-reference makes the script name its own item, and group 2 is the control
            // whose event is raised.
            Matcher m = Pattern.compile("addMenuItem\\('(menubar_" + item[0] + "_0)','\\w+','" + Pattern.quote(item[1])
                + "',null,'[^']*\"\\1\",\"(\\w+)\",\"onaction\",\"action\",\"" + item[2] + "\"").matcher(main.body());
            assertTrue(item[0] + " in " + main.body(), m.find());
            // The event is raised on the captured item and control, the same way the menu script
            // raises it.
            String screen = browser.raise(main, m.group(1), m.group(2), "onaction", "action=" + item[2]).body();
            assertTrue(item[0] + ": " + screen, screen.contains(item[3]));
        }
    }

    @Test
    public void accessibleMenuBarOfANonSysobjectKeepsThePlainTitle() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // tuser2's user id gives an object that is not a sysobject.
        String user = ContentTransferScreens.query("select r_object_id from dm_user where user_name = 'tuser2'");
        // Asks for the accessible menu bar for that object. The page must load and keep the plain
        // title.
        HttpResponse<String> menubar = browser.follow(browser.get("/component/menubar?accessible=true&objectId=" + user));
        assertEquals(menubar.body(), 200, menubar.statusCode());
        assertTrue(menubar.body(), menubar.body().contains("<title>Menu Bar</title>"));
    }
}
