package com.seldevia.web.test.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.io.OutputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test recorder through /testcasedriver: recording started for the browser of the login screen (its
 * client id, the cookie its pages set), the login typed and sent, recording stopped; the recorded test
 * case class holds the login step with its typed values and click, the test case configuration the values.
 * Stopping when nothing is recorded is refused.
 */
public class TestRecorderOverHttpTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsTheLoginOnTwoScreensAsTestCase() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        String dir = tmp.getRoot().getAbsolutePath();
        HttpResponse<String> login = browser.follow(browser.get("/component/main"));

        HttpResponse<String> started = browser.follow(browser.get("/testcasedriver?action=startRecording"
            + "&className=RecordedLogin&classPackage=recorded&classDir=" + WebAppTestServer.enc(dir)
            + "&configPath=" + WebAppTestServer.enc(dir + "/recordedlogin.xml") + "&testCaseId=RecordedLoginTestCase"));
        assertTrue(started.body(), started.body().contains("Start recording 'RecordedLogin' class to " + dir + "/RecordedLogin.java"));
        try
        {
            HttpResponse<String> main = browser.submit(login, "loginButton", "onLogin",
                "username", "tuser1", "password", "password", "docbase", "main");
            assertTrue(main.body(), main.body().contains("Welcome, tuser1"));
        }
        finally
        {
            HttpResponse<String> stopped = browser.follow(browser.get("/testcasedriver?action=stopRecording"));
            assertTrue(stopped.body(), stopped.body().contains("Successfully stop recording"));
        }

        String source = waitForFile(tmp.getRoot().toPath().resolve("RecordedLogin.java"), "addComponentTestStep(new Step1());");
        assertTrue(source, source.contains("package recorded;"));
        assertTrue(source, source.contains("public class RecordedLogin extends SharableStepComponentTestCase"));
        assertTrue(source, source.contains("new  SetValueEvent(remoteComponent, \"username\", getVariable(\"value_0\"))"));
        assertTrue(source, source.contains("new ClickEvent(remoteComponent, \"loginButton\")"));
        assertTrue(source, source.contains("public void verifyOnLogin(Component component, Control control, ArgumentList args)"));
        String config = waitForFile(tmp.getRoot().toPath().resolve("recordedlogin.xml"), "</config>");
        assertTrue(config, config.contains("<testcase id=\"RecordedLoginTestCase\">"));
        assertTrue(config, config.contains("<class>recorded.RecordedLogin</class>"));
        assertTrue(config, config.contains("<variable name=\"value_0\" value=\"tuser1\" />"));

        HttpResponse<String> again = browser.follow(browser.get("/testcasedriver?action=stopRecording"));
        assertEquals(200, again.statusCode());
        assertTrue(again.body(), again.body().contains("!!! Fail to stop recording !!!"));
    }

    /**
     * Recording started from the driver's link in a browser showing the login screen (test URL: the main
     * screen, whose login screen is recorded), the user name typed (its client event), the login sent, ending
     * on the main screen; the recorded class, compiled, played back in another browser: the login screen carries the recorded steps, the login they send reaches
     * the driver, the main screen sends on to the result screen, which shows the test case passed.
     */
    @Test
    public void playsBackARecordedTestToItsResult() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.follow(browser.get("/component/main"));
        HttpResponse<String> login = browser.follow(browser.get("/testcasedriver?action=startRecording"
            + "&className=RecordedPlayback&classPackage=recorded&classDir=" + WebAppTestServer.enc(tmp.getRoot().getAbsolutePath())
            + "&testURL=" + WebAppTestServer.enc("/component/main")));
        Matcher typed = Pattern.compile("name='Login_username_0'[^\n]*\n[^\n]*recordClientEvent\\(\"(\\d+)\", \"onvaluechange\"").matcher(login.body());
        assertTrue(login.body(), typed.find());
        try
        {
            browser.follow(browser.get("/testcasedriver?action=storeClientEvent&componentId=login&testId=" + typed.group(1)
                + "&eventName=onvaluechange&eventArgs=tuser1"));
            HttpResponse<String> main = browser.submit(login, "loginButton", "onLogin",
                "username", "tuser1", "password", "password", "docbase", "main");
            assertTrue(main.body(), main.body().contains("Welcome, tuser1"));
        }
        finally
        {
            browser.follow(browser.get("/testcasedriver?action=stopRecording"));
        }
        Path source = tmp.getRoot().toPath().resolve("RecordedPlayback.java");
        String text = waitForFile(source, "   }\n}\n");
        assertTrue(text, text.contains("new  SetValueEvent(component, \"username\", \"tuser1\")"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp",
            System.getProperty("java.class.path"), "-d", "target/test-classes", source.toString()));

        WebAppTestServer.Client player = new WebAppTestServer.Client();
        player.follow(player.get("/component/main"));
        HttpResponse<String> played = player.follow(player.get("/testcasedriver?action=loadTestCaseClass&testCaseClass=recorded.RecordedPlayback"));
        assertTrue(played.body(), played.body().contains("controlByName_0.value = 'tuser1';"));
        assertTrue(played.body(), played.body().contains("var controlId = 'loginButton_"));
        // The step's focus on the user name as the page runs it after Events.js: the field itself gets the event.
        Matcher focus = Pattern.compile("var target = wdk\\.events\\.getEventTarget\\((\\w+)\\);\ntarget\\.dispatchEvent\\((\\w+)\\);")
            .matcher(played.body());
        assertTrue(played.body(), focus.find());
        Process node = new ProcessBuilder("node", "-e", "const vm = require('vm'), w = {}; w.window = w; vm.createContext(w);"
            + "vm.runInContext(require('fs').readFileSync(0, 'utf8'), w); w[process.argv[2]] = 'focus';"
            + "w[process.argv[1]] = {dispatchEvent: (e) => process.stdout.write(e)}; vm.runInContext(process.argv[3], w);",
            focus.group(1), focus.group(2), focus.group()).redirectErrorStream(true).start();
        try (OutputStream in = node.getOutputStream())
        {
            in.write(player.get("/wdk/include/Events.js").body().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("focus", new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        HttpResponse<String> main = player.submit(played, "loginButton", "onLogin",
            "username", "tuser1", "password", "password", "docbase", "main");
        String toResult = "/wdk/redirect.jsp?__dmfUrl=%2Ftestcasedriver%3Faction%3DshowTestResult";
        assertTrue(main.body(), main.body().contains("var url = '" + toResult + "'"));
        HttpResponse<String> result = player.follow(player.get(toResult));
        assertTrue(result.body(), result.body().contains("<td>Passed</td>"));
    }

    /** The recorder writes its files on a thread of its own; waits until the file ends with its last part. */
    private static String waitForFile(Path file, String last) throws Exception
    {
        String text = "";
        for (int i = 0; i < 50 && !text.contains(last); i++)
        {
            if (Files.exists(file))
                text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            if (!text.contains(last))
                Thread.sleep(100);
        }
        return text;
    }
}
