/*
 * Drives the declare formal record action over HTTP as tuser1 on documents made per test. One test
 * checks that the container opens and that a checked-out document is turned away. The others
 * choose the file plan in its locator, a record type and a form template, fill the form, and then
 * read the new record's attributes by its path under the file plan. add clicks a plan's Add button
 * in the locator, and CheckOut locks a document inside the application.
 */
package com.seldevia.webcomponent.library.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Declare formal record over HTTP: the action opens the declare component through its container (file plan
 * and record type to choose); a checked-out document is refused with its name; OK with nothing chosen shows the
 * required labels, and the starting data's file plan, record type and form template declare the document there: the record
 * has the chosen type, the Name and Title typed in its form, and points at the document.
 */
public class DeclareFormalRecordOverHttpTest
{
    /** Field n of the record's form, as a String.format pattern: 1 is Name, 2 is Title. */
    private static final String FIELD = "formalrecordattributes_0_formalrecordattributes_0_formalrecordattributes_0_xform1_C%d_0_value_0_0";

    @Test
    public void declareOpensThroughItsContainerAndRefusesALockedDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("Zebra minutes", "crtext", "minutes");
        String declare = browser.follow(browser.get("/action/declareformalrecord?objectId=" + doc)).body();
        assertTrue(declare, declare.contains("<form name='DeclareFormalRecordContainer_")
            && declare.contains("name='declareformalrecord_contents_recordTypeList_0'") && declare.contains(">Select file plan<"));

        // nanoTime keeps this document new for each run; the refusal is matched only on the name's
        // fixed start.
        String locked = WebAppTestServer.newDocument("Zebra locked " + System.nanoTime(), "crtext", "locked");
        WebAppTestServer.inApplication(CheckOut.class, locked);
        String refused = browser.follow(browser.get("/action/declareformalrecord?objectId=" + locked)).body();
        assertTrue(refused, refused.contains("These documents cannot be declared as formal records:")
            && refused.contains("Checked out: Zebra locked"));
        // A refused document gets no record type list, so the declare form is not shown.
        assertTrue(refused, !refused.contains("name='declareformalrecord_contents_recordTypeList_0'"));
    }

    @Test
    public void declaresTheDocumentInTheFilePlan() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "Zebra record " + System.nanoTime();
        String doc = WebAppTestServer.newDocument(name, "crtext", "record");
        HttpResponse<String> page = browser.follow(browser.get("/action/declareformalrecord?objectId=" + doc));
        // OK before a file plan is chosen must show the required-plan message.
        page = browser.click(page, "OK");
        assertTrue(page.body(), page.body().contains("A file plan is required: select one."));

        page = browser.click(page, "Select file plan");
        // Without DOTALL, the label and the Add button must be on one line. The lazy match takes
        // the first Add button after the label.
        Matcher add = Pattern.compile(">File plan<.*?name='(fileplanlocator_contents_addobject_\\d+)'").matcher(page.body());
        assertTrue(page.body(), add.find());
        page = browser.click(browser.clickAfter(page, ">File plan<", add.group(1)), "OK");
        // the first type offered has its template chosen, so OK is offered at once
        assertTrue(page.body(), page.body().contains(">Formal record</option>"));
        // Choosing the record type posts the dropdown's event with that type as its value.
        page = browser.clickElement(page, "declareformalrecord_contents_recordTypeList_0",
            "declareformalrecord_contents_recordTypeList_0", "dmc_rm_formal_record_doc");
        // Captures the 16-character value of the Formal record option in the template list,
        // whether or not it is already selected.
        Matcher form = Pattern.compile("name='declareformalrecord_contents_xformList_0'.*?value='(\\w{16})'( selected)?>Formal record<")
            .matcher(page.body());
        assertTrue(page.body(), form.find());
        page = browser.click(page, "OK", "declareformalrecord_contents_xformList", form.group(1));
        // the form's Name and Title typed in: the record keeps them, has the chosen type and points at the document
        page = browser.clickElement(page, "FormalRecordComboContainer_ok_0", String.format(FIELD, 1), name + " kept",
            String.format(FIELD, 2), "Typed title");
        assertTrue(page.body(), page.body().contains("The formal records were declared."));
        // The record's path is the file plan folder plus the typed name, which shows the Name
        // field became its object name.
        String record = "/Resources/File plan/" + name + " kept";
        assertEquals("dmc_rm_formal_record_doc", ContentTransferScreens.attribute(record, "r_object_type"));
        assertEquals("Typed title", ContentTransferScreens.attribute(record, "title"));
        assertEquals(doc, ContentTransferScreens.attribute(record, "source_document_id"));
    }

    /** OK without touching the form template list declares with the template chosen for the type. */
    @Test
    public void declaresWithTheTemplateChosenForTheType() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String name = "Zebra default " + System.nanoTime();
        String doc = WebAppTestServer.newDocument(name, "crtext", "default");
        // Opens the plan locator and adds the plan labelled File plan before the first OK.
        HttpResponse<String> page = add(browser, browser.click(browser.follow(browser.get("/action/declareformalrecord?objectId=" + doc)),
            "Select file plan"), "File plan");
        page = browser.click(page, "OK");
        page = browser.clickElement(page, "declareformalrecord_contents_recordTypeList_0",
            "declareformalrecord_contents_recordTypeList_0", "dmc_rm_formal_record_doc");
        // No template field is posted, so the template preset for the type must be used.
        page = browser.click(page, "OK");
        page = browser.clickElement(page, "FormalRecordComboContainer_ok_0", String.format(FIELD, 1), name + " kept");
        assertTrue(page.body(), page.body().contains("The formal records were declared."));
        assertEquals(doc, ContentTransferScreens.attribute("/Resources/File plan/" + name + " kept", "source_document_id"));
    }

    /** The file plan locator keeps one plan: a second Add replaces the first in its chosen list, whose row's Remove takes it out. */
    @Test
    public void filePlanLocatorShowsAndRemovesThePlanChosen() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String doc = WebAppTestServer.newDocument("Zebra plan " + System.nanoTime(), "crtext", "plan");
        HttpResponse<String> page = browser.click(browser.follow(browser.get("/action/declareformalrecord?objectId=" + doc)), "Select file plan");
        // A second Add after Actions leaves one chosen row: there is only removeobject_0, and it
        // follows the File plan label within 200 characters.
        page = add(browser, add(browser, page, "Actions"), "File plan");
        assertTrue(page.body(), Pattern.compile(">File plan<.{0,200}name='fileplanlocator_contents_removeobject_0'").matcher(page.body()).find()
            && !page.body().contains("removeobject_1"));
        // the row's Remove puts the plan's id into the remove field and clicks the hidden Remove
        page = browser.clickElement(page, "fileplanlocator_contents_clickremove_0", "fileplanlocator_contents_removeobjectids_0",
            WebAppTestServer.objectId("/Resources/File plan"));
        assertTrue(page.body(), !page.body().contains("removeobject_0"));
        // Adding again and pressing OK must show the plan's path on the declare form.
        page = browser.click(add(browser, add(browser, page, "Actions"), "File plan"), "OK");
        assertTrue(page.body(), page.body().contains("/Resources/File plan"));
    }

    private static HttpResponse<String> add(WebAppTestServer.Client browser, HttpResponse<String> page, String plan) throws Exception
    {
        // The label is put into the pattern as written. The lazy match takes the first Add button
        // after it on the same line, and the page text is the failure message if there is none.
        Matcher add = Pattern.compile(">" + plan + "<.*?name='(fileplanlocator_contents_addobject_\\d+)'").matcher(page.body());
        assertTrue(page.body(), add.find());
        return browser.clickAfter(page, ">" + plan + "<", add.group(1));
    }

    /** Runs in the application: tuser1 checks the document out. */
    public static final class CheckOut extends WebAppTestServer.InSession
    {
        public CheckOut()
        {
            super("tuser1", "password");
        }

        /**
         * Checks out the document whose id is passed in, as tuser1 in the application, and returns
         * that id.
         */
        protected Object run(IDfSession session, String id) throws Exception
        {
            ((IDfSysObject)session.getObject(new DfId(id))).checkout();
            return id;
        }
    }
}
