// Stand-in for the report server SDK: the interactive report viewer. It keeps its settings; as
// no report engine is installed, rendering a request fails with ReportSDKException.
package com.crystaldecisions.report.web.viewer;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Records the viewer's name, address, report source and display options but never reads them back,
 * unlike the real viewer, whose options shape the page it renders; here every render request
 * fails, and dispose only drops the report source and the options.
 */
public class CrystalReportInteractiveViewer
{
    private String m_name;
    private String m_uri;
    private Object m_reportSource;
    private final Map m_options = new HashMap();

    public void setName(String name)
    {
        m_name = name;
    }

    public void setURI(String uri)
    {
        m_uri = uri;
    }

    public void setReportSource(Object reportSource)
    {
        m_reportSource = reportSource;
    }

    public void setBestFitPage(boolean value)
    {
        m_options.put("BestFitPage", Boolean.valueOf(value));
    }

    public void setReuseParameterValuesOnRefresh(boolean value)
    {
        m_options.put("ReuseParameterValuesOnRefresh", Boolean.valueOf(value));
    }

    public void setHasLogo(boolean value)
    {
        m_options.put("HasLogo", Boolean.valueOf(value));
    }

    public void setOwnPage(boolean value)
    {
        m_options.put("OwnPage", Boolean.valueOf(value));
    }

    public void setDisplayGroupTree(boolean value)
    {
        m_options.put("DisplayGroupTree", Boolean.valueOf(value));
    }

    public void setHasHelpButton(boolean value)
    {
        m_options.put("HasHelpButton", Boolean.valueOf(value));
    }

    public void setEnableDrillDown(boolean value)
    {
        m_options.put("EnableDrillDown", Boolean.valueOf(value));
    }

    public void setHasExportButton(boolean value)
    {
        m_options.put("HasExportButton", Boolean.valueOf(value));
    }

    public void setHasPrintButton(boolean value)
    {
        m_options.put("HasPrintButton", Boolean.valueOf(value));
    }

    public void setShowAdvSearchFieldsTab(boolean value)
    {
        m_options.put("ShowAdvSearchFieldsTab", Boolean.valueOf(value));
    }

    public void setHasRefreshButton(boolean value)
    {
        m_options.put("HasRefreshButton", Boolean.valueOf(value));
    }

    public void setHasPageNavigationButtons(boolean value)
    {
        m_options.put("HasPageNavigationButtons", Boolean.valueOf(value));
    }

    public void setDisplayToolbar(boolean value)
    {
        m_options.put("DisplayToolbar", Boolean.valueOf(value));
    }

    public void setHasGotoPageButton(boolean value)
    {
        m_options.put("HasGotoPageButton", Boolean.valueOf(value));
    }

    public void setHasPageBottomToolbar(boolean value)
    {
        m_options.put("HasPageBottomToolbar", Boolean.valueOf(value));
    }

    public void setHasZoomFactorList(boolean value)
    {
        m_options.put("HasZoomFactorList", Boolean.valueOf(value));
    }

    /**
     * Rendering needs the report engine, which this installation does not have.
     */
    public void processHttpRequest(HttpServletRequest request, HttpServletResponse response,
        ServletContext context, Writer writer) throws ReportSDKException
    {
        // The real viewer writes the viewer page for the request to the response; this stub always
        // throws, whatever the request, so callers only ever reach their error path.
        throw new ReportSDKException("No report engine is installed: viewer " + m_name + " cannot render " + m_uri + ".");
    }

    public void dispose()
    {
        m_reportSource = null;
        m_options.clear();
    }
}
