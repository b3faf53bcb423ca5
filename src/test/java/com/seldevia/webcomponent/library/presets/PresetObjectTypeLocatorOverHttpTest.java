package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The object type locator of the preset type scope editor lists the repository's types: its persistent object
 * query has no other condition than the presets' id list (see PresetEditorOverHttpTest for the presets setup); its rows
 * are labelled with the configured first column, the type's name.
 */
public class PresetObjectTypeLocatorOverHttpTest
{
    /** A dm_type object id (tag 03) shown as a row's label. */
    private static final Pattern TYPE_ID = Pattern.compile(">03[0-9a-f]{14}<");

    @Test
    public void typeLocatorListsTheTypes() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");

        // multiselect=true opens the locator as the type scope editor does.
        HttpResponse<String> locator = browser.follow(browser.get("/component/presetobjecttypelocator?multiselect=true"));
        String html = locator.body();
        // Checked first, so an error page fails here with the page as the message.
        assertFalse(html, html.contains("Exception"));
        // the rows show the configured column (the type's name), not the object id
        assertTrue(html, html.contains(">dm_document</span>"));
        // The id must stand alone between '>' and '<', so an id inside an attribute value does not
        // count as a label.
        assertFalse(html, TYPE_ID.matcher(html).find());
    }
}
