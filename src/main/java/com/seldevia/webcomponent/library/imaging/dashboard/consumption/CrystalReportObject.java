package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.LocaleService;
import com.emc.documentum.bpm.common.domain.report.ReportDataSourceDO;
import com.emc.documentum.bpm.common.domain.report.format.CrystalReportFormatDO;

import java.io.File;
import java.io.FileOutputStream;

import javax.sql.RowSet;

/**
 * The Class CrystalReportObject.
 * This class is responsible for returning the corresponding report client document required to construct the viewer object.
 */
public class CrystalReportObject 
{
	
	/**
	 * Gets the report client document.
	 *
	 * @param report the report
	 * @return the report client document, or null if it could not be created
	 */
	public static ReportClientDocument getReportClientDocument(Report report)
	{
		try
		{
			byte[] fileContent = ((CrystalReportFormatDO)report.getReportObject()).getRptContent();
			
			File cacheDir = new File("_CrystalTempCahcedReports");
			// The folder is resolved against the process working directory and created only when
			// absent; mkdir creates just this one level.
			if(!new File(cacheDir.getCanonicalPath()).exists())
				cacheDir.mkdir();
			
			// One file per report id, so a later call for the same report overwrites it, e.g. id
			// 42 gives <cwd>/_CrystalTempCahcedReports/42.rpt.
			String reportPath = cacheDir.getCanonicalPath() + File.separator + report.getReportId().toString()+".rpt";
			writeToFileSystem(reportPath,fileContent);
			ReportClientDocument reportClientDocument = new ReportClientDocument();
			reportClientDocument.setLocale(LocaleService.getLocale());
			// The file must be fully written and closed before open reads it from this path.
			reportClientDocument.open(reportPath, 0);
			
			setDataSource(reportClientDocument, report);
			return reportClientDocument;
		}
		catch (Exception e)
		{
			// Any failure, including an empty data source list, yields null, so callers must check
			// the result.
			DfLogger.error(null, "Could not create crystal report from rpt file: "+e.getMessage(), null , e);
			return null;
		}
	}
	
	
	/**
	 * Only the first data source of the report is bound; the others are ignored.
	 */
	private static void setDataSource(ReportClientDocument reportClientDocument, Report report) throws ReportSDKException
	{
		
		// Set the data store for this report object.
	    RowSet rowSet = ((ReportDataSourceDO)report.getDataSources().get(0)).getResultSet();
	    reportClientDocument.getDatabaseController().setDataSource(rowSet, null, null);
	
	}
	
	private static void writeToFileSystem(String path, byte[] fileContent) throws Exception
	{
		File fNew = new File(path);
		FileOutputStream out = new FileOutputStream(fNew);
		out.write(fileContent);
		out.flush();
		out.close();
	}
}
