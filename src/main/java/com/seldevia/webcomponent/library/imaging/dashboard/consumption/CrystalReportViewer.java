package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import com.crystaldecisions.report.web.viewer.CrystalReportInteractiveViewer;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.webcomponent.library.imaging.dashboard.env.DashboardEnv;
import com.seldevia.webcomponent.library.imaging.dashboard.env.EncodingUtil;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The Class CrystalReportViewer.
 * This class is responsible for returning the Crystal Report interactive Viewer object to the View layer
 */
public class CrystalReportViewer
{
	
	/**  The _xml doc. */
	private static Document _xmlDoc = null;
	
	/**  The context. */
	private static ServletContext context = null;
	
	/**
	 * Gets the viewer.
	 *
	 * @param request the request
	 * @param context the context
	 * @param report the report
	 * @return the viewer
	 */
	public static CrystalReportInteractiveViewer getViewer(HttpServletRequest request, ServletContext context, Report report) throws ReportException
	{
		// Kept statically so getPropertyValue can resolve the properties file; the context of the
		// most recent call is the one used.
		CrystalReportViewer.context = context;
		CrystalReportInteractiveViewer crvInteractiveViewer = new CrystalReportInteractiveViewer();
		crvInteractiveViewer.setName("Crystal_Report_Interactive_Viewer");
		crvInteractiveViewer.setBestFitPage(true);
		crvInteractiveViewer.setReuseParameterValuesOnRefresh(true);
		crvInteractiveViewer.setHasLogo(false);
		crvInteractiveViewer.setOwnPage(true);
		
		// URI - pointing back to the servlet itself
		StringBuffer reportURI =  new StringBuffer(request.getRequestURI()).append("?").
							      append("reportId").append("=").append(report.getReportId().toString()).
									append("&").
							   append("reportName").append("=").append(EncodingUtil.urlEencodeString(report.getReportName())).
									append("&").
							   append("reportPath").append("=").append(EncodingUtil.urlEencodeString(report.getReportPath())).
									append("&").
							   append("filterExpression").append("=").append(EncodingUtil.urlEencodeString(report.getExpression())).
									append("&").
							   append("reportType").append("=").append(report.getReportType());
		// Both gototext and drType must be present; the value sent is always the literal
		// drilldown_type, not the drType from the request.
		if((request.getParameter("gototext") != null) && (request.getParameter("drType") != null))
		{
			reportURI.append("&").
					  append("drType").append("=").append("drilldown_type");
		}
		
		crvInteractiveViewer.setURI(reportURI.toString());
		
		//Set properties for the report Viewer
		crvInteractiveViewer.setDisplayGroupTree(getPropertyValue("DisplayGroupTree"));
		// Each flag is read from one element of the properties XML; a missing element or
		// unreadable file gives true, so features default to enabled.
		crvInteractiveViewer.setHasHelpButton(getPropertyValue("HasHelpButton"));
		crvInteractiveViewer.setEnableDrillDown(getPropertyValue("EnableDrillDown"));
		crvInteractiveViewer.setHasExportButton(getPropertyValue("HasExportButton"));
		crvInteractiveViewer.setHasPrintButton(getPropertyValue("HasPrintButton"));
		crvInteractiveViewer.setShowAdvSearchFieldsTab(getPropertyValue("ShowAdvSearchFieldsTab"));
		crvInteractiveViewer.setHasRefreshButton(getPropertyValue("HasRefreshButton"));
		crvInteractiveViewer.setHasPageNavigationButtons(getPropertyValue("HasPageNavigationButtons"));
		crvInteractiveViewer.setDisplayToolbar(getPropertyValue("DisplayToolbar"));
		crvInteractiveViewer.setHasGotoPageButton(getPropertyValue("HasGotoPageButton"));
		crvInteractiveViewer.setHasPageBottomToolbar(getPropertyValue("HasPageBottomToolbar"));
		crvInteractiveViewer.setHasZoomFactorList(getPropertyValue("HasZoomFactorList"));
		
		return crvInteractiveViewer;
	}	
	
	
	/**
	 * Gets the property value.
	 *
	 * @param propName the prop name
	 * @return the property value
	 */
	private static boolean getPropertyValue(String propName)
	{
		try
		{
			// The XML is parsed once and kept for the life of the class, so later edits to the
			// file are not seen. If loading fails, _xmlDoc stays null and each call retries.
			if(_xmlDoc == null)
			{
				String propertiesFileName = context.getRealPath((String)DashboardEnv.getKeyValue("crystalProps"));
				InputStream ins = new FileInputStream(propertiesFileName);
				
				if(ins != null)
				{
					SAXReader reader = new SAXReader();
					_xmlDoc = reader.read(ins);
					ins.close();
				}
			}
			String retrievedValue = CrystalReportViewer.getReportPropertyValue(propName,_xmlDoc);
			// Only the text "true" (any case) gives true; empty or other text gives false.
			return Boolean.valueOf(retrievedValue).booleanValue();
		}
		catch(Exception e)
		{
			//Return true, if the property is not defined.
			DfLogger.error(null, "Could not find crystal properties xml : "+e.getMessage(), null , e);
			return true;
		}
	}
	
	/**
	 * Gets the report property value.
	 *
	 * @param xPath the x path
	 * @param xmlDoc the xml doc
	 * @return the report property value
	 */
	public static String getReportPropertyValue(String xPath, Document xmlDoc)
	{
		try
		{
			// The name is evaluated as an XPath relative to the root, e.g. "HasZoomFactorList"
			// selects the child element of that name. No match leaves property null, and the
			// exception falls through to "true".
			Element property =  (Element)xmlDoc.getRootElement().selectSingleNode(xPath);
			String retValue = property.getText();
			
			return retValue;
		}
		catch(Exception e)
		{
			//Return "true", if the property is not defined.
			DfLogger.error(null, "Could not find crystal properties xml : "+e.getMessage(), null , e);
			return "true";
		}
	}
}
