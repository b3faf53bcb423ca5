package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;

import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.util.function.Function;

import org.junit.Test;

/** The controller's request bindings in the running application, over HTTP. */
public class WDKControllerOverHttpTest
{
    /** The preference cookie the pages write for tuser1 on repository main. */
    private static final String PREFERENCE_COOKIE =
        "d6_wdk_pref0=eJxTKc6zTUvMKU61UVTJRjBL82xLSotTiwyB7JQk29zEzDwbxZKM1NxU25TUtMTSnBKgRGIJTD0ARl4Xqw";

    /**
     * After a restart (the cookie jar's name mapping not loaded yet), a browser that kept its
     * preference cookie gets the login screen: the client environment is read from the cookie jar
     * before the environment service binds the request.
     */
    @Test
    public void browserWithCookiesGetsTheLoginAfterARestart() throws Exception
    {
        // Clearing the maps makes the cookie jar act as in a newly started application.
        WebAppTestServer.inApplication(ForgetCookieNames.class, null);
        // A new client sends only the cookie, so it carries no session.
        HttpResponse<String> page = new WebAppTestServer.Client().get("/component/main", "Cookie", PREFERENCE_COOKIE);
        assertEquals(page.body(), 200, page.statusCode());
        assertTrue(page.body(), page.body().contains("/wdk/system/login/login.jsp"));
    }

    /** In the application: the cookie jar's name mapping as a newly started application has it (not loaded). */
    public static final class ForgetCookieNames implements Function<String, Object>
    {
        public Object apply(String argument)
        {
            try
            {
                // The context class loader gives the application's copy of the class, which holds
                // the maps the server uses.
                Class<?> map = Class.forName("com.seldevia.web.common.CookieJar$CookieMap", true,
                    Thread.currentThread().getContextClassLoader());
                for (String name : new String[] {"s_aliasMap", "s_nameMap"})
                {
                    Field field = map.getDeclaredField(name);
                    field.setAccessible(true);
                    // Both fields are static, so the target is null; a null map means not loaded.
                    field.set(null, null);
                }
                return null;
            }
            catch (ReflectiveOperationException e)
            {
                throw new RuntimeException(e);
            }
        }
    }
}
