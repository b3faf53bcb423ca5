// Stand-in for the process-reporting client library: the reporting server's report-engine service (a remote bean).
package com.emc.documentum.bpm.common.services.report;

import com.emc.documentum.bpm.common.domain.ObjectID;
import com.emc.documentum.bpm.common.domain.filter.EntityFiltersItemsKeysDO;
import com.emc.documentum.bpm.common.domain.report.ReportDO;
import com.emc.documentum.bpm.common.domain.report.ReportUserOptionsDO;

import java.util.List;

public interface ReportEngineService
{
    ReportDO populateReportResultSets(String reportName, String reportPath, ReportUserOptionsDO options);

    ReportDO populateReportResultSets(ObjectID reportId, ReportUserOptionsDO options);

    List retrieveAccessibleReports(ReportDO example);

    EntityFiltersItemsKeysDO getReportWebFilters(String reportName, String reportPath);

    List retrieveReportEntitiesByIds(List reportIds);
}
