package com.seldevia.web.test.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test recorder through /testcasedriver: recording started for the browser window of the login screen
 * (its client id, as the launcher passes it), the login typed and sent, recording stopped; the recorded test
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
        Matcher m = Pattern.compile("__dmfRequestId' value='([^~']*)~~").matcher(login.body());
        assertTrue(login.body(), m.find());
        String client = m.group(1);

        HttpResponse<String> started = browser.get("/testcasedriver?action=startRecording&__dmfClientId=" + client
            + "&className=RecordedLogin&classPackage=recorded&classDir=" + WebAppTestServer.enc(dir)
            + "&configPath=" + WebAppTestServer.enc(dir + "/recordedlogin.xml") + "&testCaseId=RecordedLoginTestCase");
        assertTrue(started.body(), started.body().contains("Start recording 'RecordedLogin' class to " + dir + "/RecordedLogin.java"));
        try
        {
            HttpResponse<String> main = browser.submit(login, "loginButton", "onLogin",
                "username", "tuser1", "password", "password", "docbase", "main");
            assertTrue(main.body(), main.body().contains("Welcome, tuser1"));
        }
        finally
        {
            HttpResponse<String> stopped = browser.get("/testcasedriver?action=stopRecording&__dmfClientId=" + client);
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

        HttpResponse<String> again = browser.get("/testcasedriver?action=stopRecording&__dmfClientId=" + client);
        assertEquals(200, again.statusCode());
        assertTrue(again.body(), again.body().contains("!!! Fail to stop recording !!!"));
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
