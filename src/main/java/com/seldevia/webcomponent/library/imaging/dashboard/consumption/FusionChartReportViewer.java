/*
 * Builds the HTML that a dashboard view shows for one chart, in two forms: createChart makes a
 * whole page whose script creates a FusionCharts object once its init() function runs, and
 * createChartHTML makes an object/embed block that passes its settings as FlashVars. Both read the
 * width, height and fit mode from the request in the same way and turn boolean flags into 0 or 1
 * with boolToNum. encodeDataURL stands apart and prepares a data URL by adding a timestamp and
 * passing it through the response's URL encoding.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.consumption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.seldevia.web.util.SafeHTMLString;

/**
* The Class FusionChartReportViewer.
* This class contains methods to generate a Fusion Chart HTML to be displayed by the View Layer
*/
public class FusionChartReportViewer
{

	/**  Declaration of sign/value for '=' sign in request parameter. */
	public static final String EQUAL_SIGN = "%3D";
	
	/**  Declaration of sign/value for question mark '?' in request parameter. */
	public static final String QUESTION_MARK_SIGN = "%3F";
	
	/**  Declaration of sign/value for '&' in request parameter. */
	public static final String AMPARSAND_SIGN = "%26";
	
	/**  Declaration of sign/value for DOT in servlet URL. */
	public static final String DOT_SIGN = "%2E";
	
	/**
	 * Encode data url.
	 *
	 * If requested, appends the current time as FCCurrTime parameter to the URL and encodes it with the response.
	 *
	 * @param dataURL the data url
	 * @param encodeURL the encode url
	 * @param response the response
	 * @return the string
	 */
	public static String encodeDataURL (String dataURL,String encodeURL,HttpServletResponse response) {
		String retDataURL = dataURL;
		// Only the exact string "true" turns the step on, and encodeURL must be non-null; for any
		// other value the URL comes back unchanged and is not passed to the response.
		if(encodeURL.equals("true")){
			Date now = Calendar.getInstance().getTime();
	        // The pattern gives a 24-hour time followed by an AM/PM marker, and slashes and spaces
	        // are left in it; the time changes on every call, so each request gets a different
	        // URL.
	        String currTime = (new SimpleDateFormat("MM/dd/yyyy HH_mm_ss a")).format(now);
			// A '?' at index 0 does not count as an existing query, so "?a=1" gets "?FCCurrTime=…"
			// appended, while "data.jsp?id=3" gets "&FCCurrTime=…" and "data.jsp" gets
			// "?FCCurrTime=…".
			if(dataURL.indexOf("?")>0)			{
				dataURL += ("&FCCurrTime=" + currTime);
			}
			else {
				dataURL += ("?FCCurrTime=" + currTime);
			}
			// The servlet response may add session tracking to the URL, so the value returned can
			// differ from the string built above.
			retDataURL = response.encodeURL(dataURL);
		}
		
		return retDataURL;
	}

	/**
	 * Populates the chart HTML with the corresponding XML data (either given directly or loaded from a URL).
	 * It returns the chart HTML as a string to be used in the JSP to render the Fusion Chart.
	 * @param request the HttpServletRequest
	 * @param chartSWF the chart SWF file
	 * @param strURL the URL from which the chart data is loaded
	 * @param dataXML the XML data; if not empty, it is used instead of the URL
	 * @param chartId the chart id
	 * @param debugMode the debug mode flag
	 * @param registerWithJS the flag to register the chart with JavaScript
	 * @param linkList the list of parsed links from the XML data
	 * @return String containing the populated FusionChart HTML
	 */
	public static String createChart(HttpServletRequest request, String chartSWF, String strURL, String dataXML, String chartId, boolean debugMode, boolean registerWithJS, ArrayList linkList) {

		String chartWidth = request.getParameter("width");
		String chartHeight = request.getParameter("height");

		boolean exactFit = FusionChartUtil.getFitMode(request, "exactFit");
		boolean fitToSize = FusionChartUtil.getFitMode(request, "fitToSize");

		if (exactFit)
			fitToSize = true;

		// Either size missing, or fit-to-size in force (also implied by exactFit), makes both
		// sizes "100%", so a width is never sent without its height.
		if ((chartWidth==null) || (chartHeight==null) || fitToSize) {
			chartWidth = "100%";
			chartHeight = "100%";
		}
		
		// The JavaScript rendered dashboard output
		StringBuffer xmlDashboardScriptBuf = new StringBuffer();
		xmlDashboardScriptBuf.append("<html>");
		xmlDashboardScriptBuf.append("<head>");
		xmlDashboardScriptBuf.append("<link rel=\"stylesheet\" href=\""+request.getContextPath()+"/taskspace/include/dashboard/css/style.css\" type=\"text/css\" />");
		xmlDashboardScriptBuf.append("<script language=\"JavaScript\" src=\""+request.getContextPath()+"/taskspace/include/dashboard/js/FusionCharts.js\"></script>");
		xmlDashboardScriptBuf.append("</head>");
		// The page expects to load inside a frame whose parent defines fusionChartsLoader, and it
		// passes that frame's element to it.
		xmlDashboardScriptBuf.append("<body onload='parent.fusionChartsLoader(window.frameElement);'>");

		xmlDashboardScriptBuf.append("<!--START Script Block for Chart -->\n");
		
		// The loading message is shown first and mainView stays hidden until postInit swaps them.
		xmlDashboardScriptBuf.append("\t\t<div id='initMsg' align='left' style='font-family:Trebuchet;font-size:12px'>\n");
		xmlDashboardScriptBuf.append("\t\t\t\tLoading...</div>\n");
		xmlDashboardScriptBuf.append("\t\t<div id='mainView' style='display:none'>\n");

		xmlDashboardScriptBuf.append("<!--START Script Block for Chart -->\n");
		xmlDashboardScriptBuf.append("\t\t<div id='"+chartId+"Div' align='left'>\n");
		xmlDashboardScriptBuf.append("\t\t\t\t\n");
		xmlDashboardScriptBuf.append("\t\t</div>\n");
		xmlDashboardScriptBuf.append("\t\t<script type='text/javascript'>\n");
		Boolean isRegisterWithJS = new Boolean(registerWithJS);
		Boolean isDebugMode = new Boolean(debugMode);
		// Turned into 0 or 1 and written into the script below as the quoted strings '0' or '1'.
		int iRegisterWithJS = boolToNum(isRegisterWithJS);
		int iDebugMode = boolToNum(isDebugMode);

		// Function for chart interaction
		xmlDashboardScriptBuf.append("function ").append("gotoURL").append("(url){ window.location.href = url}\n");

		// Each link becomes a script variable named by its position, such as report_0 and
		// report_1; every element must be a String, or the cast fails.
		for (int i=0;i<linkList.size();i++) { 
			xmlDashboardScriptBuf.append("var report_").append(i).append("=").append("'").append(SafeHTMLString.escapeScriptLiteral((String)linkList.get(i))).append("'").append(";\n");
		}
		
		// function hiding the loading message and showing the chart
		xmlDashboardScriptBuf.append("\t\t\t\tfunction postInit() {\n");
			xmlDashboardScriptBuf.append("\t\t\t\t document.getElementById('initMsg').style.display='none';\n");
			xmlDashboardScriptBuf.append("\t\t\t\t document.getElementById('mainView').style.display='';\n");
		xmlDashboardScriptBuf.append("\t\t\t\t}\n");

		// function initializes the fusion chart.
		xmlDashboardScriptBuf.append("\t\t\t\tfunction init() {");
		// The arguments are, in order: SWF, id, width, height, debug flag, register flag and null,
		// and 'exactFit' is added as an eighth argument only when that mode is on; the width and
		// height are escaped as script literals.
		xmlDashboardScriptBuf.append("\t\t\t\tvar chart_"+chartId+ " = new FusionCharts('"+chartSWF+"', '"+chartId+"', '"+SafeHTMLString.escapeScriptLiteral(chartWidth)+"', '"+SafeHTMLString.escapeScriptLiteral(chartHeight)+"', '"+iDebugMode+"', '"+iRegisterWithJS+"', null" +(exactFit ? ",'exactFit'" :"")+ ");\n");
		// An empty dataXML means the chart loads its data from strURL; dataXML must be non-null
		// here.
		if (dataXML.equals("")) {
			xmlDashboardScriptBuf.append("\t\t\t\t//Set the dataURL of the chart\n");
			xmlDashboardScriptBuf.append("\t\t\t\tchart_"+chartId+".setDataURL(\""+strURL+"\");\n");
		}
		else
		{
			xmlDashboardScriptBuf.append("\t\t\t\t//Provide entire XML data using dataXML method\n");
			xmlDashboardScriptBuf.append("\t\t\t\tchart_"+chartId+".setDataXML(\""+dataXML+"\");\n");
		}
		xmlDashboardScriptBuf.append("\t\t\t\t//Finally, render the chart.\n");
		xmlDashboardScriptBuf.append("\t\t\t\tchart_"+chartId+".render(\""+chartId+"Div\");\n");
		// Swaps the loading message for the chart 200 ms after render is called.
		xmlDashboardScriptBuf.append("\t\t\t\tsetTimeout('postInit()',200);\n");
		// init() is only defined in this markup; nothing in the generated page calls it.
		xmlDashboardScriptBuf.append("\t\t\t\t}");
		xmlDashboardScriptBuf.append("\t\t</script>\n");
		xmlDashboardScriptBuf.append("\t\t<!--END Script Block for Chart-->\n");
		xmlDashboardScriptBuf.append("</div>");
		xmlDashboardScriptBuf.append("</body>");
		xmlDashboardScriptBuf.append("</html>");
		return xmlDashboardScriptBuf.toString();
	}

	/**
	 * This is the default Gadget HTML for the fusion chart.
	 *
	 * @param request Generic servlet request interface providing client request information to the servlet.
	 * @param chartSWF Path to chart SWF file
	 * @param strURL URL from which chart data (XML) is to be loaded
	 * @param dataXML Complete XML data to render chart. If this is set, data is not loaded from the URL.
	 * @param chartId the chart id
	 * @param debugMode the debug mode flag
	 * @return
	 * Source code for the Fusion Chart Gadget
	 */
	public static String createChartHTML(HttpServletRequest request,String chartSWF, String strURL, 
			            String dataXML, String chartId, boolean debugMode) {

		boolean exactFit = FusionChartUtil.getFitMode(request, "exactFit");
		boolean fitToSize = FusionChartUtil.getFitMode(request, "fitToSize");

		String chartWidth = request.getParameter("width");
		String chartHeight = request.getParameter("height");
		
		String fusionChartReportLocaleParam = FusionChartUtil.getReportLocaleParam();
		String swfPath = FusionChartUtil.getSwfPathParam(request);
		String fusionChartReportTypeParam = "";
		String fusionChartScaleMode = exactFit ? "&scaleMode=exactFit" : "";

		// Fit to size param will not have any impact, if exact fit param is true.
		if (exactFit)
			fitToSize = true;
		// Unlike createChart, the missing or parsed sizes are kept and sent in FlashVars; only the
		// object and embed size attributes switch to "100%".
		if ((chartWidth==null) || (chartHeight==null))
			fitToSize = true;
		// Escaped for use inside an HTML attribute, because the values go into both FlashVars and
		// the size attributes.
		chartWidth = SafeHTMLString.escapeAttribute(chartWidth);
		chartHeight = SafeHTMLString.escapeAttribute(chartHeight);
		
		//Initialize <PARAM> that is needed to provide the chart data. 
		String chartVarsParam = "";
		String varDebugMode = "";
		
		// Convert the boolean parameters to integer.
		Boolean isDebugMode = new Boolean(debugMode);
				
		varDebugMode = "debugMode=" + boolToNum(isDebugMode);
		
		// For width=400, height=300, debug off and an empty dataXML with strURL "d.xml", this
		// starts "chartWidth=400&chartHeight=300&debugMode=0&dataURL=d.xml", followed by the
		// locale and SWF path text and, with exactFit on, "&scaleMode=exactFit".
		if (dataXML.equals("")) {
			chartVarsParam =  "chartWidth="+chartWidth + "&chartHeight="+chartHeight + "&"+varDebugMode + "&dataURL=" + strURL 
					          + fusionChartReportLocaleParam 
					          + swfPath
					          + fusionChartReportTypeParam
					          + fusionChartScaleMode;
		}
		else {
			// The XML is placed in FlashVars as given, and the report type part is always empty in
			// this method.
			chartVarsParam = "chartWidth="+chartWidth + "&chartHeight="+chartHeight + "&"+varDebugMode +"&dataXML=" + dataXML 
							  + fusionChartReportLocaleParam
						      + swfPath 
						      + fusionChartReportTypeParam
					          + fusionChartScaleMode;
		}

		// The SWF output
		StringBuffer finalSWFStr = new StringBuffer();

		finalSWFStr.append("\t\t<!--START Code Block for Chart-->\n");
		// The object and embed tags carry the same movie, FlashVars and size, so either tag can
		// supply the chart; a change to one must be copied to the other.
		finalSWFStr.append("\t\t\t\t<object classid='clsid:d27cdb6e-ae6d-11cf-96b8-444553540000' codebase='http://fpdownload.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=8,0,0,0' width='"+((fitToSize)? "100%":chartWidth)+" ' height='"+((fitToSize)? "100%":chartHeight)+" ' id='"+chartId+"'>\n");
		finalSWFStr.append("\t\t\t\t\t<param name='allowScriptAccess' value='always' />\n");
		finalSWFStr.append("\t\t\t\t\t<param name='movie' value='"+chartSWF+"'/>\n");
		finalSWFStr.append("\t\t\t\t<param name='FlashVars' value=\"" + chartVarsParam +"\" />\n");
		finalSWFStr.append("\t\t\t\t<param name=\"wmode\" value=\"transparent\">\n");
		finalSWFStr.append("\t\t\t\t\t<param name='quality' value='high' />\n");
		finalSWFStr.append("\t\t\t\t<embed src='"+chartSWF+"' FlashVars=\"" + chartVarsParam + "\" quality='high' width='"+((fitToSize)? "100%":chartWidth)+" ' height='"+((fitToSize)? "100%":chartHeight)+" ' name='"+chartId+"' allowScriptAccess='always' type='application/x-shockwave-flash' pluginspage='http://www.macromedia.com/go/getflashplayer' />\n");
		finalSWFStr.append("\t\t</object>\n");
		finalSWFStr.append("\t\t<!--END Code Block for Chart-->\n");

		// substring(0) returns the whole buffer as a String.
		return finalSWFStr.substring(0) ;
	}
	
	/**
	 * Function converts boolean to number.
	 * @param b Boolean value
	 * @return 1 or 0
	 */
	public static int boolToNum(Boolean b) {
		int num = 0;
		// The Boolean is unboxed here, so a null argument throws a NullPointerException; true
		// gives 1 and false gives 0.
		if (b) {
			num=1;
		}  
		return num;
	}
}
