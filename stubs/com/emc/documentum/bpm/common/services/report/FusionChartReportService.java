// Stand-in for the process-reporting client library: the reporting server's chart-report service (a remote bean).
package com.emc.documentum.bpm.common.services.report;

import com.emc.documentum.bpm.common.domain.report.ReportUserOptionsDO;
import com.emc.documentum.bpm.common.domain.report.format.FusionChartFormattedReportDO;

public interface FusionChartReportService
{
    FusionChartFormattedReportDO getFusionChartFormattedReport(String reportPath, String reportName, ReportUserOptionsDO options);
}
