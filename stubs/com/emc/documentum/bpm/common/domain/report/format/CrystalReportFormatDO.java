// Stand-in for the process-reporting client library: a report rendered from a report-designer (.rpt) file.
package com.emc.documentum.bpm.common.domain.report.format;

import com.emc.documentum.bpm.common.enums.reports.ReportGeneratorProductEnum;

public class CrystalReportFormatDO extends ReportFormatDO
{
    private byte[] m_rptContent;

    public ReportGeneratorProductEnum getReportGeneratorProduct()
    {
        return ReportGeneratorProductEnum.CRYSTAL;
    }

    public byte[] getRptContent()
    {
        return m_rptContent;
    }

    public void setRptContent(byte[] rptContent)
    {
        m_rptContent = rptContent;
    }
}
