/*
 * Answers the dashboard client's data calls, selected by the numeric "action" request parameter,
 * and replies with XML for most actions. Actions cover BAM process and report-category listings,
 * report filter definitions for in-place, embedded and drill-down filters, the alert list, alert
 * updates, simulation file downloads, and a DQL listing of processes from the current docbase.
 * Each handler builds its own request objects and calls the BAM service through
 * bamUserAdapter(request). Handler exceptions are caught in doGet and reported through
 * sendBrowserError: code 4 for InvalidDocbaseException and code 2 for other failures, while
 * ServletException and IOException propagate.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.servlets;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.dashboard.Constants;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.Report;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.InvalidDocbaseException;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.PaXMLDom4JUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.env.EncodingUtil;
import com.emc.documentum.bpm.common.domain.ObjectID;
import com.emc.documentum.bpm.common.domain.RootDO;
import com.emc.documentum.bpm.common.domain.bam.AlarmDO;
import com.emc.documentum.bpm.common.domain.filter.EntityFiltersItemsKeysDO;
import com.emc.documentum.bpm.common.domain.report.ReportCategoryDO;
import com.emc.documentum.bpm.common.domain.report.ReportDO;
import com.emc.documentum.bpm.common.domain.report.ReportDataSourceDO;
import com.emc.documentum.bpm.common.domain.report.format.FusionChartReportFormatDO;
import com.emc.documentum.bpm.common.enums.reports.ReportGeneratorProductEnum;
import com.emc.documentum.bpm.common.services.bam.BamSimulationService;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.rowset.CachedRowSet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.Validate;
import org.dom4j.Element;
import org.w3c.dom.Node;

public class DashboardServicesServlet extends MainServlet
{

	

	
	public final void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		
		// The request encoding is set before any parameter is read so that body parameters decode
		// as UTF-8. The response encoding makes the XML replies UTF-8.
		request.setCharacterEncoding(Constants.UTF_ENCODING);	
		response.setCharacterEncoding(Constants.UTF_ENCODING);
		
		
		
		
		// A missing action parameter becomes 0 and falls to the default branch. The parsing runs
		// before the try block, so a non-numeric value is not handled by the catch clauses below.
		int action = Integer.parseInt((request.getParameter("action") == null) ? "0" : request.getParameter("action"));
		
        try
        {
			// Action codes map to handlers as follows: 4 reports list, 7 BAM process list, 8
			// filter definition, 9 alert list, 10 alert update, 11 simulation file, 12 docbase
			// process list and 14 drill-down filter. Code 13 always forwards to
			// REPORT_FILTER_ERROR.
			switch(action)
			{

				case 7:
				{
					 retrieveProcessList(request, response);
					 break;
				}
				case 8:
				{
					 retrieveReportFilterDefinition(request, response);
					 break;
				}	
				case 4:
				{
					processReportsListHttpRequest(request, response);
					break;
				}
				case 9:
				{
					alertReportHttpRequest(request, response);
					break;
				}
				case 10:
				{
					updateAlert(request, response);
					break;
				}	
				case 11:
                {
					processGetSimulationFileHttpRequest(request, response);
                    break;
                }	
				case 12:
				{
					processContentServerProcessListHttpRequest(request, response);
					break;
				}

				case 14:
				{
					retrieveReportDrilldownFilter(request, response);
					break;
				}
				case 13:			
					 forwardErrorJsp(request, response, "REPORT_FILTER_ERROR", 2);
				break;
								
				default:
				{
					sendBrowserError(request,response,"undefined servlet action ",2);
				}
		    }
		}
		catch(ServletException e)
		{
			// Servlet and I/O exceptions are rethrown before the handlers below so that they reach
			// the container unchanged.
			throw e;
		}
		catch(IOException e)
		{
			throw e;
		}		
		catch (InvalidDocbaseException e)
		{
			// A BAM communication failure is sent to the browser with error level 4, while every
			// other exception uses level 2.
			DfLogger.error(null,"BAM server communication failed: " + e.getMessage(), null, e);
			sendBrowserError(request,response,e.getMessage(),4);
		}		
		catch(Exception e)
		{
			DfLogger.error(null," retrieve Report Filter Definition error: " + e.getMessage(), null, e);
			sendBrowserError(request,response,e.getMessage(),2);
		}
	}

	
	/**
	 * 
	 * Gets the filter definition XML to drill Down into the Report
	 * @param request
	 * @param response
	 * @throws InvalidDocbaseException
	 * @throws Exception
	 */
	private void retrieveReportDrilldownFilter(HttpServletRequest request,HttpServletResponse response) throws InvalidDocbaseException, Exception
	{
		 // The drill-down path asks the service for the report's web filter to get the filter item
		 // keys and entity type. It then fetches the actual filter data for those keys and returns
		 // it as a filter items definition.
		 String reportName = (request.getParameter("reportName") == null) ? "" : request.getParameter("reportName");
		 reportName = EncodingUtil.decodeString(reportName);
		 
		 String reportPath = (request.getParameter("reportPath") == null) ? "" : request.getParameter("reportPath");
		 reportPath = EncodingUtil.decodeString(reportPath);
		 
		 BamUserAdapter bamAdapter = this.bamUserAdapter(request);
		 Report report = new Report();
		 report.setReportPath(reportPath);
		 report.setReportName(reportName);
		 
		 
		 
		 EntityFiltersItemsKeysDO filterItems = (EntityFiltersItemsKeysDO)bamAdapter.getReportWebFilter(report);
		 List filterItemKeys = filterItems.getFilterItemKeysDO();
		 String entityType = filterItems.getEntityType();
		
		 List filterDataList = (List)bamAdapter.getFilterData(filterItemKeys, entityType);
		 String response_xml = Report.generateFilterItemsDef(filterDataList, entityType);
		 sendXmlToClient(request,response,response_xml);
	}
	
	

	
	/**
	 * Sends the filter items or the filter configuration of a report to the client.
	 * Errors are passed to the caller.
	 * @param request
	 * @param response
	 */
	private void retrieveReportFilterDefinition(HttpServletRequest request,HttpServletResponse response) throws InvalidDocbaseException,Exception
	{
		 // Request parameters are read here. Text values are URL-decoded, a missing reportId
		 // becomes ObjectID "0" and a missing entityType becomes "".
		 String dashletId          = request.getParameter("dashletId");
         ObjectID reportId         = (request.getParameter("reportId") == null) ? new ObjectID("0") : new ObjectID(request.getParameter("reportId"));
         String reportFilterExpr   = (request.getParameter("filterExpression") == null) ? "" : request.getParameter("filterExpression");    
         reportFilterExpr = EncodingUtil.decodeString(reportFilterExpr);
         String reportName         = (request.getParameter("reportName") == null) ? "" : request.getParameter("reportName");
         reportName = EncodingUtil.decodeString(reportName);
         String reportPath         = (request.getParameter("reportPath") == null) ? "" : request.getParameter("reportPath");
         reportPath = EncodingUtil.decodeString(reportPath);
         String filtersStr         = request.getParameter("filtersCount");
         String reportFilterExprID = null;
         String definitionName     = null;
 		 String entityType         = (request.getParameter("entityType") == null) ? "":request.getParameter("entityType");
		 BamUserAdapter bamAdapter = this.bamUserAdapter(request);

		   // The presence of filtersCount selects the in-place mode, which returns filter data for
		   // keys listed in the request. Without it, embedded mode derives the keys from the
		   // report itself and returns only the filter configuration.
		   if (filtersStr != null)  // Inplace report filter
		   {
			 
			 int filterSize = Integer.parseInt(filtersStr);
			 // each filter is described by its own request parameters
			 filterSize = Math.min(filterSize, request.getParameterMap().size());
			  
			 // If the count is zero or negative, nothing is written to the response.
			 if (filterSize > 0)
			 {
				List filterKeys = new LinkedList();
				// Parameter names are numbered from 1. With a count of 2 the loop reads filterId1,
				// definitionName1, filterId2 and definitionName2, and a missing parameter gives a
				// null field on that key.
				for (int i = 1; i <= filterSize; i++)
		        {
					 EntityFiltersItemsKeysDO.FilterItemKeyDO key = new EntityFiltersItemsKeysDO.FilterItemKeyDO();
					 reportFilterExprID = "filterId" + i;
				     key.setInternalCode (request.getParameter(reportFilterExprID));				        
				     definitionName = "definitionName"+ i;
				     key.setFilterDefinitionName(request.getParameter(definitionName));
				     filterKeys.add(key);
		        }
				 String response_xml = null;				 List filterDataList = (List)bamAdapter.getFilterData(filterKeys, entityType);
				 response_xml = Report.generateFilterItemsDef(filterDataList, entityType);
				 sendXmlToClient(request,response,response_xml);
     		 }
		   }
		   else  // Embedded Filter
		   {
		        
				Report report = new Report();
				report.setExpression(reportFilterExpr);
				report.setReportId(reportId);
				report.setReportPath(reportPath);
				report.setReportName(reportName);
				
				// Embedded mode looks up the filter keys from the report's id, path, name and
				// expression, and sends the configuration definition instead of filter data.
				EntityFiltersItemsKeysDO  entityKeys = (EntityFiltersItemsKeysDO)bamAdapter.getReportWebFilter(report); 
				List filterItemKeys = entityKeys.getFilterItemKeysDO();
				String response_xml = Report.generateFilterConfigDef(filterItemKeys, entityKeys.getEntityType());
				 sendXmlToClient(request,response,response_xml);		
		   } 
	}
	
	
	/**
	 * Gets the process list from the bam server
	 * @param request
	 * @param response
	 */
	private void retrieveProcessList(HttpServletRequest request, HttpServletResponse response) throws InvalidDocbaseException,Exception
	{		
		BamUserAdapter bamAdapter = bamUserAdapter(request);	
		List processList = (List)bamAdapter.getProcessList();
		String responseData = com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process.generateListXml(processList);
		sendXmlToClient(request,response,responseData);
	}
	
	
	/**
	 * Lists the direct members of one BAM report category as <element> children of an <elements>
	 * root. Each child is tagged as a category or a report, and its parentid is the requested
	 * category's id.
	 */
	public void processReportsListHttpRequest(HttpServletRequest request, HttpServletResponse response) throws InvalidDocbaseException, Exception
	{
		org.dom4j.Document document = org.dom4j.DocumentFactory.getInstance().createDocument();
		
		Element elements = document.addElement("elements");
		
		Element element = null;
		
		int     reportType = 0;
	
		
		// Without a categoryId the listing starts from the ObjectID made of sixteen zeros.
		ObjectID categoryId = request.getParameter("categoryId") == null ? new ObjectID("0000000000000000" ):new ObjectID(request.getParameter("categoryId"));
		
		BamUserAdapter bamAdapter = this.bamUserAdapter(request);
		List reportsList = (List)bamAdapter.getCategoryMembers (categoryId);
		
		for(int index = 0 ; index < reportsList.size(); index++)
		{
			RootDO repService = (RootDO)reportsList.get(index);
			
			// Members that are neither categories nor reports are skipped.
			if(repService instanceof ReportCategoryDO)
			{	
				ReportCategoryDO reportCategory = (ReportCategoryDO)repService;							
				element = elements.addElement("element")
				.addAttribute("name", reportCategory.getName())
				.addAttribute("id", String.valueOf(reportCategory.getId()))
				.addAttribute("type", "category")
				.addAttribute("parentid", categoryId.getStringVal());						 
			}
			else if(repService instanceof ReportDO)
			{
					ReportDO reportDO = (ReportDO)repService;
					String reportPath = reportDO.getDmFolder().getFolderPath();
				
					// Reports that have no report format are left out of the list.
					if(reportDO.getReportFormat() != null)
					{
						ReportGeneratorProductEnum  reportGeneratorProduct = reportDO.getReportFormat().getReportGeneratorProduct();
					   // The product is mapped to FusionChart 3, Crystal 2 and InetSoft 1.
					   // DashboardReportsServlet renders types 2 and 3.
					   if (reportGeneratorProduct == ReportGeneratorProductEnum.FUSION_CHART)
				    	   reportType = 3;
					   if (reportGeneratorProduct == ReportGeneratorProductEnum.CRYSTAL)
				    	   reportType = 2;
						if (reportGeneratorProduct == ReportGeneratorProductEnum.INETSOFT)   
				    	   reportType = 1; 
				 
						element = elements.addElement("element")
						.addAttribute("name", reportDO.getName())
						.addAttribute("id", String.valueOf(reportDO.getId()))
						.addAttribute("reportType", String.valueOf(reportType))
						.addAttribute("type", "report")
						.addAttribute("reportPath", reportPath)
						.addAttribute("parentid", categoryId.getStringVal());
					}

			}
		}
		
		

		// The whole list is sent in one reply only after every member has been added.
		sendXmlToClient(request, response, document.asXML());		
	}
	
	/**
	 * Updates the status and log note of an alert.
	 * @param request
	 * @param response
	 * @throws Exception 
	 * @throws InvalidDocbaseException 
	 */
	public void updateAlert(HttpServletRequest request, HttpServletResponse response) throws Exception, InvalidDocbaseException
	{
		 // The status parameter must be an integer. If it is missing or non-numeric, the
		 // NumberFormatException is reported by doGet as a level 2 browser error. A successful
		 // update writes no response body.
		 String instanceId = request.getParameter("instanceID");
		 int status = Integer.parseInt(request.getParameter("status"));
		 String logNote = request.getParameter("logNote");
		 
		 AlarmDO alarmDo = new AlarmDO();
		 alarmDo.setInstanceID(instanceId);
		 alarmDo.setStatus(status);
		 alarmDo.setLogNote(logNote);
		 
		 BamUserAdapter bamAdapter = this.bamUserAdapter(request);
		 bamAdapter.updateAlert(alarmDo);		
	}
	
	public void alertReportHttpRequest(HttpServletRequest request,  
            HttpServletResponse response) throws InvalidDocbaseException,   
            Exception {  
        // The alert list always uses the same report, looked up in the service's path map under
        // the category path, a "/" and the report name.
        String category = "/System/BAM/Report Categories/BAM Internal Reports";  
        String reportName = "Alert List"; 
        BamUserAdapter bamAdapter = this.bamUserAdapter(request);  
        Report alertReport = (Report) bamAdapter.getReportListByPath().get(  
                category + "/" + reportName);  
  
        String reportFilterExpr = (request.getParameter("filterExpression") == null) ? ""  
                : request.getParameter("filterExpression");  
  
        // A blank or whitespace-only filter expression is passed to the service as null rather
        // than as an empty string.
        if (reportFilterExpr.trim().length() == 0) {  
            reportFilterExpr = null;  
        }  
        alertReport.setExpression(reportFilterExpr);
        alertReport.setReportPath(category);
        alertReport.setReportName(reportName);
        ReportDO rptDO = (ReportDO) bamAdapter.getAlertReportService(alertReport);  
  
        List dataSourcesList = rptDO.getDataSources();  
  
        FusionChartReportFormatDO fcReportFormatDO = (FusionChartReportFormatDO) rptDO  
                .getReportFormat();  
  
        FusionChartReportFormatDO.DataSourceColumn dataSourceColumnArr[] = fcReportFormatDO  
                .getSeriesValuesColumns();  
  
        // Validate throws IllegalArgumentException when the data source list is null, when it does
        // not hold exactly one source, or when that source is null. doGet reports that as a level
        // 2 browser error.
        Validate.notNull(dataSourcesList, "data sources mustn't be null");  
        Validate.isTrue(dataSourcesList.size() == 1,  
                "support only one data source");  
  
        ReportDataSourceDO rds = (ReportDataSourceDO) dataSourcesList.get(0);  
  
        Validate.notNull(rds, "first report data source mustn't be null");  
  
        CachedRowSet sr = (CachedRowSet) rds.getResultSet();  
  
        try {
  
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory  
                    .newInstance();  
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();  
            org.w3c.dom.Document doc = docBuilder.newDocument();  
            org.w3c.dom.Element Results = doc.createElement("Results");  
            doc.appendChild(Results);  
  
            // The result set's column count drives the inner loop, and the series-value columns of
            // the chart format are indexed in the same order to give each column's element name.
            int count = sr.getMetaData().getColumnCount();  
  
            while (sr.next()) {
                org.w3c.dom.Element Alert = doc.createElement("Alert");  
                Results.appendChild(Alert);  
  
                for (int i = 0; i < count; i++) {  
                	
                    String columnLabel =  dataSourceColumnArr[i].getName();  
                    if (columnLabel != null) {
                        // Removing spaces and parentheses turns a label into an XML element name,
                        // so "Due Date (UTC)" becomes "DueDateUTC". Columns whose label is null
                        // produce no element.
                        columnLabel = columnLabel.replaceAll(" ", "")  
                                .replaceAll("(\\()", "").replaceAll("(\\))", "");  
                        // Result set columns are 1-based, so format column i is read from result
                        // column i + 1.
                        Object field = sr.getObject(i + 1);   
                        org.w3c.dom.Element aField = doc.createElement(columnLabel);  
  
                        // A null database value still produces the element, but leaves it empty.
                        if (field != null) {  
                            Node fieldNameNode = doc.createTextNode(field  
                                    .toString());  
                            aField.appendChild(fieldNameNode);  
                        }  
                        Alert.appendChild(aField);  
                    }  
                }// end of Field   
            }// end of row   
            org.dom4j.Document submitDoc = PaXMLDom4JUtil.convertW3cDocumentToDom4jDocument(doc);  
            sendXmlToClient(request, response, submitDoc.asXML());  
        } catch (Exception e) {  
            // Any failure while building or sending the XML is replaced by a new exception that
            // carries only the localized message, and doGet sends that message as a level 2
            // browser error.
            throw new Exception(getMsg("ALERT_UPATE_FAILED"));  
        }  
    } 
	
	/**
	 * Fetches a BAM simulation file for the process id and filter value and sends it as a
	 * download.
	 */
	private void processGetSimulationFileHttpRequest(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		 String appPath = request.getContextPath();
		  
		 BamSimulationService bamSimulationService = this.bamUserAdapter(request).getBamSimulationService();
		  
		 String prId      = (request.getParameter("prId") == null) ? "" : request.getParameter("prId");
         String prName    = (request.getParameter("prName") == null) ? "" : request.getParameter("prName");
         prName = EncodingUtil.decodeString(prName);
		 String simuFilterEnum = (request.getParameter("simuFilterEnum") == null) ? "" : request.getParameter("simuFilterEnum");
	     String height    = (request.getParameter("height") == null) ? "" : request.getParameter("height");
         String width     = (request.getParameter("width") == null) ? "" : request.getParameter("width");
          
		 String simuFileData = bamSimulationService.getBAMSimulationFile(prId,simuFilterEnum);
          
         if(simuFileData != null)
         {
        	 // The download name is formed from the decoded process name and the filter value, so
        	 // "Claims" and "ALL" give "Claims_ALL.xs8".
        	 sendSimulateFileToClient(response,prName+"_"+simuFilterEnum+".xs8",simuFileData);
         }
         else
         {
        	 // A null file from the service is reported through doGet as a level 2 browser error
        	 // with the localized message.
        	 throw new Exception(getMsg("SIMULATION_FILE_GENERATION_FAILED"));
         }

	}
	
	/**
	 * Gets the process list associated with docbase 
	 */
	private void processContentServerProcessListHttpRequest(HttpServletRequest request,HttpServletResponse response) throws Exception, InvalidDocbaseException
	{
		IDfSession session = null;		
		try {
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		session = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
		
		
		}catch (Exception e) {
			// A failure to get a docbase session is wrapped in InvalidDocbaseException, which
			// doGet sends to the browser with error level 4.
			throw new InvalidDocbaseException(e ,getMsg("BAM_ERROR_SESSION_TIME_OUT"));

		}
		// In DQL, "(all)" queries every version of each dm_process rather than only the current
		// one, so one process can appear once per version label.
		String dqlQuery = "select object_name,r_object_id,r_version_label  from dm_process(all) where r_definition_state=2 and r_has_events=1 " ;
		IDfQuery query = new DfQuery();
		query.setDQL(dqlQuery);
		IDfCollection collection = query.execute(session, IDfQuery.DF_QUERY);
		
		org.dom4j.Document document = org.dom4j.DocumentFactory.getInstance().createDocument();
		org.dom4j.Element rootElt = document.addElement("elements");
		try
		{
			while(collection.next())
			{			
				org.dom4j.Element elt = rootElt.addElement("element").addAttribute("name", collection.getString("object_name"))
				.addAttribute("id", collection.getString("r_object_id"))
				.addAttribute("process_version_label", collection.getString("r_version_label"));
			}
		}finally
		{
			// The collection is closed and the session returned to the session manager even when
			// reading a row fails.
			if(collection != null)
			{
				collection.close();
			}

			SessionManagerHttpBinding.getSessionManager().release(session);
		}
		
		// The XML is sent only after the session has been released.
		sendXmlToClient(request, response, document.asXML());		
	}
	

	
	/**
	 * Delegates POST requests to doGet
	 * @param request
	 * @param response
	 */
	public final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// POST requests reuse the GET dispatch, so the action and its parameters may come from
		// either the query string or a form body.
		doGet(request, response);
	}
}
