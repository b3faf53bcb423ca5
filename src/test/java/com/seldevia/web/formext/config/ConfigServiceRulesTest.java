/*
 * Checks the configuration service against a two-layer tree (webtop extends wdk) written into a
 * temporary folder and read through the factory's reader over a proxied servlet context. Before
 * each test the files are written, the reader installed and the service refreshed; after each test
 * the reader is cleared and the service refreshed again. ConfigService state is static, so each
 * test starts from this setup and ends with the teardown. The tests cover filtered paths, layer
 * precedence and extends, scope choice by version and application, filtered children, run-time
 * modifications and their removal, and re-reading files on refresh.
 */
package com.seldevia.web.formext.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The configuration service read from two application layers (webtop extends wdk) in a temporary
 * web application folder, through the reader the web application uses.
 */
public class ConfigServiceRulesTest
{
    /**
     * Gives each test a new empty root folder, which the rule deletes after the test, so files
     * rewritten by one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lists the version qualifier, and supported_versions lists 6.0 before 5.30; that order gives
     * the chain latest, 6.0, 5.30 that scopeSelection relies on and that the refresh test
     * reverses.
     */
    private static final String WDK_APP =
        "<config><scope><application>"
        + "<qualifiers><qualifier>com.seldevia.web.formext.config.AppQualifier</qualifier>"
        + "<qualifier>com.seldevia.web.formext.config.VersionQualifier</qualifier></qualifiers>"
        + "<supported_versions><version>6.0</version><version>5.30</version></supported_versions>"
        + "<display><rows>10</rows><thumbnails>true</thumbnails></display>"
        + "</application></scope></config>";

    /**
     * Extends the wdk application but declares its own display holding only rows, so wdk's
     * thumbnails child is not inherited.
     */
    private static final String WEBTOP_APP =
        "<config><scope><application extends='wdk/app.xml'>"
        + "<display><rows>25</rows></display>"
        + "</application></scope></config>";

    /**
     * Defines viewer once without a scope and once in each of three version scopes; the fixed_5.30
     * scope is meant to apply only when 5.30 is the preferred version.
     */
    private static final String WDK_COMPONENTS =
        "<config><scope>"
        + "<component id='search'><pages><start>/wdk/search.jsp</start></pages></component>"
        + "<component id='base'><class>a.Base</class><nlsbundle>a.BaseNls</nlsbundle>"
        + "<pages><start>/wdk/base.jsp</start><edit>/wdk/edit.jsp</edit></pages></component>"
        + "<component id='viewer'><start>plain</start></component>"
        + "<component id='dup'><start>first</start></component>"
        + "</scope>"
        + "<scope version='5.30'><component id='viewer'><start>v530</start></component></scope>"
        + "<scope version='6.0'><component id='viewer'><start>v60</start></component></scope>"
        + "<scope version='fixed_5.30'><component id='viewer'><start>pinned530</start></component></scope>"
        + "</config>";

    /**
     * Sits in a later file of the same layer and defines dup again in an equal scope, so it is
     * expected to win over "first".
     */
    private static final String WDK_MORE =
        "<config><scope><component id='dup'><start>second</start></component></scope></config>";

    /**
     * The param name com.x.y contains dots, which the path parser must keep inside the filter
     * value. Under options, the filter child holds mode pinned for fixed_5.30 only. The role scope
     * has no matching qualifier, so it never applies.
     */
    private static final String WEBTOP_COMPONENTS =
        "<config><scope>"
        + "<component id='search'><pages><start>/webtop/search.jsp</start></pages>"
        + "<params><param name='query' required='true'/><param name='com.x.y' required='false'/></params>"
        + "<options><filter version='fixed_5.30'><mode>pinned</mode></filter><mode>normal</mode></options>"
        + "</component>"
        + "<component id='derived' extends='base:wdk/config/components.xml'>"
        + "<pages><start>/webtop/derived.jsp</start></pages></component>"
        + "</scope>"
        + "<scope role='admin'><component id='viewer'><start>admin</start></component></scope>"
        + "</config>";

    private File m_root;

    @Before
    public void loadTree() throws IOException
    {
        m_root = tmp.getRoot();
        write("wdk/app.xml", WDK_APP);
        write("wdk/config/components.xml", WDK_COMPONENTS);
        write("wdk/config/more/dup.xml", WDK_MORE);
        write("webtop/app.xml", WEBTOP_APP);
        write("webtop/config/components.xml", WEBTOP_COMPONENTS);
        // Passes null as the second argument and relies only on getRealPath and getInitParameter
        // of the proxied context.
        ConfigService.setConfigReader(HttpConfigReaderFactory.getConfigReader(servletContext(m_root), null));
        // qualifiers keep caches from an earlier tree until they hear of a refresh
        ConfigService.refresh();
    }

    @After
    public void unload()
    {
        // Detaches the service from this test's folder, which the rule deletes afterwards.
        ConfigService.setConfigReader(null);
        // the qualifiers drop what they kept of this configuration
        ConfigService.refresh();
    }

    /**
     * Creates missing parent folders and overwrites an existing file, which the refresh test uses
     * to change files in place.
     */
    private void write(String path, String xml) throws IOException
    {
        File file = new File(m_root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /** the web application folder as the servlet context shows it: real paths, AppFolderName=webtop */
    private static ServletContext servletContext(final File root)
    {
        // Answers two methods and returns null for every other one; a method with a primitive
        // return type would then fail when unboxing null.
        return (ServletContext)Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
            new Class[] { ServletContext.class }, (proxy, method, args) -> {
                // Resolves the requested path under the temporary root, so "wdk/app.xml" maps to
                // root/wdk/app.xml.
                if (method.getName().equals("getRealPath"))
                    return new File(root, (String)args[0]).getPath();
                // Names webtop as the running application folder; getAppName in layersAndExtends
                // depends on this.
                if (method.getName().equals("getInitParameter"))
                    return HttpConfigReaderFactory.APP_FOLDER_PARAM.equals(args[0]) ? "webtop" : null;
                return null;
            });
    }

    private static String lookup(String path, Context context)
    {
        return ConfigService.getConfigLookup().lookupString(path, context);
    }

    /**
     * Preferred version 5.30 selects the fixed_5.30 scopes, while 4.0 has no fixed scope and falls
     * back to the latest chain.
     */
    private static Context version(String preferred)
    {
        Context context = new Context();
        context.set(VersionQualifier.PREFERRED_VERSION, preferred);
        return context;
    }

    /** configuration built at run time, as presets add it */
    private static IConfigElement xml(String xml) throws Exception
    {
        // Parses the XML from memory under the name "runtime", so the result can be added as a
        // root without a file.
        return ConfigFile.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "runtime", null, null);
    }

    /**
     * Reads each element's text value in iteration order; the raw Iterator needs a cast.
     */
    private static List<String> values(Iterator it)
    {
        List<String> list = new ArrayList<String>();
        while (it.hasNext())
            list.add(((IConfigElement)it.next()).getValue());
        return list;
    }

    @Test
    public void pathsWithFiltersAndTypedValues()
    {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        // Webtop's 25 replaces wdk's 10 and is returned converted to an Integer.
        assertEquals(Integer.valueOf(25), lookup.lookupInteger("application.display.rows", context));
        // a dot inside a filter belongs to the filter value; quoted values are unquoted
        assertEquals("false", lookup.lookupElement("component[id=search].params.param[name=com.x.y]", context)
                                    .getAttributeValue("required"));
        // Shows that single- and double-quoted filter values both match the unquoted attribute
        // value.
        assertEquals("true", lookup.lookupElement("component[id='search'].params.param[name=\"query\"]", context)
                                   .getAttributeValue("required"));
        // A filter with no matching element yields null and does not throw.
        assertNull(lookup.lookupElement("component[id=search].params.param[name=other]", context));
        assertNull(lookup.lookupString("component[id=nosuch].pages.start", context));
        // Uses containsAll rather than equality because other ids, such as dup, are present too.
        assertTrue(Arrays.asList(ConfigService.getPrimaryElementIds("component")).containsAll(
            Arrays.asList("search", "base", "viewer", "derived")));
    }

    @Test
    public void layersAndExtends()
    {
        Context context = new Context();
        assertEquals("webtop", ConfigService.getAppName());
        assertEquals("wdk", ConfigService.getParentAppName("webtop"));
        // the running layer's definition of the same id wins over the parent layer's
        assertEquals("/webtop/search.jsp", lookup("component[id=search].pages.start", context));
        // an element only the parent layer defines is found
        assertEquals("/wdk/base.jsp", lookup("component[id=base].pages.start", context));
        // the application element extends the parent layer's: missing children come from there...
        assertEquals("6.0", ConfigService.getConfigLookup()
                                         .lookupElement("application.supported_versions", context)
                                         .getChildValue("version"));
        // ...but a child it has replaces the whole child (no deep merge)
        assertNull(lookup("application.display.thumbnails", context));
        // extends="id:file": own children first, the others from the extended element
        assertEquals("/webtop/derived.jsp", lookup("component[id=derived].pages.start", context));
        // Derived's own pages child replaces base's pages as a whole, so base's edit page is not
        // inherited.
        assertNull(lookup("component[id=derived].pages.edit", context));
        assertEquals("a.Base", lookup("component[id=derived].class", context));
        // The inherited nlsbundle still reports base as its parent, so inherited children remain
        // under the extended element.
        assertEquals("base", ConfigService.getConfigLookup().lookupElement(
            "component[id=derived].nlsbundle", context).getParent().getAttributeValue("id"));
    }

    @Test
    public void scopeSelection()
    {
        // current version "latest" -> 6.0 -> 5.30: the nearest scoped definition beats farther and
        // unscoped ones; a scope without a qualifier (role) never applies
        assertEquals("v60", lookup("component[id=viewer].start", new Context()));
        // a fixed version chooses its own definition
        assertEquals("pinned530", lookup("component[id=viewer].start", version("5.30")));
        // a fixed version without its own definition falls back to the latest chain
        assertEquals("v60", lookup("component[id=viewer].start", version("4.0")));
        // the application can be named by the context: webtop's definitions then do not apply
        Context wdk = new Context();
        // Naming wdk as the application limits the lookup to wdk's definitions, so wdk's search
        // page is found instead of webtop's.
        wdk.set("application", "wdk");
        assertEquals("/wdk/search.jsp", lookup("component[id=search].pages.start", wdk));
        // equal scopes: the definition loaded last (later file of the layer) wins
        assertEquals("second", lookup("component[id=dup].start", new Context()));
        // Takes only the fourth scope string of viewer; in file order that is the fixed_5.30
        // definition, reported with the application it came from.
        assertEquals(Arrays.asList("application='wdk' version='fixed_5.30'"),
            Arrays.asList(ConfigService.getPrimaryElementScopes("component[id=viewer]")).subList(3, 4));
    }

    @Test
    public void filterChildrenApplyOnlyInTheirScope()
    {
        assertEquals("normal", lookup("component[id=search].options.mode", new Context()));
        assertEquals("pinned", lookup("component[id=search].options.mode", version("5.30")));
        IConfigElement options = ConfigService.getConfigLookup().lookupElement("component[id=search].options", new Context());
        // In a default context the fixed_5.30 filter is left out, so only the unfiltered mode
        // remains.
        assertEquals(Arrays.asList("normal"), values(options.getChildElements()));
        // Unfiltered children come in document order: the filter's pinned first, then normal.
        assertEquals(Arrays.asList("pinned", "normal"), values(ConfigService.getUnfilteredChildElements(options)));
    }

    @Test
    public void modificationsApplyInTheirScopeAndAreRemovedAgain() throws Exception
    {
        // A one-element array acts as a counter that the lambda can change.
        final int[] refreshed = { 0 };
        IConfigRefreshListener listener = () -> refreshed[0]++;
        ConfigService.addRefreshListener(listener);
        try
        {
            // Worked through the params: [query, com.x.y] becomes [query, first, com.x.y] after
            // insertbefore, [query, second, first, com.x.y] after insertafter, and [second, first,
            // com.x.y] after remove. The second scope's modification names only the id and applies
            // for fixed_5.30 alone.
            String mods = "<config><scope>"
                + "<component modifies='search:webtop/config/components.xml'>"
                + "<insert path='pages'><extra>/x.jsp</extra></insert>"
                + "<insertbefore path='params.param[name=com.x.y]'><param name='first'/></insertbefore>"
                + "<insertafter path='params.param[name=query]'><param name='second'/></insertafter>"
                + "<remove path='params.param[name=query]'/>"
                + "<replace path='options'><options><mode>replaced</mode></options></replace>"
                + "</component></scope>"
                + "<scope version='fixed_5.30'><component modifies='search'>"
                + "<insert path='pages'><pinned>/p.jsp</pinned></insert></component></scope></config>";
            ConfigService.addConfigDOMObject(xml(mods));
            // Adds a plain root without modifications, to show that removeAllModifications keeps
            // it.
            ConfigService.addConfigDOMObject(xml("<config><component id='runtime'><start>r</start></component></config>"));

            Context context = new Context();
            IConfigElement search = ConfigService.getConfigLookup().lookupElement("component[id=search]", context);
            assertEquals("/x.jsp", search.getDescendantValue("pages.extra"));
            List<String> params = new ArrayList<String>();
            for (Iterator it = search.getDescendantElement("params").getChildElements(); it.hasNext();)
                params.add(((IConfigElement)it.next()).getAttributeValue("name"));
            assertEquals(Arrays.asList("second", "first", "com.x.y"), params);
            assertEquals("replaced", lookup("component[id=search].options.mode", context));
            // The pinned insert is scoped to fixed_5.30, so a default context does not see it.
            assertNull(lookup("component[id=search].pages.pinned", context));
            assertEquals("/p.jsp", lookup("component[id=search].pages.pinned", version("5.30")));
            assertEquals("r", lookup("component[id=runtime].start", context));

            // the roots holding modifications go, other roots added at run time stay; listeners are told
            ConfigService.removeAllModifications();
            // Removing modifications notifies each refresh listener once.
            assertEquals(1, refreshed[0]);
            assertNull(lookup("component[id=search].pages.extra", context));
            assertEquals("normal", lookup("component[id=search].options.mode", context));
            assertEquals("r", lookup("component[id=runtime].start", context));
        }
        finally
        {
            // Removed in finally because the listener list is static and would otherwise still
            // count in later tests.
            ConfigService.removeRefreshListener(listener);
        }
    }

    @Test
    public void refreshRereadsTheFilesAndDropsRuntimeElements() throws Exception
    {
        final int[] refreshed = { 0 };
        IConfigRefreshListener listener = () -> refreshed[0]++;
        ConfigService.addRefreshListener(listener);
        try
        {
            ConfigService.addConfigDOMObject(xml("<config><component id='runtime'><start>r</start></component></config>"));
            assertEquals("r", lookup("component[id=runtime].start", new Context()));

            // Changes webtop's rows to 30 and swaps wdk's version order so that 5.30 comes first,
            // both on disk before the refresh.
            write("webtop/app.xml", WEBTOP_APP.replace("25", "30"));
            write("wdk/app.xml", WDK_APP.replace("<version>6.0</version><version>5.30</version>",
                                                  "<version>5.30</version><version>6.0</version>"));
            ConfigService.refresh();

            // The listener added in this test is notified once by the refresh.
            assertEquals(1, refreshed[0]);
            assertEquals("30", lookup("application.display.rows", new Context()));
            // Refresh rebuilds from the files alone, so the root added at run time is gone.
            assertNull(lookup("component[id=runtime].start", new Context()));
            // the version qualifier reads the new version order
            assertEquals("v530", lookup("component[id=viewer].start", new Context()));
        }
        finally
        {
            ConfigService.removeRefreshListener(listener);
        }
    }
}
