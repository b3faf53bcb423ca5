package com.seldevia.web.env;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.WebAppTestServer;

import java.util.function.Function;

import javax.servlet.jsp.JspFactory;

import org.junit.Test;

/**
 * The inline webform page: its tag puts its own JSP factory in place while the included form renders, and puts the
 * container's back when the tag is done, so pages compiled later get the container's factory.
 */
public class InlineWebformTagOverHttpTest
{
    @Test
    public void theContainersJspFactoryIsBackAfterTheInlineWebform() throws Exception
    {
        WebAppTestServer.Client browser = new WebAppTestServer.Client();
        browser.login("tuser1", "password");
        // The factory's class name is read inside the application before the page runs, so it can
        // be compared afterwards.
        String before = (String)WebAppTestServer.inApplication(DefaultFactory.class, null);

        // While the included form renders, this page puts its own factory in place.
        browser.get("/wdk/inlinewebform.jsp?inlinewebformurl=/component/main&enclosinguri=/component/main");

        assertEquals(before, WebAppTestServer.inApplication(DefaultFactory.class, null));
    }

    /** Runs in the application: the class of the process-wide default JSP factory. */
    public static final class DefaultFactory implements Function<String, Object>
    {
        public Object apply(String unused)
        {
            // A class name compares by value, unlike the factory object.
            return JspFactory.getDefaultFactory().getClass().getName();
        }
    }
}
