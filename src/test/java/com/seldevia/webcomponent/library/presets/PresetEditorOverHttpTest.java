package com.seldevia.webcomponent.library.presets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.util.function.Function;

import org.junit.Test;

/**
 * The preset editor of the running application (application.presets enabled in app.xml; the presets are kept in
 * the global registry repository "main" below /System/Presets): started by the editpreset action (as a menu runs it;
 * the main screen's startup action is the shell's), its OK saves a new preset package, which the preset list then shows.
 * With presets turned off the preset actions are refused.
 */
public class PresetEditorOverHttpTest
{
    @Test
    public void newPresetIsSavedAndListed() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        String name = "preset-" + System.nanoTime();

        HttpResponse<String> editor = browser.follow(browser.get("/action/editpreset?objectId=0000000000000000"));
        // The editpreset action is checked to open the preset editor's container with the scopes
        // tab and its name field.
        assertTrue(editor.body(), editor.body().contains("<form name='PresetEditorContainer_"));
        assertTrue(editor.body(), editor.body().contains("name='presetscopes_contents_presetPackageName_0'"));

        HttpResponse<String> back = browser.submitFields(editor, "ok", "onOk", "presetscopes_contents_presetPackageName_0", name,
            "presetscopes_contents_presetPackageDesc_0", "made in the editor");
        assertEquals(200, back.statusCode());
        assertTrue(back.body(), back.body().contains("Action editpreset executed successfully."));

        HttpResponse<String> list = browser.follow(browser.get("/component/presetlist"));
        assertTrue(list.body(), list.body().contains(">" + name + "</a>"));
        // The saved package is an object below /System/Presets; its id is a 16-character string.
        assertEquals(16, WebAppTestServer.objectId("/System/Presets/" + name).length());

        // a second preset of the same name is refused with its warning
        editor = browser.follow(browser.get("/action/editpreset?objectId=0000000000000000"));
        String again = browser.submitFields(editor, "ok", "onOk", "presetscopes_contents_presetPackageName_0", name).body();
        assertTrue(again, again.contains("Enter a name that no other preset has."));
    }

    @Test
    public void presetActionsAreRefusedWithPresetsTurnedOff() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("dmadmin", "dmadmin");
        // The old switch value is kept so the finally block can restore it. Other tests in the
        // same application rely on presets being on.
        Object was = WebAppTestServer.inApplication(PresetsTurnedOn.class, "false");
        try
        {
            String body = browser.follow(browser.get("/action/editpreset?objectId=0000000000000000")).body();
            assertTrue(body, body.contains("Action editpreset cannot be executed"));
        }
        finally
        {
            // apply returns the old value as a String or null, so the cast holds.
            WebAppTestServer.inApplication(PresetsTurnedOn.class, (String)was);
        }
    }

    /** Runs in the application: sets its presets switch (as application.presets.enabled, read once); returns the old. */
    public static final class PresetsTurnedOn implements Function<String, Object>
    {
        /**
         * A null argument sets the field to null. Otherwise Boolean.valueOf is used, so any text
         * but "true" (any case) gives false.
         */
        public Object apply(String on)
        {
            try
            {
                Field flag = com.seldevia.web.preset.PresetUtils.class.getDeclaredField("s_isPresetsTurnedOn");
                flag.setAccessible(true);
                Object was = flag.get(null);
                flag.set(null, on == null ? null : Boolean.valueOf(on));
                // The old value comes back as text (or null), so passing it to apply again
                // restores it exactly.
                return was == null ? null : was.toString();
            }
            catch (ReflectiveOperationException e)
            {
                // Function.apply cannot throw checked exceptions, so reflection failures are
                // wrapped.
                throw new IllegalStateException(e);
            }
        }
    }
}
