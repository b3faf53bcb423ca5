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
    private static HttpResponse<String> clickTab(WebAppTestServer.Client browser, HttpResponse<String> nav, String tab)
        throws Exception
    {
        return browser.submitFields(nav, "NavigationbarComponent_tabsImgMgrNav_" + tab + "_close", "onaction",
            "__dmfHandlerArgs", "NavigationbarComponent_0___dmfArgsId=0");
    }

    @Test
    public void tabLinkSelectsTheTabAndTheWorkAreaShowsItsComponent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        String nav = frames.get("navigation").body();
        assertTrue(nav, nav.contains("<nobr>Folders</nobr>") && nav.contains("title='Application configuration'"));
        assertFalse(nav, nav.contains("xxx_"));

        HttpResponse<String> selected = clickTab(browser, frames.get("navigation"), "admin");
        assertTrue(selected.body(), selected.body().contains("tabsImgMgrNav_hidden_0' value='admin'"));
        HttpResponse<String> workarea = browser.submit(frames.get("workarea"), "btn_onRemoveAllOpenItems", "onRemoveAllOpenItems");
        assertTrue(workarea.body(), workarea.body().contains("src=\"/component/queueadmincomponent"));

        // the selected tab clicked again stays selected
        selected = clickTab(browser, selected, "admin");
        assertTrue(selected.body(), selected.body().contains("tabsImgMgrNav_hidden_0' value='admin'"));
    }
}
