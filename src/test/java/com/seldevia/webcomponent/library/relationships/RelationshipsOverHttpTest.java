/*
 * Makes two documents over HTTP as tuser1 and relates them with a DQL create of dm_relation
 * through ContentTransferScreens.query. It then reads each one's relationships screen. Because the
 * relation is made straight in the repository, only the screens are under test. nanoTime suffixes
 * keep the names unique per run, so each contains check finds this run's document.
 */
package com.seldevia.webcomponent.library.relationships;

import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferScreens;

import java.net.http.HttpResponse;

import org.junit.Test;

/** Relationships in the running application: a related document shows on both objects' screens. */
public class RelationshipsOverHttpTest
{
    @Test
    public void bothSidesOfARelationAreListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String original = "original-" + System.nanoTime();
        String translation = "translation-" + System.nanoTime();
        String parent = WebAppTestServer.newDocument(original, "crtext", "text\n");
        String child = WebAppTestServer.newDocument(translation, "crtext", "Text\n");
        // The parent is the original and the child the translation; the ids are placed inside the
        // DQL string literals.
        ContentTransferScreens.query("create dm_relation object set relation_name = 'dm_translation_of', set parent_id = '"
            + parent + "', set child_id = '" + child + "'");

        HttpResponse<String> ofParent = browser.follow(browser.get("/action/relationships?objectId=" + parent));
        // The parent's screen must show the relation name and the child's name.
        assertTrue(ofParent.body(), ofParent.body().contains(">dm_translation_of</span>") && ofParent.body().contains(translation));
        HttpResponse<String> ofChild = browser.follow(browser.get("/action/relationships?objectId=" + child));
        // The child's screen must list the parent, so the relation is read from both ends.
        assertTrue(ofChild.body(), ofChild.body().contains(original));
    }

    /** A relation to the child's CURRENT version (by chronicle id and label) shows on the child's screen. */
    @Test
    public void relationByVersionLabelIsListedOnTheChild() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        String original = "labelled-original-" + System.nanoTime();
        String parent = WebAppTestServer.newDocument(original, "crtext", "text\n");
        String child = WebAppTestServer.newDocument("labelled-translation-" + System.nanoTime(), "crtext", "Text\n");
        // With child_label set, the child's screen has to find the relation through the label
        // rather than the child's object id alone.
        ContentTransferScreens.query("create dm_relation object set relation_name = 'dm_translation_of', set parent_id = '"
            + parent + "', set child_id = '" + child + "', set child_label = 'CURRENT'");

        HttpResponse<String> ofChild = browser.follow(browser.get("/action/relationships?objectId=" + child));
        assertTrue(ofChild.body(), ofChild.body().contains(original));
    }
}
