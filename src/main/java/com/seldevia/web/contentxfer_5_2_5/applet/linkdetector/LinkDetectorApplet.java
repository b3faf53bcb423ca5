package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.web.contentxfer_5_2_5.applet.SecureApplet;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryCacheWithFileMap;
import com.seldevia.web.contentxfer_5_2_5.common.Base64;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferException;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;
import com.seldevia.web.contentxfer_5_2_5.common.SafeXMLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A privileged Applet that generates file relationship XML.
 */
public class LinkDetectorApplet extends SecureApplet {
	// field used to detect the applet operations
	private final int OPERATION_FIND_APPLICATION = 1;
	/**
	 * Operation codes are matched against the integer parsed from the "operation" applet
	 * parameter; a value outside 1 to 3 makes executeImpl return null.
	 */
	public final int OPERATION_FIND_ALL_APPLICATIONS = 2;
	public final int OPERATION_FIND_RELATED_FILES = 3;
	private static final String DEFAULT_OUTPUT_FILE = "linkInstructions";
	private static final String DEFAULT_OUTPUT_FILE_EXT = ".xml";
	// for looking up localize messages from property files
	private static NLSContentXfer s_lookup = new NLSContentXfer();

	/**
	 * Keys are Base64-decoded root file paths and values are the matching entries from the
	 * "categories" parameter. A repeated path keeps the category that came last.
	 */
	private Hashtable m_rootFilesTable;

	private DetectAppAndBuildNodes m_detectAppAndBuildNodes;

	// A static reference to an XMLUtil
	private static XMLUtil s_xmlUtil = new XMLUtil();

	private String m_rootFile;

	private int m_operation;

	private String m_errorMessage;
	private RegistryCacheWithFileMap m_regCache;

	public void setCurrentRootFile(String _rootfile) {
		m_rootFile = _rootfile;
	}

	public void addRootFile(String _rootfile, String applicationId) {
		m_rootFilesTable.put(_rootfile, applicationId);
	}

	public void setOperation(int _operation) {
		m_operation = _operation;
	}

	public String removeRootFile(String _rootfile) {
		return (String) m_rootFilesTable.remove(_rootfile);
	}

	public void removeAllRootFiles() {
		m_rootFilesTable.clear();
	}

	public String getErrorMessage() {
		return m_errorMessage;
	}

	// Determine the permissions required by this applet.
	//
	protected void initPermissions() {
		addPrivilege("FullSystemAccess");
		addPrivilege("AllowNetConnections");
	}

	/**
	 * Perform any other initialization required.
	 */
	protected void initService() {
		String operation;

		m_rootFile = null;
		m_rootFilesTable = new Hashtable();

		// get operation
		operation = getParameter("operation");
		// The operation is mandatory. Integer.parseInt throws NumberFormatException for a
		// non-numeric value, so init fails either way.
		if (operation == null || operation.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_OPERATION_MANDATORY"));

		// should have good operation from this point on
		setOperation(Integer.parseInt(operation));
		
		String currentRootFile = getParameter("currentRootFile");
		if (null != currentRootFile && currentRootFile.length() > 0)
			setCurrentRootFile(currentRootFile);

		// populate root files table
		String strRootFiles = getParameter("rootFiles");
		String strCategories = getParameter("categories");
		if (null != strRootFiles && strRootFiles.length() > 0 && null != strCategories && strCategories.length() > 0){			
			// When applies the XSLT template matching process to twice encoded file paths, the decode function of a 
			// SAXParser for Mac OS will remove all "#20" unices from the file paths (e.g.: "MyApp 5.1" --> "MyApp5.1").
			// This is a bug in the SAXParser of Mac OS because of the fact that double encoded data adds a "&" char before 
			// the unices and the SAXParser of Mac OS seams to use the first poning of ampersand char(&#)to end with the
			// entity reference(in fact it is a single unicode char, such as #x20, so it should be ended by ";").
			// So we should add a prefix to remedy for this bug for Mac OS. It means add a dummy "&" at the begining of rootFiles parameter 
			// on Mac OS, and then translate it by template matching. After that, we can delete this dummy "&" char. So we can get
			// the correct fileURL.
			String strOS = System.getProperty("os.name").toLowerCase();
			// This applies only when os.name contains "mac" and no "x". The root file list is then
			// decoded once, and the leading "&" added for that platform is removed before the
			// Base64 paths are split.
			if (strOS.indexOf("mac") != -1 && strOS.indexOf("x") == -1) {				
				strRootFiles = SafeXMLString.decode(strRootFiles);
				if (strRootFiles.startsWith("&")) {
					strRootFiles = strRootFiles.substring(1);
				}
			}
			populateRootFilesTable(strRootFiles, strCategories);
		}
		
		// get the xml application servlet URL
		String xmlAppServletURL = getParameter("xmlAppServletURL");
		if (xmlAppServletURL == null || xmlAppServletURL.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_XMLAPPSERVLETURL_MANDATORY"));

		if (!xmlAppServletURL.startsWith("http:") && !xmlAppServletURL.startsWith("https:")) {
			try {
				// charAt(0) is reached only after the length check above.
				if (xmlAppServletURL.charAt(0) != '/')
					xmlAppServletURL = "/" + xmlAppServletURL;
				xmlAppServletURL = new URL(getCodeBase(), xmlAppServletURL).toExternalForm();
			}
			catch (MalformedURLException e) {
				throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_XMLAPPSERVLETURL_MANDATORY"));
			}
		}

		// add jsessionid if the JSESSN_ID param is available in the applet HTML
		String sessionId = getParameter("JSESSN_ID");
		// Any non-null id, even an empty one, is appended both as a path parameter and as a query
		// parameter.
		if (sessionId != null)
			xmlAppServletURL += ";jsessionid=" + sessionId + "?sessionID=" + sessionId;

		// get the parseable files list
		String parseableFileExt = getParameter("parseableFileExt");
		if (parseableFileExt == null || parseableFileExt.length() == 0)
			throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_PARSEABLEFILEEXT_MANDATORY"));

		// record parseable files
		s_xmlUtil.populateParseableFiles(parseableFileExt);

		// setup m_detectAppAndBuildNodes
		m_detectAppAndBuildNodes = new DetectAppAndBuildNodes();
		// executeImpl relies on the servlet URL being set here.
		m_detectAppAndBuildNodes.setServletURL(xmlAppServletURL);
	}

	/**
	 * Performs the requested operation. On failure the error message is recorded and the exception is rethrown.
	 * 
	 * @return a String containing the result of the operation
	 */
	protected String executeImpl() throws Exception {
		// Operation 1 pushes its result to the sink and returns "true". Operations 2 and 3 return
		// the result itself.
		String returnValue = null;
		m_errorMessage = null;
		try {
			if (m_operation == OPERATION_FIND_APPLICATION) {
				// get the application related to one currentRootFile
				returnValue = m_detectAppAndBuildNodes.findXMLApplication(m_rootFile, false);
				sendDataToSink(returnValue);
				return "true";
			}
			else if (m_operation == OPERATION_FIND_ALL_APPLICATIONS) {
				// gets applications for rootFiles list
				returnValue = m_detectAppAndBuildNodes.findAllApplications(m_rootFile);
			}
			else if (m_operation == OPERATION_FIND_RELATED_FILES)
				// find all related applications and return file name
				returnValue = findRelatedFiles();
			else
				returnValue = null;

			return returnValue;
		} catch (Exception e) {
			m_errorMessage = e.getMessage();
			// When the exception carries no message, the full stack trace text becomes the error
			// message, so getErrorMessage is never empty after a failure.
			if (m_errorMessage == null || m_errorMessage.length() == 0) {
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				try {
					writer.flush();
					writer.close();
					m_errorMessage = writer.toString();
				} catch (IOException e1) {
					m_errorMessage = e.toString();
				}
			}
			// The message is recorded first, so callers can read it after catching the rethrown
			// exception.
			throw e;
		}
	}

	/**
	 * find related files and build linkInstructions.xml. It returns absolute path of where the file is generated.
	 */
	private String findRelatedFiles() throws Exception {
		// One NodeMgr collects the tree for every root file, so a file shared by two roots appears
		// once. The XML is written beside the last root file enumerated, and Hashtable order
		// decides which one that is. An empty table writes nothing and returns null.
		NodeMgr nodeMgr = new NodeMgr();

		String rootFile = null;
		String outputFile = null;
		FileOutputStream fileOut = null;
		boolean failedFlag = false;

		try {
			// Be sure to print out the path of the root file. We do it in the if statement below
			Enumeration e = m_rootFilesTable.keys();
			while (e.hasMoreElements()) {
				rootFile = (String) e.nextElement();
				String objId = getRegCache().getObjectForFile(rootFile);
				// pass in the objectId registered for the root file
				m_detectAppAndBuildNodes.findRelatedFiles(rootFile, objId, null, true, (String) m_rootFilesTable.get(rootFile), nodeMgr);
			}
			if (null != rootFile) {
				outputFile = getOutputFile(rootFile);
				// Once the stream is open, any failure while printing deletes the partial file in
				// the finally block before the exception propagates.
				fileOut = new FileOutputStream(outputFile);
				nodeMgr.print(nodeMgr.getRootNode(), fileOut);
			}
		} catch (Exception e) {
			failedFlag = true;
			throw e;
		} finally {
			if (fileOut != null) {
				fileOut.close();
				if (failedFlag) {
					// some exception occurred
					new File(outputFile).delete();
					outputFile = null;
				}// else nothing to do, we are all set.
			}
		}
		return outputFile;
	}

	// get full path and output file name for a give file path. File name will
	// in following format, linkInstructions[number].xml
	private String getOutputFile(String absoluteParentFilePath) {
		// The first free name in the parent directory is chosen: linkInstructions.xml, then
		// linkInstructions1.xml, linkInstructions2.xml and so on.
		File fileObject = new File(absoluteParentFilePath);
		// get parent directory
		String outputFilePath = fileObject.getParent() + File.separator;
		// initialize the out put file name
		String outputFile = outputFilePath + DEFAULT_OUTPUT_FILE + DEFAULT_OUTPUT_FILE_EXT;
		fileObject = new File(outputFile);

		// if the file exist, append an increasing number
		int count = 1;
		while (fileObject.exists()) {
			outputFile = outputFilePath + DEFAULT_OUTPUT_FILE + count + DEFAULT_OUTPUT_FILE_EXT;
			++count;
			fileObject = new File(outputFile);
		}

		return outputFile;
	}// getOutputFile

	/**
	 * Populate rootFilesTable
	 */
	private void populateRootFilesTable(String strRootFiles, String strCategories) {
		// Replaces whatever the table held before.
		removeAllRootFiles();
		String filepath;
		String category;
		// Paths and categories are paired by index. The categories list needs at least as many
		// entries as the paths list, or elementAt throws ArrayIndexOutOfBoundsException.
		Vector filepaths = splitParameters(strRootFiles, ",");
		Vector categories = splitParameters(strCategories, ",");
		for (int i = 0; i < filepaths.size(); ++i){
			filepath = (String)filepaths.elementAt(i);
			filepath = Base64.decode(filepath);
			category = (String)categories.elementAt(i);
			addRootFile(filepath, category);
		}			
	}// populateRootFilesTable

	/**
	 * The registry cache is created on first use and reused afterwards. RegKeyException is wrapped
	 * in ContentXferException with a localized message.
	 */
	private RegistryCacheWithFileMap getRegCache() {
		try {
			if (m_regCache == null)
				m_regCache = new RegistryCacheWithFileMap(1);
			return m_regCache;
		} catch (RegKeyException rke) {
			throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_FAILED_TO_LOAD_REGISTRY"), rke);
		}
	}// getRegCache()
}
