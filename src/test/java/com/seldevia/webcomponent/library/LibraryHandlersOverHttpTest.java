/*
 * Each test logs in, creates whatever document or object it needs, opens a library screen by URL
 * and uses raises to check that the page wires a control to its handler. Where the data allows, it
 * also drives the control and checks the result. Processor and MakeVirtual are InSession
 * subclasses that tests pass to inApplication with a string argument, to set up repository state
 * as a given user.
 */
package com.seldevia.webcomponent.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Library screens whose controls raise their handlers: each page writes the raising of the handler on its
 * control, and the handler does its job where the starting data lets it.
 */
public class LibraryHandlersOverHttpTest
{
    private static boolean raises(HttpResponse<String> page, String control, String method)
    {
        // The whole body is matched with (?s): a postServerEvent2 call whose fourth argument ends
        // in control + "_0" and whose sixth is the quoted method. For example "exit" and
        // "onClickExit" match ,"X",null,"Page_exit_0","Y","onClickExit". control goes into the
        // regex unquoted.
        return page.body().matches("(?s).*postServerEvent2,\"[^\"]*\",null,\"[^\"]*" + control + "_0\",\"[^\"]*\",\"" + method + "\".*");
    }

    @Test
    public void transferScreensRaiseTheirHandlers() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The nanoTime suffix gives every run its own document name.
        String id = WebAppTestServer.newDocument("handlers-" + System.nanoTime(), "crtext", "text\n");
        HttpResponse<String> checkin = browser.follow(browser.get("/component/contentxfer_checkin?objectId=" + id));
        assertTrue(checkin.body(), raises(checkin, "makecurrent", "onClickMakeCurrent") && checkin.body().contains("onSelectFileBrowse"));
        // The three screens share the check; the screen name serves as the assertion message, so a
        // failure names the screen.
        for (String screen : new String[] {"httpcheckout", "httpexport", "httpview"})
        {
            HttpResponse<String> page = browser.follow(browser.get("/component/contentxfer_" + screen + "?objectId=" + id));
            assertTrue(page.body(), raises(page, "exit", "onClickExit"));
            // Exit returns: the screen is left (a screen opened alone goes on to the main screen)
            assertTrue(screen, !browser.click(page, "Exit").body().contains("contentxfer_" + screen));
        }
    }

    @Test
    public void extendedPermitRowShowsItsChoice() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        // The query's result is used as the ACL's object id.
        String acl = ContentTransferScreens.query("select r_object_id from dm_acl where object_name = 'default_acl'");
        HttpResponse<String> page = admin.follow(admin.get("/component/extendedaddaccessor?objectId=" + acl));
        assertTrue(page.body(), raises(page, "execute_proc", "onExtendedPermissionSelected"));
        // The checkbox is posted as "T" with its hidden companion "true", the same way the admin
        // sheets post a checked box.
        page = admin.clickElement(page, "ExtendedAddAccessor_execute_proc_0", "ExtendedAddAccessor_execute_proc_0", "T",
            "ExtendedAddAccessor_execute_proc_hidden_0", "true");
        // The row holding the checkbox's hidden field must carry the permissionsActive class after
        // the click.
        assertTrue(page.body(), page.body().matches("(?s).*<tr[^>]*class='permissionsActive'[^>]*>\\s*<td><input type=hidden name='ExtendedAddAccessor_execute_proc_hidden_0'.*"));
    }

    @Test
    public void virtualDocumentRootLinkViewsTheRoot() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String id = WebAppTestServer.newDocument("root-" + System.nanoTime(), "crtext", "the root\n");
        // The document is made virtual in a separate session as tuser1 before its list is opened.
        WebAppTestServer.inApplication(MakeVirtual.class, id);
        HttpResponse<String> list = browser.follow(browser.get("/component/vdmliststreamline?objectId=" + id));
        assertTrue(list.body(), raises(list, "rootvdmlink", "onClickRootVdm"));
        // finish and download follow the view that the root link starts through to its content
        // bytes.
        byte[] content = ContentTransferScreens.download(browser,
            ContentTransferScreens.finish(browser, browser.clickElement(list, "VDMListStreamline_rootvdmlink_0")));
        // A failed download gives null, which the comparison reports instead of throwing
        // NullPointerException.
        assertEquals("the root\n", content == null ? null : new String(content, StandardCharsets.UTF_8));
    }

    /** Declaring two documents offers one record for each or one of both (the radios raise onSelectRecordOption). */
    @Test
    public void declaringTwoDocumentsOffersTheRecordOptions() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String first = WebAppTestServer.newDocument("minutes-" + System.nanoTime(), "crtext", "minutes");
        String second = WebAppTestServer.newDocument("minutes-" + System.nanoTime(), "crtext", "minutes");
        // the container as a selection of two rows starts it: one component argument for each document
        HttpResponse<String> declare = browser.follow(browser.get("/component/declareformalrecordcontainer?component=declareformalrecord"
            + "&componentArgs=" + WebAppTestServer.enc("objectId=" + first) + "&componentArgs=" + WebAppTestServer.enc("objectId=" + second)
            + "&objectId=" + first));
        // The record-option radios must be wired, and the one-record-of-all label shown.
        assertTrue(declare.body(), raises(declare, "declare_composite_record", "onSelectRecordOption")
            && declare.body().contains("One record of all documents"));
    }

    /** Work queue screens: their lists raise their handlers (the page wiring; their lists' jobs need queues and skills). */
    @Test
    public void queueScreensRaiseTheirHandlers() throws Exception
    {
        WebAppTestServer.Client admin = new WebAppTestServer.Client();
        admin.login("dmadmin", "dmadmin");
        String id = WebAppTestServer.newDocument("handlers-" + System.nanoTime(), "crtext", "text\n");
        // Each row holds the path after /component/, the control whose event is checked and the
        // handler it must raise; two rows share the queue monitor page.
        String[][] pages = {{"queuemonitor?objectId=" + id, "__CATEGORY_FILTER_DROPDOWN_CONTROL_NAME", "onChangeCategoryTypeFilter"},
            {"queuemonitor?objectId=" + id, "__CATEGORY_DROPDOWN_CONTROL_NAME", "onChangeFilter"},
            {"processorskillattributes?objectId=" + id, "__SKILL_INFO_NAME_DROPDOWN", "onSelectSkillInfoName"},
            {"queuepolicy", "__POLICY_NAME_DROPDOWN", "onChangePolicySelection"}};
        for (String[] screen : pages)
        {
            HttpResponse<String> page = admin.follow(admin.get("/component/" + screen[0]));
            assertTrue(page.body(), raises(page, screen[1], screen[2]));
        }
        // a processor's skills: each queue's row has its skill level list (the starting data has no skill levels)
        String user = "proc" + System.nanoTime();
        // The profile must exist before its page is opened by the same user name.
        WebAppTestServer.inApplication(Processor.class, user);
        HttpResponse<String> profile = admin.follow(admin.get("/component/processorattributes?objectname=" + user));
        // The claims label must come before the skill list in the page, tying that list to the
        // claims row.
        assertTrue(profile.body(), profile.body().matches("(?s).*>claims</span>.*<select name='ProcessorAttributes_SKILL_DROPDOWN_0'.*")
            && raises(profile, "SKILL_DROPDOWN", "onChangeSkillLevel"));
    }

    /** A work queue processor profile (user name) with a skill in the queue "claims", as dmadmin. */
    public static final class Processor extends WebAppTestServer.InSession
    {
        public Processor()
        {
            super("dmadmin", "dmadmin");
        }

        protected Object run(IDfSession session, String user) throws Exception
        {
            // The new object is cast to the work queue profile interface to reach setUserName and
            // addSkill.
            com.seldevia.services.workqueue.IWorkQueueUserProfile profile =
                (com.seldevia.services.workqueue.IWorkQueueUserProfile)session.newObject("dmc_workqueue_user_profile");
            profile.setUserName(user);
            // One skill in the queue "claims" gives the profile page the row that the test's check
            // looks for.
            profile.addSkill("claims", "", 1);
            profile.save();
            return null;
        }
    }

    /** Makes the document (id) a virtual document, as tuser1. */
    public static final class MakeVirtual extends WebAppTestServer.InSession
    {
        public MakeVirtual()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String id) throws Exception
        {
            // The string id is wrapped in DfId for the lookup; saving is what keeps the virtual
            // flag.
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(id));
            doc.setIsVirtualDocument(true);
            doc.save();
            return null;
        }
    }
}
