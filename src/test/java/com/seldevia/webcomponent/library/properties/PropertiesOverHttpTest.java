package com.seldevia.webcomponent.library.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * Properties in the running application: the attributes tab lists title, subject and keywords;
 * title and subject typed in, two keywords added in the repeating value editor (the same keyword
 * twice counts once; the editor lists them), OK saves them, and the reopened screen shows them.
 */
public class PropertiesOverHttpTest
{
    private static final String FIELD = "attributes_contents_attributes_contents_attributes_contents_attrlist_general_";

    @Test
    public void changedAttributesAreKept() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "described-" + System.nanoTime();
        String id = WebAppTestServer.newDocument(name, "crtext", "text\n");

        HttpResponse<String> properties = browser.follow(browser.get("/action/properties?objectId=" + id));
        assertTrue(properties.body(), properties.body().contains("name='" + FIELD + "title_dm_document_0_value_0_0'"));
        // the keywords' Edit link: the attribute value control nests the repeating value editor
        HttpResponse<String> editor = browser.clickElement(properties, "attributes_contents_editattributelink_keywords_0",
            FIELD + "title_dm_document_0_value_0_0", "A title", FIELD + "subject_dm_document_0_value_0_0", "A subject");
        for (String keyword : new String[] {"alpha", "beta", "alpha"})
            editor = browser.submit(editor, "addbutton", "onClickAdd", "noVAaddEntry", keyword);
        assertTrue(editor.body(), editor.body().contains(">alpha</option>") && editor.body().contains(">beta</option>"));
        // Add empties the entry field for the next value
        assertFalse(editor.body(), editor.body().matches("(?s).*noVAaddEntry[^>]*value='[^']+'.*"));
        HttpResponse<String> back = browser.submit(editor, "btn_onClickOK", "onClickOK");
        browser.submit(back, "ok", "onOk");

        String path = "/tuser1/" + name;
        assertEquals("A title", ContentTransferScreens.attribute(path, "title"));
        assertEquals("A subject", ContentTransferScreens.attribute(path, "subject"));
        assertEquals("alpha,beta", ContentTransferScreens.attribute(path, "keywords"));
        HttpResponse<String> reopened = browser.follow(browser.get("/action/properties?objectId=" + id));
        assertTrue(reopened.body(), reopened.body().contains("value='A title'"));
        assertTrue(reopened.body(), reopened.body().contains("alpha, beta"));
    }

    /** A cabinet's and a process's properties list their attributes by their data dictionary labels too. */
    @Test
    public void cabinetAndProcessPropertiesListTheirAttributes() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        for (String path : new String[] {"/Resources", "/System/Workflow/Claim handling"})
        {
            String page = browser.follow(browser.get("/action/properties?objectId=" + WebAppTestServer.objectId(path))).body();
            assertTrue(page, page.contains(">Owner Name<") && page.contains(">Modified<"));
        }
    }

    /**
     * View › Properties on two ticked documents opens the properties of several objects; a title typed there and OK
     * save it on both, as each one's Properties shows.
     */
    @Test
    public void propertiesOfTwoTickedDocumentsSavesTheValueOnBoth() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String folder = "multi" + System.nanoTime();
        String[] ids = new String[2];
        HttpResponse<String> multi = propertiesOfTwo(browser, folder, ids);
        String title = "multiobjectsattributes_contents_".repeat(3) + "attrlist_general_title_dm_document_0_value_0_0";
        assertTrue(multi.body(), multi.body().contains("name='" + title + "'"));
        ContentTransferScreens.finish(browser, browser.clickElement(multi, "MultiObjectsProperties_ok_0", title, "Shared title"));
        for (String id : ids)
        {
            String page = browser.follow(browser.get("/action/properties?objectId=" + id)).body();
            assertTrue(page, page.contains("name='" + FIELD + "title_dm_document_0_value_0_0'") && page.contains("value='Shared title'"));
        }
    }

    /** The show-all grid's last page shows its own attributes' values (a document's title), not the first page's. */
    @Test
    public void showAllGridPagesShowTheirOwnValues() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = ContentTransferScreens.query("create dm_document object set object_name = 'paged"
            + System.nanoTime() + "', set title = 'Grid title', link '/tuser1'");
        HttpResponse<String> properties = browser.follow(browser.get("/action/properties?objectId=" + id));
        String last = browser.raise(properties, "attributes_contents_pager_0", "attributes_contents_pager_0", "onLastPage", "").body();
        String row = last.substring(last.indexOf("'defaultLabelStyle'>Title</span>"));
        assertTrue(last, row.substring(0, row.indexOf("</tr>")).contains(">Grid title</span>"));
    }

    /** Keywords Edit on the properties of two ticked documents: two keywords added there and OK are kept on both. */
    @Test
    public void keywordsOfTwoTickedDocumentsAreKeptOnBoth() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String folder = "multikw" + System.nanoTime();
        HttpResponse<String> multi = propertiesOfTwo(browser, folder, new String[2]);
        HttpResponse<String> editor = browser.clickElement(multi,
            "multiobjectsattributes_contents_".repeat(3) + "attrlist_general_keywords_dm_document_0_edit_link_0_0");
        for (String keyword : new String[] {"alpha", "beta"})
            editor = browser.submit(editor, "addbutton", "onClickAdd", "noVAaddEntry", keyword);
        assertTrue(editor.body(), editor.body().contains(">alpha</option>") && editor.body().contains(">beta</option>"));
        HttpResponse<String> back = browser.submit(editor, "btn_onClickOK", "onClickOK");
        ContentTransferScreens.finish(browser, browser.clickElement(back, "MultiObjectsProperties_ok_0"));
        for (int i = 0; i < 2; i++)
            assertEquals("alpha,beta", ContentTransferScreens.attribute("/tuser1/" + folder + "/doc" + i, "keywords"));
    }

    /** An object of a type made by a user: its attributes tab lists the type's attributes, and a typed title is kept. */
    @Test
    public void attributesOfANewTypeAreListedAndKept() throws Exception
    {
        String type = "t" + System.nanoTime();
        ContentTransferScreens.query("create type " + type + " (price_code string(32)) with supertype dm_document");
        String id = ContentTransferScreens.query("create " + type + " object set object_name = '" + type + "', link '/dmadmin'");
        // the display configs the repository publishes for the type are read again after a configuration refresh
        WebAppTestServer.inApplication(com.seldevia.web.form.AutoCompleteAndHotKeysOverHttpTest.RefreshConfiguration.class, null);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        HttpResponse<String> properties = browser.follow(browser.get("/action/properties?objectId=" + id));
        String title = FIELD + "title_" + type + "_0_value_0_0";
        String price = FIELD.replace("general_", type + "_price_code_") + type + "_0_value_0_0";
        assertTrue(properties.body(), properties.body().contains("name='" + price + "'"));
        browser.submitFields(properties, "ok", "onOk", title, "Priced", price, "P7");
        assertEquals("Priced", ContentTransferScreens.attribute("/dmadmin/" + type, "title"));
        assertEquals("P7", ContentTransferScreens.attribute("/dmadmin/" + type, "price_code"));
    }

    /**
     * A type whose scope config names a display config that is gone: the display configs are read again after a
     * refresh, and the properties of its object still list the type's attributes from the configuration.
     */
    @Test
    public void propertiesListAttributesWhenADisplayConfigIsGone() throws Exception
    {
        String type = "t" + System.nanoTime();
        ContentTransferScreens.query("create type " + type + " (price_code string(32)) with supertype dm_document");
        String id = ContentTransferScreens.query("create " + type + " object set object_name = '" + type + "', link '/dmadmin'");
        ContentTransferScreens.query("delete dm_display_config objects where object_name = '" + type + "'");
        WebAppTestServer.inApplication(com.seldevia.web.form.AutoCompleteAndHotKeysOverHttpTest.RefreshConfiguration.class, null);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String page = browser.follow(browser.get("/action/properties?objectId=" + id)).body();
        assertTrue(page, page.contains("name='" + FIELD + "title_" + type + "_0_value_0_0'"));
    }

    /** Two documents (their ids into ids) in a new folder of tuser1's, both ticked › View › Properties. */
    private static HttpResponse<String> propertiesOfTwo(WebAppTestServer.Client browser, String folder, String[] ids) throws Exception
    {
        String folderId = ContentTransferScreens.query("create dm_folder object set object_name = '" + folder
            + "', set owner_name = 'tuser1', link '/tuser1'");
        for (int i = 0; i < 2; i++)
            ids[i] = ContentTransferScreens.query("create dm_document object set object_name = 'doc" + i
                + "', set owner_name = 'tuser1', link '/tuser1/" + folder + "'");
        HttpResponse<String> list = browser.follow(browser.get("/component/objectlist?folderId=" + folderId));
        return browser.raise(list, "DocList_multi_0", "DocList_0", "onaction", "action=properties&selection=11");
    }
}
