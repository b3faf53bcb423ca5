package com.seldevia.webcomponent.navigation.doclist;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Sorting the content list by a column: the Name header of a folder's list sorts its rows by name, a second click
 * reverses them (the grid's sort link, DataSortLink).
 */
public class DocListSortOverHttpTest
{
    @Test
    public void nameHeaderSortsTheRowsAndASecondClickReversesThem() throws Exception
    {
        // A unique folder, so its list holds only the three documents made here.
        String folder = "sorted" + System.nanoTime();
        String id = ContentTransferScreens.query("create dm_folder object set object_name = '" + folder
            + "', set owner_name = 'tuser1', link '/tuser1'");
        // They are created out of order, so creation order cannot pass for a name sort.
        for (String document : new String[] {"beta", "Alpha", "gamma"})
            ContentTransferScreens.query("create dm_document object set object_name = '" + document
                + "', set owner_name = 'tuser1', link '/tuser1/" + folder + "'");
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        HttpResponse<String> list = browser.follow(browser.get("/component/objectlist?folderId=" + id));

        // The first click sorts ascending.
        list = browser.clickElement(list, "DocList_sortname_0");
        assertEquals(list.body(), "[Alpha, beta, gamma]", names(list).toString());
        // A second click on the same header reverses the order.
        list = browser.clickElement(list, "DocList_sortname_0");
        assertEquals(list.body(), "[gamma, beta, Alpha]", names(list).toString());
    }

    /** The names of the list's rows, in their order. */
    private static List<String> names(HttpResponse<String> list)
    {
        List<String> names = new ArrayList<String>();
        // Each row's object link carries its name in the title; the matches come in page order.
        for (Matcher m = Pattern.compile("name='DocList_objectlink_\\d+'\\s+title=\"([^\"]*)\"").matcher(list.body()); m.find();)
            names.add(m.group(1));
        return names;
    }
}
