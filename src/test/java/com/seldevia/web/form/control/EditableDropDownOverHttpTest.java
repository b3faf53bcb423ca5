package com.seldevia.web.form.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.WebAppTestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * An attribute whose value assistance is not complete is drawn on Properties as an editable drop-down
 * (a text field and the theme's arrow button), and the page is drawn to its end.
 */
public class EditableDropDownOverHttpTest
{
    @Test
    public void propertiesDrawAnEditableDropDownWithItsArrow() throws Exception
    {
        // Choices are turned on before the page is drawn and turned off in the finally block, so
        // later tests see the subject without value assistance.
        WebAppTestServer.inApplication(OpenChoices.class, "on");
        try
        {
            String id = WebAppTestServer.newDocument("open choices", "crtext", "text");
            WebAppTestServer.Client browser = new WebAppTestServer.Client();
            browser.login("tuser1", "password");
            String html = browser.follow(browser.get("/component/properties?objectId=" + id)).body();
            // "</html>" shows the page was drawn to its end.
            assertTrue(html, html.contains("</html>") && !html.contains("Exception"));
            // The arrow image is looked for only after the button's id; (?s:) lets the gap span
            // lines, and the two spaces before src match the page's markup.
            Matcher arrow = Pattern.compile("_btnDownId'(?s:.*?)<img  src='([^']*arrow_down.gif)'").matcher(html);
            assertTrue(html, arrow.find());
            // The arrow's link must also be served, not just named.
            assertEquals(200, browser.getBytes(arrow.group(1)).statusCode());
        }
        finally
        {
            WebAppTestServer.inApplication(OpenChoices.class, "off");
        }
    }

    /**
     * As dmadmin: the subject of a document offers High or Low and takes other values too (its data
     * dictionary entry); given "off", it offers none again.
     */
    public static final class OpenChoices extends WebAppTestServer.InSession
    {
        public OpenChoices()
        {
            super("dmadmin", "dmadmin");
        }

        /**
         * Both lists are emptied first, so running with "on" twice still leaves two choices, with
         * data and display strings at the same index.
         */
        protected Object run(IDfSession session, String argument) throws Exception
        {
            IDfPersistentObject entry = session.getObjectByQualification("dmi_dd_attr_info where type_name = 'dm_document' and attr_name = 'subject'");
            entry.removeAll("map_data_string");
            entry.removeAll("map_display_string");
            // Any argument other than "off" appends High and Low.
            for (int i = 0; !argument.equals("off") && i < 2; i++)
            {
                entry.appendString("map_data_string", i == 0 ? "High" : "Low");
                entry.appendString("map_display_string", i == 0 ? "High" : "Low");
            }
            entry.save();
            return null;
        }
    }
}
