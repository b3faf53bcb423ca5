package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.library.imaging.dashboard.Constants;
import com.seldevia.webcomponent.library.imaging.dashboard.util.Util;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * The Class FusionChartUtil. This class provides utility methods to parse out
 * the XML data and build the XML data to be rendered by the Fusion Chart
 * component.
 */
public final class FusionChartUtil
{
	
	/**  Prefix of the JavaScript URL expression. */
	private static final String JAVASCRIPT_LINK_PREFIX = "javascript:";

	/**  Drill down enabled javascript function name. */
	public static final String JAVASCRIPT_FN_GOTOURL = "gotoURL";

	/**  XPath selecting the link attribute of a set element. */
	private static final String XPATH_ATTR_LINK = "@link";

	/**  XPath selecting the set elements of the XML data. */
	private static final String XPATH_NODE_SET = "//set";

	/**  XML header with utf-8 encoding prepended to the generated XML data. */
	private static final String XML_HEADER_UTF_8 = "<?xml version=\"1.0\" encoding=\""
		+ Constants.UTF_ENCODING + "\" ?>";
	
	/** Prefix of report being contained in the arraylist. */
	public static final String REPORT_PREFIX = "report_";
	
	/**
	 * This method is to parse out the URL to anchor and button and append the
	 * Server URL.
	 *
	 * @param reportDataXML the report data xml
	 * @param servletLocation the servlet location
	 * @param request the request
	 * @param links the list receiving the parsed links
	 * @return the parsed xml data
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public static String getParsedXmlData(String reportDataXML,
			String servletLocation, HttpServletRequest request, ArrayList links)
			throws UnsupportedEncodingException {

		String result = StringUtils.replace(URLDecoder.decode(reportDataXML,
				Constants.UTF_ENCODING), "${servlet.location}",
				servletLocation);

		result = StringUtils.replace(result, "%26quot;",
				"'");

		result = StringUtils
				.replace(
						result,
						servletLocation + "?", 
						servletLocation + "?" + generateAllRequestParams(request));

		result = StringUtils.replace(result,
				"${imageServlet.location}", servletLocation
						+ "?" + "action=");

		result = decodeXMLDataLinks(XML_HEADER_UTF_8 + result, links);
		validateDashletId(request, links);
		
		return URLEncoder.encode(result, Constants.UTF_ENCODING);
	}
		
	/**
	 * This method is used to verify whether the dataURL contains dashlet id. If dashlet id is NOT appended to the URL, then this method
	 * would do so.
	 *
	 * @param request the current request.
	 * @param links the list of URLs to be verified.
	 */
	public static void validateDashletId(HttpServletRequest request, ArrayList links) {
		String dashletId = request.getParameter("dashletId");
		
		if (dashletId!= null ) {
			if (links != null && !links.isEmpty()) {
				String url;
				
				for (int i=0; i<links.size();i++) {
					url = (String) links.get(i);
					
					if (url != null) {
						if (url.indexOf("dashletId") ==-1) {
							StringBuffer dUrl = new StringBuffer(url);
							dUrl.append("&");
							dUrl.append("dashletId").append("=").append(dashletId);
							dUrl.append("&");
							dUrl.append("reportCache").append("=").append("0");
							links.set(i, dUrl.toString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Parses the report data to a Document object.
	 *
	 * @param xmlFile the xml file
	 *
	 * @return the document
	 * @doc.internal
	 */
	public static Document loadDocument(String xmlFile)
	{
		try
		{
			// External entities and DTDs are not resolved.
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader.read(new StringReader(xmlFile));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Parse the anchor Urls out of XML feed and handle click by JavaScript
	 * function call.
	 *
	 * @param xmlString the XML data
	 * @param links the links
	 * @return the parsed xml data with any links replaced with JavaScript
	 * call.
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 * @doc.internal
	 */
	public static String decodeXMLDataLinks(String xmlString, ArrayList links)
			throws UnsupportedEncodingException
	{
		if (xmlString == null)
			return null;

		String validateStr = "";

		validateStr = ampEncoding(xmlString);

		Document xmlDoc = loadDocument(validateStr);
		int count = 0;

		if (xmlDoc != null)
		{

			List nodeSet = xmlDoc.selectNodes(XPATH_NODE_SET);

			if (nodeSet != null)
			{
				Map map = new HashMap();
				for (int i = 0; i < nodeSet.size(); i++)
				{
					Node node = (Node) nodeSet.get(i);
					if (node != null)
					{
						Node linkNode = node.selectSingleNode(XPATH_ATTR_LINK);
						if (linkNode != null)
						{
							String linkStr = linkNode.getStringValue();

							if (!Util.isEmptyString(linkStr)
									&& linkStr
											.indexOf("?") > -1)
							{
								links.add(count++, linkStr);
							}
						}
					}
				}
			}
		}

		return replaceLinks(links, validateStr);
	}

	/**
	 * This method replace links with gotoURL call.
	 *
	 * @param links all availble links
	 * @param validateStr the original XML data
	 * @return the string - the new XML file put into JavaScript function to display
	 */
	private static String replaceLinks(ArrayList links, String validateStr)
	{
		if (links != null && !links.isEmpty())
		{
			String link;

			for (int i = 0; i < links.size(); i++)
			{
				link = (String) links.get(i);

				if (link != null)
				{

					String originalURL = link.replace("&amp;",
							"&");
					String encodedEscapeAmpersandURL = originalURL.replace(
							"&",
							"&amp;");

					StringBuffer goToURL = new StringBuffer(
							JAVASCRIPT_LINK_PREFIX)
							.append(JAVASCRIPT_FN_GOTOURL).append("(")
							.append(REPORT_PREFIX).append(i)
							.append(")");

					validateStr = validateStr.replace(encodedEscapeAmpersandURL, goToURL.toString());

				}
			}
		}

		return validateStr;
	}

	/**
	 * Encode the ampersand get parameter of the data part url in XML to
	 * comply with browser.
	 *
	 * @param xmlDataStr the xml data string
	 * @return the xml data with ampersands encoded
	 * @doc.internal
	 */
	private static String ampEncoding(String xmlDataStr)
	{

		if (xmlDataStr == null)
			return null;

		String retStr = xmlDataStr = xmlDataStr.replace("&amp;",
				"&");
		retStr = xmlDataStr = xmlDataStr.replace("&",
				"&amp;");

		return retStr;
	}

	/**
	 * Generates all request parameters passed to the Servlet: swf path, locale,
	 * report type, chart size and fit options.
	 * @param request the current request
	 * 
	 * @return all request parameters required for the report in URL format
	 */
	public static String generateAllRequestParams(HttpServletRequest request)
	{
		String allParams[] = new String[] {
				FusionChartUtil.getSwfPathParam(request),
				FusionChartUtil.getReportLocaleParam(),
				FusionChartUtil.getReportTypeParam(request),
				FusionChartUtil.getReportWidthParam(request),
				FusionChartUtil.getReportHeightParam(request),
				FusionChartUtil.getFitParams(request),
				FusionChartUtil.getExactFitParam(request),"&"};

		return FusionChartUtil.generateRequestParams(allParams);
	}
	
	/**
	 * Gets the swf path param.
	 * 
	 * @param request
	 *            the request
	 *
	 * @return the swf path param
	 */
	public static String getSwfPathParam(HttpServletRequest request)
	{			
		return "&swfPath=" + request.getContextPath() + "/taskspace/library/dashboard/swf/";
	}
	
	/**
	 * Gets the report locale param.
	 *
	 * @return the report locale param
	 */
	public static String getReportLocaleParam()
	{	
		return "&localeChain=" + LocaleService.getLocale().getLanguage() + "_" +  LocaleService.getLocale().getCountry();
	}
	
	/**
	 * Gets the report type param.
	 *
	 * @param request the request
	 * @return the report type param
	 */
	public static String getReportTypeParam(HttpServletRequest request)
	{
		return "&reportType=" + FusionChartUtil.getReportType(request);
	}
	
	/**
	 * Gets the report width param.
	 *
	 * @param request the request
	 * @return the report width param
	 */
	public static String getReportWidthParam(HttpServletRequest request)
	{
		return "&chartWidth=" + URLEncoder.encode(String.valueOf(request.getParameter("width")), Charset.forName(Constants.UTF_ENCODING));
	}
	
	/**
	 * Gets the report height param.
	 *
	 * @param request the request
	 * @return the report height param
	 */
	public static String getReportHeightParam(HttpServletRequest request)
	{
		return "&chartHeight=" + URLEncoder.encode(String.valueOf(request.getParameter("height")), Charset.forName(Constants.UTF_ENCODING));
	}
	
	/**
	 * Gets the fit size parameters.
	 *
	 * @param request the request
	 * @return the fit size parameters
	 */
	public static String getFitParams(HttpServletRequest request)
	{
		boolean fitToSize = FusionChartUtil.getFitMode(request, "fitToSize");
		boolean exactFit = FusionChartUtil.getFitMode(request, "exactFit");
			
		return new StringBuilder().append("&")
			   .append("fitToSize").append("=")
			   .append(fitToSize).append("&")
			   .append("exactFit").append("=")
			   .append(exactFit).toString();

	}
	
	/**
	 * Gets the exact fit param.
	 *
	 * @param request the request
	 * @return the exact fit param
	 */
	public static String getExactFitParam(HttpServletRequest request)
	{
		
		boolean exactFit = FusionChartUtil.getFitMode(request, "exactFit");
		return exactFit ? "&scaleMode=exactFit" : "";
	}
	
	/**
	 * Generate request params.
	 *
	 * @param allParams the all params
	 * @return the string
	 */
	public static String generateRequestParams(String[] allParams)
	{
		StringBuffer result = new StringBuffer();

		if (allParams != null && allParams.length > 0)
		{
			for (int i = 0; i < allParams.length; i++)
			{
				result.append(allParams[i]);
			}
		}

		return result.toString();
	}

	/**
	 * Utility method to extract a section of String between 
	 * beginsWith string and endsWith string.
	 * @return String value of string section extracted by the methods call
	 * @param str String to be parsed
	 * @param beginsWith Section to be extracted begins with this String
	 * @param endsWith Section to be extracted ends with this String
	 * @doc.internal
	 */
 	public static String getStringPart(String str, String beginsWith, String endsWith) {
 		
 		if (str == null || beginsWith == null || endsWith == null) return null;
 		
 		int i = str.indexOf(beginsWith) + beginsWith.length();
 		int j = str.indexOf(endsWith, i);
 		
 		if (i == beginsWith.length() - 1 || j == -1) return null;
 		
		return str.substring(i, j);
	}
 	
 	/**
	 * Gets the report fit mode. No exceptions thrown when converted.
	 *
	 * @param request the request
	 * @param value either fitToSize or exactFit
	 * @return the fit mode
	 */
 	public static boolean getFitMode(HttpServletRequest request, String value)
 	{
 		boolean retValue = false;
 		
 		String fitParam = request.getParameter(value);
 		
		if (fitParam!=null) 
		{
			retValue = new Boolean(fitParam).booleanValue();
		}
		
		return retValue;
 	}
	
	/**
	 * Gets the report type.
	 *
	 * @param request the request
	 * @return the report type
	 */
	public static int getReportType(HttpServletRequest request)
	{
		int reportType = request.getParameter("reportType") == null ? 0 : Integer.parseInt(request.getParameter("reportType"));
		String reportGenType = request.getParameter("reportGenType")== null ? "0" : request.getParameter("reportGenType");
		
		if (reportGenType.equals("Fusion"))
			reportType = 3;
		else
			if (reportGenType.equals("Crystal"))
				reportType = 2;
		
		return reportType;
	}
	
	/**
	 * Returns boolean value to indicate whether the report has already been
	 * cached for current request context or not.
	 *
	 * @param request the request
	 * @return true - if the report has already been cached
	 */
	public static boolean isReportCached(HttpServletRequest request)
	{
		boolean isCached = false;
		String isCachedObjId = request.getParameter("reportCache");
		
		if(!Util.isEmptyString(isCachedObjId) && isCachedObjId.trim().equals("1")){
			isCached = true;
		}
	
		return isCached;
	}
	
	
	/**
	 * Gets the fusion chart report cache list for the Report object referenced by the current request.
	 *
	 * @param request the request
	 * @return the fusion chart report from cache list (memory) by dashlet id
	 * @doc.internal
	 */
	public static ReportCache getFusionChartReportCacheList(HttpServletRequest request){
		 Map<String, ReportCache> reportCachedMap = getReportCacheMap(request);
		 String dashletId = request.getParameter("dashletId");
		 ReportCache cachedReport = null;
		 
		 if(dashletId != null){
			 cachedReport = (ReportCache) reportCachedMap.get(dashletId);
		 }
			
		 return cachedReport;
	}

	/**
	 * Sets the fusion chart report to cache list for the Report object referenced by the current request.
	 *
	 * @param report the report to be stored in cache
	 * @param xmlData the parsed xml data to be stored in cache (memory)
	 * @param linkList the link list to be stored in cached (memory)
	 * @param xmlDataName the xml data name for Fusion Chart
	 * @param request the current request
	 * @doc.internal
	 */
	public static void setFusionChartReport2CacheList(Report report, String xmlData, ArrayList linkList, String xmlDataName, HttpServletRequest request)
	{
		 Map<String, ReportCache> reportCachedMap = getReportCacheMap(request);
		 String dashletId = request.getParameter("dashletId");
		 
		 ReportCache reportObj = null;
		 
		 if(dashletId != null){
			 reportObj = new ReportCache(report, xmlData, xmlDataName, linkList);
			 reportCachedMap.put(dashletId, reportObj);
		 } 
	}
	
	/**
	 * Cleans the Report cache from user session.
	 * @param request the Http Servlet request.
	 */
	
	public static void cleanReportCache(HttpServletRequest request){
		request.getSession().removeAttribute("reportCacheMap");
	}	
	
	/**
	 * Returns the Report cache map from user session.
	 *
	 * @param request the request
	 * @return the report cache map
	 */
	private static Map<String, ReportCache> getReportCacheMap(HttpServletRequest request) {
		Map<String, ReportCache> reportCachedMap = null;
		HttpSession httpSession = request.getSession();
		
		reportCachedMap = (Map<String, ReportCache>) httpSession.getAttribute("reportCacheMap");
		
		if (reportCachedMap == null){
			httpSession.setAttribute("reportCacheMap", new HashMap<String, ReportCache>());
			reportCachedMap = (Map<String, ReportCache>) httpSession.getAttribute("reportCacheMap");
		}
		
		return reportCachedMap;
	}
}
