// Stand-in for the process-reporting client library: a report definition and, once run, its data sources.
package com.emc.documentum.bpm.common.domain.report;

import com.emc.documentum.bpm.common.domain.ObjectID;
import com.emc.documentum.bpm.common.domain.RootDO;
import com.emc.documentum.bpm.common.domain.report.format.ReportFormatDO;

import java.util.ArrayList;
import java.util.List;

public class ReportDO extends RootDO
{
    private List m_dataSources = new ArrayList();
    private DmFolderDO m_dmFolder;
    private ObjectID m_linkedFolder;
    private ReportFormatDO m_reportFormat;
    private boolean m_populateFolder;

    public List getDataSources()
    {
        return m_dataSources;
    }

    public void setDataSources(List dataSources)
    {
        m_dataSources = dataSources;
    }

    public DmFolderDO getDmFolder()
    {
        return m_dmFolder;
    }

    public void setDmFolder(DmFolderDO dmFolder)
    {
        m_dmFolder = dmFolder;
    }

    public ObjectID getLinkedFolder()
    {
        return m_linkedFolder;
    }

    public void setLinkedFolder(ObjectID linkedFolder)
    {
        m_linkedFolder = linkedFolder;
    }

    public ReportFormatDO getReportFormat()
    {
        return m_reportFormat;
    }

    public void setReportFormat(ReportFormatDO reportFormat)
    {
        m_reportFormat = reportFormat;
    }

    public boolean isPopulateFolder()
    {
        return m_populateFolder;
    }

    public void setPopulateFolder(boolean populateFolder)
    {
        m_populateFolder = populateFolder;
    }
}
