// Stand-in for the process-reporting client library: a report category (folder of reports).
package com.emc.documentum.bpm.common.domain.report;

import com.emc.documentum.bpm.common.domain.RootDO;

public class ReportCategoryDO extends RootDO
{
}
