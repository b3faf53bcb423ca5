package com.seldevia.webcomponent.library.exporttocsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.web.common.reporting.CSVFormatter;
import com.seldevia.web.common.reporting.ColumnInfo;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.io.StringWriter;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * Export to CSV in the running application: the saved searches list (Search store, reached from the search items
 * as the tree's Saved Searches node opens them; its rows shown) runs the action, the dialog offers the list's columns,
 * OK hands the browser the rows with the chosen columns (dates as the list shows them) in the file Export.csv; run from a
 * screen that is no list, the action is refused. A column without a label gets an empty header.
 */
public class ExportToCsvOverHttpTest
{
    @Test
    public void theRowsOfTheListComeAsCsv() throws Exception
    {
        String name = "search-" + System.nanoTime();
        WebAppTestServer.inApplication(NewSavedSearch.class, name);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");

        // the tree's Saved Searches node opens the search items (search templates), whose Search store button shows the saved searches
        HttpResponse<String> templates = browser.follow(browser.get("/component/searchitems"));
        HttpResponse<String> list = browser.clickElement(templates, "SearchStoreTemplate_searchstore_title_control_0");
        assertTrue(list.body(), list.body().contains("<nobr>" + name + "</nobr>"));
        HttpResponse<String> dialog = browser.clickElement(list, "SearchStore_exporttocsv_0");
        assertTrue(dialog.body(), dialog.body().contains("value='owner_name'"));
        // the column selector's script posts the chosen columns (value V*V* label, E*E* between them): all the list's
        HttpResponse<String> back = browser.submitFields(dialog, "ok", "onOk", "body_ctrlColSelector_hdnSelectedItems_0",
            "object_nameV*V*object_nameE*E*owner_nameV*V*owner_nameE*E*r_modify_dateV*V*r_modify_date");

        // the file the client event hands the browser: the rows with each column, the date as the list shows it
        HttpResponse<byte[]> file = ContentTransferScreens.downloadResponse(browser, Collections.singletonList(back));
        String disposition = file.headers().firstValue("Content-Disposition").orElse("");
        assertTrue(disposition, disposition.contains("filename=\"Export.csv\""));
        String csv = new String(file.body(), StandardCharsets.UTF_8);
        assertTrue(csv, csv.startsWith("Name,Owner,Modified\r\n"));
        assertTrue(csv, csv.matches("(?s).*\r\n" + name + ",tuser1,\"\\d+/\\d+/\\d+, [^\"]+\"\r\n.*"));

        HttpResponse<String> refused = browser.follow(browser.get("/action/exporttocsv"));
        assertTrue(refused.body(), refused.body().contains("Action exporttocsv cannot be executed"));
    }

    @Test
    public void aColumnWithoutLabelHasAnEmptyHeader() throws Exception
    {
        final MetaData metaData = new MetaData(Arrays.asList(new ColumnInfo("object_name", ColumnInfo.TYPE.STRING, "Name"),
            new ColumnInfo("owner_name", ColumnInfo.TYPE.STRING)));
        StringWriter csv = new StringWriter();
        new CSVFormatter(new ITableDataProvider()
        {
            public boolean isDataAvailable()
            {
                return true;
            }

            public MetaData getMetaData()
            {
                return metaData;
            }

            public Iterator<Row> rowIterator(List<String> names)
            {
                return Collections.<Row>emptyIterator();
            }
        }).save(csv, Arrays.asList("object_name", "owner_name"));
        assertEquals("Name,\r\n", csv.toString());
    }

    /** Runs in the application: a saved search of tuser1 with the given name. */
    public static final class NewSavedSearch extends WebAppTestServer.InSession
    {
        public NewSavedSearch()
        {
            super("tuser1", "password");
        }

        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject search = (IDfSysObject)session.newObject("dm_smart_list");
            search.setObjectName(name);
            search.link("/tuser1");
            search.save();
            return null;
        }
    }
}
