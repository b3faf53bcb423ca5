package com.seldevia.webcomponent.library.imaging.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The TaskSpace navigation bar as tuser1 (role ts_processor) opens it: the tabs carry the strings
 * of the application's bundle, and a tab's link selects the tab, whose component the work area
 * then shows. A message of priority left by a start (a folder fits no package of Claim handling) has the message bar
 * nest the error dialog in the work area's screen, to which its OK returns.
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
        // None of these markers may appear in the freshly opened bar: strings beginning xxx_, an
        // h1 heading, or the btn_on class.
        assertFalse(nav, nav.contains("xxx_") || nav.contains("<h1>") || nav.contains("btn_on"));

        HttpResponse<String> selected = browser.click(frames.get("navigation"), "Administration");
        assertTrue(selected.body(), selected.body().contains("tabsImgMgrNav_hidden_0' value='admin'")
            && selected.body().contains("fireClientEvent('openItem','/component/queueadmincomponent"));

        // the selected tab clicked again stays selected
        selected = browser.click(selected, "Administration");
        // Clicking the already selected tab must keep admin as the hidden value.
        assertTrue(selected.body(), selected.body().contains("tabsImgMgrNav_hidden_0' value='admin'"));
    }

    @Test
    public void errorDialogOkReturnsToTheWorkAreasScreen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // Starting Claim handling with the Projects folder attached leaves the priority message.
        // It has to happen before openTaskSpace, since the frames below are fetched only once.
        browser.follow(browser.get("/action/startworkflow?startworkflowId=startworkflow&objectId="
            + WebAppTestServer.objectId("/System/Workflow/Claim handling") + "&attachmentIds=" + WebAppTestServer.objectId("/tuser1/Projects")));
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        String bar = frames.get("messagebar").body();
        // the bar's detailedErrorMessage handler posts the work area's form as it writes it
        Matcher nest = Pattern.compile("target.g_serverForm.name, \"(\\w+)\",\\s*\"(__dmfTargetComponent)\", \"(\\w+)\"\\)").matcher(bar);
        assertTrue(bar, bar.contains("fireClientEvent('detailedErrorMessage')") && nest.find());
        HttpResponse<String> workarea = frames.get("workarea");
        // The work area's first form gives the form name the event is posted through, as
        // g_serverForm.name does in the bar's script.
        Matcher form = Pattern.compile("<form name='([^']*)'").matcher(workarea.body());
        assertTrue(form.find());
        // The first argument is empty because no control raises this event.
        HttpResponse<String> dialog = browser.raise(workarea, "", form.group(1), nest.group(1), nest.group(2) + "=" + nest.group(3));
        assertTrue(dialog.body(), dialog.body().contains("fit no empty package"));
        HttpResponse<String> back = browser.click(dialog, "OK");
        // OK lands back on the work area's screen, the tasks frame of the ts_processor role.
        assertTrue(back.body(), back.body().contains("<iframe name=\"ts_processor_tasks_frame\""));
    }
}
