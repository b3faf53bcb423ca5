// Stand-in for the process-reporting client library: the reporting server's report-category service (a remote bean).
package com.emc.documentum.bpm.common.services.report;

import com.emc.documentum.bpm.common.domain.ObjectID;

import java.util.List;

public interface ReportCategoryService
{
    /** Sub-categories and reports of a category, as ReportCategoryDO and ReportDO objects. */
    List getSubCategoriesAndReportsForDashboard(ObjectID categoryId, int depth);
}
