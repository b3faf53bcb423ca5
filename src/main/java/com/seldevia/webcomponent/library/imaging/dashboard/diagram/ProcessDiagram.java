/*
 * Turns a process's XML, with its execution data appended, into an SVG diagram through an XSL
 * transform, and writes it as UTF-8 to a file named instanceId_Id.svg in a configured folder. The
 * diagram's content, size, name and virtual location are recorded on the Process passed in, which
 * is changed in place and returned. When either id is null, both are "0", or the transform fails,
 * a localized placeholder from a cached SVG template is written to that same file instead, and the
 * error or empty flags are set. Labels come from the dashboard resource bundle in the current
 * locale.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.diagram;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.webcomponent.library.imaging.dashboard.env.DashboardEnv;
import com.seldevia.webcomponent.library.imaging.dashboard.env.EncodingUtil;
import com.seldevia.webcomponent.library.imaging.dashboard.nls.DashboardResourceBundle;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Generate the svg xml for the diagram
 * 
 */
public class ProcessDiagram extends SvgParams {
	/**
	 * Parsed placeholder templates, loaded on first use and then shared by all calls; they stay as
	 * parsed because text substitution works on serialized copies.
	 */
	static Document error = null;
	static Document empty = null;
	static NlsResourceBundle m_resourceBundle = DashboardResourceBundle.getResourceBundle();

	/**
	 * The method will transform the Process xml into SVG xml.
	 */
	public static Process transformProcessDiagram(Process process)
			throws Exception, InvalidDocbaseException {

		// Physical folder for the written files, while svgLocation below uses the configured
		// virtual prefix with the same file name.
		String svgDir = (String) DashboardEnv.getKeyValue("SvgProcessDiagramFilesLocation");
		
		String virLocation=(String) DashboardEnv.getKeyValue("virtualLocation");
		process.svgLocation = virLocation + process.instanceId + "_"
				+ process.Id + ".svg";
		
		File svgFile = new File(svgDir + File.separator + process.instanceId
				+ "_" + process.Id + ".svg");
		// if process id is null do not create the diagram
		if ((process.Id == null || process.instanceId == null)
				|| (process.Id.equals("0") && process.instanceId.equals("0"))) {
			// When an id is absent the diagram is an empty placeholder written to the same
			// file name, flagged both empty and error.
			try {
				process.svgError = getSvgEmptyMessage(process);
				PaXMLDom4JUtil.writeUTF8ToFile(svgFile, process.svgError);
				process.svgWidth = "700";
				process.svgHeight = "200";
				process.empty = true;
				process.error = true;
			} catch (Exception ee) {
			}
			return process;
		}
		Document d = process.appendExcutionDataXml();

		try {
			// *********************** setting the svg width and height
			Node n = d.selectSingleNode("process");
			// Adds a 100-unit margin to each dimension, so a width of "600" gives "700.0"; if the
			// attribute is missing or not numeric, the trace is printed and the previous size and
			// name are kept.
			process.svgWidth = String.valueOf(Double.parseDouble(n.valueOf("@width")) + 100);
			process.svgHeight = String.valueOf(Double.parseDouble( n.valueOf("@height")) + 100);
			process.name = n.valueOf("@name");
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		try {
			Map styleMap = new HashMap(2);
			styleMap.put("_svgWidth", process.svgWidth);
			styleMap.put("_svgHeight", process.svgHeight);
			styleMap.put("_classicView", process.svgViewType);
			styleMap.put("_exImagesRoot", DashboardEnv.getKeyValue("svgImageIconLocation"));
			styleMap.put("processId", process.Id);
			styleMap.put("instanceId", process.instanceId);
			styleMap.put("processName", EncodingUtil.urlEencodeString(process.name));
			styleMap.put("_complete", getMsgBundel("ACTIVITY_COMPLETE"));
			styleMap.put("_failed", getMsgBundel("ACTIVITY_FAILED"));
			styleMap.put("_fault", getMsgBundel("ACTIVITY_FAULT"));
			styleMap.put("_subProcess", getMsgBundel("SUB_PROCESS"));
			styleMap.put("_running", getMsgBundel("ACTIVITY_RUNNING"));
			styleMap.put("_timer", getMsgBundel("ACTIVITY_TIMER"));
			styleMap.put("_alert_high", getMsgBundel("ALERT_HIGH"));
			styleMap.put("_alert_med", getMsgBundel("ALERT_MED"));
			styleMap.put("_alert_low", getMsgBundel("ALERT_LOW"));
			styleMap.put("endDateTime", getMsgBundel("END_DATE_TIME"));
			styleMap.put("startDateTime", getMsgBundel("START_DATE_TIME"));
			styleMap.put("invokeProcessInstance", getMsgBundel("PROCESS_INVOCATION"));
			
			// The XSL path comes from configuration, and the map above is supplied to the
			// transform alongside the document.
			Document d2 = PaXMLDom4JUtil.transformDOM2DOM(d,(String) DashboardEnv.getKeyValue("XslToSvgTemp"), styleMap);

			process.svgContent = d2.asXML();
			PaXMLDom4JUtil.writeUTF8ToFile(svgFile, process.svgContent);
		} catch (Exception e) {
			DfLogger.error(null, " Process Diagram transformation error: "
					+ e.getMessage(), null, e);
			try {
				// The error template is read from svgError.svg in the same folder as the diagrams.
				File svgErrorFile = new File(svgDir + File.separator
						+ "svgError.svg");
				process.svgError = getSvgErrorMessage(svgErrorFile);
				PaXMLDom4JUtil
						.writeUTF8ToFile(svgFile, process.svgError);			
				process.svgWidth = "700";
				process.svgHeight = "200";
				// Unlike the missing-id case, only error is set here, so callers can tell a failed
				// transform from an empty diagram.
				process.error = true;
			} catch (Exception ee) {
				DfLogger.error(null, " Process Diagram error: "
						+ e.getMessage(), null, e);
			}
		}

		return process;

	}

	/**
	 * Only the first call reads the file argument; later calls reuse the cached document. The
	 * DIAGRAM_ERROR token is replaced after serialization, so each call gets the current locale's
	 * text.
	 */
	private static String getSvgErrorMessage(File file) throws Exception {
		if (error == null) {
			error = PaXMLDom4JUtil.readDocumentFromXml(file);
		}
		String str = error.asXML();
		str = str.replace("DIAGRAM_ERROR", getMsgBundel("DIAGRAM_ERROR_MSG"));
		return str;
	}

	/**
	 * Sets the height to 400, but the caller then overwrites it with 200.
	 */
	private static String getSvgEmptyMessage(Process process) throws Exception {
		process.svgWidth = "700";
		process.svgHeight = "400";
		String svgDir = (String) DashboardEnv.getKeyValue("SvgProcessDiagramFilesLocation");
		if (empty == null) {
			empty = PaXMLDom4JUtil.readDocumentFromXml(new File(svgDir+File.separator+"svgEmpty.svg"));
		}
		String str = empty.asXML();
		return str.replace("DIAGRAM_EMPTY",getMsgBundel("DIAGRAM_EMPTY_MSG"));
	}
	
	/**
	 * Looks up the locale on every call, so messages follow the current locale even though the
	 * templates are cached.
	 */
	private static String getMsgBundel(String str) {
		final Locale locale = LocaleService.getLocale();
		return (m_resourceBundle.getString(str,locale));
	}
}
