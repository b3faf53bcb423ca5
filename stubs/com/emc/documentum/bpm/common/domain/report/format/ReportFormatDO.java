// Stand-in for the process-reporting client library: base of the report formats, naming the product that renders it.
package com.emc.documentum.bpm.common.domain.report.format;

import com.emc.documentum.bpm.common.enums.reports.ReportGeneratorProductEnum;

import java.io.Serializable;

public abstract class ReportFormatDO implements Serializable
{
    public abstract ReportGeneratorProductEnum getReportGeneratorProduct();
}
