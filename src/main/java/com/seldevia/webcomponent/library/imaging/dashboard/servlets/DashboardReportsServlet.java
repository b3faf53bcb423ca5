/*
 * Serves one dashboard report per request: it reads the report id, name, path, type and filter
 * expression from request parameters into a Report, then picks a renderer by the numeric report
 * type. For type 2 a Crystal interactive viewer is built from the BAM service's report and writes
 * straight into the response. For type 3 FusionChart HTML is built from chart data that is either
 * replayed from the report cache or fetched from the BAM service and then cached. Any other type,
 * and any failure, ends in an error page. POST requests are handled exactly like GET.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.servlets;

import com.crystaldecisions.report.web.viewer.CrystalReportInteractiveViewer;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.webcomponent.library.imaging.dashboard.Constants;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.CrystalReportObject;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.CrystalReportViewer;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.FusionChartReportViewer;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.FusionChartUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.Report;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.ReportCache;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.InvalidDocbaseException;
import com.seldevia.webcomponent.library.imaging.dashboard.env.EncodingUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.util.Util;
import com.emc.documentum.bpm.common.domain.ObjectID;
import com.emc.documentum.bpm.common.domain.report.format.FusionChartFormattedReportDO;
import com.emc.documentum.bpm.common.exceptions.BamException;
import com.emc.documentum.bpm.common.exceptions.BamRuntimeException;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DashboardReportsServlet extends MainServlet
{
 

	/**
	 * Entry point for GET requests. IOException passes through unchanged, InvalidDocbaseException
	 * becomes a timeout error, and every other exception is mapped to an error page by
	 * forwardErrorJsp(request, response, Exception).
	 */
	public final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	    {


		try
		{
	        

	
			
			// The character encoding must be set before the first getParameter call, because only
			// then is it used to decode body parameters as UTF-8.
			request.setCharacterEncoding(Constants.UTF_ENCODING);	
				
			// A missing reportId becomes ObjectID "0". A missing filter expression, name or path
			// becomes an empty string, which is then run through EncodingUtil.decodeString.
			ObjectID reportId = (request.getParameter("reportId") == null) ? new ObjectID("0" ) : new ObjectID(request.getParameter("reportId"));		
			String expression = (request.getParameter("filterExpression") == null) ? "" : request.getParameter("filterExpression");
			expression = EncodingUtil.decodeString(expression,response);
			
			int reportType = FusionChartUtil.getReportType( request);
			String reportName = (request.getParameter("reportName") == null) ? "" : request.getParameter("reportName");
			reportName = EncodingUtil.decodeString(reportName,response);
	
			
			String reportPath = (request.getParameter("reportPath") == null) ? "" : request.getParameter("reportPath");
			reportPath = EncodingUtil.decodeString(reportPath,response);
			
			boolean isCached = FusionChartUtil.isReportCached(request);
			
			Report report = new Report();
			report.setReportType(reportType);
			report.setExpression(expression);
			report.setReportId(reportId);
			report.setReportName(reportName);
			report.setReportPath(reportPath);

			
			// The values 2 and 3 match the reportType attribute that DashboardServicesServlet
			// writes into the reports list for Crystal and FusionChart reports. Any other value,
			// including 1, leads to REPORT_TYPE_ERROR.
			switch (reportType)
			{
				case 2:
					processCrystalReportHttpRequest(request, response, report);
					break;
					
				case 3:
					processFusionChartReportHttpRequest(request, response, report);
					break;
					
				default:
					forwardErrorJsp(request, response, "REPORT_TYPE_ERROR", 2);
					break;			
			}
			
		}
		catch (IOException e)
		{
			// The IOException is rethrown so that the general Exception handler below does not
			// turn it into an error page.
			throw e;
		}
		catch (InvalidDocbaseException e)
		{
			// This handler must come before the general Exception handler. Otherwise a lost BAM or
			// docbase connection would be reported as a report error instead of a timeout.
			DfLogger.error(null,"BAM server communication failed: " + e.getMessage(), null, e);
			sendTimeoutError(request, response);			
		}		
		catch(Exception e)
		{   
			DfLogger.error(null," retrieve Report Filter Definition error: " + e.getMessage(), null, e);
			forwardErrorJsp(request, response, e);
		}


	}
	

	
	
	
	/**
	 * Builds the chart HTML from three values: the swf name, the parsed XML data and the list of
	 * rewritten links. All three come either from the cache or from a fresh service call, and the
	 * fresh result is stored in the cache for later requests.
	 */
	public void processFusionChartReportHttpRequest(HttpServletRequest request,HttpServletResponse response, Report report) throws InvalidDocbaseException, Exception
	{
		String swfName = null;
		String xmlData = null;
		ArrayList  modifiedLinks = null;
		
		ReportCache reportCache = null;
		boolean isCached =  FusionChartUtil.isReportCached(  request);
		boolean isCacheAvailableInThisSession = false;
		
		if (isCached)
		{
			// The cache is used only when the request marks the report as cached and the HTTP
			// session existed before this request. A session that is new on this request is always
			// sent down the service path.
			if (!request.getSession().isNew() )
			{
				isCacheAvailableInThisSession = true;
			}
		}
		
		if (isCacheAvailableInThisSession) // get from cache
		{
			reportCache = FusionChartUtil.getFusionChartReportCacheList( request );
			swfName = reportCache.getSwfName();
			xmlData = reportCache.getXmlData();
			modifiedLinks = reportCache.getLinks();
		}
		else    // get from service end
		{		  
			BamUserAdapter bamAdapter = this.bamUserAdapter(request);
			FusionChartFormattedReportDO fcReportServiceTmp = (FusionChartFormattedReportDO) bamAdapter.getFusionChartReportService(report );
			swfName = ( fcReportServiceTmp != null ) ? fcReportServiceTmp.getSwfName():null;
			String dataXml = fcReportServiceTmp.getDataXml();
			String servletUrl = request.getRequestURI();
			modifiedLinks = new ArrayList();
			// getParsedXmlData rewrites the data XML against the servlet URI and fills
			// modifiedLinks as it goes. The same list is stored in the cache next to the XML and
			// swf name, so a cached replay passes identical links to createChart.
			xmlData = FusionChartUtil.getParsedXmlData(dataXml,servletUrl,request,modifiedLinks);
			FusionChartUtil.setFusionChartReport2CacheList(  report,  xmlData,  modifiedLinks,  swfName,  request);
		}

		// Because null is passed, getFCObjectEltId returns "report_div" here.
		String objId = getFCObjectEltId(null);
		String chartUrl = getChartURL(swfName,request);
		sendHtmlToClient(request, response, FusionChartReportViewer.createChart(request, chartUrl, "",  xmlData, objId, false, false, modifiedLinks) );
	}
	
	
	
	/**
	 * Derives the chart element id from the report name by replacing each space with an
	 * underscore, so "Sales By Region" becomes "Sales_By_Region". A null report or an empty name
	 * gives "report_div".
	 */
	private String getFCObjectEltId(Report report) {
		
		String id = (report == null ? null:report.getReportName());
		if (Util.isEmptyString((id))) {
			//If reportname is not provided - return the default value
			return "report_div";
		}
		return id.replaceAll(" ", "_");
		
	}
	
	/**
	 * Builds the swf URL under the web application's context, so context "/app" and swf
	 * "Pie2D.swf" give "/app/taskspace/library/dashboard/swf/FusionCharts/Pie2D.swf". A null swf
	 * name only logs a warning and returns null.
	 */
	private String getChartURL(String swfName,HttpServletRequest request)
	{
		String chartFullUrl = null;
		if(swfName!=null)
		{			  
			  StringBuffer sb = new StringBuffer();
			  String contextPath = request.getContextPath();
			  sb.append(contextPath);
			  sb.append("/taskspace/library/dashboard/swf/FusionCharts/").append(swfName);
			  chartFullUrl = sb.toString();
		}
		
		else
		{
			DfLogger.warn(null,  "Fusion Chart resource name is NULL.", null, null);
		}
		
	
		return chartFullUrl;
	}
	
	
	/**
	 * Fetches the report from the BAM service, opens its client document and gives that document's
	 * report source to an interactive viewer, which renders the page directly into the response.
	 */
	public void processCrystalReportHttpRequest(HttpServletRequest request,HttpServletResponse response, Report report) throws InvalidDocbaseException, Exception
	{
		BamUserAdapter bamAdapter = this.bamUserAdapter(request);	
		Report crystalReportServiceTMP = bamAdapter.getCrystalReportService(report );
		
		ReportClientDocument crReportClientDoc = CrystalReportObject.getReportClientDocument(crystalReportServiceTMP);
		
		CrystalReportInteractiveViewer reportInteractiveViewer = CrystalReportViewer.getViewer(request,this.getServletContext(),crystalReportServiceTMP );
		reportInteractiveViewer.setReportSource(crReportClientDoc.getReportSource());
		reportInteractiveViewer.processHttpRequest (request, response, this.getServletContext(), null);
		
		
		// The document is closed and the viewer disposed only after processHttpRequest has written
		// the response, because the viewer reads the report source during that call.
		crReportClientDoc.close();
		reportInteractiveViewer.dispose();	
	}	
	

	
	
	
	/**
	 * Forwards the request to forward to the error page with the right error message.
	 * @param request
	 * @param response
	 */
    protected void forwardErrorJsp(HttpServletRequest request, HttpServletResponse response, Exception repEx)
    {
    	// Every path through this method leaves errorType at 2. Only the error code varies.
    	String errorCode = null;
    	int    errorType = -1;    	
		
    	BamException bamException = null;
    	
    	if(repEx instanceof BamException)
    	{
    		bamException = (BamException)repEx;
    		String msgCode = bamException.getMessageCode();
    		
    		// These three message codes all report that the filter cannot be applied to this
    		// report. The same check is repeated below for BamRuntimeException.
    		if(msgCode.equals("FilterEngineExpressionBuilder.no_filter_expr") ||
    		   msgCode.equals("ReportEngineServiceUtil.apply.filter.failed") ||
    		   msgCode.equals("FilterEngineExpressionBuilder.bad_token_name_for_entity"))
    		{
    			 errorCode = "FILTER_DOES_NOT_EXIST_FOR_THIS_REPORT";
    		}	

    		errorType = 2;
    	}
    	else if(repEx instanceof BamRuntimeException)
    	{
    		BamRuntimeException  bamRuntimeException = (BamRuntimeException)repEx;
    		String msgCode = bamRuntimeException.getMessageCode();
    		
    		if(msgCode.equals("FilterEngineExpressionBuilder.no_filter_expr") ||
    		   msgCode.equals("ReportEngineServiceUtil.apply.filter.failed") ||
    		   msgCode.equals("FilterEngineExpressionBuilder.bad_token_name_for_entity"))
    		{
    			 errorCode = "FILTER_DOES_NOT_EXIST_FOR_THIS_REPORT";
    		}	

    		errorType = 2;    		
    	}
    	
    	// This catches any exception that is not a BAM exception, and any BAM exception whose
    	// message code is not one of the three filter codes.
    	if(errorCode == null)
    	{
    		errorCode = "REPORT_VIEW_ERROR";
    		errorType = 2;
    	}
          	
    	forwardErrorJsp(request, response,errorCode, errorType);


    }



	
	/**
	 * POST requests reuse the GET handling, so parameters may arrive either in the query string or
	 * in a form body.
	 */
	public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doGet(request, response);
	}
	

}
