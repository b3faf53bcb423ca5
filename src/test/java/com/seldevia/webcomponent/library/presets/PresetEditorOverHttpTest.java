package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The preset editor of the running application (application.presets enabled in app.xml; the presets are kept in
 * the global registry repository "main" below /System/Presets): started from the main screen by the editpreset
 * startup action, its OK saves a new preset package, which the preset list then shows.
 */
public class PresetEditorOverHttpTest
{
    private static final Pattern HIDDEN = Pattern.compile("<input type='hidden' name='([^']*)'( value='([^']*)')?>");
    private static final Pattern FORM = Pattern.compile("<form name='([^']*)'[^>]* action='([^']*)'");

    /**
     * Inside the application: the presets owner the preset service logs in as (password: the application's
     * default) and the presets folder, made as the presets installation makes them where the repository lacks them.
     */
    public static final class PresetRepository implements Function<String, Object>
    {
        public Object apply(String unused)
        {
            try
            {
                IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
                manager.setIdentity("main", new DfLoginInfo("dmadmin", "dmadmin"));
                IDfSession session = manager.getSession("main");
                try
                {
                    if (session.getUser("dmc_wdk_presets_owner") == null)
                    {
                        IDfPersistentObject owner = session.newObject("dm_user");
                        owner.setString("user_name", "dmc_wdk_presets_owner");
                        owner.setString("user_login_name", "dmc_wdk_presets_owner");
                        owner.setString("user_password", "CHANGE_ME");
                        owner.save();
                    }
                    if (session.getFolderByPath("/System/Presets") == null)
                    {
                        IDfFolder folder = (IDfFolder)session.newObject("dm_folder");
                        folder.setObjectName("Presets");
                        folder.link("/System");
                        folder.save();
                    }
                    return null;
                }
                finally
                {
                    manager.release(session);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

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
        WebAppTestServer.inApplication(PresetRepository.class, null);
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "preset-" + System.nanoTime();

        browser.follow(browser.get("/component/main?startupAction=editpreset&objectId=0000000000000000"));
        HttpResponse<String> editor = browser.follow(browser.get("/component/main?processStartupAction=true"));
        assertTrue(editor.body(), editor.body().contains("<form name='PresetEditorContainer_"));
        assertTrue(editor.body(), editor.body().contains("name='presetscopes_contents_presetPackageName_0'"));

        HttpResponse<String> back = ok(browser, editor, "presetscopes_contents_presetPackageName_0", name,
            "presetscopes_contents_presetPackageDesc_0", "made in the editor");
        assertEquals(200, back.statusCode());
        assertTrue(back.body(), back.body().contains("<form name='Component_"));

        HttpResponse<String> list = browser.follow(browser.get("/component/presetlist"));
        assertTrue(list.body(), list.body().contains("<td >" + name + "</td>"));
        assertEquals(16, WebAppTestServer.objectId("/System/Presets/" + name).length());
    }
}
