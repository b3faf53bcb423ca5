package com.seldevia.webcomponent.library.searchtemplate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import com.seldevia.web.WebAppTestServer;

import org.junit.Test;

/**
 * Search templates over HTTP: the result screen of an advanced search saves it as a template with an input
 * field (one without is refused); the template picked from the template list runs the search again with the
 * value typed into its field.
 */
public class SearchTemplateOverHttpTest
{
    private static final String ATTR = "attributesctrl_SearchAttr0_ctrl";

    @Test
    public void templateIsSavedWithItsInputFieldAndRuns() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        WebAppTestServer.newDocument("Zebra budget", "crtext", "budget");
        WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        HttpResponse<String> page = browser.follow(browser.get("/component/advsearch"));
        page = browser.event(page, "objecttypectrl", "objecttypectrl", "dm_document");
        // "bra bud" is part of "Zebra budget" only.
        HttpResponse<String> results = browser.click(page, "Search", ATTR + "AttrDD", "object_name", ATTR + "OperationDD", "8",
            ATTR + "FirstV", "bra bud");
        HttpResponse<String> save = browser.click(results, "Save as template");

        // A unique name, so the template can be picked by its name from the list.
        String name = "budget template " + System.nanoTime();
        // OK with a name but no input field chosen is refused; the next try posts from the same
        // save dialog again.
        String none = browser.click(save, "OK", "body_object_name", name).body();
        assertTrue(none, none.contains("The search has no condition the user can enter."));
        // the page's script lists the chosen input fields in the hidden field
        browser.click(save, "OK", "body_object_name", name, "body_variable_selector_hdnSelectedItems", "c0.0");

        // the browser tree's Saved Searches node opens the search items (templates, and the saved searches behind them)
        assertTrue(browser.follow(browser.get("/component/browsertree?entryNode=cabinets")).body().contains("._ROOT.main.searchitems>"));
        // The template is opened by its name from the search items.
        HttpResponse<String> template = browser.click(browser.follow(browser.get("/component/searchitems")), name);
        // the link under the template hides its fixed conditions and shows them again
        HttpResponse<String> less = browser.click(template, "Hide more");
        // Both links send requests of their own, so the status code is checked as well.
        assertTrue(less.body(), less.statusCode() == 200 && less.body().contains(">Show more<"));
        assertTrue(browser.click(less, "Show more").body().contains(">Hide more<"));
        // The typed "bra min" replaces the value saved with the template, so only the minutes
        // match.
        String again = browser.click(template, "Search", "body_template_form_control_0", "bra min").body();
        assertTrue(again, again.contains(">Zebra minutes<"));
        assertFalse(again, again.contains(">Zebra budget<"));
    }
}
