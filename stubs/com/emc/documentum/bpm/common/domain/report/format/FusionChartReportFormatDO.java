// Stand-in for the process-reporting client library: a report rendered as a chart, with its series columns.
package com.emc.documentum.bpm.common.domain.report.format;

import com.emc.documentum.bpm.common.enums.reports.ReportGeneratorProductEnum;

import java.io.Serializable;

public class FusionChartReportFormatDO extends ReportFormatDO
{
    private DataSourceColumn[] m_seriesValuesColumns = new DataSourceColumn[0];

    public ReportGeneratorProductEnum getReportGeneratorProduct()
    {
        return ReportGeneratorProductEnum.FUSION_CHART;
    }

    public DataSourceColumn[] getSeriesValuesColumns()
    {
        return m_seriesValuesColumns;
    }

    public void setSeriesValuesColumns(DataSourceColumn[] columns)
    {
        m_seriesValuesColumns = columns;
    }

    /** One column of a report data source. */
    public static class DataSourceColumn implements Serializable
    {
        private String m_name;

        public DataSourceColumn(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }
    }
}
