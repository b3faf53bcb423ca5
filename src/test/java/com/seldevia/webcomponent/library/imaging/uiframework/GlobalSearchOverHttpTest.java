/*
 * Checks that the client's global search reaches the role's search tab. globalSearchOn replaces
 * the role's globalsearchtemplate through the configuration mechanism and then clears the
 * configuration service's cached per-role settings. The test opens the client twice: the first
 * time so the service exists, the second so the work area is drawn with the new setting. It then
 * raises onOneBoxSearch as the top bar's button would. The @After puts the configuration back and
 * clears the cache again, so later tests see the starting data.
 */
package com.seldevia.webcomponent.library.imaging.uiframework;

import static org.junit.Assert.assertTrue;

import com.seldevia.imaging.ImagingTestSupport;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.WebAppTestServer;
import com.seldevia.webcomponent.library.contenttransfer.UcfTransferOverHttpTest;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

/**
 * The process client's global search: the top bar's search button (shown where the role's global search
 * names a search tab the role has; the starting data has no search tab) raises the work area's onOneBoxSearch with the
 * typed value, which shows the role's search tab (here the Folders tab, searching object_name) with it.
 */
public class GlobalSearchOverHttpTest
{
    /** The role's global search on (after the configuration service has been made, by the first TaskSpace screen). */
    private static void globalSearchOn() throws Exception
    {
        // The replacement template shows the search box on top, searches the folders tab and puts
        // the typed value into object_name.
        WebAppTestServer.inApplication(UcfTransferOverHttpTest.Mechanism.class, "<config><scope><appconfig "
            + "modifies='taskspace_role:webcomponent/config/imaging/taskspace_app.xml'><replace path='globalsearchtemplate'>"
            + "<globalsearchtemplate><showsearchboxontop>true</showsearchboxontop><searchtab>folders</searchtab><searchtemplatename/>"
            + "<searchterm>object_name</searchterm><masktext/><searchbuttontext>Find</searchbuttontext></globalsearchtemplate>"
            + "</replace></appconfig></scope></config>");
        // Clearing the cached settings after the change makes the next screen read the new
        // template.
        WebAppTestServer.inApplication(Refresh.class, "");
    }

    @After
    public void configuredAgain() throws Exception
    {
        // (the service exists once the test opened TaskSpace)
        WebAppTestServer.inApplication(UcfTransferOverHttpTest.Mechanism.class, "");
        WebAppTestServer.inApplication(Refresh.class, "");
    }

    @Test
    public void searchButtonShowsTheSearchTabWithTheValue() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        ImagingTestSupport.openTaskSpace(browser);
        globalSearchOn();
        // Opening again draws the work area with the search setting now on.
        Map<String, HttpResponse<String>> frames = ImagingTestSupport.openTaskSpace(browser);
        HttpResponse<String> workarea = frames.get("workarea");
        assertTrue(workarea.body(), workarea.body().contains("\"onOneBoxSearch\", field, value"));

        // Mimics the search button: field object_name, value Claims, and an empty template id.
        HttpResponse<String> found = browser.raise(workarea, "TaskSpaceContentComponent_oneboxsearch_0", "TaskSpaceContentComponent_0",
            "onOneBoxSearch", "object_name=Claims&templateId=");
        // The answer must be an updateComponent event whose URL names the fixed folder component
        // and carries the searched value.
        assertTrue(found.body(), found.body().matches("(?s).*fireClientEvent\\('updateComponent','[^']*fixedfoldercomponent[^']*object_name=Claims.*"));
    }

    /** Drops the roles' global search settings the configuration service keeps, so they are read again. */
    public static final class Refresh implements Function<String, Object>
    {
        public Object apply(String unused)
        {
            try
            {
                // The map is a private field of the service instance, so it is read by reflection
                // and cleared in place.
                java.lang.reflect.Field roles = TaskSpaceConfigService.class.getDeclaredField("m_globalSearchMap");
                roles.setAccessible(true);
                ((Map<?, ?>)roles.get(TaskSpaceConfigService.getInstance("TaskSpace"))).clear();
                return null;
            }
            catch (ReflectiveOperationException e)
            {
                // apply cannot throw checked exceptions, so reflection failures are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
