/*
 * Before each test a configuration scoped to tuser3 is installed through the test server, and
 * after each test it is cleared with empty text, so only tuser3 gets the other mechanism and
 * tuser1 keeps the configured one. The first test goes from the summary to the selector, then to
 * the application chooser, back to the selector and on to the summary. Every step posts the fields
 * the previous page's controls would send.
 */
package com.seldevia.webcomponent.environment.preferences.format;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.UcfTransferOverHttpTest;

import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Format preferences: the summary's Add opens the selector (it was opened by an id no configuration held),
 * whose type and format lists raise their handlers (choosing a type fills and enables the formats), and
 * OK lists the new preference in the summary. The screens show under the UCF mechanism (set for tuser3 here); under
 * HTTP the summary's Add is disabled.
 */
public class FormatPreferencesOverHttpTest
{
    @Before
    public void ucfForTuser3() throws Exception
    {
        // The inserted mechanism element is placed under contentxfer in the application
        // configuration, and only for the scope of user tuser3.
        WebAppTestServer.inApplication(UcfTransferOverHttpTest.Mechanism.class, "<config><scope user='tuser3'><application "
            + "modifies='webcomponent/app.xml'><insert path='contentxfer'><mechanism>ucf</mechanism></insert></application></scope></config>");
    }

    @After
    public void configuredMechanismAgain() throws Exception
    {
        // JUnit runs this even when the test fails, so a later test never inherits tuser3's
        // mechanism.
        WebAppTestServer.inApplication(UcfTransferOverHttpTest.Mechanism.class, "");
    }

    @Test
    public void addedFormatPreferenceIsListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser3", "password");
        HttpResponse<String> summary = browser.follow(browser.get("/component/formatpreferencessummary"));
        HttpResponse<String> selector = browser.click(summary, "Add");
        String body = selector.body();
        assertTrue(body, body.contains("onSelectObjectType") && body.contains("onSelectPrimaryFormat") && body.contains("onSelectViewApplication"));
        String typeList = "body_ddlObjectTypes_0", formatList = "body_ddlFormatPrimary_0";
        // Choosing the type posts it alone; the reply must offer crtext as a format option.
        selector = browser.clickElement(selector, typeList, typeList, "dm_document");
        assertTrue(selector.body(), selector.body().contains("value='crtext'"));
        // The type is posted again with the format because every post carries the whole form's
        // values.
        selector = browser.clickElement(selector, formatList, typeList, "dm_document", formatList, "crtext");
        HttpResponse<String> chooser = browser.clickElement(selector, "body_lnkAppsView_0");
        assertTrue(chooser.body(), chooser.body().contains("ctrlFileBrowse"));
        // The path given in the chooser's browse field is what the summary shows in the end.
        selector = browser.click(chooser, "OK", "ctrlFileBrowse", "/usr/bin/viewer");
        // The final OK posts all three lists under their plain names, without the _0 suffix.
        summary = browser.click(selector, "OK", "body_ddlObjectTypes", "dm_document", "body_ddlFormatPrimary", "crtext",
            "body_ddlAppsView", "/usr/bin/viewer");
        assertTrue(summary.body(), summary.body().contains(">dm_document<") && summary.body().contains(">crtext<") && summary.body().contains("/usr/bin/viewer"));
        // the applications show their labels, the edit one unchosen the default application's
        assertTrue(summary.body(), summary.body().contains(">Default application<") && !summary.body().contains("*~*"));
    }

    /** Under HTTP (tuser1) the Formats tab lists the preferences, but its Add is disabled: nothing opens the selector. */
    @Test
    public void addIsDisabledUnderHttp() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String body = browser.follow(browser.get("/component/preferences?component=formatpreferencessummary")).body();
        // With no "onClickAdd" in the page, no event is wired to Add, even though the grid itself
        // shows.
        assertTrue(body, body.contains("formatPrefSummaryDatagridCtrl") && !body.contains("\"onClickAdd\""));
    }
}
