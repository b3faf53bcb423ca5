/*
 * Shows a workflow task's comments inside an XForms document, reading and writing notes through
 * the TaskCommentsControl bound by setXFormsElement. initData builds three parallel per-attachment
 * lists once (task notes, comment result sets and document ids), sorted case-insensitively by
 * document name or package name. nextComment steps through the lists and refreshes the row
 * controls and the context for the current entry. onComplete stores add or edit results, either by
 * updating the user's pending last note or by adding a note. onRemoveNote drops that pending note
 * and asks the owning XForms control to re-render the element. A note is pending only if its last
 * entry has flag 2 or 3 and was written by the session user.
 */
package com.seldevia.webcomponent.xforms.workflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionButton;
import com.seldevia.web.formext.control.action.ActionControlHelper;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.comments.Comments;
import com.seldevia.xforms.engine.chiba.TaskCommentsControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class XFormsTaskComments extends Comments implements IActionCompleteListener {
    /**
     * initData dereferences this whenever the lists are not yet built, so it must be bound before
     * onInit.
     */
    private TaskCommentsControl taskComments;

    public static final String REMOVE_BUTTON_CONTROL_NAME = "__REMOVE_BUTTON_CONTROL_NAME";

    public void onInit(ArgumentList args){
        super.onInit(args);
        initData();
    }

    public void setXFormsElement(TaskCommentsControl element){
        this.taskComments = element;
    }

    public void setAttachmentList(List list){
    }

    public boolean nextComment()
    {
        // On the first call this builds the lists and resets m_iNoteIndex to -1. Later calls
        // return at once because m_commentList is already set.
        initData();
        boolean bSuccess = super.nextComment();
        // Controls and context are refreshed only when a further comment row exists.
        if(bSuccess){
            updateGridControlGroup();
            updateContext();
        }
        return bSuccess;
    }

    public void onRemoveNote(Control ctl, ArgumentList list)
    {
        // Acts on the first task note whose package name matches. Its note is removed only if it
        // is the user's pending one, but a data refresh is requested for any match.
        String pkgName = list.get("packageName");
        if (pkgName != null && pkgName.length() > 0 ){
            List taskNotes = taskComments.getTaskNotes();
            for (int i = 0; i < taskNotes.size(); ++i){
                TaskCommentsControl.TaskNote taskNote = (TaskCommentsControl.TaskNote)taskNotes.get(i);
                if (taskNote.getPackageName().equals(pkgName)){
                    if (hasNewNote(taskNote)){
                        taskNote.removeNote();
                    }
                    setRefreshDataRequired(true, true);
                    break;
                }
            }
        }

        //  update ui
        Iterator iter = getForm().getContainedControls();
        // Runs even when no package matched. It finds the XForms comments tag control, resolves
        // its XForms id to the XForms control, and queues this element for inline re-rendering. It
        // stops at the first control found.
        while(iter.hasNext()){
            Control control = (Control)iter.next();
            if(control instanceof com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTaskComments){
                com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTaskComments xformsComments =
                    (com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTaskComments)control;
                String id = xformsComments.getXFormsId();
                if(id == null)
                    continue;
                // The control with that id is cast to XForms, so it must be one.
                control = getForm().getControl(id);
                if(control != null) {
                    ((XForms)control).addInlineRenderControlTagList(taskComments.getId());
                    break;
                }
            }
        }
    }

    protected void updateGridControlGroup()
    {
        super.updateGridControlGroup();
        String id = iterationId();
        // All three parallel lists are read at the same m_iNoteIndex. A null document id there
        // means docAttr stays null and the package fallbacks below apply.
        TaskCommentsControl.TaskNote taskNote = (TaskCommentsControl.TaskNote)m_attachmentList.get(m_iNoteIndex);
        Map docAttr = null;
        Object docObject = m_docIdsList.get(m_iNoteIndex);
        if(docObject != null)
        {
            docAttr = (Map)m_docInfo.get(docObject);
        }
        DocbaseIcon comments_icon = (DocbaseIcon)getControl("__COMMENTS_ICON_CONTROL_NAME" + id, DocbaseIcon.class);
        if(comments_icon != null)
        {
            // The icon is shown only when headers are enabled for a single package or there is
            // more than one attachment.
            if(m_bShowHeaderSinglePackage || m_iAttachmentNum > 1){
                if(docAttr != null){
                    comments_icon.setFormat((String)docAttr.get("a_content_type"));
                    comments_icon.setType((String)docAttr.get("r_object_type"));
                    comments_icon.setIsVirtualDocument(DfUtil.toBoolean((String)docAttr.get("r_is_virtual_doc")));
                    boolean isAssembly = false;
                    // An object counts as an assembly when r_assembled_from_id is a valid,
                    // non-null id. A frozen assembly below is marked as an assembly too.
                    DfId assemblyId = new DfId((String)docAttr.get("r_assembled_from_id"));
                    if(assemblyId.isObjectId() && !assemblyId.isNull()){
                        //  this is an assembly
                        isAssembly = true;
                    }
                    boolean isFrozen = DfUtil.toBoolean((String)docAttr.get("r_has_frzn_assembly"));
                    if(isFrozen)
                    {
                        comments_icon.setIsFrozenAssembly(true);
                        isAssembly = true;
                    }
                    comments_icon.setIsAssembly(isAssembly);

                    String isReferenceStr = (String)docAttr.get("i_is_reference");
                    // These flags may arrive as decimal strings. For example, "1.0" is cut to "1"
                    // before DfUtil.toBoolean. A dot in the first position is not trimmed.
                    if (isReferenceStr.indexOf(".") > 0) {  //	keep only the leading digit of a decimal value
                        isReferenceStr = isReferenceStr.substring(0, 1);
                    }
                    comments_icon.setIsReference(DfUtil.toBoolean(isReferenceStr));
                    isReferenceStr = (String)docAttr.get("i_is_replica");
                    // The replica flag gets the same decimal trimming as the reference flag.
                    comments_icon.setIsReplica(DfUtil.toBoolean((isReferenceStr.indexOf(".") > 0) ? isReferenceStr.substring(0, 1): isReferenceStr));
                }
                else{
                    // A package without document attributes is drawn with the plain dm_package
                    // icon.
                    comments_icon.setType("dm_package");
                    comments_icon.setIsVirtualDocument(false);
                    comments_icon.setIsAssembly(false);
                    comments_icon.setIsFrozenAssembly(false);
                }
            }
            else{
                comments_icon.setEnabled(false);
                comments_icon.setVisible(false);
            }
        }

        Label header_label = (Label)getControl("__COMMENT_NAME_LABEL_CONTROL_NAME" + id, Label.class);
        if(header_label != null){
            if(m_bShowHeaderSinglePackage || m_iAttachmentNum > 1){
                if(docAttr != null)
                    header_label.setLabel((String)docAttr.get("object_name"));
                else
                    header_label.setLabel(getString("MSG_ERROR_ATTACHED_DOCUMENT", new String[] {taskNote.getPackageName()}));
            }
            else{
                header_label.setEnabled(false);
                header_label.setVisible(false);
            }
        }
        String queueItemState = taskComments.getTaskState();
        // The remove button is disabled unless the task state is "acquired", compared
        // case-insensitively.
        if(queueItemState == null || !queueItemState.equalsIgnoreCase("acquired"))
        {
            Button removeButton = (Button)getControl(REMOVE_BUTTON_CONTROL_NAME + id, Button.class);
            removeButton.setEnabled(false);
        }

        // Comment buttons are set for the new-note state only when the last note is the user's
        // pending one.
        if(taskNote.getNotes().size() == 0 || !hasNewNote(taskNote)){
            adjustCommentButtons(false);
        }
        else{
            adjustCommentButtons(true);
        }

        //  adjust buttons according to task manager form's settings.
        ActionButton addButton = (ActionButton)getControl("__ADD_LINK_CONTROL_NAME" + id, ActionButton.class);
        // The add and edit links follow this component's enabled state.
        ActionControlHelper.setEnabled(addButton, isEnabled());

        ActionButton editButton = (ActionButton)getControl("__EDIT_LINK_CONTROL_NAME" + id, ActionButton.class);
        ActionControlHelper.setEnabled(editButton, isEnabled());

        // This runs after the "acquired" check above on the same button, so the button's final
        // enabled state comes from isEnabled().
        Button removeButton = (Button)getControl(REMOVE_BUTTON_CONTROL_NAME + id, Button.class);
        removeButton.setEnabled(isEnabled());
    }

    private boolean hasNewNote(TaskCommentsControl.TaskNote taskNote){
        boolean result = false;
        List notes = taskNote.getNotes();
        if (notes.size() > 0){
            try{
                // Only the last note is examined: it must have flag 2 or 3 and a writer equal to
                // the session user's name. A DfException while reading the user leaves the result
                // false.
                result = (((TaskCommentsControl.Note)notes.get(notes.size() - 1)).getFlag() == 2
                    || ((TaskCommentsControl.Note)notes.get(notes.size() - 1)).getFlag() == 3)
                    && getDfSession().getUser(null).getUserName().equals(((TaskCommentsControl.Note)notes.get(notes.size() - 1)).getWriter());
            }catch(DfException dfe){
            }
        }
        return result;
    }


    protected void initData()
    {
        // Builds the lists only once. Later calls keep the existing order and data.
        if(m_commentList == null){
            m_iNoteIndex = -1;
            List notes = taskComments.getTaskNotes();
            m_iAttachmentNum = notes.size();
            List noteList = new ArrayList(m_iAttachmentNum);
            List docIds = new LinkedList();
            for(int i = 0; i < m_iAttachmentNum; i++){
                TaskCommentsControl.TaskNote taskNote = (TaskCommentsControl.TaskNote)notes.get(i);
                noteList.add(taskNote);
                String docId = taskNote.getDocumentId();
                // Only non-empty document ids are queried.
                if(docId != null && docId.length() > 0) {
                    docIds.add(taskNote.getDocumentId());
                }
            }

            // Query document information via task attachment's document list
            if (docIds.size() > 0){
                // With no document ids, m_docInfo is left as it was. The collation key also
                // handles a null map.
                m_docInfo = queryDocInformation(docIds);
            }

            // Construct collation keys
            for (int i = 0; i < m_iAttachmentNum; i++) {
                TaskCommentsControl.TaskNote taskNote = (TaskCommentsControl.TaskNote)noteList.get(i);
                // Each note is wrapped in a key so the sort orders by display name. For example, a
                // document named "beta.doc" and a document-less package "Alpha" sort as Alpha then
                // beta.doc. Collections.sort is stable, so equal names keep their original order.
                noteList.set(i, new AttachmentCollationKey(taskNote, m_docInfo));
            }
            Collections.sort(noteList);

            m_commentList = new ArrayList(m_iAttachmentNum);
            m_attachmentList = new ArrayList(m_iAttachmentNum);
            m_docIdsList = new ArrayList(m_iAttachmentNum);
            // Unwraps the notes in sorted order and fills the three lists at the same index i.
            for(int i = 0; i < m_iAttachmentNum; i++){
                TaskCommentsControl.TaskNote taskNote = ((AttachmentCollationKey)noteList.get(i)).m_note;
                m_attachmentList.add(taskNote);
                m_commentList.add(new ScrollableResultSetAdapter(getResultSet(taskNote)));
                // Null is stored when a note has no document, so the indexes stay aligned with
                // m_attachmentList.
                m_docIdsList.add(taskNote.getDocumentId() != null && taskNote.getDocumentId().length() > 0 ? taskNote.getDocumentId(): null);
            }
        }
    }
    protected XFormsTaskCommentsResultSet getResultSet(TaskCommentsControl.TaskNote  note){
        return new XFormsTaskCommentsResultSet(note);
    }

    protected void updateContext(){
        Context context = getContext();
        context.set("queueItemId", taskComments.getTaskId());
        context.set("queueItemState", taskComments.getTaskState());
        if(m_attachmentList != null){
            // m_iNoteIndex must point at a built row at this point.
            TaskCommentsControl.TaskNote taskNote = (TaskCommentsControl.TaskNote)m_attachmentList.get(m_iNoteIndex);
            context.set("packageName", taskNote.getPackageName());
            boolean hasNewComment = hasNewNote(taskNote);
            context.set("isNew", String.valueOf(hasNewComment));
            if(hasNewComment)
            {
                context.set("text", ((TaskCommentsControl.Note)taskNote.getNotes().get(taskNote.getNotes().size() - 1)).getText());
                // persistence becomes "true" exactly when the pending note's flag is 3.
                context.set("persistence", Boolean.toString(((TaskCommentsControl.Note)taskNote.getNotes().get(taskNote.getNotes().size() - 1)).getFlag() == 3));
            }
            else{
                context.set("text", "");
                // Without a pending note, the context carries empty text and persistence "true".
                context.set("persistence", "true");
            }
        }
    }

    /**
     * Handles results returned by the component that was invoked.
     *
     * @param strActionID the name of the component invoked.
     * @param bSuccess whether the action succeeded.
     * @param result the result map, if any.
     */
    public void onComplete(String strActionID, boolean bSuccess, Map result){
        // result is dereferenced without a null check, and bSuccess is not consulted.
        String noteText = (String)result.get("NOTE_TEXT");
        String persistent = (String)result.get("NOTE_PERSISTENCE");
        String packageName = (String)result.get("PACKAGE_NAME");
        // Results without a package name are ignored.
        if(packageName == null)
            return;

        List taskNotes = taskComments.getTaskNotes();
        for(int i = 0; i < taskNotes.size(); i++){
            TaskCommentsControl.TaskNote taskNote = (TaskCommentsControl.TaskNote)taskNotes.get(i);
            if(taskNote != null && taskNote.getPackageName().equals(packageName)) {
                //  update new comment or create a new one.
                if(hasNewNote(taskNote)){
                    TaskCommentsControl.Note newNote = (TaskCommentsControl.Note)taskNote.getNotes().get(taskNote.getNotes().size() - 1);
                    newNote.setText(noteText);
                    // Boolean.parseBoolean gives false for null or any text other than "true",
                    // ignoring case.
                    newNote.setPersistence(Boolean.parseBoolean(persistent));
                }
                else{
                    try {
                        String userName = getDfSession().getUser(null).getUserName();
                        boolean bPersistent = Boolean.parseBoolean(persistent);
                        taskComments.addTaskNote(taskNote.getPackageName(), userName, noteText, bPersistent);
                    } catch(DfException dfe) {
                    }
                }
                // Only the first task note with a matching package name is updated.
                break;
            }
        }
    }

    /**
     * Sort key that pairs a task note with the name used for ordering.
     */
    private class AttachmentCollationKey implements Comparable {
        final TaskCommentsControl.TaskNote m_note;
        final String m_value;
        private Map m_docLookup;

        public AttachmentCollationKey(TaskCommentsControl.TaskNote note, Map docLookup)  {
            m_docLookup = docLookup;
            m_note = note;
            m_value = getStringValue(note);
        }

        public int compareTo(Object o) {
            AttachmentCollationKey otherKey = (AttachmentCollationKey)o;
            // Case-insensitive, so "alpha" and "ALPHA" compare equal and keep their original
            // order.
            return String.CASE_INSENSITIVE_ORDER.compare(m_value, otherKey.m_value);
        }

        private String getStringValue(TaskCommentsControl.TaskNote note)
        {
            String retVal = null;

            // The document lookup happens only when the note has a document id and a lookup map
            // exists.
            if(note.getDocumentId() != null && m_docLookup != null)
            {
                String documentId = note.getDocumentId();
                // Get Doc from lookup map
                Map docAttributes = (Map)m_docLookup.get(documentId);

                if(docAttributes != null)
                {
                    retVal = (String)docAttributes.get("object_name");
                }
                else
                {
                    // A document id with no queried attributes sorts under the same localized
                    // error text that the header shows.
                    retVal = getString("MSG_ERROR_ATTACHED_DOCUMENT", new String[] {note.getPackageName()});
                }
            }

            // Falls back to the package name when there is no document id, no map, or a null
            // object_name.
            if(retVal == null)
            {
                // Display Package Name as Name of object
                retVal = note.getPackageName();
            }
            return retVal;
        }
    }

     }
