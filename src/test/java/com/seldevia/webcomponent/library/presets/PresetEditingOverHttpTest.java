package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The preset editor's items tab and the editing of a saved preset package, in the running application (see
 * PresetEditorOverHttpTest for the presets setup).
 */
public class PresetEditingOverHttpTest
{
    /**
     * A null objectName adds no parameter. A given one is encoded by WebAppTestServer.enc before
     * it is appended.
     */
    private static HttpResponse<String> openEditor(WebAppTestServer.Client browser, String objectName) throws Exception
    {
        return browser.follow(browser.get("/action/editpreset?objectId=0000000000000000"
                                          + (objectName == null ? "" : "&objectName=" + WebAppTestServer.enc(objectName))));
    }

    /** The items tab includes the item editors its preset_item_editors list names. */
    @Test
    public void itemsTabShowsTheItemEditors() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");

        HttpResponse<String> items = browser.submit(openEditor(browser, null), "componentnext", "onNextComponent");
        String html = items.body();
        // Any exception text rendered into the page fails the test before the included editors are
        // looked for.
        assertFalse(html, html.contains("Exception"));
        for (String editor : new String[] {"presetactionitemeditor", "presetautoattributesitemeditor",
            "presetformatitemeditor", "presetgroupitemeditor", "presetlifecycleitemeditor", "presetpermissionitemeditor",
            "presettemplateitemeditor", "presettypeitemeditor", "presetworkflowitemeditor"})
        {
            // Each item editor is found by the marker the container writes for an included
            // component.
            assertTrue(editor + ": " + html, html.contains("INCLUDED COMPONENT id: '" + editor + "'"));
        }
    }

    /** A saved package opens in the editor from its row of the preset list (edit mode reads the permission item's definition). */
    @Test
    public void savedPresetOpensForEditing() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "edited-" + System.nanoTime();
        browser.submitFields(openEditor(browser, null), "ok", "onOk", "presetscopes_contents_presetPackageName_0", name);

        HttpResponse<String> list = browser.follow(browser.get("/component/presetlist"));
        // link finds the element name of the preset's row link by the name it shows.
        HttpResponse<String> editor = browser.clickElement(list, WebAppTestServer.Client.link(list, name));
        assertTrue(editor.body(), editor.body().contains(
            "<input type='text' name='presetscopes_contents_presetPackageName_0' value='" + name + "'"));
    }

    /** A row's Delete shows the preset's scopes with the question; OK deletes the preset, which the list then lacks. */
    @Test
    public void presetIsDeletedFromItsRow() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "deleted-" + System.nanoTime();
        browser.submitFields(openEditor(browser, null), "ok", "onOk", "presetscopes_contents_presetPackageName_0", name);

        HttpResponse<String> list = browser.follow(browser.get("/component/presetlist"));
        // The row's delete link has the preset link's element name with _presetlink_ replaced by
        // _deletelink_.
        HttpResponse<String> delete = browser.clickElement(list, WebAppTestServer.Client.link(list, name).replace("_presetlink_", "_deletelink_"));
        assertTrue(delete.body(), delete.body().contains("Delete this preset? It applies to:"));
        // Opening the question alone does not delete anything: a list fetched before OK still
        // shows the preset.
        list = browser.follow(browser.get("/component/presetlist"));
        assertTrue(list.body(), list.body().contains(">" + name + "</a>"));

        // OK is posted from the question page kept from earlier, even though the list was visited
        // in between.
        browser.submit(delete, "ok", "onOk");
        list = browser.follow(browser.get("/component/presetlist"));
        assertFalse(list.body(), list.body().contains(">" + name + "</a>"));
    }
}
