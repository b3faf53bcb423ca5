/*
 * Renders a process diagram for a process or one of its instances. Request parameters fill a
 * diagram Process object, BAM execution data for the instance is attached when asked for, and
 * ProcessDiagram transforms the result. The output goes back as XML, as SVG, or as a forward to
 * the processDiagram JSP, chosen by the cType parameter. On the JSP path, a navigation tree of
 * visited subprocesses is kept in the HTTP session under 'navigationTree'. POST behaves as GET.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.servlets;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.webcomponent.library.imaging.dashboard.Constants;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.InvalidDocbaseException;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.ProcessDiagram;
import com.seldevia.webcomponent.library.imaging.dashboard.diagram.ProcessNavigationTree;
import com.seldevia.webcomponent.library.imaging.dashboard.env.EncodingUtil;
import com.emc.documentum.bpm.common.domain.bam.ActivityExecutionDO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DashboardDiagramServlet extends MainServlet
{
	public final void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		request.setCharacterEncoding(Constants.UTF_ENCODING);
		response.setCharacterEncoding(Constants.UTF_ENCODING);
		// the 'action' value is only checked for being numeric
		Integer.parseInt(request.getParameter("action") != null ? request.getParameter("action") : "0");
		// Reached only when 'action' is absent or parses as an int; otherwise
		// NumberFormatException leaves doGet before this call.
		processSvgHttpRequest(request, response);
	}

	/**
	 * Defaults: instance id '0', content type 'xml', view type '0'. BAM data is chosen when eType
	 * is absent or '0', and 'refresh' and 'subProcess' are flags set by their presence alone. An
	 * InvalidDocbaseException is reported as a session timeout; any other exception is logged and
	 * forwarded to the error JSP.
	 */
	public void processSvgHttpRequest(HttpServletRequest request, HttpServletResponse response)
	{
		com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process process = new com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process();
		try
		{
			process.instanceId = request.getParameter("insId") != null ? request.getParameter("insId") : "0";
			// Without prId, the id is looked up from the instance id, which may be the default
			// '0'.
			if(request.getParameter("prId") != null)
				process.Id = request.getParameter("prId");
			else
				process.Id = process.getProcessIdByInstanceId(process.instanceId);
			process.name = EncodingUtil.decodeString(request.getParameter("prName") != null ? request.getParameter("prName") : null);
			process.contentTypeRequired = request.getParameter("cType") != null ? request.getParameter("cType") : "xml";
			process.dataFromBam = request.getParameter("eType") == null || request.getParameter("eType").equals("0");
			process.refresh = request.getParameter("refresh") != null;
			process.svgWidth = request.getParameter("width");
			process.svgHeight = request.getParameter("height");
			process.svgViewType = request.getParameter("viewType") != null ? request.getParameter("viewType") : "0";
			process.subProcess = request.getParameter("subProcess") != null;
			process.subProcessName = EncodingUtil.toUTF8(request.getParameter("subProcess") != null ? request.getParameter("subProcess") : "", response);
			process.parentId = request.getParameter("parentPrId") != null ? request.getParameter("parentPrId") : "";
			process.parentInstanceId = request.getParameter("parentInsId") != null ? request.getParameter("parentInsId") : "";

			// For a subprocess, the id is resolved from the parent id and the subprocess name,
			// overriding any prId.
			if(process.subProcess)
				process.Id = com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process.getRealSubprocessId(process.parentId, process.subProcessName);

			// A subprocess view with no instance of its own takes the parent's; for example, insId
			// absent (so '0') and parentInsId 'P1' give instance id 'P1'.
			if(!process.parentInstanceId.equals("") && (process.instanceId.equals("0") || process.instanceId.equals("")))
				process.instanceId = process.parentInstanceId;

			process.parentProcessName = EncodingUtil.decodeString(request.getParameter("parentPrName") != null ? request.getParameter("parentPrName") : "");
			// Execution data is attached before the transform, and the Process returned by the
			// transform replaces the local reference for everything below.
			process = ProcessDiagram.transformProcessDiagram(constructBamExecutiondata(process, request));
			// Any other cType value writes nothing to the response.
			if(process.contentTypeRequired.equals("xml"))
				sendXmlToClient(request, response, process.getProcessXmlInfo());
			else if(process.contentTypeRequired.equals("svg"))
				sendSvgToClient(request, response, process.error ? process.svgError : process.svgContent);
			else if(process.contentTypeRequired.equals("html"))
				forward2JSP(process, request, response, getServletContext());
		}
		catch(InvalidDocbaseException invaliddocbaseexception)
		{
			DfLogger.error(null, getMsg("BAM_ERROR_SESSION_TIME_OUT"), null, invaliddocbaseexception);
			sendTimeoutError(request, response);
		}
		catch(Exception exception)
		{
			DfLogger.error(null, " Process Diagram Servlet, processSvgHttpRequest: " + exception.getMessage(), null, exception);
			forwardErrorJsp(request, response, "DIAGRAM_ERROR_MSG", 2);
		}
	}

	/**
	 * Records navigation first, then builds the JSP URL from id, instanceId, SVG width and height,
	 * this request's URI as servletName, viewType, the URL-encoded name, eType and the SVG
	 * location under the context path. eType is written back as 0 for BAM data and 1 otherwise,
	 * matching how processSvgHttpRequest reads it.
	 */
	private void forward2JSP(com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process process, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext)
			throws ServletException, IOException
	{
		updateProcessNavigation(process, request);
		String url = (new StringBuilder())
				.append("/taskspace/library/dashboard/processDiagram.jsp?id=")
				.append(process.Id)
				.append("&")
				.append("instanceId")
				.append("=")
				.append(process.instanceId)
				.append("&")
				.append("svgWidth")
				.append("=")
				.append(process.getSvgWidth())
				.append("&")
				.append("svgHeight")
				.append("=")
				.append(process.getSvgHeight())
				.append("&")
				.append("servletName")
				.append("=")
				.append(request.getRequestURI())
				.append("&")
				.append("viewType")
				.append("=")
				.append(process.svgViewType)
				.append("&")
				.append("prName")
				.append("=")
				.append(EncodingUtil.urlEencodeString(process.name))
				.append("&")
				.append("eType")
				.append("=")
				.append(process.dataFromBam ? 0 : 1)
				.append("&")
				.append("svgLocation")
				.append("=")
				.append(request.getContextPath()).append(process.getSvgLocation()).toString();
		forward2JSP(url, request, response, servletContext);
	}

	public final void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		doGet(request, response);
	}

	/**
	 * Fetches execution records only when BAM data is chosen and the instance id is neither empty
	 * nor '0', indexing them by activity instance id; a later record with the same id replaces an
	 * earlier one. Failures are logged and rethrown wrapped in a plain Exception, so they land in
	 * the general catch of processSvgHttpRequest.
	 */
	private com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process constructBamExecutiondata(com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process process, HttpServletRequest request)
			throws Exception
	{
		if(process.dataFromBam && process.instanceId != null && !process.instanceId.equals("") && !process.instanceId.equals("0"))
			try
			{
				List executionData = (List)bamUserAdapter(request).getProcessInstanceExecutionData(process);
				HashMap activities = new HashMap(2);
				for(int i = 0; i < executionData.size(); i++)
				{
					ActivityExecutionDO activityExecution = (ActivityExecutionDO)executionData.get(i);
					activities.put(activityExecution.getActivityInstanceId(), activityExecution);
				}
				process.setActivities(activities);
				return process;
			}
			catch(Exception exception)
			{
				DfLogger.error(null, " Bam Process Execution Data error : " + exception.getMessage(), null, exception);
				throw new Exception(exception);
			}
		return process;
	}

	/**
	 * For a subprocess, reads the list stored under the parent id, adds a node for this process
	 * unless one with its id is already there, and stores the list under this process's own id.
	 * Example: subprocess B of A gives [B] under B, and then subprocess C of B gives [B, C] under
	 * C. A top-level process (empty parentId) removes the whole tree.
	 */
	private void updateProcessNavigation(com.seldevia.webcomponent.library.imaging.dashboard.diagram.Process process, HttpServletRequest request)
	{
		// Passing true creates a session when the request has none.
		HttpSession session = request.getSession(true);
		boolean found = false;
		Vector nodes = null;
		if(!process.parentId.equals(""))
		{
			HashMap navigationTree = (HashMap)session.getAttribute("navigationTree");
			if(navigationTree == null)
				navigationTree = new HashMap(2);
			nodes = (Vector)navigationTree.get(process.parentId);
			if(nodes == null)
				nodes = new Vector();
			int i = 0;
			ProcessNavigationTree node;
			while(i < nodes.size() && !found)
			{
				found = ((ProcessNavigationTree)nodes.get(i)).getId().equals(process.Id);
				i++;
			}
			if(!found)
			{
				node = new ProcessNavigationTree();
				node.setId(process.Id);
				node.setParentId(process.parentId);
				node.setInstanceId(process.instanceId);
				node.setParentInstanceId(process.parentInstanceId);
				node.setName(process.name);
				node.setParentName(process.parentProcessName);
				nodes.add(node);
				navigationTree.put(process.Id, nodes);
				// Stored again so that a newly created map reaches the session.
				session.setAttribute("navigationTree", navigationTree);
			}
		}
		else
		{
			session.removeAttribute("navigationTree");
		}
	}
}
