package com.seldevia.webcomponent.library.imaging.dashboard.diagram;

import com.emc.documentum.bpm.common.domain.bam.ActivityExecutionDO;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A process (and one of its instances) whose diagram is shown on the dashboard. The diagram
 * source is a process document built from the process definition (its activities, laid out in a
 * row) with the execution data of the instance appended; it is transformed to SVG by
 * ProcessDiagram.
 */
public class Process extends SvgParams
{
    /** horizontal space taken by one activity in the diagram */
    private static final int ACTIVITY_SPACING = 150;
    /**
     * Layout example for 3 activities: x is 50, 200 and 350, and the width is 2*50+3*150 = 550.
     */
    private static final int MARGIN = 50;
    private static final int DIAGRAM_HEIGHT = 150;

    public String Id;
    public String instanceId;
    public String name;
    /** "xml", "svg" or "html": what the client asked for */
    public String contentTypeRequired;
    /** true when the execution data comes from the reporting server */
    public boolean dataFromBam;
    public boolean refresh;
    public boolean subProcess;
    public String subProcessName;
    public String parentId;
    public String parentInstanceId;
    public String parentProcessName;

    /** execution data of the instance, by activity instance id */
    private Map m_activities = new HashMap();

    public void setActivities(HashMap activities)
    {
        // Null becomes an empty map so appendExcutionDataXml can always iterate.
        m_activities = (activities != null) ? activities : new HashMap();
    }

    /**
     * The id of the process of a workflow instance, "0" when the instance is unknown.
     */
    public String getProcessIdByInstanceId(String workflowId) throws Exception
    {
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        try
        {
            IDfPersistentObject workflow = session.getObjectByQualification("dm_workflow where r_object_id="
                + DfUtil.toQuotedString(workflowId));
            // An unknown workflow gives "0", not null.
            return (workflow == null) ? "0" : workflow.getId("process_id").getId();
        }
        finally
        {
            // The session is released on every path, including a failed query.
            sessionMgr.release(session);
        }
    }

    /**
     * The id of the process a subprocess activity of the parent process invokes, found by the
     * name of that process; "0" when there is none.
     */
    public static String getRealSubprocessId(String parentProcessId, String subProcessName) throws Exception
    {
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        try
        {
            IDfId id = session.getIdByQualification("dm_process where object_name="
                + DfUtil.toQuotedString(subProcessName));
            // A null or null-valued id gives "0".
            return (id == null || id.isNull()) ? "0" : id.getId();
        }
        finally
        {
            sessionMgr.release(session);
        }
    }

    /**
     * Builds the diagram source: a "process" element (id, instance, name, width, height) with one
     * "activity" element per activity of the process definition, and one "execution" element per
     * activity instance of the execution data.
     */
    public Document appendExcutionDataXml() throws Exception
    {
        Document document = DocumentHelper.createDocument();
        Element processElement = document.addElement("process");
        processElement.addAttribute("id", Id);
        processElement.addAttribute("instanceId", instanceId);
        int activityCount = 0;
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        try
        {
            IDfPersistentObject process = session.getObject(new DfId(Id));
            // Fills the name field itself, so later calls see the repository name.
            if (name == null || name.length() == 0)
            {
                name = process.getString("object_name");
            }
            activityCount = process.getValueCount("r_act_name");
            for (int i = 0; i < activityCount; i++)
            {
                Element activity = processElement.addElement("activity");
                // The r_act_def_id value at the same index as r_act_name is assumed to belong to
                // that activity.
                activity.addAttribute("id", process.getRepeatingId("r_act_def_id", i).getId());
                activity.addAttribute("name", process.getRepeatingString("r_act_name", i));
                activity.addAttribute("x", String.valueOf(MARGIN + i * ACTIVITY_SPACING));
                activity.addAttribute("y", String.valueOf(MARGIN));
            }
        }
        finally
        {
            sessionMgr.release(session);
        }
        // Added after the session work because the name may only be known from the process object.
        processElement.addAttribute("name", name);
        processElement.addAttribute("width", String.valueOf(2 * MARGIN + activityCount * ACTIVITY_SPACING));
        processElement.addAttribute("height", String.valueOf(DIAGRAM_HEIGHT));
        // Execution elements follow the HashMap order, which is not the order of execution.
        for (Iterator it = m_activities.values().iterator(); it.hasNext();)
        {
            ActivityExecutionDO execution = (ActivityExecutionDO)it.next();
            processElement.addElement("execution").addAttribute("activityInstanceId", execution.getActivityInstanceId());
        }
        return document;
    }

    /**
     * The diagram information the client asked for as XML.
     */
    public String getProcessXmlInfo()
    {
        Document document = DocumentHelper.createDocument();
        Element processElement = document.addElement("process");
        processElement.addAttribute("id", Id);
        processElement.addAttribute("instanceId", instanceId);
        processElement.addAttribute("name", name);
        // dom4j leaves out an attribute whose value is null.
        processElement.addAttribute("svgLocation", svgLocation);
        processElement.addAttribute("svgWidth", svgWidth);
        processElement.addAttribute("svgHeight", svgHeight);
        processElement.addAttribute("empty", String.valueOf(empty));
        processElement.addAttribute("error", String.valueOf(error));
        return document.asXML();
    }

    /**
     * The processes known to the reporting server as XML, one "process" element each.
     */
    public static String generateListXml(List processList)
    {
        Document document = DocumentHelper.createDocument();
        Element processes = document.addElement("processes");
        if (processList != null)
        {
            for (Iterator it = processList.iterator(); it.hasNext();)
            {
                // A null entry is written as the name "null".
                processes.addElement("process").addAttribute("name", String.valueOf(it.next()));
            }
        }
        return document.asXML();
    }
}
