package com.seldevia.webcomponent.library.imaging.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.Test;

/**
 * The TaskSpace navigation bar as tuser1 (role ts_processor) opens it: the tabs carry the strings
 * of the application's bundle, and a tab's link selects the tab, whose component the work area
 * then shows.
 */
public class NavigationTabsOverHttpTest
{
    @Test
    public void tabLinkSelectsTheTabAndTheWorkAreaShowsItsComponent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        String nav = frames.get("navigation").body();
        assertTrue(nav, nav.contains("<nobr>Tasks</nobr>") && nav.contains("<nobr>Folders</nobr>") && nav.contains("title='Application configuration'"));
        assertFalse(nav, nav.contains("xxx_") || nav.contains("<h1>") || nav.contains("btn_on"));

        HttpResponse<String> selected = browser.click(frames.get("navigation"), "Administration");
        assertTrue(selected.body(), selected.body().contains("tabsImgMgrNav_hidden_0' value='admin'")
            && selected.body().contains("fireClientEvent('openItem','/component/queueadmincomponent"));

        // the selected tab clicked again stays selected
        selected = browser.click(selected, "Administration");
        assertTrue(selected.body(), selected.body().contains("tabsImgMgrNav_hidden_0' value='admin'"));
    }
}
