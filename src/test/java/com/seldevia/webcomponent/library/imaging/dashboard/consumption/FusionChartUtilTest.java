package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.seldevia.web.WebAppTestServer;
import com.seldevia.web.common.HttpSessionState;


import java.io.UnsupportedEncodingException;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

/**
 * What the dashboard reports servlet takes from the request for a chart (report type, cache flag,
 * fit mode) and the per-dashlet chart cache of the session.
 */
public class FusionChartUtilTest
{
    private final Map<String, Object> m_sessionAttributes = new HashMap<String, Object>();

    @After
    public void release()
    {
        HttpSessionState.releaseHttpSession(null);
    }

    private HttpServletRequest request(final String... params)
    {
        final HttpSession session = (HttpSession)Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
            new Class[] {HttpSession.class}, (proxy, m, a) -> {
                switch (m.getName())
                {
                    case "getAttribute": return m_sessionAttributes.get(a[0]);
                    case "setAttribute": m_sessionAttributes.put((String)a[0], a[1]); return null;
                    case "removeAttribute": m_sessionAttributes.remove(a[0]); return null;
                    case "getId": return "t6-dashboard";
                    default: return null;
                }
            });
        HttpSessionState.bindHttpSession(session);
        final Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < params.length; i += 2)
            map.put(params[i], params[i + 1]);
        return (HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, m, a) -> {
                switch (m.getName())
                {
                    case "getParameter": return map.get(a[0]);
                    case "getContextPath": return "/ctx";
                    case "getSession": return session;
                    default: return null;
                }
            });
    }

    @Test
    public void reportTypeAndCacheFlagComeFromTheRequest()
    {
        assertEquals(3, FusionChartUtil.getReportType(request("reportType", "2", "reportGenType", "Fusion")));
        assertEquals(2, FusionChartUtil.getReportType(request("reportType", "3", "reportGenType", "Crystal")));
        assertEquals(5, FusionChartUtil.getReportType(request("reportType", "5")));
        assertEquals(0, FusionChartUtil.getReportType(request()));
        assertTrue(FusionChartUtil.isReportCached(request("reportCache", " 1 ")));
        assertFalse(FusionChartUtil.isReportCached(request("reportCache", "0")));
        assertEquals("&scaleMode=exactFit", FusionChartUtil.getExactFitParam(request("exactFit", "TRUE")));
    }

    @Test
    public void chartsAreCachedPerDashletOfTheSession()
    {
        ArrayList links = new ArrayList(Arrays.asList("a?b"));
        FusionChartUtil.setFusionChartReport2CacheList(new Report(), "<chart/>", links, "Pie2D.swf", request("dashletId", "d1"));
        FusionChartUtil.setFusionChartReport2CacheList(new Report(), "<chart/>", links, "Bar.swf", request());

        ReportCache cached = FusionChartUtil.getFusionChartReportCacheList(request("dashletId", "d1"));
        assertEquals("Pie2D.swf", cached.getSwfName());
        assertEquals("<chart/>", cached.getXmlData());
        assertSame(links, cached.getLinks());
        assertNull(FusionChartUtil.getFusionChartReportCacheList(request("dashletId", "d2")));

        FusionChartUtil.cleanReportCache(request());
        assertNull(FusionChartUtil.getFusionChartReportCacheList(request("dashletId", "d1")));
    }

    /** A chart's link to a report whose name has apostrophes stays one string of the chart page's script. */
    @Test
    public void chartPageKeepsALinkWithApostrophesInItsScriptString()
    {
        ArrayList links = new ArrayList(Arrays.asList("/servlet/DashboardReportsServlet?reportName=O'Brien's claims"));
        String page = FusionChartReportViewer.createChart(request("width", "400", "height", "300"), "Pie2D.swf", "", "data",
            "report_div", false, false, links);
        assertTrue(page, page.contains("var report_0='/servlet/DashboardReportsServlet?reportName=O\\u0027Brien\\u0027s claims';"));
    }

    @Test
    public void aStringPartIsWhatStandsBetweenItsMarks()
    {
        assertEquals("b", FusionChartUtil.getStringPart("a[b]c", "[", "]"));
        assertNull(FusionChartUtil.getStringPart("abc", "[", "]"));
    }

    /** A chart size from the request goes into the chart data's links as a URL parameter, so the data stays well formed. */
    @Test
    public void chartSizeGoesIntoTheLinksEncoded() throws Exception
    {
        String link = (String)WebAppTestServer.inApplication(LinkOfChart.class, "100%");
        assertTrue(link, link.contains("&chartWidth=100%25&chartHeight=3%2200&"));
    }

    /** The link of a chart's data for the width given and height 3"00, as the application (its dashboard settings) makes it. */
    public static final class LinkOfChart implements Function<String, Object>
    {
        public Object apply(String width)
        {
            ArrayList links = new ArrayList();
            try
            {
                FusionChartUtil.getParsedXmlData(URLEncoder.encode("<chart><set value='1' link='${servlet.location}?reportName=a'/></chart>",
                    "UTF-8"), "/servlet/DashboardReportsServlet", new FusionChartUtilTest().request("width", width, "height", "3\"00"), links);
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
            finally
            {
                HttpSessionState.releaseHttpSession(null);
            }
            return links.get(0);
        }
    }
}
