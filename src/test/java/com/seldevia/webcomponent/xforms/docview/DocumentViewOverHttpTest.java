/*
 * Exercises TaskSpace document views over HTTP. Each test logs in, loads the TaskSpace main
 * screen, creates a document, and fetches either the taskspaceview action or documentviewcomponent
 * with a chosen form template. It then checks the page: the attributes, the image viewer's script,
 * the popup window's page, or a form's own escaped markup. PopupForm and TipForm run inside the
 * application as tuser1 to store a form template from inline markup and return its id. TipForm
 * reuses PopupForm's run and replaces only the markup.
 */
package com.seldevia.webcomponent.xforms.docview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.web.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The process client's document view (taskspaceview, as a task's attachment opens): the role's document view form
 * (the starting data's DefaultDocView, as no configuration or form of the type names one) shows the document.
 */
public class DocumentViewOverHttpTest
{
    @Test
    public void documentViewShowsTheDocumentInItsForm() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The TaskSpace main screen is fetched in the same session before any view.
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String name = "viewed-" + System.nanoTime();
        // newDocument takes the name, the format and the content, and returns the new document's
        // id.
        String id = WebAppTestServer.newDocument(name, "crtext", "viewed in the process client\n");
        String body = browser.follow(browser.get("/action/taskspaceview?objectId=" + id)).body();
        assertTrue(body, body.contains("Owner") && body.contains("value='" + name + "'"));
    }

    /**
     * A pdf document (a format TaskSpace names a viewer for) shows its content in the form's image viewer: the page
     * hands the viewer framework's script the address that answers the document's content.
     */
    @Test
    public void documentViewShowsTheDocumentsContent() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String id = WebAppTestServer.newDocument("scanned-" + System.nanoTime(), "pdf", "%PDF-1.4 scanned for the view\n");
        String body = browser.follow(browser.get("/action/taskspaceview?objectId=" + id)).body();
        // DOTALL lets the lazy .*? span lines. The match needs createViewer and addViewer for this
        // document's id around setCurrentImageUrl, whose quoted address is group 1.
        Matcher content = Pattern.compile("ivfcommon\\.createViewer\\(\"dimageviewer_" + id + "\".*?viewer\\.setCurrentImageUrl\\(\"([^\"]*)\"\\);"
            + ".*?ivfcommon\\.addViewer\\(\"dimageviewer_" + id + "\"", Pattern.DOTALL).matcher(body);
        assertTrue(body, body.contains("/wdk/imageviewer/ivfcommon.js") && content.find());
        assertEquals("%PDF-1.4 scanned for the view\n", browser.get(content.group(1).replace("\\u0026", "&")).body());
    }

    /**
     * A form whose image viewer opens in a window of its own (display mode Popup): the document view asks the browser
     * to open the window, whose page shows the document in the viewer of the provider the form's control hands it.
     */
    @Test
    public void popupViewerShowsTheDocument() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String id = WebAppTestServer.newDocument("popup-" + System.nanoTime(), "pdf", "%PDF-1.4 in a window\n");
        // Each form name gets a nanoTime suffix; the returned object is the form's id.
        String form = (String)WebAppTestServer.inApplication(PopupForm.class, "popupview-" + System.nanoTime());
        String body = browser.follow(browser.get("/component/documentviewcomponent?objectId=" + id + "&formTemplateId=" + form)).body();
        // Group 1 is the address that the invokeImageViewerWindow client event opens.
        Matcher open = Pattern.compile("fireClientEvent\\('invokeImageViewerWindow','([^']*)'").matcher(body);
        assertTrue(body, open.find());
        String popup = browser.follow(browser.get(open.group(1).replace("\\u0026", "&"))).body();
        assertTrue(popup, popup.contains("ivfcommon.createViewer(\"dimageviewer_" + id + "\""));
        // The page also offers a control to open the window again: its icon must load (status
        // 200), and Events.js must define the function it calls.
        Matcher again = Pattern.compile("safeCall\\(invokeImageViewerWindowWithObj,[^>]*><span[^>]*><img[^>]*src='([^']*imagewindow.png)'").matcher(body);
        assertTrue(body, again.find() && browser.get(again.group(1)).statusCode() == 200
            && browser.get("/wdk/include/Events.js").body().contains("function invokeImageViewerWindowWithObj("));
    }

    /** A form's own markup keeps an attribute value with a quote (a tip of a form template) inside its quotes. */
    @Test
    public void formMarkupKeepsQuotedAttribute() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        String id = WebAppTestServer.newDocument("tipped-" + System.nanoTime(), "crtext", "a document with a tip\n");
        String form = (String)WebAppTestServer.inApplication(TipForm.class, "tipform-" + System.nanoTime());
        String body = browser.follow(browser.get("/component/documentviewcomponent?objectId=" + id + "&formTemplateId=" + form)).body();
        // The &quot; entity from the template must stay encoded inside the title's quotes.
        assertTrue(body, body.contains("<span title=\"Width in inches (&quot;)\">"));
    }

    /** Runs in the application: a form template (name) of a document's attributes and its content in a Popup image viewer. */
    public static class PopupForm extends WebAppTestServer.InSession
    {
        public PopupForm()
        {
            super("tuser1", "password");
        }

        /**
         * Stores the markup as the xml content of a new dm_xfm_form with the given name and the
         * state and storage type set here. The form is linked into /tuser1, saved, and its id is
         * returned for the formTemplateId parameter.
         */
        protected Object run(IDfSession session, String name) throws Exception
        {
            IDfSysObject form = (IDfSysObject)session.newObject("dm_xfm_form");
            form.setObjectName(name);
            form.setInt("definition_state", 2);
            form.setString("storage_type", "dm_sysobject");
            form.setContentType("xml");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // The markup is written as UTF-8 bytes into the stream that setContent takes.
            content.write(markup().getBytes(StandardCharsets.UTF_8));
            form.setContent(content);
            form.link("/tuser1");
            form.save();
            return form.getObjectId().getId();
        }

        /**
         * The instance holds object_name and r_object_id; the name input binds the first, and the
         * image viewer binds the second with its display mode property set to Popup.
         */
        protected String markup()
        {
            return "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"http://www.w3.org/2002/xforms\"><head><xf:model>"
                + "<xf:instance><object xmlns=\"\"><object_name/><r_object_id/></object></xf:instance></xf:model></head><body>"
                + "<xf:input ref=\"object_name\"><xf:label>Name</xf:label></xf:input><xf:imageviewer ref=\"r_object_id\">"
                + "<xf:property provider=\"Daeja\" name=\"displaymode\" value=\"Popup\"/></xf:imageviewer></body></html>";
        }
    }

    /** Runs in the application: a form template (name) of a document's name, with a tip on its own markup. */
    public static final class TipForm extends PopupForm
    {
        /**
         * Only object_name is in the instance; the span's title carries the quote as an entity,
         * which the view must keep.
         */
        protected String markup()
        {
            return "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"http://www.w3.org/2002/xforms\"><head><xf:model>"
                + "<xf:instance><object xmlns=\"\"><object_name/></object></xf:instance></xf:model></head><body>"
                + "<span title=\"Width in inches (&quot;)\">Width</span><xf:input ref=\"object_name\"><xf:label>Name</xf:label></xf:input>"
                + "</body></html>";
        }
    }
}
