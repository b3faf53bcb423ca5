package com.seldevia.web.form;

import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Auto-complete and hot keys (wdk/include/keyboard.js): a value typed in a text field and posted is offered to that
 * field the next time its page is drawn (AutoCompleteService); the TaskSpace action configuration offers the hot
 * keys of the registry (hotkeys[id=hotkeys]), and an action keeps the key chosen for it.
 */
public class AutoCompleteAndHotKeysOverHttpTest
{
    @Test
    public void searchedWordIsOfferedInTheSearchBoxNextTime() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String word = ImagingTestSupport.unique("claim").replace(" ", "");
        browser.click(browser.follow(browser.get("/component/main")), "Search", "searchbox_txtSearch", word);
        HttpResponse<String> main = browser.follow(browser.get("/component/main"));
        assertTrue(main.body(), Pattern.compile("autoCompleteTextBinding\\( \\[[^\\]]*\"" + word + "\"[^\\]]*\\], \"Component_0\", "
            + "\"searchbox_txtSearch_0\"").matcher(main.body()).find());
    }

    @Test
    public void hotKeyChosenForAnActionIsKept() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> tree = browser.follow(browser.get("/component/configbrowser"));
        Matcher node = Pattern.compile("id=\"?__x[0-9a-z]*\\.([^\" >]*)\"?><nobr>(?:<img[^>]*>)*<a [^>]*><img[^>]*>&nbsp;<span[^>]*>"
            + "Actions</span>").matcher(tree.body());
        assertTrue(tree.body(), node.find());
        tree = browser.submit(tree, "docbrowser", "onclickTree", "docbrowser_hidden_sel", node.group(1));
        Matcher list = Pattern.compile("fireClientEvent\\('onNodeSelected','([^']*)','TaskSpace'\\)").matcher(tree.body());
        assertTrue(tree.body(), list.find());
        HttpResponse<String> actions = browser.follow(browser.get("/component/" + list.group(1) + "?type=TaskSpace"));

        String id = ImagingTestSupport.unique("keyprops");
        HttpResponse<String> dialog = browser.click(browser.click(actions, "New action"), "Next", "body_lstActionList", "properties");
        assertTrue(dialog.body(), dialog.body().contains("value='Ctrl+Shift+2'>Ctrl+Shift+2</option>"));
        actions = browser.click(dialog, "Finish", "body_txtActionId", id, "body_txtActionLabel", "Claim properties",
            "body_lstHotkey", "Ctrl+Shift+2");
        HttpResponse<String> action = browser.click(actions, id);
        assertTrue(action.body(), action.body().contains("value='Ctrl+Shift+2' selected>Ctrl+Shift+2</option>"));
    }
}
