/*
 * Holds the editable state for starting one workflow from a process, and turns that state into a
 * running workflow. The constructor asks the start-workflow service and the process object for the
 * start status, activity tables and required aliases, performers and attachments, and wraps each
 * in an inner state object that a user interface fills in. runWorkflow checks that required values
 * are present, copies them onto the assignment objects of the cached workflow config, passes form
 * data when the process has a form activity, and starts the workflow through the service, keeping
 * the new id. The config is built once by getWorkflowConfig and shared by every method. Callers
 * construct the state, fill it in directly or through setXMLInstanceDocument, call runWorkflow,
 * and may then call setWorkflowXMLInstanceDocument, which needs the id that runWorkflow stores.
 */
package com.seldevia.webcomponent.library.workflow.startworkflow;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.bpm.utils.ProcessDataHelper;
import com.seldevia.bpm.utils.XMLUtils;
import com.seldevia.debug.Trace;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.startworkflow.IAliasAssignment;
import com.seldevia.services.workflow.startworkflow.IStartWorkflow;
import com.seldevia.services.workflow.startworkflow.IStartWorkflowConfig;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents the state of a the start workflow action.
 */
public class StartWorkflowState implements Serializable {
    /**
     * Maps each activity definition id to its activity name, filled from the process's repeating
     * attributes by initActivityNameLookup.
     */
    protected Map m_activityNameLookup;
    /**
     * Activity definition ids in the order the process lists them; a repeated id appears here once
     * per occurrence.
     */
    protected List m_activityIds;
    /**
     * Used as a set: each activity name from the process's choose-for list maps to itself, so
     * hasDynamicPerformer only tests for a key.
     */
    protected Map m_act_choose_forLookup;
    /**
     * DefaultAliasState objects, created only when the config requires alias assignment; otherwise
     * the field stays null.
     */
    protected ArrayList m_aliases;
    /**
     * AttachmentState objects for the visible packages; always created during init, possibly
     * empty.
     */
    protected List m_attachments;
    /**
     * DynamicPerformerState objects, created only when the config requires performer assignment;
     * otherwise the field stays null.
     */
    protected List m_performers;
    // instance variables of state
    private IStartWorkflowConfig m_wfConfig;
    /**
     * Object id string of the process, set first in init because getWorkflowConfig builds its DfId
     * from it.
     */
    private String m_processId;
    private boolean m_bRunnable;
    /**
     * Raw start status from the start-workflow service; m_bRunnable is derived from it.
     */
    private int m_iStartStatus;
    private String m_currentUserName;
    private String m_processName;
    /**
     * Id of the workflow started by runWorkflow; null until that call succeeds.
     */
    private IDfId m_workflowId;
    /**
     * Form process-data document supplied through setXMLInstanceDocument and passed on when the
     * workflow starts.
     */
    private Document m_processXMLInstanceDocument;

    /**
     * Instantiates a StartWorkflowState object.
     *
     * @param session   the first session used to query for process information.
     * @param processId the object ID of a process (dm_process)
     */
    public StartWorkflowState(IDfSession session, String processId) throws DfException {
        // All setup is in the overridable initStartWorkflowState; any DfException from the
        // session, service or config reaches the caller.
        initStartWorkflowState(session, processId);
    }

    /**
     * Order matters: the process id must be set before the config is fetched, and aliases must be
     * built before performers, because createDynamicPerformerState looks up m_aliases.
     */
    protected void initStartWorkflowState(IDfSession session, String processId) throws DfException {
        setProcessId(processId);
        IStartWorkflow startWfService = getStartWorkflowService();
        String strDocbase = session.getDocbaseName();
        DfId dfidProcessId = new DfId(processId);
        // The session user's name is the default supervisor, the writer of every note, and the
        // name cleanUpRunWorkflow compares with the workflow supervisor.
        setCurrentUserName(session.getUser(null).getUserName());
        // The config comes from the current docbase of the HTTP session binding, not from the
        // docbase of the session passed in; both are assumed to be the same repository.
        IStartWorkflowConfig wfConfig = getWorkflowConfig();
        wfConfig.setSupervisor(getCurrentUserName());

        // determine if this workflow is startable and set the starus
        setStartStatus(startWfService.getStartStatus(dfidProcessId, strDocbase));
        // Any status other than 1 counts as runnable; for example, status 0 gives true and status
        // 1 gives false.
        setIsRunnable(getStartStatus() != 1);

        // The process object supplies the name and the two activity lookup tables below.
        IDfProcess process = (IDfProcess) session.getObject(dfidProcessId);
        setProcessName(process.getObjectName());
        // initialize activity lookup table (Id -> Name)
        initActivityNameLookup(process);
        initActChooseForLookup(process);

        // init aliases if some aliases needs to be resolved
        if (wfConfig.isAliasAssignmentRequired()) {
            m_aliases = new ArrayList();
            IDfEnumeration aliasEnum = wfConfig.getRequiredAliasAssignments();
            while (aliasEnum.hasMoreElements()) {
                DefaultAliasState tempWrapper =
                        createDefaultAliasState(
                                (IAliasAssignment) aliasEnum.nextElement());
                m_aliases.add(tempWrapper);
            }
        }

        // init performers if some acitivities need to be bound to users
        if (wfConfig.isPerformerAssignmentRequired()) {
            m_performers = new ArrayList();
            IDfEnumeration perfEnum =
                    wfConfig.getRequiredPerformerAssignments();
            while (perfEnum.hasMoreElements()) {
                // Each required performer assignment becomes one state, in the order the config
                // enumerates them; runWorkflow later matches them back by activity name.
                DynamicPerformerState dpw =
                        createDynamicPerformerState(
                                (IPerformerAssignment) perfEnum.nextElement());
                m_performers.add(dpw);
            }
        }

        IDfList attachmentAssignments = wfConfig.getAttachments();
        int iAttachmentCount = attachmentAssignments.getCount();
        // Sized to the full attachment count, though hidden attachments are left out below.
        m_attachments = new ArrayList(iAttachmentCount);
        for (int i = 0; i < iAttachmentCount; i++) {
            IWorkflowTaskAttachment task = (IWorkflowTaskAttachment) attachmentAssignments.get(i);
            // only add visible attachments to the list
            if (task.isVisible()) {
                // Hidden attachments get no state, so assertCanFinish and runWorkflow never check
                // or fill them.
                AttachmentState as = createAttachmentState(task);
                m_attachments.add(as);
            }
        }
    }

    /**
     * Hook method for creating a AttachmentState. This can be overriden
     * in subclasses to provide an enhanced AttachmentState.
     *
     * @return the AttachmentState object created
     */
    protected AttachmentState createAttachmentState(IWorkflowTaskAttachment peer)
            throws DfException {
        // Copies the peer's package settings, including form template id, name and the
        // form-for-properties flag, through the eight-argument constructor.
        return new AttachmentState(peer.getPackageName(),
                peer.getRequiredType(),
                peer.getRequiredLabel(),
                peer.getStatus(),
                peer.isOptional(),
                peer.getFormTemplateId(),
                peer.getFormTemplateName(),
                peer.isFormForProperties());
    }

    /**
     * Hook method for creating a DynamicPerformerState. This can be overriden
     * in subclasses to provide an enhanced DynamicPerformerState.
     *
     * @return the DynamicPerformerState object created
     */
    protected DynamicPerformerState createDynamicPerformerState(IPerformerAssignment peer)
            throws DfException {
        // Entries of this list are replaced in place below, and the same list object is then
        // handed to the new performer state.
        IDfList lstPerformerNames = peer.getPerformerGroups();
        String strActivityName = peer.getTargetActivityName();

        //replacing default alias names with its value
        int cnt = lstPerformerNames.getCount();
        String aliasName = null;
        for (int i = 0; i < cnt; i++) {
            // Each entry is a performer or alias name as a string; only entries of the shape
            // handled below are touched.
            aliasName = lstPerformerNames.getString(i);
            //ignore "__wfm_user__", "__wfm_group__"
            //ignoring sysnet group value (ex: %__G.HIM.COUNTER)
            if (aliasName.equals("%__wfm_user__") || aliasName.equals("%__wfm_group__")) {
                continue;
            }

            // Only names that start with "%" and contain no "." are treated as default aliases;
            // for example "%Reviewer" is replaced, while "%__G.HIM.COUNTER" and plain "approvers"
            // stay as strings.
            if (aliasName.startsWith("%") && aliasName.indexOf(".") == -1) {
                // Stores the DefaultAliasState named without the leading "%" (or null when no such
                // alias exists), so the list now mixes strings and alias objects;
                // getPerformerNameValue turns them back into strings.
                lstPerformerNames.set(i, getDefaulAlias(aliasName.substring(1)));
            }
        }

        return new DynamicPerformerState(strActivityName,
                lstPerformerNames,
                peer.getPerformerType(),
                peer.getPerformerCategory(),
                peer.canAssignMultiplePerformers());
    }

    /**
     * Hook method for creating a DefaultAliasState. This can be overriden
     * in subclasses to provide an enhanced DefaultAliasState.
     *
     * @return the DefaultAliasState object created
     */
    protected DefaultAliasState createDefaultAliasState(IAliasAssignment peer)
            throws DfException {
        // The value starts as null, so the user must set it before assertCanFinish accepts the
        // state; the where-used activity names become the keys of a set-like map.
        return new DefaultAliasState(peer.getAliasName(),
                null,
                peer.getAliasDescription(),
                peer.getAliasCategory(),
                dflistToMap(peer.getWhereUsedActivityNames()));
    }

    /**
     * Returns the list of AttachmentState objects.
     *
     * @return the list of AttachmentState objects
     */
    public List getAttachments() {
        // The list cannot be changed through this view, but its AttachmentState elements can,
        // which insertPackageDocumentFromForms relies on.
        return Collections.unmodifiableList(m_attachments);
    }

    /**
     * Returns a list of AttachmentState objects based on the status mask.
     *
     * @return a list of AttachmentState objects
     */
    public List getAttachments(int statusMask) {
        // A mask of 1 returns the backing list itself rather than a copy or a view.
        if (statusMask == 1) {
            return m_attachments;
        }

        int iSize = m_attachments.size();
        ArrayList lstMasked = new ArrayList(iSize);
        for (int i = 0; i < iSize; i++) {
            AttachmentState as = (AttachmentState) m_attachments.get(i);
            // Because AttachmentState equality compares package names only, a second attachment
            // with an already-kept package name is not added.
            if (!lstMasked.contains(as)) {
                int iStatus = as.getStatus();
                // Keeps an attachment when its status bits all lie inside the mask; with mask 6,
                // statuses 2, 4, 6 and 0 are kept while 1 and 3 are dropped.
                if ((iStatus & statusMask) == iStatus) {
                    lstMasked.add(as);
                }
            }
        }

        return lstMasked;
    }

    /**
     * Returns a process object id.
     */
    public String getProcessId() {
        return m_processId;
    }

    /**
     * Returns a process object's name.
     */
    public String getProcessName() {
        return m_processName;
    }

    /**
     * Sets the new supervisor of the workflow.
     */
    public void setSupervisorName(String strName) {
        // This and the following accessors delegate to the cached config and rethrow its
        // DfException as an unchecked WrapperRuntimeException.
        try {
            getWorkflowConfig().setSupervisor(strName);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns the current supervisor of the workflow.
     */
    public String getSupervisorName() {
        try {
            return getWorkflowConfig().getSupervisor();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Sets the workflow name.
     */
    public void setWorkflowName(String strName) {
        try {
            getWorkflowConfig().setWorkflowName(strName);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns the number of workflow level attachments.
     */
    public int getWorkflowAttachmentCount() throws DfException {
        // Although declared to throw DfException, the config's exception is wrapped, so callers
        // receive a WrapperRuntimeException.
        try {
            return getWorkflowConfig().getWorkflowAttachmentCount();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns the workflow level attachment type.
     */
    public String getWorkflowAttachmentType(int index) throws DfException {
        try {
            return getWorkflowConfig().getWorkflowAttachmentType(index);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns the workflow level attachment id.
     */
    public IDfId getWorkflowAttachmentId(int index) throws DfException {
        try {
            return getWorkflowConfig().getWorkflowAttachmentId(index);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Adds a workflow level attachment.
     */
    public void addWorkflowAttachment(String strAttachmentType, IDfId idAttachment)
            throws DfException {
        try {
            getWorkflowConfig().addWorkflowAttachment(strAttachmentType, idAttachment);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Removes a workflow level attachment.
     */
    public void removeWorkflowAttachment(IDfId idAttachment) throws DfException {
        try {
            getWorkflowConfig().removeWorkflowAttachment(idAttachment);
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns the workflow name.
     */
    public String getWorkflowName() {
        try {
            return getWorkflowConfig().getWorkflowName();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns whether an explicity default alias resolution is needed.
     */
    public boolean isResolveDefaultAliasRequired() {
        try {
            return getWorkflowConfig().isAliasAssignmentRequired();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns whether a particular activity uses a default alias during the processing.
     */
    public boolean isDefaultAliasInActivity(String strActivityName) {
        // Relies on getDefaultAliasCount returning 0 when alias assignment is not required, so
        // m_aliases is not read in that case.
        int aliasCount = getDefaultAliasCount();
        boolean bYes = false;
        for (int i = 0; i < aliasCount; i++) {
            // Stops at the first alias whose where-used set contains the activity name.
            if (getDefaulAlias(i).isUsedInActivity(strActivityName)) {
                bYes = true;
                break;
            }
        }
        return bYes;
    }

    /**
     * Returns the default alias.
     */
    public DefaultAliasState getDefaulAlias(int iIndex) {
        // The index runs from 0 to getDefaultAliasCount() - 1, in the order the config enumerated
        // the alias assignments.
        return (DefaultAliasState) m_aliases.get(iIndex);
    }

    /**
     * Returns number of default aliases.
     */
    public int getDefaultAliasCount() {
        // Asks the config each time whether aliases are required rather than testing m_aliases for
        // null.
        return isResolveDefaultAliasRequired() ? m_aliases.size() : 0;
    }

    /**
     * Returns whether an explicit performer assignment is needed.
     */
    public boolean isSetPerformerRequired() {
        try {
            return getWorkflowConfig().isPerformerAssignmentRequired();
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Returns whether the config is valid and this workflow is runnable.
     */
    public boolean isRunnable() {
        // Fixed at construction from the start status; it is not recomputed later.
        return m_bRunnable;
    }

    /**
     * Returns the status of the process.
     */
    public int getStartStatus() {
        return m_iStartStatus;
    }

    /**
     * Returns the count of dynamic performers
     */
    public int getDynamicPeformerStateCount() {
        return m_performers.size();
    }

    /**
     * Returns whether an activity of the given name has dynamic performers.
     */
    public boolean hasDynamicPerformer(String strActivityName) {
        // True when the activity name was in the process's choose-for list.
        return m_act_choose_forLookup.get(strActivityName) != null;
    }

    /**
     * Returns the enumeration of DynamicPerformerState objects.
     */
    public Enumeration performerStates() {
        return new Enumeration() {
            int index = 0;

            public boolean hasMoreElements() {
                // Tests for null so that the enumeration is simply empty when no performer
                // assignment was required.
                return (m_performers != null) && index < m_performers.size();
            }

            public Object nextElement() {
                // Index advances after each read; calling this past the end lets the list throw.
                return m_performers.get(index++);
            }
        };
    }

    /**
     * Returns the DynamicPerformerState object for the given activity name.
     */
    public DynamicPerformerState getPerformerState(String strActName) {
        // Linear search in config order; returns the first state whose activity name matches
        // exactly.
        int iCount = m_performers.size();
        DynamicPerformerState dpw = null;
        for (int i = 0; i < iCount; i++) {
            dpw = (DynamicPerformerState)
                    m_performers.get(i);
            if (dpw.getActivityName().equals(strActName)) {
                break;
            }
            // Resets the candidate after each miss so that a search without a match returns null
            // instead of the last element looked at.
            dpw = null;
        }

        return dpw;
    }

    /**
     * Run this workflow.
     */
    public void runWorkflow(IDfSession session) throws DfException {
        // Validation comes first, so a missing alias value or required package document stops the
        // start before any assignment is changed.
        assertCanFinish();
        IStartWorkflow startFlowService = getStartWorkflowService();
        HashMap mapAssignments = null;

        // set performers
        if (isSetPerformerRequired()) {
            // The map is rebuilt from the config on each run and keyed by target activity name; a
            // later assignment for the same activity replaces an earlier one.
            mapAssignments = new HashMap();
            IDfEnumeration perfEnum = getWorkflowConfig().getRequiredPerformerAssignments();
            while (perfEnum.hasMoreElements()) {
                IPerformerAssignment peer = (IPerformerAssignment) perfEnum.nextElement();
                mapAssignments.put(peer.getTargetActivityName(), peer);
            }

            int iCount = m_performers.size();
            for (int i = 0; i < iCount; i++) {
                DynamicPerformerState dps = (DynamicPerformerState) m_performers.get(i);
                List lstPerformers = dps.getPerformers();
                // A performer state with no chosen performers leaves its assignment as the config
                // holds it.
                if (lstPerformers != null) {
                    // Converts the chosen performer names into the IDfList form that
                    // assignPerformers takes.
                    IDfList lstPerformers2 = WorkflowUtil.dfList(lstPerformers, 2);
                    IPerformerAssignment peer = (IPerformerAssignment)
                            mapAssignments.get(dps.getActivityName());
                    peer.assignPerformers(lstPerformers2);

                }
            }
        }

        // alias resolution
        if (isResolveDefaultAliasRequired()) {
            if (mapAssignments == null) {
                mapAssignments = new HashMap();
            } else {
                // The same map is reused for aliases, cleared so performer entries cannot be
                // matched by alias name.
                mapAssignments.clear();
            }

            IDfEnumeration itrAlias = getWorkflowConfig().getRequiredAliasAssignments();
            while (itrAlias.hasMoreElements()) {
                IAliasAssignment peer = (IAliasAssignment) itrAlias.nextElement();
                // Keyed by alias name, which is also the name each DefaultAliasState holds.
                mapAssignments.put(peer.getAliasName(), peer);
            }

            int iCount = m_aliases.size();
            for (int i = 0; i < iCount; i++) {
                DefaultAliasState das = (DefaultAliasState) m_aliases.get(i);
                IAliasAssignment peer = (IAliasAssignment) mapAssignments.get(das.getName());
                // assertCanFinish has already made sure every value copied here is non-null.
                peer.setAliasValue(das.getValue());
            }
        }

        // add attachments
        {
            int iCount = m_attachments.size();
            for (int i = 0; i < iCount; i++) {
                AttachmentState as = (AttachmentState) m_attachments.get(i);
                // Each attachment state is matched back to its config attachment by package name.
                IWorkflowTaskAttachment taskAtt = getWorkflowConfig().getAttachment(as.getPackageName());
                List lstDocumentIds = as.getDocumentIdList();
                int iDocCount = lstDocumentIds.size();
                DfList iList = new DfList(1024, iDocCount);

                for (int j = 0; j < iDocCount; j++) {
                    // Document ids are kept as strings in the state and converted to DfId only
                    // here.
                    iList.append(new DfId((String) lstDocumentIds.get(j)));   // documents
                }

                if (as.getNoteCount() > 0) {
                    // appendNote inserts newer notes at the front, so the last index holds the
                    // earliest note still present; after appending A then B, the list is [B, A]
                    // and A is sent.
                    AttachmentNoteState ans = as.getNote(as.getNoteCount() - 1);
                    String strNote = ans.getNoteText();
                    // A note with null or empty text is not added, but the documents still are.
                    if ((strNote != null) && (strNote.length() > 0)) {
                        taskAtt.addNote(strNote, ans.isPersistent());  // note
                    }
                }

                // Documents are added even when the list is empty, which only an optional package
                // can reach after assertCanFinish.
                taskAtt.addDocuments(iList);                          // documents
            }
        }

        // pass the form process data to the workflow config

        try {
            // Process XML data is passed only when the process's form activity has a form
            // template; any exception here is printed and the workflow is still started without
            // that data.
            if (isActivityForm(session)) {
                getWorkflowConfig().setProcessXMLdata(getXMLInstanceDocument());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The config now carries every assignment, and the returned id is kept for getWorkflowId
        // and setWorkflowXMLInstanceDocument.
        m_workflowId = startFlowService.startWorkflow(getWorkflowConfig());
    }

    /*
    Returns whether the process's form activity has a form template.
     */
    protected boolean isActivityForm(IDfSession session) {
        // The result starts as false and becomes true only when an activity found by the query has
        // a non-null form template id.
        IDfCollection col = null;
        HashMap map = new HashMap();
        String key = null, state = null;
        boolean isActivityForm = false;


        try {
            // Selects the activity definition ids of activities of type 4 in this process whose
            // exec subtype is 3; single quotes in the process id are doubled so it stays inside
            // the DQL string literal.
            String dqlStr = "select p.r_act_name, p.r_act_def_id, a.a_status  from dm_process p, dm_activity a where p.r_object_id='" +
                    String.valueOf(getProcessId()).replace("'", "''") + "' and any p.r_act_type=" + 4 + " and a.r_object_id=p.r_act_def_id " +
                    "and a.exec_subtype=3 enable (row_based)";

            IDfQuery qry = DfcUtils.getClientX().getQuery();
            // Batch size 0 leaves the batch size to the query's default handling.
            qry.setBatchSize(0);
            qry.setDQL(dqlStr);
            col = qry.execute(session, IDfQuery.DF_READ_QUERY);

            while (col.next()) {
                state = col.getString("a_status");
                key = col.getString("r_act_def_id");

                // Keys are activity definition ids, so rows repeating the same id collapse into
                // one entry.
                map.put(key, state);
            }

            // under the assumption there is one activity in the process
            Iterator itr = map.keySet().iterator();

            // Only one activity is examined; with several matches the one picked depends on
            // HashMap iteration order.
            key = null;
            if (itr.hasNext())
                key = (String) itr.next();

            IDfActivityEx activity = (IDfActivityEx) session.getObject(new DfId(key));
            if (activity != null) {
                IDfId formTemplateId = activity.getFormtemplateId();
                // A form template id that is present but null-valued does not count as a form.
                if (formTemplateId != null && !formTemplateId.isNull())
                    isActivityForm = true;
            }

        } catch (DfException e) {
            // A DfException from the query or object fetch makes the method report false rather
            // than fail the start.
            return isActivityForm;
        } finally {
            try {
                // The collection is closed on every path, and errors from closing are ignored.
                col.close();
            } catch (Exception e) {
            }
        }
        return isActivityForm;
    }


    public void runNewWorkflow(IDfSession session) {
        try {
            IDfWorkflow workflow = (IDfWorkflow) session.newObject("dm_workflow");
        } catch (DfException e) {
        }
    }


    /**
     * Removes a workflow left over from a start attempt: first aborting it if needed and allowed,
     * then destroying it if it is in a destroyable state.
     */
    protected void cleanUpRunWorkflow(IDfSession session, IDfId idFlow)
            throws DfException {
        IDfWorkflow flow = (IDfWorkflow) session.getObject(idFlow);
        // Only the user who owns the state may abort, and only when that user is the workflow's
        // supervisor.
        boolean bOwner = m_currentUserName.equals(flow.getSupervisorName());
        int state = flow.getRuntimeState();
        if ((state == 1 ||
                state == 3) && bOwner) {
            flow.abort();
        }

        // The state is read again because abort changes it; a workflow in state 0, 2 or 4 after
        // this point is destroyed.
        state = flow.getRuntimeState();
        if (state == 0 ||
                state == 2 ||
                state == 4) {
            flow.destroy();
        }

    }

    /**
     * Returns the name of an activity given the activity ID.
     */
    public String getActivityName(String strActivityId) {
        // Returns null for an id that is not one of the process's activity definition ids.
        return (String) m_activityNameLookup.get(strActivityId);
    }

    /**
     * Returns the list of all activity IDs.
     */
    public List getActivityIds() {
        // A read-only view in process order, including repeated ids.
        return Collections.unmodifiableList(m_activityIds);
    }

    //===========================
    // helper methods
    //===========================

    /**
     * Returns an IWorkflowConfig. This method remembers the one it built
     * for caching purpose.
     */
    protected IStartWorkflowConfig getWorkflowConfig() throws DfException {
        // Built once on first use and reused, so every setter and runWorkflow act on the same
        // config object; it is looked up in the HTTP binding's current docbase.
        if (m_wfConfig == null) {
            IStartWorkflow startWfService = getStartWorkflowService();
            DfId processIid = new DfId(getProcessId());
            m_wfConfig = startWfService
                    .getConfig(processIid, SessionManagerHttpBinding.getCurrentDocbase());
        }
        return m_wfConfig;
    }

    /**
     * Throws a WrapperRuntimeException naming the first problem found: aliases are checked before
     * attachments, each in list order.
     */
    protected void assertCanFinish() {
        if (isResolveDefaultAliasRequired()) {
            int aliasCount = m_aliases.size();
            for (int i = 0; i < aliasCount; i++) {
                DefaultAliasState as = (DefaultAliasState) m_aliases.get(i);
                // Any alias with a null value blocks the start, while an empty string passes this
                // check.
                if (as.getValue() == null) {
                    throw new WrapperRuntimeException("Unassigned default alias value: '" + as.getName() + "'");
                }
            }
        }

        int attachmentCount = m_attachments.size();
        for (int i = 0; i < attachmentCount; i++) {
            AttachmentState as = (AttachmentState) m_attachments.get(i);
            // A required package needs at least one document id; optional packages may stay empty.
            if ((!as.isOptional()) && (as.getDocumentIdList().size() == 0)) {
                throw new WrapperRuntimeException("Non-optinal package missing attachment: '" + as.getPackageName() + "'");
            }
        }
    }

    /**
     * Linear search by exact alias name; returns null when none matches.
     */
    public DefaultAliasState getDefaulAlias(String strAliasName) {
        int iCount = m_aliases.size();
        for (int i = 0; i < iCount; i++) {
            DefaultAliasState daw = (DefaultAliasState) m_aliases.get(i);
            if (daw.getName().equals(strAliasName)) {
                return daw;
            }
        }

        return null;
    }

    protected Map dflistToMap(IDfList lst) {
        try {
            int iCount = lst.getCount();
            // The capacity keeps the map under its 0.75 load factor; for 5 items it is (5 + 1) /
            // 0.75 = 8.
            HashMap map = new HashMap((int) ((iCount + 1) / 0.75f));
            for (int i = 0; i < iCount; i++) {
                Object item = lst.get(i);
                // Each item maps to itself, so the map works as a set answered by containsKey.
                map.put(item, item);
            }
            return map;
        } catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
    }

    protected void initActivityNameLookup(IDfProcess process) throws DfException {
        int iCount = process.getActivityCount();
        // Same capacity rule as dflistToMap; for 11 activities it is 16.
        m_activityNameLookup = new HashMap((int) ((iCount + 1) / 0.75f));
        m_activityIds = new ArrayList(iCount);
        for (int i = 0; i < iCount; i++) {
            // Both repeating attributes are read at the same index, so name and id at index i
            // belong to the same activity; a repeated id keeps its last name.
            String name = process.getRepeatingString("r_act_name", i);
            String id = process.getRepeatingString("r_act_def_id", i);
            m_activityNameLookup.put(id, name);
            m_activityIds.add(id);
        }
    }

    protected void initActChooseForLookup(IDfProcess process) throws DfException {
        int iCount = process.getActChooseForCount();
        m_act_choose_forLookup = new HashMap((int) ((iCount + 1) / 0.75f));
        for (int i = 0; i < iCount; i++) {
            String name = process.getActChooseFor(i);
            // Name maps to itself; hasDynamicPerformer only checks that the key exists.
            m_act_choose_forLookup.put(name, name);
        }
    }

    /**
     * Tracks one workflow package: its required type and labels, optional flag, status bits,
     * chosen document ids, and notes. As a non-static inner class, each instance keeps a reference
     * to the enclosing state.
     */
    public class AttachmentState implements Serializable {
        private String m_packageName;
        private String m_packageType;
        private ArrayList m_requiredLabels;
        private boolean m_bOptional;
        private ArrayList m_documents;
        private ArrayList m_notes;
        private int m_iStatus;
        private IDfId m_formTemplateId;
        private String m_formTemplateName;
        private boolean m_bFormForProperties;

        protected AttachmentState(String strPackageName,
                                  String strPackageType,
                                  IDfList lstRequiredLabels,
                                  int iStatus,
                                  boolean bOptional
        )
                throws DfException {
            // Delegates with no form template id or name.
            this(strPackageName,
                    strPackageType,
                    lstRequiredLabels,
                    iStatus,
                    bOptional,
                    null,
                    null);
        }

        protected AttachmentState(String strPackageName,
                                  String strPackageType,
                                  IDfList lstRequiredLabels,
                                  int iStatus,
                                  boolean bOptional,
                                  IDfId formTemplateId,
                                  String formTemplateName
        )
                throws DfException {
            // Delegates with the form-for-properties flag false.
            this(strPackageName,
                    strPackageType,
                    lstRequiredLabels,
                    iStatus,
                    bOptional,
                    formTemplateId,
                    formTemplateName,
                    false);
        }

        protected AttachmentState(String strPackageName,
                                  String strPackageType,
                                  IDfList lstRequiredLabels,
                                  int iStatus,
                                  boolean bOptional,
                                  IDfId formTemplateId,
                                  String formTemplateName,
                                  boolean isFormForProperties
        )
                throws DfException {
            m_documents = new ArrayList(1);
            m_notes = new ArrayList(2);
            m_packageName = strPackageName;
            m_packageType = strPackageType;
            // The required labels are copied element by element into an ArrayList so the state
            // holds its own list.
            int labelCount = lstRequiredLabels.getCount();
            m_requiredLabels = new ArrayList(labelCount);
            for (int i = 0; i < labelCount; i++) {
                m_requiredLabels.add(lstRequiredLabels.get(i));
            }
            m_iStatus = iStatus;
            m_bOptional = bOptional;
            m_formTemplateId = formTemplateId;
            m_formTemplateName = formTemplateName;
            m_bFormForProperties = isFormForProperties;
        }

        public boolean equals(Object other) {
            if (!(other instanceof AttachmentState))
                return false;

            AttachmentState as = (AttachmentState) other;

            // Two attachment states are equal when their package names are equal; the other fields
            // are not compared.
            if (!getPackageName().equals(as.getPackageName()))
                return false;
            return true;
        }

        public int hashCode() {
            // Hashes only the package name, matching equals; a null name gives 0.
            int code = 0;
            if (getPackageName() != null) {
                code += getPackageName().hashCode();
            }
            return code;
        }

        public int getStatus() {
            return m_iStatus;
        }

        public String getPackageName() {
            return m_packageName;
        }

        public String getRequiredType() {
            return m_packageType;
        }

        public List getRequiredLabel() {
            // Returns a shallow copy so callers cannot change the stored labels.
            return (List) m_requiredLabels.clone();
        }

        public boolean isOptional() {
            return m_bOptional;
        }

        public IDfId getFormTemplateId() {
            return m_formTemplateId;
        }

        public String getFormTemplateName() {
            return m_formTemplateName;
        }

        public boolean isFormForProperties() {
            return m_bFormForProperties;
        }

        public void insertDocuments(Collection lstIds) {
            // Passing null clears the documents and sets status 4 through removeDocuments.
            if (lstIds == null) {
                removeDocuments();
            } else {
                m_documents.clear();
                // The given ids replace the current ones instead of being appended.
                m_documents.addAll(lstIds);
                // Status becomes 2 whenever a non-null collection is set, even an empty one.
                m_iStatus = 2;
            }
        }

        public void removeDocuments() {
            m_documents.clear();
            // Status 4 marks the package as cleared.
            m_iStatus = 4;
        }

        public int getDocumentCount() {
            return m_documents.size();
        }

        public IDfCollection getDocuments(IDfSession session, String strExtraColumns)
                throws DfException {
            IDfCollection col = null;

            // Returns null rather than an empty collection when no document ids are set; the
            // caller must close a non-null collection.
            if (getDocumentCount() > 0) {
                String strColumns = "r_object_id, object_name";
                if ((strExtraColumns != null) && (strExtraColumns.length() > 0)) {
                    // Extra columns are appended as given; for "r_modify_date" the column list
                    // becomes "r_object_id, object_name,r_modify_date".
                    strColumns += ',' + strExtraColumns;
                }

                StringBuffer sbDql = new StringBuffer(128);
                sbDql.append("SELECT ").append(strColumns).append(" FROM dm_sysobject (ALL) WHERE r_object_id IN (");
                // appendStr writes the quoted, comma-separated ids into the IN list.
                appendStr(m_documents, sbDql);
                sbDql.append(") order by r_object_id");
                IDfQuery qry = DfcUtils.getClientX().getQuery();
                qry.setDQL(sbDql.toString());
                col = qry.execute(session, IDfQuery.DF_READ_QUERY);
            }

            return col;
        }

        /**
         * Builds the same column list as getDocuments but lets WorkflowUtil run the lookup and
         * return an IDfList.
         */
        public IDfList getDocumentsEx(IDfSession session, String strExtraColumns)
                throws DfException {
            String strColumns = "r_object_id, object_name";
            if ((strExtraColumns != null) && (strExtraColumns.length() > 0)) {
                strColumns += ',' + strExtraColumns;
            }
            return WorkflowUtil.queryDocumentInfo(m_documents, strColumns);
        }


        public int getNoteCount() {
            return m_notes.size();
        }

        /**
         * The argument is a position in the note list, 0 for the newest note.
         */
        public AttachmentNoteState getNote(int iCount) {
            return (AttachmentNoteState) m_notes.get(iCount);
        }

        public void removeNote(int iIndex) {
            m_notes.remove(iIndex);
            // Indices are renumbered after removal so that each note's index matches its position
            // again.
            resetNoteIndecies();
        }

        public AttachmentNoteState appendNote(String strNoteText,
                                              boolean bPersistent) {
            AttachmentNoteState ans = new AttachmentNoteState(strNoteText, bPersistent);
            // New notes go to the front, so the list runs newest first.
            if (m_notes.size() > 0) {
                m_notes.add(0, ans);
            } else {
                m_notes.add(ans);
            }
            // Renumbering runs after each insert because every earlier note moves one position
            // down.
            resetNoteIndecies();
            return ans;
        }

        /**
         * Returns the live list; assertCanFinish and runWorkflow read it without copying.
         */
        protected List getDocumentIdList() {
            return m_documents;
        }

        public List getDocumentIds() {
            // A shallow copy that callers may change without affecting the state.
            return (List) m_documents.clone();
        }

        private void resetNoteIndecies() {
            int iCount = m_notes.size();
            for (int i = 0; i < iCount; i++)
                ((AttachmentNoteState) m_notes.get(i)).setIndex(i);
        }

        private StringBuffer appendStr(List lstDocIds, StringBuffer sb) {
            int iDocCount = lstDocIds.size();

            // quotes inside the ids are doubled to keep them inside the DQL literal
            if (iDocCount > 0) {
                // Quotes in each id are doubled; ids a and b'c become 'a','b''c'.
                sb.append('\'').append(String.valueOf((String) lstDocIds.get(0)).replace("'", "''")).append('\'');
            }

            for (int j = 1; j < iDocCount; j++) {
                sb.append(',').append('\'').append(String.valueOf((String) lstDocIds.get(j)).replace("'", "''")).append('\'');
            }

            return sb;
        }
    }

    /**
     * One note on a package: its text, whether it persists, its position in the package's note
     * list, and when its text was last set.
     */
    public class AttachmentNoteState implements Serializable {
        private String m_noteText;
        private boolean m_bPersistent;
        private int m_noteIndex;
        private Date m_creationDate;

        protected AttachmentNoteState(String strNoteText,
                                      boolean bPersistent) {
            m_noteText = strNoteText;
            // -1 until the owning AttachmentState renumbers its notes.
            m_noteIndex = -1;
            m_bPersistent = bPersistent;
            m_creationDate = new Date();
        }

        public void setNoteText(String strNoteText) {
            m_noteText = strNoteText;
            // Changing the text also resets the creation date to now.
            m_creationDate = new Date();
        }

        public String getNoteText() {
            return m_noteText;
        }

        public boolean isPersistent() {
            return m_bPersistent;
        }

        public void setPersistent(boolean bPersistent) {
            m_bPersistent = bPersistent;
        }

        public int getNoteIndex() {
            return m_noteIndex;
        }

        public Date getNoteCreationDate() {
            // Returns a copy so callers cannot change the stored date.
            return (Date) m_creationDate.clone();
        }

        public String getNoteWriter() {
            // The writer is always the user who created the enclosing state, read from the outer
            // instance.
            return getCurrentUserName();
        }

        protected void setIndex(int index) {
            m_noteIndex = index;
        }
    }


    /**
     * One default alias needing a value before the workflow starts, with the set of activity names
     * that use it.
     */
    public class DefaultAliasState implements Serializable {
        private String m_aliasName;
        private String m_aliasValue;
        private String m_description;
        private int m_iCategory;
        private Map m_whereUsed;

        protected DefaultAliasState(String strAliasName,
                                    String strAliasValue,
                                    String strDesc,
                                    int iCategory,
                                    Map mapWhereUsed) {
            // A null or empty name is rejected, since runWorkflow and getDefaulAlias match aliases
            // by name.
            if (strAliasName == null || strAliasName.length() == 0) {
                throw new WrapperRuntimeException("Alias name cannot be null.");
            }
            m_aliasName = strAliasName;
            m_aliasValue = strAliasValue;
            m_description = strDesc;
            m_iCategory = iCategory;
            // The map is kept as given; its keys are the names of the activities that use this
            // alias.
            m_whereUsed = mapWhereUsed;
        }

        public String getName() {
            return m_aliasName;
        }

        public String getValue() {
            return m_aliasValue;
        }

        public String getDescription() {
            return m_description;
        }

        public int getCategory() {
            return m_iCategory;
        }

        public void setValue(String strValue) {
            m_aliasValue = strValue;
        }

        //enumeration of the names of the activities using this alias
        public Enumeration usedInActivities() {
            return new Enumeration() {
                // The iterator is created once per enumeration, over the keys of the where-used
                // map.
                Iterator iter = m_whereUsed.keySet().iterator();

                public boolean hasMoreElements() {
                    return iter.hasNext();
                }

                public Object nextElement() {
                    return iter.next();
                }
            };
        }

        public boolean isUsedInActivity(String strActivityName) {
            // Exact, case-sensitive match against the where-used activity names.
            return m_whereUsed.containsKey(strActivityName);
        }
    }


    /**
     * This class represents a dynamic performer.
     */
    public class DynamicPerformerState implements Serializable {
        /**
         * Stores the name of the activity
         */
        private String m_actName;
        /**
         * Stores the type of performer (e.g individual or group)
         */
        private int m_iPerfType;
        /**
         * List of performer names, alias
         */
        private IDfList m_performerNameValues;
        /**
         * Determines whether the performer is a user or group
         */
        private int m_iUserOrGroup;
        /**
         * Determines whether multiple performers can be assigned
         */
        private boolean m_bMultipleAllowed;
        /**
         * The list of performers for this dymamic performer
         */
        private ArrayList m_values;

        /**
         * The performer-name list may contain both strings and DefaultAliasState objects, as
         * produced by createDynamicPerformerState.
         */
        protected DynamicPerformerState(String strActivityName,
                                        IDfList lstPerformers,
                                        int iPerformerType,
                                        int iUserOrGroup,
                                        boolean bMultipleAllowed) {
            m_actName = strActivityName;
            m_performerNameValues = lstPerformers;
            m_iPerfType = iPerformerType;
            m_iUserOrGroup = iUserOrGroup;
            m_bMultipleAllowed = bMultipleAllowed;
            // null means no performers have been chosen; runWorkflow then leaves this activity's
            // assignment untouched.
            m_values = null;
        }

        public String getActivityName() {
            return m_actName;
        }

        /**
         * Builds a fresh list of strings: alias objects give their value when it is set and
         * non-empty, otherwise "%" plus the alias name; for alias "Reviewer" with no value the
         * entry is "%Reviewer".
         */
        public IDfList getPerformerNameValue() {
            IDfList iList = new DfList();
            int iCount = m_performerNameValues.getCount();
            try {
                for (int i = 0; i < iCount; i++) {
                    Object entry = m_performerNameValues.get(i);
                    if (entry instanceof DefaultAliasState) {
                        DefaultAliasState das = (DefaultAliasState) entry;
                        String strVal = das.getValue();
                        if (strVal != null && strVal.length() > 0) {
                            iList.appendString(strVal);
                        } else {
                            iList.appendString('%' + das.getName());
                        }
                    } else {
                        // Any entry that is not an alias object is cast to String and copied as
                        // is.
                        iList.appendString((String) entry);
                    }
                }
            } catch (DfException e) {
                throw new WrapperRuntimeException(e);
            }

            return iList;
        }

        public int getPerformerType() {
            return m_iPerfType;
        }

        public int getUserOrGroup() {
            return m_iUserOrGroup;
        }

        public boolean isMultipleAllowed() {
            return m_bMultipleAllowed;
        }

        public void setPerformers(Collection coll) {
            // Passing null resets the state to no chosen performers.
            if (coll == null) {
                m_values = null;
            } else {
                // More than one performer is rejected unless the assignment allows multiple
                // performers; a single value is always accepted.
                if (coll.size() > 1) {
                    if (!isMultipleAllowed()) {
                        throw new WrapperRuntimeException("Cannot set multiple values for this performer.");
                    }
                }
                // The collection is copied, so later changes to the caller's collection have no
                // effect.
                m_values = new ArrayList(coll);
            }
        }

        public List getPerformers() {
            // Returns null when nothing was chosen, otherwise a shallow copy of the chosen
            // performers.
            if (m_values == null)
                return null;
            else
                return (List) m_values.clone();
        }
    }


    protected IStartWorkflow getStartWorkflowService() throws DfException {
        // A new service instance is requested from the local client on each call, bound to the
        // session manager of the current HTTP session.
        IDfSessionManager dmgr = SessionManagerHttpBinding.getSessionManager();
        return (IStartWorkflow) DfClient.getLocalClient()
                .newService(IStartWorkflow.class.getName(), dmgr);
    }

    protected void setCurrentUserName(String strUserName) {
        m_currentUserName = strUserName;
    }

    protected String getCurrentUserName() {
        return m_currentUserName;
    }

    protected void setProcessName(String strProcName) {
        m_processName = strProcName;
    }

    protected void setStartStatus(int iStartStatus) {
        m_iStartStatus = iStartStatus;
    }

    protected void setProcessId(String strProcId) {
        m_processId = strProcId;
    }

    protected void setIsRunnable(boolean bIsRunnable) {
        m_bRunnable = bIsRunnable;
    }

    public void setXMLInstanceDocument(Document iXMLInstanceDoc) {
        // A null document only clears the stored form data; it does not undo documents earlier
        // inserted from a form.
        m_processXMLInstanceDocument = iXMLInstanceDoc;

        if (iXMLInstanceDoc != null) {
            // Package documents are filled before workflow-level attachments are added.
            insertPackageDocumentFromForms(iXMLInstanceDoc);
            insertWorkflowAttachmentFromForms(iXMLInstanceDoc);
        }

    }

    /**
     * Insert documents to workflow level attachment from form instance
     *
     * @param iXMLInstanceDoc
     */
    private void insertWorkflowAttachmentFromForms(Document iXMLInstanceDoc) {
        // Collects the non-empty values of the child elements under
        // ProcessData/Packages/Attachments.
        List lstDocId = getAttachmentDocumentId(iXMLInstanceDoc);
        IDfSessionManager dmgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try {
            // The session comes from the HTTP-bound session manager and is released in the finally
            // block.
            session = dmgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IStartWorkflowConfig config = getWorkflowConfig();
            Iterator iter = lstDocId.iterator();
            while (iter.hasNext()) {
                String id = (String) iter.next();
                IDfId docId = new DfId(id);
                // Ids that are not object ids are skipped; for the others, the object is loaded to
                // learn its type name, which becomes the attachment type.
                if (docId.isObjectId())
                    config.addWorkflowAttachment(session.getObject(docId).getType().getName(), docId);
            }


        } catch (DfException dfe) {
            // A DfException stops adding further attachments and is only traced; ids added before
            // it stay in the config.
            Trace.error(this, "Exception in StartWorkflowState.insertWorkflowAttachmentFromForms()", dfe);
        } finally {
            if (session != null)
                dmgr.release(session);
        }
    }

    private void insertPackageDocumentFromForms(Document iXMLInstanceDoc) {
        List lstAttachmentState = getAttachments();
        int stateCount = lstAttachmentState.size();
        for (int i = 0; i < stateCount; i++) {
            AttachmentState as = (AttachmentState) lstAttachmentState.get(i);
            // Looks up, in the form instance, the document id recorded for this package's name.
            String docId = WorkflowUtil.getPackageDocumentIdFromFormInstance(iXMLInstanceDoc, as.getPackageName());
            if (docId != null && docId.length() > 0) {
                List lstId = new ArrayList();
                lstId.add(docId);
                // A non-empty id replaces the package's documents with that single id and sets the
                // status to 2.
                as.insertDocuments(lstId);
            }
        }
    }

    private List<String> getAttachmentDocumentId(Document iXMLInstanceDoc) {
        List lstRtnVal = new ArrayList();
        try {
            Element docElement = iXMLInstanceDoc.getDocumentElement();
            // The path is resolved from the document element; when it is absent or has no
            // children, an empty list is returned.
            Element element = XMLUtils.getElement(docElement, "ProcessData/Packages/Attachments");

            if (element != null && element.hasChildNodes()) {
                NodeList childList = element.getChildNodes();
                for (int i = 0; i < childList.getLength(); i++) {
                    // Child nodes that are not elements are skipped. Any exception ends the scan,
                    // and the ids gathered so far are returned.
                    if (!(childList.item(i) instanceof Element)) {
                        continue;
                    }
                    Element child = (Element) childList.item(i);
                    String childVal = XMLUtils.getElementValue(child);
                    if (childVal != null && childVal.length() > 0) {
                        lstRtnVal.add(childVal);
                    }
                }
            }
        } catch (Exception e) {

        }
        return lstRtnVal;
    }

    public Document getXMLInstanceDocument(IDfSession dmSession) throws ParserConfigurationException, DfException {
        // Returns the same stored document as the no-argument version, or null when none was set.
        if (m_processXMLInstanceDocument != null)
            return m_processXMLInstanceDocument;
        else
            return null;

    }

    public Document getXMLInstanceDocument() {
        return m_processXMLInstanceDocument;
    }

    public void setWorkflowXMLInstanceDocument(IDfSession dfSession) throws DfException {
        try {
            // Does nothing until runWorkflow has stored a non-null workflow id.
            if (m_workflowId != null && !m_workflowId.isNull()) {
                IDfWorkflowEx workflow = (IDfWorkflowEx) dfSession.getObject(m_workflowId);
                Document processXMLDoc = null;
                processXMLDoc = getXMLInstanceDocument();
                if (processXMLDoc != null) {
                    // The stored form document is written onto the started workflow; transformer,
                    // parser and XPath exceptions are not passed on, while DfException reaches the
                    // caller.
                    ProcessDataHelper.setXMLInstanceDocumentForManualInitiate(workflow, processXMLDoc);
                }
            }
        } catch (TransformerException te) {
        } catch (ParserConfigurationException pce) {
        } catch (XPathExpressionException xpee) {
        }
    }

    /**
     * null until runWorkflow has started a workflow.
     */
    public IDfId getWorkflowId() {
        return m_workflowId;
    }
}
