/*
 * Keeps an XForms TaskAttachmentList element in step with the attachment actions of a workflow
 * task, and hosts an inline XForms form for a workflow. The element is bound through
 * setTaskAttachmentList. onComplete then forwards added or removed attachments and packages to it,
 * and reports failures as non-fatal errors. onInit, onRender and getTaskType skip the inherited
 * behavior while the top form has no task state, and onRefreshData refreshes that state first.
 * Forms are shown and hidden by workflow id, tracked as the showing-form id, and unlocked on exit
 * or after saving.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;
import com.seldevia.webcomponent.library.workflow.attachment.TaskAttachment;
import com.seldevia.webcomponent.library.workflow.attachment.TaskAttachmentResultSet;
import com.seldevia.webcomponent.library.workflow.attachment.WorkflowAttachmentResultSet;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;
import com.seldevia.xforms.engine.chiba.TaskAttachmentList;

import java.util.Map;
import java.util.Vector;

import org.chiba.xml.xforms.exception.XFormsException;

public class XFormsTaskAttachmentListComponent extends TaskAttachment {
    //control and parameter names
    public static final String CONTROL_CELLLIST_NAME = "__CONTROL_CELLLIST_NAME"; 
    public static final String PARAM_ADDED_TS_ATTACHMENT  = "__PARAM_ADDED_TS_ATTACHMENT";
    public static final String PARAM_REMOVED_TS_ATTACHMENT  = "__PARAM_REMOVED_TS_ATTACHMENT";
    public static final String PARAM_REMOVED_WF_ATTACHMENT  = "PARAM_REMOVED_WF_ATTACHMENT";

    private String[] m_columnNames;
    private String[] m_columnLabels;
    /**
     * Resolved once, while the instance is being created, from the session's dm_sysobject type. It
     * stays null when that lookup throws DfException, and getDataType falls back in that case.
     */
    private IDfType m_type = getType();

    private boolean m_isFormInlineEditable = true;
    /**
     * Stays null until setTaskAttachmentList is called. Every onComplete branch checks it, so
     * until then action results change nothing in the XForms document.
     */
    private TaskAttachmentList m_xformsTaskAttachment = null;

    /**
     * specify the matching element in xforms document
     */
    public void setTaskAttachmentList(TaskAttachmentList taList) {
    	this.m_xformsTaskAttachment = taList;
    }

    private IDfType getType() {
        try {
            return getDfSession().getType("dm_sysobject");
        } catch(DfException e) {
            return null;
        }
    }
    /**
     * <p>Indicates whether inline form editing is allowed.</p> <p>The default value is <b>true</b>.</p>
     *
     * @param isEnabled <ul><li><b>true</b> - Form editing is enabled.</li> <li><b>false</b> -
     * Form editing is disabled and the XForms form is not displayed.</li></ul>
     */
    public void setIsFormInlineEditable(boolean isEnabled) {
        m_isFormInlineEditable = isEnabled;
    }

    /**
     * Indicates whether inline form editing is allowed.
     *
     * @return <b>true</b> if form editing is allowed, otherwise <b>false</b>.
     */
    public boolean isFormInlineEditable() {
        return m_isFormInlineEditable;
    }

    /**
     * Sets the names of attributes to display in the list.
     *
     * @param attrNames An array of attribute names for which properties are displayed for
     * each attachment in the list.
     */
    public void setColumnNames(String[] attrNames) {
        m_columnNames = attrNames;
    }

    /**
     * Sets the labels of attributes that are displayed in the list.
     *
     * @param attrLabels An array of labels for the attributes specified using attrNames.
     */
    public void setColumnLabels(String[] attrLabels) {
        m_columnLabels = attrLabels;
    }

    /**
     * Retrieves the names of attributes for which values are retrieved.
     *
     * @return The attribute names set by <code>setColumnNames()</code>.
     */
    public String[] getColumnNames() {
        // Never returns null: an empty array stands in when no names were set.
        return (m_columnNames != null) ? m_columnNames : new String[0];
    }

    /**
     * Retrieves the attribute labels used in the UI to display attribute values.
     *
     * @return The attribute labels set by <code>setColumnLabels()</code>.
     */
    public String[] getColumnLabels() {
        return (m_columnLabels != null) ? m_columnLabels : new String[0];
    }

    public int getDataType(String attrName) throws DfException {
        // Reads the attribute's data type from the dm_sysobject type. When that type could not be
        // loaded, it returns the fixed value 6 instead.
        return (m_type != null) ? m_type.getTypeAttrDataType(attrName) : 6;
    }

    /**
     * Hides the input form.
     *
     * @param workFlowId The workflow ID for which the form is to be hidden.
     */
    protected void hideForm(String workFlowId)  {
        // Hides only the form that is currently showing. A null id or the id of another workflow
        // does nothing.
        if (workFlowId == null || !(workFlowId.equals(getShowingFormId())))
            return;
        Panel panel = (Panel)getControl("__XFORM_PANEL_CONTROL_NAME", Panel.class);
        XForms xforms = (XForms)getControl("__XFORM_CONTROL_NAME", XForms.class);
        WorkflowFormsUtil.hideForm(xforms, panel, this);
        // Clearing the id lets a later showForm for the same workflow display it again, because
        // showForm skips the id that is already showing.
        setShowingFormId(null);
    }

    /**
     * Displays the form associated with a workflow.
     *
     * @param workFlowId workflow ID
     * @param xformTblId object ID of the xform definition
     */
    protected void showForm(String workFlowId, String xformTblId, boolean isQuery, boolean isActivity)
    	{
        // With inline editing turned off, no form is ever displayed.
        if (!m_isFormInlineEditable)
            return;
        // Asking again for the workflow whose form is already showing is a no-op.
        if (workFlowId == null || workFlowId.equals(getShowingFormId()))
            return;
        Panel panel = (Panel)getControl("__XFORM_PANEL_CONTROL_NAME", Panel.class);
        XForms xforms = (XForms)getControl("__XFORM_CONTROL_NAME", XForms.class);
        WorkflowFormsUtil.showForm(xforms, panel, this, workFlowId, xformTblId, isQuery, isActivity);
        // Records the shown workflow, which hideForm and later showForm calls compare against.
        m_showingFormId = workFlowId;
    }

    public void onComplete(String operation, boolean bSuccess, Map params) {
        // The inherited handling always runs first. Only the attachment mirroring below depends on
        // params being present.
        super.onComplete(operation, bSuccess, params);
        if(params == null) 
        	return;
        // "addwfattachment" is the name of the operation name.
        if ("addwfattachment".equals(operation) && bSuccess) {
        	// Only the first selected locator item is used, and its r_object_id is added as an
        	// attachment. Any exception here, including a failed cast, becomes the non-fatal
        	// MSG_ERROR_ADDING_WF_ATTACHMENT error.
        	try{
                LocatorItemResultSet selected = (LocatorItemResultSet)params.get("_locator_sel");
                if(selected != null && selected.first()) {
                    String strObjId = selected.getObject("r_object_id").toString();
                    if(m_xformsTaskAttachment != null && strObjId != null && strObjId.length() != 0)
                    	m_xformsTaskAttachment.addAttachment(strObjId);
                }            		
            }catch(Exception e){
                WebComponentErrorService.getService()
                    .setNonFatalError(this, "MSG_ERROR_ADDING_WF_ATTACHMENT", e);
            }            
        }
        else if ("addattachment".equals(operation) && bSuccess) {
            try{
            	// The added package arrives as a map under fixed keys: names and ids as Strings,
            	// and the optional and attachment flags as Booleans.
            	Map addedTSAttachment = (Map)params.get(PARAM_ADDED_TS_ATTACHMENT);
            	if(addedTSAttachment != null && !addedTSAttachment.isEmpty())
                {
            		if(m_xformsTaskAttachment != null)
	            		m_xformsTaskAttachment.addPackage((String)addedTSAttachment.get("__PARAM_PACKAGE_NAME"),
							 (String)addedTSAttachment.get("__PARAM_PACKAGE_ID"),
							 (String)addedTSAttachment.get("__PARAM_DOCUMENT_NAME"),
							 (String)addedTSAttachment.get("__PARAM_DOCUMENT_ID"),
				             (Boolean)addedTSAttachment.get("__PARAM_IS_OPTIONAL"),
				             (Boolean)addedTSAttachment.get("__PARAM_IS_ATTACHMENT"));
                }
            }
            catch(XFormsException e) {
                WebComponentErrorService.getService()
                    .setNonFatalError(this, "MSG_ERROR_ADDING_TS_ATTACHMENT", e);
            }           	            
        } else if ("removewfattachment".equals(operation) && bSuccess) {
            // A workflow attachment is removed by the document id carried under
            // PARAM_REMOVED_WF_ATTACHMENT.
            Map removedAttachment = (Map)params.get(PARAM_REMOVED_WF_ATTACHMENT);
            if(removedAttachment != null && !removedAttachment.isEmpty()){
            	if(m_xformsTaskAttachment != null){
            		String docId = (String)removedAttachment.get("__PARAM_DOCUMENT_ID");
            		try{
						m_xformsTaskAttachment.removeAttachment(docId);
					}catch(XFormsException e){
						 WebComponentErrorService.getService()
               			    .setNonFatalError(this, "MSG_ERROR_REMOVE_WF_ATTACHMENT", e);
					}
            	}
            }
        } else if ("removeattachment".equals(operation) && bSuccess) {
            // A task attachment is removed by package name, taken from the map under
            // PARAM_REMOVED_TS_ATTACHMENT.
            Map removedReview = (Map)params.get(PARAM_REMOVED_TS_ATTACHMENT);
            if(removedReview != null && !removedReview.isEmpty())
            {
            	if(m_xformsTaskAttachment != null){
            		try{
						m_xformsTaskAttachment.removePackage((String)removedReview.get("__PARAM_PACKAGE_NAME"));
					}catch(XFormsException e){
						 WebComponentErrorService.getService()
               			    .setNonFatalError(this, "MSG_ERROR_REMOVE_TS_ATTACHMENT", e);
					}
            	}
            }        	
        }
    }
    
    protected TaskAttachmentResultSet getResultSet(ITask task, String[] columns, int nMaxAttachments){
        // Explicitly passed columns win. Only a null columns argument falls back to the configured
        // names.
        return new TaskAttachmentResultSet(getDfSession(), task, (columns != null) ? columns : getColumnForResultSet(), nMaxAttachments);
    }
    private String[] getColumnForResultSet()
    {
    	//do not need topic_status column
        Vector newColumns = new Vector();
        // Reads m_columnNames without the null guard that getColumnNames has, so setColumnNames
        // must have been called before a result set is built with null columns.
        int size = m_columnNames.length;
        for(int i = 0; i < size; i++)
        {
            // For example, {"object_name","topic_status","r_modify_date"} becomes
            // {"object_name","r_modify_date"}.
            if(!"topic_status".equals(m_columnNames[i]))
                newColumns.add(m_columnNames[i]);
        }
        return (String[])newColumns.toArray(new String[0]);    	
    }

    protected WorkflowAttachmentResultSet getWorkflowAttachmentResultSet(ITask task, String[] columns){
        return new WorkflowAttachmentResultSet(getDfSession(), task, (columns != null) ? columns : getColumnForResultSet());
    }
    public void onRefreshData() {
        ((TaskManagerFormComponent)getForm()).refreshTaskState();
        // The containing form must be a TaskManagerFormComponent. If its task state is still null
        // after the refresh, the inherited refresh is skipped.
        if (((TaskManagerFormComponent)getForm()).getTaskState() == null) return;
        super.onRefreshData();
    }
    public void onExit() {
        // Unlocks the XForms form before the inherited exit runs.
        onCommitForm();
        super.onExit();
    }
    /**
     * handles the temporary committing of the form.
     */
    private void onCommitForm() {
        XForms xforms = (XForms)getControl("__XFORM_CONTROL_NAME", XForms.class);
        WorkflowFormsUtil.unlockForm(xforms, this);
    }

    public boolean saveForm() {
        XForms xforms = (XForms)getControl("__XFORM_CONTROL_NAME", XForms.class);
        // Saves the form instance before unlocking it. The method reports true whatever those
        // calls do.
        WorkflowFormsUtil.saveFormInstance(xforms, this);
        WorkflowFormsUtil.unlockForm(xforms, this);
        return true;
    }
    
    public void onRender() {
        // The top form must implement ITaskStateContainer. Without a task state nothing is
        // rendered.
        ITaskStateContainer tsContainer = (ITaskStateContainer)getTopForm();
        if (tsContainer.getTaskState() == null) {
            return;
		}
        super.onRender();
    }
    public int getTaskType() {
        ITaskStateContainer tsContainer = (ITaskStateContainer)getTopForm();
        if (tsContainer.getTaskState() == null) {
            // Without a task state, the fixed value 4 is returned instead of asking the
            // superclass.
            return 4;
		}
        return super.getTaskType();
    }
    public void onInit(ArgumentList list) {
        ITaskStateContainer tsContainer = (ITaskStateContainer)getTopForm();
        // Without a task state the inherited initialization never runs. onRender and getTaskType
        // apply the same check.
        if (tsContainer.getTaskState() == null)
            return;
        super.onInit(list);
     }
    public void onViewAttachment(Control ctl, ArgumentList list){
        String objectId = list.get("objectId");
        // A missing or empty objectId leaves the request unhandled.
        if(objectId == null || objectId.length() == 0){
            //nothing to view without an object id
        } else if(isRefFolder(objectId)){
            handlRefFolder(objectId, list);
        } else if(FolderUtil.isFolderType(objectId)) {
            ActionService.execute("viewfolder", list, getContext(), this, null);
        } else {
            super.onViewAttachment(ctl, list);
        }
    }
}
