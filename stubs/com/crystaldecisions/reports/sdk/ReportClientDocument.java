// Stand-in for the report server SDK: a report document opened from a report file. There is no
// report engine here: the document keeps its file, locale and data source, and has no report
// source to render.
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.File;
import java.util.Locale;

public class ReportClientDocument
{
    private Locale m_locale;
    private String m_reportPath;
    private final DatabaseController m_databaseController = new DatabaseController();

    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    /**
     * Opens the report file; it must exist.
     */
    public void open(String reportPath, int options) throws ReportSDKException
    {
        if (reportPath == null || !new File(reportPath).isFile())
        {
            throw new ReportSDKException("Report file not found: " + reportPath);
        }
        m_reportPath = reportPath;
    }

    public DatabaseController getDatabaseController()
    {
        return m_databaseController;
    }

    /**
     * Rendering a report needs the report engine, which this installation does not have.
     */
    public Object getReportSource() throws ReportSDKException
    {
        // Always throws here, unlike the real SDK, which returns the open report's source.
        throw new ReportSDKException("No report engine is installed: report " + m_reportPath + " cannot be rendered.");
    }

    public void close()
    {
        m_reportPath = null;
    }
}
