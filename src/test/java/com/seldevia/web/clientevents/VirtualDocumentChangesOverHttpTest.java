/*
 * Tests how virtual-document screens keep and save changes to a book's children, driven as a
 * browser over HTTP. They cover adding from the clipboard, removing, making new children,
 * reordering, moving, validating, assemblies and refusing self-containment. NewBook creates the
 * books inside the application, and Children reads back the stored version label and children.
 * Together they show that changes live only in the session until Save changes checks them in as a
 * new version. element finds control names on a page, and redraw uses
 * ClientEventsOverHttpTest.loads to follow a ChangeMade event back into the list.
 */
package com.seldevia.web.clientevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.admin.acl.AclAdminOverHttpTest;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;
import com.seldevia.webcomponent.library.history.HistoryOverHttpTest;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** A virtual document's list shows a child added to it (ChangeMade); its saved changes (Save changes, OK) are the new version's, which it then shows. */
public class VirtualDocumentChangesOverHttpTest
{
    @Test
    public void aChildAddedFromTheClipboardShowsInTheListAndTheSavedVersionHoldsIt() throws Exception
    {
        // The nanoTime suffix makes the name unique across runs, so the text searches below can
        // only match this run's objects.
        String child = "Part-" + System.nanoTime();
        // in a folder of its own (the home cabinet's list is paged in a full run)
        ContentTransferScreens.query("create dm_folder object set object_name = '" + child + "', set owner_name = 'tuser1', link '/tuser1'");
        // The document sits in its own folder, so the object list opened next is short and its row
        // is on the first page.
        ContentTransferScreens.query("create dm_document object set object_name = '" + child + "', set owner_name = 'tuser1', link '/tuser1/" + child + "'");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.follow(browser.get("/component/objectlist?folderPath=/tuser1/" + child));
        // The add-to-clipboard link searched for is the first one after the child's row.
        browser.clickAfter(list, ">" + child + "<", element(list, ">" + child + "<", "objectactionsaddtoclipboard"));

        list = browser.follow(browser.get("/component/vdmlist?objectId=" + WebAppTestServer.objectId("/tuser1/Projects/Manual")));
        // the document is checked out (lock only) before the child is added
        HttpResponse<String> checkout = browser.clickElement(list, element(list, "", "addfromclipboard"));
        // finish walks the transfer pages from the check-out OK and returns them all; the last one
        // is the list again.
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.clickElement(checkout, element(checkout, "", "ok")));
        list = pages.get(pages.size() - 1);
        // ChangeMade: the list is drawn again from the changed document
        list = redraw(browser, list, "ChangeMade");
        assertTrue(list.body(), list.body().contains(">" + child + "<"));

        HttpResponse<String> dialog = browser.clickElement(list, element(list, "", "savechanges"));
        // OK checks the changed document in (its check in page), as a new version
        HttpResponse<String> checkin = browser.clickElement(dialog, element(dialog, "", "ok"));
        // Uploads manual.txt as the checked-in file, with the check-in-from-file field set to
        // true. The version field picks the minor-version option, so 1.0 becomes 1.1.
        pages = ContentTransferScreens.finish(browser, browser.upload(checkin, "ok", "onOk", "httpcheckin_0_filebrowse_0__fIlEbRoWsE", "manual.txt",
            "The manual.".getBytes(StandardCharsets.UTF_8), "httpcheckin_0_filebrowse_0", "manual.txt", "httpcheckin_0_checkinfromfile_0", "true",
            "version", "httpcheckin_0_minorversion_0"));
        // checkInCompleted closes the dialog (back on the list, told AllChangesSavedOrDiscarded); the new version holds the child
        HttpResponse<String> done = pages.get(pages.size() - 1);
        // Following the event the check-in page fires brings the browser back to the VDM list,
        // which must now fire AllChangesSavedOrDiscarded.
        list = ClientEventsOverHttpTest.follow(browser, done, ClientEventsOverHttpTest.loads(browser, done.body(), "checkInCompleted"));
        String manual = WebAppTestServer.inApplication(Children.class, "/tuser1/Projects/Manual").toString();
        // Children answers "label:name,name,...", so the prefix 1.1: shows the saved version holds
        // the child.
        assertTrue(manual, manual.startsWith("1.1:") && manual.contains(child));
        assertTrue(list.body(), list.body().contains("<title>VDM List</title>") && list.body().contains("fireClientEvent('AllChangesSavedOrDiscarded'"));
        // the list goes on with the new version (its root row and its header)
        Matcher root = Pattern.compile("title=\"Manual\".*?<td><span  class='defaultLabelStyle'>([^<]*)</span>", Pattern.DOTALL).matcher(list.body());
        assertTrue(list.body(), root.find());
        assertEquals("1.1,CURRENT", root.group(1));
        assertTrue(list.body(), list.body().contains("<p><span  class='defaultLabelStyle'>1.1,CURRENT</span> </p>"));
    }

    /** A child added and not saved is its session's: the list of a new session does not show it. */
    @Test
    public void anUnsavedChildShowsOnlyInItsSession() throws Exception
    {
        String child = "Unsaved-" + System.nanoTime();
        ContentTransferScreens.query("create dm_folder object set object_name = '" + child + "', set owner_name = 'tuser1', link '/tuser1'");
        ContentTransferScreens.query("create dm_document object set object_name = '" + child + "', set owner_name = 'tuser1', link '/tuser1/" + child + "'");
        // A fresh plain document is used as the book, since a new document has no children and no
        // pages asking about descendants.
        String vdmlist = "/component/vdmlist?objectId=" + WebAppTestServer.newDocument("Book-" + child, "crtext", "A book.");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.follow(browser.get("/component/objectlist?folderPath=/tuser1/" + child));
        browser.clickAfter(list, ">" + child + "<", element(list, ">" + child + "<", "objectactionsaddtoclipboard"));
        list = browser.follow(browser.get(vdmlist));
        // a plain document is checked out at once (no page asking about descendants)
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.clickElement(list, element(list, "", "addfromclipboard")));
        list = redraw(browser, pages.get(pages.size() - 1), "ChangeMade");
        assertTrue(list.body(), list.body().contains(">" + child + "<"));

        // A second client logs in with a new session and lists the same document. There the child
        // added by the first session must be absent while the book itself shows.
        WebAppTestServer.Client next = new WebAppTestServer.Client();
        next.login("tuser1", "password");
        list = next.follow(next.get(vdmlist));
        assertTrue(list.body(), list.body().contains(">Book-" + child + "<") && !list.body().contains(">" + child + "<"));
    }

    /** A reorder (Down, OK) is kept with the book until it is saved: the stored children stay, and Save changes › Cancel drops it. */
    @Test
    public void aReorderIsStoredOnlyWhenSavedAndCancelDropsIt() throws Exception
    {
        // stored is the Children answer for a new book: version 1.0 with children A, B and C in
        // their stored order.
        String name = "Book-" + System.nanoTime(), stored = "1.0:" + name + "-A," + name + "-B," + name + "-C,";
        String book = (String)WebAppTestServer.inApplication(NewBook.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = reordered(browser, name, book);
        // the session's list has B before A; the stored version keeps its children
        assertTrue(list.body(), list.body().indexOf(">" + name + "-B<") > 0 && list.body().indexOf(">" + name + "-B<") < list.body().indexOf(">" + name + "-A<"));
        assertEquals(stored, WebAppTestServer.inApplication(Children.class, "/tuser1/" + name));
        HttpResponse<String> dialog = browser.clickElement(list, element(list, "", "savechanges"));
        // Cancel in the Save changes dialog discards the session's reorder, so the list drawn
        // again is back to A before B.
        browser.clickElement(dialog, element(dialog, "", "cancel"));
        list = browser.follow(browser.get("/component/vdmlist?objectId=" + book));
        assertTrue(list.body(), list.body().indexOf(">" + name + "-A<") > 0 && list.body().indexOf(">" + name + "-A<") < list.body().indexOf(">" + name + "-B<"));
        assertEquals(stored, WebAppTestServer.inApplication(Children.class, "/tuser1/" + name));
    }

    /** Validate: the start page offers Next (no Previous, which answered 500); Next shows the result with Finish. */
    @Test
    public void validateShowsItsResultWithFinish() throws Exception
    {
        String book = (String)WebAppTestServer.inApplication(NewBook.class, "Book-" + System.nanoTime());
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The container's own arguments are passed URL-encoded inside componentArgs, with the book
        // as both the root and the node to validate.
        HttpResponse<String> validate = browser.follow(browser.get("/component/validatecontainer?component=validate&componentArgs="
            + WebAppTestServer.enc("component=validate&vdmRootObjectId=" + book + "&nodeId=" + book + "&maxDisplayError=20")));
        assertTrue(validate.body(), !validate.body().contains("_prev_0\""));
        validate = browser.clickElement(validate, element(validate, "", "next"));
        // The result is not checked. element asserts that an ok control is on the page, which is
        // the Finish the test looks for.
        element(validate, "", "ok");
    }

    /** Reorders the book's children on its reorder screen (A down: B, A, C) and answers the book's list. */
    private static HttpResponse<String> reordered(WebAppTestServer.Client browser, String name, String book) throws Exception
    {
        // the screen checks the book out (lock only) first
        HttpResponse<String> reorder = browser.follow(browser.get("/component/reordervirtualdocumentnodes?vdmRootObjectId=" + book + "&nodeId=" + book));
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.clickElement(reorder, element(reorder, "", "ok")));
        reorder = pages.get(pages.size() - 1);
        // Reads the option value of A's entry in the child list, which is posted as the selection
        // when Down is clicked.
        Matcher a = Pattern.compile("value='(\\w+)'[^>]*>" + name + "-A<").matcher(reorder.body());
        assertTrue(reorder.body(), a.find());
        // Down is clicked with A selected, moving it below B; the following OK keeps B, A, C in
        // the session.
        browser.clickElement(reorder, element(reorder, "", "down"), "ReorderVirtualDocumentNodes_childlist_0", a.group(1));
        browser.clickElement(reorder, element(reorder, "", "ok"));
        return browser.follow(browser.get("/component/vdmlist?objectId=" + book));
    }

    /** Save changes › Check in of a book without content, without a file: the next version holds the reordered children, unlocked. */
    @Test
    public void aContentlessBookIsCheckedInWithoutAFile() throws Exception
    {
        String name = "Book-" + System.nanoTime();
        String book = (String)WebAppTestServer.inApplication(NewBook.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = reordered(browser, name, book);
        HttpResponse<String> dialog = browser.clickElement(list, element(list, "", "savechanges"));
        HttpResponse<String> checkin = browser.clickElement(dialog, element(dialog, "", "ok"));
        // The check-in page's OK is pressed with no file uploaded, since the book has no content.
        ContentTransferScreens.finish(browser, browser.clickElement(checkin, element(checkin, "", "ok")));
        assertEquals("1.1:" + name + "-B," + name + "-A," + name + "-C,", WebAppTestServer.inApplication(Children.class, "/tuser1/" + name));
        // An empty r_lock_owner means the check-in released the lock that the reorder's check-out
        // took.
        assertEquals("", ContentTransferScreens.query("select r_lock_owner from dm_document where object_name = '" + name + "'"));
    }

    /** New assembly makes a document assembled from the book's versions; View assemblies lists it, from a newer version under All versions. */
    @Test
    public void aNewAssemblyIsListedByViewAssemblies() throws Exception
    {
        String name = "Book-" + System.nanoTime();
        String book = (String)WebAppTestServer.inApplication(NewBook.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> dialog = browser.follow(browser.get("/component/newassemblycontainer?component=newassembly&objectId=" + book));
        // The type list must offer dm_document before it is chosen in the OK post below.
        assertTrue(dialog.body(), dialog.body().contains("<option  value='dm_document'"));
        browser.clickElement(dialog, element(dialog, "", "ok"), "newassembly_contents_attribute_object_name_0", name + " assembly",
            "newassembly_contents_objectTypeList_0", "dm_document");
        String list = browser.follow(browser.get("/component/viewassembliescomponent?objectId=" + book)).body();
        assertTrue(list, list.contains(">" + name + " assembly<"));
        // Makes a newer version of the book. Its own assembly list is empty until the
        // versionFilter event switches to all versions, which brings back the assembly made from
        // 1.0.
        String next = (String)WebAppTestServer.inApplication(HistoryOverHttpTest.NextVersion.class, book);
        HttpResponse<String> assemblies = browser.follow(browser.get("/component/viewassembliescomponent?objectId=" + next));
        assertTrue(assemblies.body(), assemblies.body().contains(">No assemblies<"));
        list = browser.event(assemblies, "versionFilter", "versionFilter", "allVersions").body();
        assertTrue(list, list.contains(">" + name + " assembly<"));
    }

    /** A child's row ticked in the list, Remove: the document is locked and the child leaves the list (kept until saved). */
    @Test
    public void aTickedChildIsRemoved() throws Exception
    {
        String book = "Book-" + System.nanoTime();
        String id = (String)WebAppTestServer.inApplication(NewBook.class, book);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> done = onTickedRow(browser, id, book + "-B", "removevirtualdocumentnode");
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.clickElement(done, element(done, "", "ok")));
        HttpResponse<String> list = redraw(browser, pages.get(pages.size() - 1), "ChangeMade");
        assertTrue(list.body(), list.body().contains(">" + book + "-A<") && !list.body().contains(">" + book + "-B<"));
    }

    /** Opens the book's list and runs the action on the row ticked in the list's multiselect, as the menu bar's item does. */
    private static HttpResponse<String> onTickedRow(WebAppTestServer.Client browser, String id, String row, String action) throws Exception
    {
        HttpResponse<String> list = browser.follow(browser.get("/component/vdmlist?objectId=" + id));
        // Finds the list's first multiselect field name in quotes. For 'vdmlist_0_multi_3', group
        // 1 is that name, group 2 is "vdmlist_0" and group 3 is "_3". The control name submitted
        // is the two joined, "vdmlist_0_3".
        Matcher multi = Pattern.compile("'((\\w+)_multi(_\\d+))'").matcher(list.body());
        assertTrue(list.body(), multi.find());
        // The action is run as the menu bar's item does: an onaction submit whose handler
        // arguments name the action and the ticked row's selection.
        return browser.submitIncluded(list, multi.group(1), multi.group(2) + multi.group(3), "onaction", "__dmfHandlerArgs",
            "action=" + action + "&selection=" + AclAdminOverHttpTest.selection(list.body(), row));
    }

    /** The root's row ticked, New child: the document is locked, a new document made in its folder shows as its child (kept until saved). */
    @Test
    public void aNewChildIsMadeUnderTheTickedRow() throws Exception
    {
        String book = "Book-" + System.nanoTime();
        String id = (String)WebAppTestServer.inApplication(NewBook.class, book);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> checkout = onTickedRow(browser, id, book, "addnewvirtualdocumentnode");
        List<HttpResponse<String>> pages = ContentTransferScreens.finish(browser, browser.clickElement(checkout, element(checkout, "", "ok")));
        HttpResponse<String> dialog = pages.get(pages.size() - 1);
        // After the check-out the last page must be the new-document dialog, whose form name
        // starts with NewDocContainer_.
        assertTrue(dialog.body(), dialog.body().contains("<form name='NewDocContainer_"));
        HttpResponse<String> list = redraw(browser, browser.submitFields(dialog, "ok", "onOk", "newdocument_contents_attribute_object_name_0", book + "-New"), "ChangeMade");
        // The new child must show in the list and also exist in /tuser1, since the document is
        // stored at once even though the containment waits for a save.
        assertTrue(list.body(), list.body().contains(">" + book + "-New<") && WebAppTestServer.objectId("/tuser1/" + book + "-New") != null);
    }

    /** A child moved after its last sibling (the same parent, checked out once): the list shows it last. */
    @Test
    public void aChildMovedAfterItsLastSiblingShowsLast() throws Exception
    {
        String book = "Book-" + System.nanoTime();
        String id = (String)WebAppTestServer.inApplication(NewBook.class, book);
        // The containment ids are read in child order, so nodes[1] is B's node and nodes[2] is
        // C's. Moving B after C gives A, C, B.
        String[] nodes = ContentTransferScreens.query("select r_object_id from dmr_containment where parent_id = '" + id + "' order by order_no").split(",");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> move = browser.follow(browser.get("/component/repositionvirtualdocumentnode?vdmRootObjectId=" + id + "&nodeId=" + nodes[1]
            + "&targetParentNodeId=" + id + "&insertAfterNodeId=" + nodes[2]));
        // the book is checked out (lock only) once, as the current parent is the target too
        ContentTransferScreens.finish(browser, browser.clickElement(move, element(move, "", "ok")));
        String list = browser.follow(browser.get("/component/vdmlist?objectId=" + id)).body();
        assertTrue(list, list.indexOf(">" + book + "-A<") > 0 && list.indexOf(">" + book + "-A<") < list.indexOf(">" + book + "-C<")
            && list.indexOf(">" + book + "-C<") < list.indexOf(">" + book + "-B<"));
    }

    /** A virtual document on the clipboard added to itself is refused with its message; the list does not hold it twice. */
    @Test
    public void aDocumentIsNotAddedToItself() throws Exception
    {
        String book = "Book-" + System.nanoTime();
        String id = (String)WebAppTestServer.inApplication(NewBook.class, book);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        ContentTransferScreens.start(browser, "addtoclipboard", "objectId=" + id);
        HttpResponse<String> list = browser.follow(browser.get("/component/vdmlist?objectId=" + id));
        // split with limit -1 keeps trailing empties, so the count is always the number of matches
        // plus one. Two occurrences give 3. The count before and after must be equal.
        int shown = list.body().split(">" + book + "<", -1).length;
        ContentTransferScreens.finish(browser, browser.clickElement(list, element(list, "", "addfromclipboard")));
        // The refusal is shown on the messages component rather than on the list, so that page is
        // fetched to check its text.
        String messages = browser.follow(browser.get("/component/messages")).body();
        assertTrue(messages, messages.contains("A virtual document cannot contain itself."));
        list = browser.follow(browser.get("/component/vdmlist?objectId=" + id));
        assertEquals(list.body(), shown, list.body().split(">" + book + "<", -1).length);
    }

    /** Makes (as tuser1) the virtual document /tuser1/&lt;name&gt; with the children &lt;name&gt;-A, -B, -C; returns its id. */
    public static final class NewBook extends WebAppTestServer.InSession
    {
        public NewBook()
        {
            super("tuser1", "password");
        }

        /**
         * The first pass, with suffix "", makes the root and turns it into a virtual document.
         * Each later pass adds its child after the previous node, keeping A, B, C in order. The
         * children are stored only when the root is fetched and saved after the loop.
         */
        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject root = null;
            IDfVirtualDocument vdm = null;
            IDfVirtualDocumentNode node = null;
            for (String child : new String[] {"", "-A", "-B", "-C"})
            {
                IDfSysObject doc = (IDfSysObject)session.newObject("dm_document");
                doc.setObjectName(name + child);
                doc.link("/tuser1");
                doc.save();
                if (root == null)
                    vdm = (root = doc).asVirtualDocument("CURRENT", false);
                else
                    node = vdm.addNode(vdm.getRootNode(), node, doc.getChronicleId(), "CURRENT", false, false);
            }
            root.fetch(null);
            root.save();
            return root.getObjectId().getId();
        }
    }

    /** The list's handler of the event: the binding list's onDefaultBindingChanged (the script names the control by the form's name). */
    private static HttpResponse<String> redraw(WebAppTestServer.Client browser, HttpResponse<String> list, String event) throws Exception
    {
        // The ChangeMade handler must post onDefaultBindingChanged. Comparing with "" when there
        // is no post makes a URL result fail the assert as well.
        String[] post = ClientEventsOverHttpTest.loads(browser, list.body(), event).split(" ", 4);
        assertEquals("onDefaultBindingChanged", post[0].equals("post") ? post[2] : "");
        // The first argument is built from the handler by replacing its trailing _number with
        // _vdmlist_labels_0: "X_3" becomes "X_vdmlist_labels_0".
        return browser.follow(browser.raise(list, post[1].replaceAll("_\\d+$", "_vdmlist_labels_0"), post[1], post[2], post[3]));
    }

    /** The name of the page's first element (link, button) of the control after the text. */
    private static String element(HttpResponse<String> page, String after, String control)
    {
        // Matches a double-quoted name of the form prefix_control_number, such as "vdmlist_0_ok_2"
        // for control ok.
        Matcher m = Pattern.compile("\"(\\w+_" + control + "_\\d+)\"").matcher(page.body());
        // The search starts at the first occurrence of after, so after must be on the page. An
        // empty after searches from the start.
        assertTrue(control + " in " + page.body(), m.find(page.body().indexOf(after)));
        return m.group(1);
    }

    /** The names of the children of the current version of the virtual document at a path (the starting data's Manual, ...). */
    public static final class Children extends WebAppTestServer.InSession
    {
        public Children()
        {
            super("tuser1", "password");
        }

        /**
         * Reads the CURRENT version's tree and writes its implicit version label, a colon, then
         * each root child's name followed by a comma. A book just made gives
         * "1.0:Book-A,Book-B,Book-C,".
         */
        protected Object run(IDfSession session, String path) throws Exception
        {
            IDfVirtualDocumentNode root = ((IDfSysObject)session.getObjectByPath(path)).asVirtualDocument("CURRENT", false).getRootNode();
            StringBuilder names = new StringBuilder();
            names.append(root.getSelectedObject().getImplicitVersionLabel()).append(':');
            for (int i = 0; i < root.getChildCount(); i++)
                names.append(root.getChild(i).getSelectedObject().getObjectName()).append(',');
            return names.toString();
        }
    }
}
