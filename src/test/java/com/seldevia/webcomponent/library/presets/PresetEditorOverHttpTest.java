package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The preset editor of the running application (application.presets enabled in app.xml; the presets are kept in
 * the global registry repository "main" below /System/Presets): started by the editpreset action (as a menu runs it;
 * the main screen's startup action is the shell's), its OK saves a new preset package, which the preset list then shows.
 */
public class PresetEditorOverHttpTest
{
    private static final Pattern HIDDEN = Pattern.compile("<input type='hidden' name='([^']*)'( value='([^']*)')?>");
    private static final Pattern FORM = Pattern.compile("<form name='([^']*)'[^>]* action='([^']*)'");

    /** Posts the page's form with the OK button's event and the fields given by their full names. */
    static HttpResponse<String> ok(WebAppTestServer.Client browser, HttpResponse<String> page, String... fieldValues)
        throws Exception
    {
        String html = page.body();
        Matcher m = FORM.matcher(html);
        assertTrue("no form in page: " + html, m.find());
        String form = m.group(1);
        String formClass = form.substring(0, form.lastIndexOf('_'));
        String suffix = form.substring(form.lastIndexOf('_'));
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Matcher hidden = HIDDEN.matcher(html);
        while (hidden.find())
            fields.put(hidden.group(1), hidden.group(3) == null ? "" : hidden.group(3).replace("&amp;", "&"));
        String requestId = fields.get("__dmfRequestId");
        fields.put("__dmfClientId", requestId.substring(0, requestId.indexOf("~~")));
        fields.put("__dmfControl", form + "_" + formClass + "_ok" + suffix);
        fields.put("__dmfHandler", form + "_" + form);
        fields.put("__dmfAction", form + "_onOk");
        fields.put("__dmfHandlerArgs", form + "_");
        for (int i = 0; i < fieldValues.length; i += 2)
            fields.put(fieldValues[i], fieldValues[i + 1]);
        List<String> nameValues = new ArrayList<String>();
        for (Map.Entry<String, String> e : fields.entrySet())
        {
            nameValues.add(e.getKey());
            nameValues.add(e.getValue());
        }
        String url = page.uri().resolve(m.group(2).replace("&amp;", "&")).toString();
        return browser.follow(browser.post(url, nameValues.toArray(new String[0])));
    }

    @Test
    public void newPresetIsSavedAndListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "preset-" + System.nanoTime();

        HttpResponse<String> editor = browser.follow(browser.get("/action/editpreset?objectId=0000000000000000"));
        assertTrue(editor.body(), editor.body().contains("<form name='PresetEditorContainer_"));
        assertTrue(editor.body(), editor.body().contains("name='presetscopes_contents_presetPackageName_0'"));

        HttpResponse<String> back = ok(browser, editor, "presetscopes_contents_presetPackageName_0", name,
            "presetscopes_contents_presetPackageDesc_0", "made in the editor");
        assertEquals(200, back.statusCode());
        assertTrue(back.body(), back.body().contains("Action editpreset executed successfully."));

        HttpResponse<String> list = browser.follow(browser.get("/component/presetlist"));
        assertTrue(list.body(), list.body().contains("<td >" + name + "</td>"));
        assertEquals(16, WebAppTestServer.objectId("/System/Presets/" + name).length());
    }
}
