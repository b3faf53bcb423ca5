// Stand-in for the process-reporting client library: a chart report as formatted by the server (chart file name and data XML).
package com.emc.documentum.bpm.common.domain.report.format;

import java.io.Serializable;

public class FusionChartFormattedReportDO implements Serializable
{
    private String m_swfName;
    private String m_dataXml;

    public FusionChartFormattedReportDO(String swfName, String dataXml)
    {
        m_swfName = swfName;
        m_dataXml = dataXml;
    }

    public String getSwfName()
    {
        return m_swfName;
    }

    public String getDataXml()
    {
        return m_dataXml;
    }
}
