package com.seldevia.imaging;

import com.seldevia.ApplicationManager.DfApplicationX;
import com.seldevia.ApplicationManager.IDfApplication;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.DocAppManager;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.HttpConfigReaderFactory;
import com.seldevia.web.formext.action.ActionTestSupport;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * Test set-up for the imaging client: a user logged in as the TaskSpace login does it (an HTTP
 * session bound to the thread, AuthenticationService.login on the stand-in repository "main",
 * the application name in the session state under "app"), TaskSpace applications made by the
 * project's DocApp archive below the root application "TaskSpace" (repository applications under
 * /System/Applications), and a web application configuration with the preset settings the
 * application configuration reads.
 */
public final class ImagingTestSupport
{
    /**
     * The repository name used by every login and session here.
     */
    public static final String DOCBASE = "main";

    private ImagingTestSupport()
    {
    }

    /** Binds a new HTTP session to the thread and logs the user in; the session's "app" is set. */
    public static void login(String user, String password, String appName) throws DfException
    {
        // The HTTP session is bound to the thread before login, so the login and later
        // SessionState calls find it.
        HttpSession httpSession = ActionTestSupport.newHttpSession();
        HttpSessionState.bindHttpSession(httpSession);
        LocaleService.setLocale(Locale.US);
        // The cast picks the login overload whose last parameter is a String.
        AuthenticationService.getService().login(httpSession, DOCBASE, user, password, (String)null);
        // With a null appName, "app" is left as the session already has it.
        if (appName != null)
            SessionState.setAttribute("app", appName);
    }

    /** Ends the "request": sessions and thread bindings are released. */
    public static void logout()
    {
        ActionTestSupport.logout();
    }

    public static IDfSession session() throws DfException
    {
        return SessionManagerHttpBinding.getSessionManager().getSession(DOCBASE);
    }

    public static void release(IDfSession session)
    {
        IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
        // Tolerates a null manager or session, so it can sit in a finally after session() failed.
        if (manager != null && session != null)
            manager.release(session);
    }

    /** A unique name for objects of one test. */
    public static String unique(String prefix)
    {
        // The time is written in base 36 to keep names short. For example, "app" with a nanoTime
        // of 1295 gives "appzz".
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /**
     * The root application "TaskSpace" as a repository application (dm_application, with its
     * folder and Presets folder under /System/Applications), made once per repository.
     */
    public static synchronized void ensureRootApplication(IDfSession session) throws DfException
    {
        DfApplicationX applications = new DfApplicationX();
        // Synchronized, with this existence check, so concurrent tests make the root application
        // only once.
        if (applications.findFromApplicationName(session, "TaskSpace") != null)
            return;
        IDfApplication app = applications.newApplication(session, "TaskSpace");
        app.setApplicationType("TaskSpace");
        app.save();
        // The Presets folder is linked below the application's folder, which must exist after
        // app.save().
        newFolder(session, "/System/Applications/TaskSpace", "Presets");
    }

    private static void newFolder(IDfSession session, String parentPath, String name) throws DfException
    {
        IDfFolder folder = (IDfFolder)session.newObject("dm_folder");
        folder.setObjectName(name);
        folder.link(parentPath);
        folder.save();
    }

    /**
     * The "property" format the NLS resource documents are stored in (the repository's starting
     * data lacks it), and a local folder for the NLS resource copies (the web application sets it
     * at start-up).
     */
    public static synchronized void prepareNlsResources(IDfSession session) throws DfException, IOException
    {
        // The format is created only when the repository lacks it. The NLS path is set only when
        // unset, to a new temp folder.
        if (session.getFormat("property") == null)
        {
            IDfPersistentObject format = session.newObject("dm_format");
            format.setString("name", "property");
            format.setString("description", "Java properties");
            format.setString("dos_extension", "properties");
            format.setString("mime_type", "text/plain");
            format.save();
        }
        if (TaskSpaceConfigureableNlsResources.getNlsFilePath() == null)
            TaskSpaceConfigureableNlsResources.setNlsFilePath(Files.createTempDirectory("t6-nls").toString());
    }

    /** A new application below the root one, made by the project's own DocApp archive. */
    public static String newApplication(String prefix) throws Exception
    {
        String name = unique(prefix);
        IDfSession session = session();
        try
        {
            // The root application and the NLS prerequisites must exist before createDocApp makes
            // the application below "TaskSpace". The session is released even if creation fails.
            ensureRootApplication(session);
            prepareNlsResources(session);
            DocAppManager.getInstance().createDocApp(session, name, "TaskSpace");
        }
        finally
        {
            release(session);
        }
        return name;
    }

    /**
     * The web application configuration the TaskSpace preset context reads (application.presets),
     * in a web application folder of its own (the tree's app.xml layers have no presets section),
     * with further configuration files (path below the application folder, XML).
     */
    public static synchronized void useApplicationConfig(String... pathsAndXml) throws IOException
    {
        // Each call uses a fresh temp folder. Arguments come in pairs (path, XML), so an odd count
        // fails with ArrayIndexOutOfBoundsException on the last path.
        final File root = Files.createTempDirectory("t6-webapp").toFile();
        write(root, "webtop/app.xml", APP_XML);
        for (int i = 0; i < pathsAndXml.length; i += 2)
            write(root, "webtop/" + pathsAndXml[i], pathsAndXml[i + 1]);
        // The proxy answers only getRealPath and getInitParameter; every other method returns
        // null. A method returning a primitive would therefore fail with a NullPointerException.
        ServletContext context = (ServletContext)Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
            new Class[] {ServletContext.class}, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] a)
                {
                    if (method.getName().equals("getRealPath"))
                        return new File(root, (String)a[0]).getPath();
                    if (method.getName().equals("getInitParameter"))
                        return HttpConfigReaderFactory.APP_FOLDER_PARAM.equals(a[0]) ? "webtop" : null;
                    return null;
                }
            });
        // Refreshed after the reader is set, so configuration already loaded is read again from
        // the new folder.
        ConfigService.setConfigReader(HttpConfigReaderFactory.getConfigReader(context, null));
        ConfigService.refresh();
    }

    /** Leaves the configuration as the other tests expect it (no reader). */
    public static synchronized void dropApplicationConfig()
    {
        ConfigService.setConfigReader(null);
        ConfigService.refresh();
    }

    /**
     * Matches single-quoted attributes with name before src, in document order.
     */
    private static final Pattern FRAME = Pattern.compile("<frame name='([^']*)'[^>]* src='([^']*)'");

    /**
     * The name may be quoted or bare, but src must be double-quoted.
     */
    private static final Pattern IFRAME = Pattern.compile("<iframe name=\"?([^\" ]*)\"?[^>]* src=\"([^\"]*)\"");

    /** The page of the frame (iframe) of the given name inside a page. */
    public static HttpResponse<String> frame(WebAppTestServer.Client browser, HttpResponse<String> page, String name)
        throws Exception
    {
        Matcher m = IFRAME.matcher(page.body());
        while (m.find())
        {
            if (m.group(1).equals(name))
                return browser.follow(browser.get(m.group(2).replace("&amp;", "&")));
        }
        throw new AssertionError("no frame " + name + " in page: " + page.body());
    }

    /**
     * Opens the TaskSpace application in the running web application as the browser does: the
     * frameset of ts_main, then each frame (logo, topbar, navigation, workarea, messagebar) in
     * order. Returns the frames' pages by frame name.
     */
    public static Map<String, HttpResponse<String>> openTaskSpace(WebAppTestServer.Client browser) throws Exception
    {
        HttpResponse<String> frameset = browser.follow(browser.get("/component/ts_main?appname=TaskSpace"));
        // A LinkedHashMap keeps the frameset's order. A repeated frame name keeps its first
        // position but takes the later page.
        Map<String, HttpResponse<String>> frames = new LinkedHashMap<String, HttpResponse<String>>();
        Matcher m = FRAME.matcher(frameset.body());
        while (m.find())
            frames.put(m.group(1), browser.follow(browser.get(m.group(2).replace("&amp;", "&"))));
        return frames;
    }

    /** The Folders tab as the browser opens it: its link in the navigation frame, then the tab's page of frames. */
    public static HttpResponse<String> openFoldersTab(WebAppTestServer.Client browser) throws Exception
    {
        HttpResponse<String> nav = browser.click(openTaskSpace(browser).get("navigation"), "Folders");
        // The tab URL is the first openItem event in the page that the click returned.
        Matcher open = Pattern.compile("fireClientEvent\\('openItem','([^']*)'").matcher(nav.body());
        if (!open.find())
            throw new AssertionError("no Folders item in page: " + nav.body());
        return browser.follow(browser.get(open.group(1)));
    }

    private static final String APP_XML =
        "<config><scope><application>"
        + "<qualifiers><qualifier>com.seldevia.web.formext.config.AppQualifier</qualifier>"
        + "<qualifier>com.seldevia.imaging.role.TaskSpaceRoleQualifier</qualifier></qualifiers>"
        + "<presets><version>6.0</version><refresh_period_seconds>60</refresh_period_seconds></presets>"
        + "</application></scope></config>";

    private static void write(File root, String path, String xml) throws IOException
    {
        File file = new File(root, path);
        // Parent folders are made as needed, and files are written as UTF-8.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
