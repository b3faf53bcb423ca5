package com.seldevia.webcomponent.library.modifyversionlabels;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVersionTreeLabels;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.job.Job;
import com.seldevia.job.JobProgressEvent;
import com.seldevia.job.StatusState;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Map;

/**
This class overrides Component.onCommitChanges() to create and enqueue the job
that actually adds or removes the label.

Class description
This class provides a page in dmc that allows the user to add or remove a
version label to an object or node and its descendants.
*/
public class ModifyVersionLabels extends Component
{
    /**
     Control identifier for the "Add" label option radio button.
     */
    public static final String CONTROL_ADD_LABEL_OPTION = "addLabel";

    /**
     Control identifier for the "Remove" label option radio button.
     */
    public static final String CONTROL_REMOVE_LABEL_OPTION = "removeLabel";

    /**
     Control identifier for the version label dropdown list
     */
    public static final String CONTROL_LABELS = "labels";

    /**
     Control identifier for the other label input
     */
    public static final String CONTROL_LABEL_INPUT = "userLabelValue";

    /**
     Control identifier for the checkbox to indicate whether to apply
     label to descendants
     */
    public static final String CONTROL_INCLUDE_DESCENDANTS = "includeDescendants";

    /**
     Control identifier for the label used for invalid  label name
     CURRENT
     */
    public static final String CONTROL_INVALID_LABEL_CURRENT = "invalidLabelCurrent";

    /**
     Control identifier for the label used for invalid label name
     _NEW_
     */
    public static final String CONTROL_INVALID_LABEL_NEW = "invalidLabelNew";

    /**
     Control identifier for the label used for numeric label name
     */
    public static final String CONTROL_INVALID_LABEL_NUMERIC = "invalidLabelNumeric";

    /**
     Control identifier for the label used for required label name
     */
    public static final String CONTROL_LABEL_REQUIRED = "labelRequired";

    /**
     Internal label name for current
     */
    private static final String CURRENT_LABEL  = "CURRENT";

    /**
     Internal label name for new
     */
    private static final String NEW_LABEL  = "_NEW_";

    /**
     Char for period
     */
    private static final char   PERIOD         = '.';

    private boolean m_bLocked;

    private StringBuffer m_strNodesLocked;

    private String m_objectIdArg;
    private String m_nodeIdArg;

    /**
     Creates a new instance of ModifyVersionLabels.
     */
    public ModifyVersionLabels()
    {
        m_bLocked = false;
        m_strNodesLocked = new StringBuffer();
        m_objectIdArg = null ;
        m_nodeIdArg = null ;
    }

    /**
     Executed on Initialization of the page.
     @param args ArugmentList of parameters
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_objectIdArg = args.get("objectId");
        m_nodeIdArg = args.get("nodeId");
        setupControls(args);
    }

    /**
     Overridden commitChanges() so that the Job may be submitted
     via JobExecutionService. This method must return false when
     a Form-chaining event was executed.
     */
    public boolean onCommitChanges()
    {
        // Validate the page
        validate();
        if(getIsValid())
        {
            // get control settings
            int operationType = ModifyVersionLabelsJob.ADD_LABEL_OPERATION;

            Radio addControl = (Radio)getControl(CONTROL_ADD_LABEL_OPTION, Radio.class);
            Radio removeControl = (Radio)getControl(CONTROL_REMOVE_LABEL_OPTION, Radio.class);

            // Removal is chosen when the add radio exists and is unchecked, or when the remove
            // radio exists and is checked. If neither radio is present, the operation stays as an
            // add.
            if(((addControl != null) && !addControl.getValue()) || ((removeControl != null) && removeControl.getValue()))
            {
                operationType = ModifyVersionLabelsJob.REMOVE_LABEL_OPERATION;
            }

            String version = getLabel();

            boolean bIncludeDescendants = false;
            Checkbox includeDesc = (Checkbox)getControl(CONTROL_INCLUDE_DESCENDANTS, Checkbox.class);

            if(includeDesc != null)
            {
                bIncludeDescendants = includeDesc.getValue();
            }

            // The lock scan runs only when descendants are included. A single object is labelled
            // by the job without this check.
            if(bIncludeDescendants && isDescendantsLockByOther())
            {
                StringBuffer buf = new StringBuffer(getString("MSG_CHECKED_OUT_BY_OTHERS"));
                buf.append(m_strNodesLocked);
                ArgumentList promptArgs = new ArgumentList();
                promptArgs.add("title", getString("MSG_WARNING_TITLE"));
                promptArgs.add("message", buf.toString());
                promptArgs.add("button", new String[] { "continue", "cancel" });
                promptArgs.add("dontshowagain", "false");

                // The handler keeps the operation, label and context so that the job can be built
                // later, after the prompt returns.
                ReturnHandler handler = new ReturnHandler(operationType, version, getContext(), this);

                setComponentNested("prompt", promptArgs, getContext(), handler);

                // Returning false stops form return processing while the prompt is open. The
                // handler ends the form once the user has answered.
                return false;
            }

            // execute job via JobExecutionService
            JobExecutionService.getInstance().execute(new ModifyVersionLabelsJob(operationType, m_objectIdArg, m_nodeIdArg, version, bIncludeDescendants), null,
                    getContext(), this);

            // return true to enable form return event processing
            return true;
        }
        else
        {
            // form validation failed... no form return event should be processed by WD
            return false;
        }
    }

    /**
     Check if any descendants are locked by other users. If yes, pop up a warning dialog.

     @return boolean true if some descendant is locked by other users.
     */
    private boolean isDescendantsLockByOther()
    {
        IDfSession session = null;

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();

        try
        {
            session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            VdmStore vdmStore = VdmStore.getInstance();
            IDfVirtualDocument vDoc = vdmStore.get(session, m_objectIdArg, true);
            IDfVirtualDocumentNode vdmNode = null ;

            if( (m_nodeIdArg != null ) && (m_nodeIdArg.length() > 0) )
            {
                vdmNode = vDoc.getNodeFromNodeId(new DfId(m_nodeIdArg));
            }

            if(vdmNode == null)
            {
                vdmNode = vDoc.getRootNode();
            }

            // Locks held by the logged-in user do not count, so only other users' checkouts
            // trigger the warning.
            return isLockedByOther(session, vdmNode, session.getLoginUserName());
        }
        catch(Exception e)
        {
            // Any failure while loading the document counts as "nothing locked", so no warning is
            // shown.
            return false;
        }
        finally
        {
            if(session != null)
            {
                sMgr.release(session);
            }
        }
    }

    /**
     Find out if the object associated with the node and all of its descendants are locked by other
     users.

     @param session - The session
     @param vdmNode - The vdm node associated with the object
     @param username The user name to check the locker against; if the locker
            and the parameter match -- ie, you have it locked, then it returns false
     @return boolean true if there is someone else with this object checkout out.  False otherwise.
     @throws DfException general datamodel exception, document is/was mal-formed
     */
    private boolean isLockedByOther(IDfSession session, IDfVirtualDocumentNode vdmNode, String username)
        throws DfException
    {

        // locked object or node
        IDfSysObject object = (IDfSysObject)VdmUtil.getSysObjectForNode(session, vdmNode);
        String lockOwner = object.getLockOwner();

        // A null or empty lock owner means the object is not checked out.
        if(lockOwner != null && lockOwner.length() > 0 && !username.equals(lockOwner))
        {
            // The flag and the name list are fields, so they collect results across the whole
            // recursive walk and across calls. Each locked object adds one "<br>"-prefixed name to
            // the prompt message.
            m_bLocked = true;
            m_strNodesLocked.append("<br>").append(object.getObjectName());
        }

        // whether children are locked
        int numChildren = vdmNode.getChildCount();
        for (int i = 0; i < numChildren; i++)
        {
            IDfVirtualDocumentNode child = vdmNode.getChild(i);
            // The return value of each child call is ignored, because the result is collected in
            // m_bLocked.
            isLockedByOther(session, child, username);
        }

        // This returns the shared flag, not just this node's state. Once set, it stays true for
        // every later call on this instance.
        return m_bLocked;
    }


    /**
       Validate additional label.
     */
    public void validate()
    {
        // The base validation runs first, and the checks below can only add further invalid
        // states. All four error labels are hidden first, so only the current error shows.
        super.validate();

         // Check validation for labels
        Label invalidLabelCurrent = (Label)getControl(CONTROL_INVALID_LABEL_CURRENT, Label.class);
        invalidLabelCurrent.setVisible(false);

        Label invalidLabelNew = (Label)getControl(CONTROL_INVALID_LABEL_NEW, Label.class);
        invalidLabelNew.setVisible(false);

        Label invalidLabelNumeric = (Label)getControl(CONTROL_INVALID_LABEL_NUMERIC, Label.class);
        invalidLabelNumeric.setVisible(false);

        Label labelRequired = (Label)getControl(CONTROL_LABEL_REQUIRED, Label.class);
        labelRequired.setVisible(false);

        String version = getLabel();

        //check if the label is empty or purely numeric or equal to CURRENT or NEW
        if((version != null) && (version.length() != 0))
        {
            // Numeric labels are checked before CURRENT and _NEW_, so at most one error label
            // becomes visible.
            if(isNumericLabel(version))
            {
                // numeric label not valid
                setInvalid();
                invalidLabelNumeric.setVisible(true);
            }
            else if(version.equals(CURRENT_LABEL))
            {
                // not allow user to add/delete CURRENT label
                setInvalid();
                invalidLabelCurrent.setVisible(true);
            }
            else if(version.equals(NEW_LABEL))
            {
                // not allow user to add/delete _NEW_ label
                setInvalid();
                invalidLabelNew.setVisible(true);
            }
        }
        else
        {
            // must provide a name for the label
            setInvalid();
            labelRequired.setVisible(true);
        }
    }

    /**
     Initializes the controls based on the type of object selected and its location
     from where this page was invoked.
     @param args        An ArgumentList that can contain any content.
     */
    protected void setupControls(ArgumentList args)
    {
        IDfSession session = getDfSession();

        try
        {
            // A non-virtual object is wrapped as a one-node virtual document, so the later code
            // can always read labels from a node.
            IDfSysObject sysObj =(IDfSysObject)session.getObject(new DfId(m_objectIdArg));

            IDfVirtualDocument vDoc = null ;
            IDfVirtualDocumentNode vdmNode = null ;

            if(sysObj.isVirtualDocument())
            {
                VdmStore vdmStore = VdmStore.getInstance();
                vDoc = vdmStore.get(session, m_objectIdArg, true);

                // A node id that is missing or unknown falls back to the root node further down.
                if( (m_nodeIdArg != null ) && (m_nodeIdArg.length() > 0) )
                {
                    vdmNode = vDoc.getNodeFromNodeId(new DfId(m_nodeIdArg));
                }
            }
            else
            {
                // get the "includeDescendants" control and disable it as it is
                // not applicable.
                Checkbox incDesc = (Checkbox)getControl(CONTROL_INCLUDE_DESCENDANTS, Checkbox.class);
                // Descendants apply only to virtual documents. The box is cleared as well as
                // disabled, so the commit step reads false.
                incDesc.setValue(false);
                incDesc.setEnabled(false);

                vDoc = VdmUtil.getVirtualDocumentFromSysObject(sysObj);
            }

            if(vdmNode == null)
            {
                vdmNode = vDoc.getRootNode();
            }

            DropDownList labelsDDL = (DropDownList)getControl(CONTROL_LABELS, DropDownList.class);
            IDfVersionTreeLabels labels = vdmNode.getAvailableVersions();

            Option opt = null;
            String tmpString = null;

            // The dropdown offers only the labels that validation would accept. Numeric, CURRENT
            // and _NEW_ labels are skipped.
            for (int i=0,
                     len = labels.getVersionLabelCount(true, false);
                 i < len;
                 i++)
            {
                tmpString = labels.getVersionLabel(i);

                if ( !isNumericLabel(tmpString)     &&
                     !tmpString.equals(CURRENT_LABEL) &&
                     !tmpString.equals(NEW_LABEL) )
                {
                    opt = new Option();
                    opt.setLabel(tmpString);
                    opt.setValue(tmpString);
                    labelsDDL.addOption(opt);
                }
            }

            // if no labels, disable DDL
            if (labelsDDL.getOptions().size() == 0)
            {
                labelsDDL.setEnabled(false);
            }
        }
        catch (DfException dfe)
        {
            // Failures cannot be passed through onInit, so they are wrapped as unchecked
            // exceptions with an empty message.
            throw new WrapperRuntimeException("", dfe);
        }
    }

    /**
     Utility to get the version label either from the input control or set via the
     selection in the DDL.
     @return The label set either directly by the user or selected from the DDL
     */
    private String getLabel()
    {
        String version = null;
        Text label = (Text)getControl(CONTROL_LABEL_INPUT, Text.class);

        if(label != null)
        {
            version = label.getValue();
        }

        // Text typed by the user takes priority over the dropdown. The dropdown is read only when
        // the text field is absent or empty.
        if(version == null || version.length() == 0)
        {
            DropDownList labelsDDL = (DropDownList)getControl(CONTROL_LABELS, DropDownList.class);

            if(labelsDDL != null)
            {
                version = labelsDDL.getValue();
            }
        }

        return version;
    }

    /**
     Determine if a label is numeric.
     A numeric label, when viewed as a character sequence,
     contains only digits or periods and at least one digit.
     */
    private boolean isNumericLabel (String  version)
    {
        boolean isAllDigitOrPeriod = true;
        boolean isThereADigit      = false;

        // Examples: "1.0" and "2" are numeric. "..." is not, because it has no digit, and "v1.0"
        // is not, because of the letter.
        StringCharacterIterator i = new StringCharacterIterator(version);
        for (char c = i.first(); c != CharacterIterator.DONE; c = i.next())
        {
            // Character.isDigit also accepts non-ASCII Unicode digits.
            if (Character.isDigit(c))
            {
                isThereADigit = true;
            }
            else if (c != PERIOD)
            {
                isAllDigitOrPeriod = false;
            }
        }

        return (isAllDigitOrPeriod && isThereADigit);
    } //end 'isNumericLabel'

    /**
     The FC job that adds or removes the specified label from the specified object
     and its descendants.
     */
    protected class ModifyVersionLabelsJob extends Job
    {
        /**
         Used to specify that labels are being removed
         */
        public static final int REMOVE_LABEL_OPERATION = 1;

        /**
         Used to specify that labels are being added
         */
        public static final int ADD_LABEL_OPERATION    = 2;

        private int     m_operation;
        private String  m_objectId;
        private String  m_nodeId;
        private String  m_label;
        private boolean m_includeDescendants;

        /**
         Creates an enqueuable job.

         @param operation        An integer representing the operation being performed
                                 (ADD_LABEL_OPERATION or REMOVE_LABEL_OPERATION).
         @param objectId         The ID of the selected object
         @param nodeId           The ID of the selected node, if any
         @param label            The label string
         @param bIncDescendants  Indicates whether the label should be applied
                                 to the descendants.
         */
        public ModifyVersionLabelsJob(final int operation, final String objectId, final String nodeId,
                                      final String  label, final boolean bIncDescendants)
        {
            m_operation          = operation;
            m_objectId           = objectId;
            m_nodeId             = nodeId ;
            m_label              = label;
            m_includeDescendants = bIncDescendants;
        }

        /**
         * This method should carry out the business logic of this
         * enqueueable Job, and finish in one iteration.
         * Status Reports can be set using getStatusReport() and
         * setStatusReport(). The user should use the idmSessionManager to
         * get the session to the docbase.
         * @param sessionManager the sessionManager the job has to use when carrying
         * out its tasks. It is provided by the Job Executor and should be stored
         * so it can be used by the job thread.
         * @param docbaseName the name of the docbase the job should execute on,
         * necessary as the same job class can be instantiated to run on different
         * docbases!
         * @return boolean true if finished, false if not
         */
        public boolean execute(final IDfSessionManager sessionManager,
                               final String docbaseName)
        {
            boolean bSuccess       = false;
            IDfSession dfSession   = null;
            // A node id selects a node's target object. Otherwise the selected object itself is
            // labelled.
            String nodeId          = m_nodeId ;

            try
            {
                dfSession =
                    sessionManager.getSession(docbaseName);

                IDfSysObject sysObj = (IDfSysObject)
                    dfSession.getObject(new DfId(m_objectId));

                // by default, operate on sysObject
                IDfVirtualDocument vDoc = null ;
                IDfVirtualDocumentNode vdmNode = null ;
                VdmStore vdmStore = VdmStore.getInstance();

                if( (nodeId != null) && (nodeId.length() > 0) )
                {
                    DfId vdNodeId = new DfId(nodeId);
                    vDoc = vdmStore.get(dfSession, m_objectId, true);
                    vdmNode = vDoc.getNodeFromNodeId(vdNodeId);

                    if(vdmNode != null)
                    {
                        // object selected is a node, operate on the node's target object
                        sysObj = (IDfSysObject)VdmUtil.getSysObjectForNode(dfSession, vdmNode);
                    }
                }

                // With a node id that cannot be resolved, the job falls back to the root node and
                // keeps the top-level object from the object id.
                if(vdmNode == null && vDoc != null)
                {
                    // operate on the root node
                    vdmNode = vDoc.getRootNode();
                }
                // apply the label to the descendants as well
                if (m_includeDescendants)
                {
                    //make sure vDoc is not null
                    if(vDoc == null)
                    {
                        vDoc = vdmStore.get(dfSession, m_objectId, true);
                        vdmNode = vDoc.getRootNode();
                    }

                    // The walk skips objects locked by other users. The user was warned about them
                    // before the job was queued.
                    modifyLabelForNode(dfSession, vdmNode, dfSession.getLoginUserName());
                }
                else
                {
                    modifyLabelOnSysObject(sysObj);
                }

                bSuccess = true;
            }
            catch (Throwable t)
            {
                setStatusReport(new JobProgressEvent(this, null, null,
                                        StatusState.JOB_FAILED, -1, t.getMessage()));
            }
            finally
            {
                // dont'forget to return the session back to pool!
                if (dfSession != null)
                {
                    sessionManager.release(dfSession);
                }
            }

            return bSuccess;
        }


        /**
         * If the job can be aborted this method should return true, if not
         * false. If a job can be aborted its abort() method will be called.
         * @return boolean true if job can be aborted
         */
        public boolean canAbort()
        {
             // Abort is not supported, because labels may already have been saved on part of the
             // tree.
             return false;
        }

        /**
         * The human readable logical job name. This name will be
         * shown to the user in the different Job Management UI.
         * @return the logical name (top level) of the job
         */
        public String getName()
        {
            // The job name is resolved through the outer component's resource class in the current
            // locale.
            return (ModifyVersionLabels.this.getNlsClass().getString("MSG_JOB_NAME",
                                                                   LocaleService.getLocale()));
        }

        private void modifyLabelForNode (IDfSession dfSession, IDfVirtualDocumentNode vdmNode, String username)
            throws DfException
        {
            // apply label to the object or node
            IDfSysObject sysObj = (IDfSysObject)VdmUtil.getSysObjectForNode(dfSession, vdmNode);
            String lockOwner = sysObj.getLockOwner();
            // An object is labelled when it is unlocked or locked by the current user. Objects
            // locked by others are left unchanged, but their children are still visited.
            if(lockOwner == null || lockOwner.length() == 0 || username.equals(lockOwner))
            {
                modifyLabelOnSysObject(sysObj);
            }

            // check if children exist
            int numChildren = vdmNode.getChildCount();
            for (int i = 0; i < numChildren; i++)
            {
                IDfVirtualDocumentNode child = vdmNode.getChild(i);
                modifyLabelForNode(dfSession, child, username);
            }
        }

        private void modifyLabelOnSysObject(IDfSysObject sysObj) throws DfException
        {
            // Any value other than ADD_LABEL_OPERATION is treated as a removal.
            if (m_operation == ModifyVersionLabelsJob.ADD_LABEL_OPERATION)
            {
                sysObj.mark(m_label);
            }
            else
            {
                sysObj.unmark(m_label);
            }

            //keep the lock if the object is checked out
            if (sysObj.isCheckedOut())
            {
                // saveLock keeps the checkout intact. A plain save on a checked-out object would
                // release the lock the user still holds.
                sysObj.saveLock();
            }
            else
            {
                sysObj.save();
            }
        }
    }

    private class ReturnHandler implements IReturnListener
    {
        private int     m_operation;
        private String  m_strLabel = null ;
        private Component m_component = null ;
        private Context m_context = null ;

        ReturnHandler(final int operation, final String  label, final Context context, final Component comp)
        {
            m_operation          = operation;
            m_strLabel           = label;
            m_component          = comp ;
            m_context = context ;
        }

        public void onReturn(Form promptForm, Map promptOutput)
        {
            String button = (String) promptOutput.get("button");
            // Only the "continue" button submits the job. Cancel, or a prompt closed with no
            // button, just returns.
            if(button != null && button.equals("continue"))
            {
                // execute job via JobExecutionService
                JobExecutionService.getInstance().execute(new ModifyVersionLabelsJob(m_operation, m_objectIdArg, m_nodeIdArg, m_strLabel, true), null,
                                                          m_context, m_component);

                // The form returns in both branches, so the page closes whether or not the job was
                // queued.
                getTopForm().setFormReturn();
            }
            else
            {
                getTopForm().setFormReturn();
            }
        }
    }

}
