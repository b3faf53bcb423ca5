// Stand-in for the process-reporting client library: the products a report can be rendered with.
package com.emc.documentum.bpm.common.enums.reports;

public enum ReportGeneratorProductEnum
{
    INETSOFT, CRYSTAL, FUSION_CHART
}
