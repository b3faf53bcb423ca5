/*
 * Fetches each script listed in SCRIPTS through a test client and searches its body for a
 * definition of every name listed with it. All gaps are collected before a single assertion, so
 * one run reports every missing file and name together. A second test checks that an unknown
 * script path answers 404, both as a bare path and behind the prefix that the main page puts on
 * its Events.js link. Each test builds its own client, so the two share no state.
 */
package com.seldevia.web.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The scripts the tags link into the pages, requested as a browser does: each exists and defines the
 * functions that the tags' output and the client events sent by the server code call (the client event
 * handlers of Events.js among them). A script that is not there answers 404.
 */
public class ClientScriptsOverHttpTest
{
    /**
     * Each row holds a script path and a space-separated list of the names the script must define.
     * Constructors such as TreeConfig and plain objects such as DYNAMICACTION go through the same
     * check as ordinary functions.
     */
    private static final String[][] SCRIPTS = {
        {"/wdk/include/Events.js", "setServerForm safeCall setKeys postServerEvent postServerEvent2 fireClientEvent"
            + " registerClientEventHandler registerPreSubmitClientEventHandler getBrowserId getTopLevelWnd getPopupWnd"
            + " focusPopupWnd unregisterPopupWnd createTestHook setScrollPosition storeScrollPosition beginModal endModal"
            + " beginModalPopupMode makePrefs makeActionCallback getMultiselectSelection onActionMultiselectCheckboxClick"
            + " onActionMultiselectCheckAllClick setCookie postLaunch TreeConfig getNodeId onSelectTreeNode onExpandTreeNode"
            + " onCollapseTreeNode isBrowser registerActionControl fireDynamicActionEvent isWindowInitialised"
            // the UCF launcher's pre-submit handler (LaunchRuntimeAppletTag)
            + " setUcfSessionIdElement"
            // the object the action multi-selection's script fills
            + " DYNAMICACTION"
            // the test case driver's and recorder's scripts (WebformTag, navigators, client events)
            + " getTopLevelWndForApplication isModalPopup resetIsSafeCallInvoked isSafeCallInvoked Trace_println"
            // client events of the server code
            + " evalJavaScript onNodeSelected onClickAbsolutePath selectComponentTab onNodeScrollIntoView SetHelpURL"
            + " newWindow httpDownloadContent closeWindow RefreshFrames onProgressComplete onAlert invokeMailTo updateDynamicControls closeMessageBar"},
        {"/wdk/include/popupMenu.js", "createMenuGroup createMenu addSubMenu addMenuItem addMenuSeparator"
            + " addMenuItemTestId popupMenu rolloverMenu rolloffMenu onMenuKeyLink onMenuKeyUp getMenuPopupWnd"},
        {"/wdk/include/promptedtext.js", "bindPromptedText"},
        {"/wdk/include/datagrid.js", "get createDataGrid getItemNode addEventListener"},
        {"/wdk/include/progress.js", "setValue setLabel"},
        {"/wdk/include/tabbar.js", "Tabbar Chevrons Chevron scrollToTab scrollForward scrollBackward setChevronState"},
        {"/wdk/include/paneset.js", "fixHorizontalLeftAbsPos fixHorizontalRightAbsPos fixVerticalAbsPos"},
        {"/wdk/include/keepFresh.js", "syncKeepFresh"},
        {"/wdk/include/dragdrop.js", "addOverlayItems initTreeOverlayElements"},
        {"/wdk/include/popupColorPicker.js", "popupColorPicker"},
        {"/wdk/include/inspection.js", "inspectElement"},
        {"/wdk/include/richtexteditor.js", "RTEControlDefaultImpl g_initializeIFrame g_copyContent clearToolbar ImageButton"
            + " TextButton ImageButtonArrow ImageTextButton FmtActionObject ClientEventObject ToolbarActionObject"
            + " ActionObjectArray ColorPalette SpellCheckObject MenuItem Menu fontEntry fontsizeEntry addActionButton"
            + " addMenuChild addMenu addToolbarSpacer buildFontMenu buildFontsizeMenu generateHTML"},
        {"/wdk/system/ucf/invoker.js", "startResidentUcfInvoker"},
    };

    @Test
    public void linkedScriptsDefineTheFunctionsThePagesCall() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        List<String> missing = new ArrayList<String>();
        for (String[] script : SCRIPTS)
        {
            // A script that does not answer 200 is recorded once and its names are skipped, so an
            // absent file adds one entry rather than one per function.
            HttpResponse<String> response = browser.get(script[0]);
            if (response.statusCode() != 200)
            {
                missing.add(script[0] + " answers " + response.statusCode());
                continue;
            }
            // The names are split on single spaces, so the lists in SCRIPTS must keep exactly one
            // space between names.
            for (String function : script[1].split(" "))
            {
                // The name is quoted so that characters in it are matched literally rather than as
                // regex syntax.
                String name = Pattern.quote(function);
                // A name counts as defined either by a declaration such as "function setValue(" or
                // by an assignment or property such as "setKeys = function" or "DYNAMICACTION =
                // {". The \b before the name keeps "xsetKeys = function" from counting. The [:=]
                // right after the name keeps "getItemNodeX = function" from counting for
                // getItemNode.
                if (!Pattern.compile("function\\s+" + name + "\\s*\\(|\\b" + name + "\\s*[:=]\\s*(function\\b|\\{)")
                    .matcher(response.body()).find())
                    missing.add(script[0] + ": " + function);
            }
        }
        // The message lists every recorded gap, so a failure shows them all at once.
        assertTrue("missing: " + missing, missing.isEmpty());
    }

    @Test
    public void missingScriptAnswers404() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        // Checks the bare path first.
        assertEquals(404, browser.get("/wdk/include/nosuchscript.js").statusCode());
        // as the tags link scripts: through the cache-control prefix
        String page = browser.follow(browser.get("/component/main")).body();
        // Group 1 captures the prefix segment alone, from /_rhc up to the next slash, as the page
        // emits it in the Events.js link.
        java.util.regex.Matcher prefix = Pattern.compile("src=\"(/_rhc[^/]*)/wdk/include/Events.js\"").matcher(page);
        // The page body is the failure message, so a missing link shows what was rendered instead.
        assertTrue(page, prefix.find());
        // The same unknown script behind the prefix must also answer 404.
        assertEquals(404, browser.get(prefix.group(1) + "/wdk/include/nosuchscript.js").statusCode());
    }
}
