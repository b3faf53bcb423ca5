package com.seldevia.webcomponent.library.vdm.setbindingrule;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVersionTreeLabels;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseLockIcon;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Map;

/**
 *
 * This component provides the ability to set a virtual document node's
 * binding to a default value or specific version label string.
 * <p>
 * The component is made up of the folowing controls:
 * <p>
 <table BORDER=1 COLSPAN=1 CELLSPACING=4 CELLPADDING=2 WIDTH="100%" BGCOLOR="#00FFCC">
 <thead>

 <tr ALIGN=CENTER VALIGN=BASELINE>
 <th ALIGN=LEFT VALIGN=CENTER WIDTH="34%">
Control Name
 </th>
 <th ALIGN=LEFT VALIGN=CENTER WIDTH="66%">
Description
 </th>
 </tr>
 </thead>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code objectIcon}
 <td WIDTH="66%">
 The document's object icon control
 </td>
 </tr>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code lockicon}
 </td>
 <td WIDTH="66%">
 The document's lock icon control
 </td>
 </tr>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code objectname}
 </td>
 <td WIDTH="66%">
 The document's object name control
 </td>
 </tr>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code versionlabel}
 </td>
 <td WIDTH="66%">
 The document's version label control
 </td>
 </tr>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code objectformat}
 </td>
 <td WIDTH="66%">
 The document object format (mime type) control
 </td>
 </tr>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code modifieddate}
 </td>
 <td WIDTH="66%">
 The document's modified date control
 </td>
 </tr>
 <tr VALIGN="TOP">
 <td WIDTH="34%">
 {@code versions}
 </td>
 <td WIDTH="66%">
 Identifies the drop-down list of available, default and non-default versions for the document
 </td>

 </tr>
 </table>

 *
 */

public class SetBindingRule extends Component
    implements IActionCompleteListener {


    public static final String CONTROL_OBJECT_ICON = "objectIcon";
    public static final String CONTROL_LOCK_ICON = "lockicon";
    public static final String CONTROL_OBJECT_NAME = "objectname";
    public static final String CONTROL_VERSION_LABEL = "versionlabel";
    public static final String CONTROL_OBJECT_FORMAT = "objectformat";
    public static final String CONTROL_MODIFIED_DATE = "modifieddate";
    public static final String CONTROL_VERSIONS = "versions";
    private static final String CHECKOUT_ACTION = "checkout";

    /**
     * Creates a new instance of SetBindingRule.
     */
    public SetBindingRule()
    {
        m_parentObjectId = null;
        m_nodeId = null;
        m_vdmRootObjectId = null;
    }

    /**
     * onInit -  exposed component life-cycle method, used to initialize the component.<br>
     * The lock owner of the parent object is checked, and an attempt checkout the document is made.
     * @param args argument list
     *
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_nodeId = args.get("nodeId");
        m_vdmRootObjectId = args.get("vdmRootObjectId");
        try
        {
            IDfSession idfsession = getDfSession();
            VdmStore vdmstore = VdmStore.getInstance();
            // The node and its parent are read from the virtual document held by VdmStore for this
            // root id, so the binding change made in onOk is applied to that same copy.
            IDfVirtualDocument idfvirtualdocument = vdmstore.get(idfsession, m_vdmRootObjectId, true);
            DfId bindId = new DfId(m_nodeId);
            IDfVirtualDocumentNode idfvirtualdocumentnode = idfvirtualdocument.getNodeFromNodeId(bindId);
            // Controls are filled before the lock check, so they show the node even if the
            // checkout below fails and the component returns.
            initializeControls(idfvirtualdocumentnode);
            IDfBasicAttributes basicattr = idfvirtualdocumentnode.getParent().getBasicAttributes();
            m_parentObjectId = basicattr.getObjectId().getId();
            String compoundArchitecture = basicattr.getCompoundArchitecture();
            // A checkout is requested when the parent is not locked by the current user, and
            // always for a compound document, whose architecture is passed to the action.
            if(!basicattr.getIsLockedByCurrentUser() || VdmUtil.isCompoundDoc(compoundArchitecture))
            {
                // Lock the parent only, without its descendants
                ArgumentList checkoutArgs = new ArgumentList();
                checkoutArgs.add("objectId", m_parentObjectId);
                checkoutArgs.add("isLockOnly", "true");
                checkoutArgs.add("isIgnoreDescendents", "true");
                checkoutArgs.add("compoundArchitecture", compoundArchitecture);
                // queryExecute checks whether checkout may run at all; execute runs only if it
                // may.
                boolean canCheckout = ActionService.queryExecute(CHECKOUT_ACTION, checkoutArgs, getContext(), this);
                boolean isCheckoutStarted = false;
                if(canCheckout)
                    isCheckoutStarted = ActionService.execute(CHECKOUT_ACTION, checkoutArgs, getContext(), this, this);
                // If checkout cannot run or fails to start, the component returns at once with a
                // non-fatal error.
                if(!canCheckout || !isCheckoutStarted)
                {
                	setReturnError("MSG_SET_BINDING_COMPONENT_ERROR", null, null);
                	WebComponentErrorService.getService().setNonFatalError(this, "MSG_SET_BINDING_COMPONENT_ERROR", null);
                	setComponentReturn();
                }
            }
        }
        catch(DfException dfexception)
        {
            onError(dfexception);
        }
    }

    /**
     * Invoked when the Ok button has been pressed.
     * This will take newly selected version binding value and set the virtual
     * document node's binding accordingly. The parent object of
     * the node is registered as modified if the binding has changed.
     * @param control
     * @param arglist - the argument list
     *
     */
    public void onOk(Control control, ArgumentList arglist)
    {
        boolean bHasExceptionOccurred = false;
        try
        {
            DropDownList dropdownlist = (DropDownList)getControl(CONTROL_VERSIONS, com.seldevia.web.form.control.DropDownList.class);
            String selectedBinding = dropdownlist.getValue();

            IDfSession session = getDfSession();
            VdmStore vdmstore = VdmStore.getInstance();
            IDfVirtualDocument vd = vdmstore.get(session, m_vdmRootObjectId, true);
            IDfVirtualDocumentNode nodeForEdit = vd.getNodeFromNodeId(new DfId(m_nodeId));
            String currentBinding = nodeForEdit.getBinding();
            // A null current binding means the default; choosing the default option (null value)
            // again is still treated as a change, because null never equals anything.
            if(currentBinding == null || !currentBinding.equals(selectedBinding))
            {
                ModifiedVDMNodes modifiedvdmnodes = ModifiedVDMNodes.getInstance();
                // Prepare and the unprepare in the finally block must stay paired so the parent
                // object is released even when setBinding throws.
                modifiedvdmnodes.prepareObjectForModification(m_parentObjectId);

                nodeForEdit.setBinding(selectedBinding);

                ModifiedVDMNodes modifiedvdmnodes1 = ModifiedVDMNodes.getInstance();
                IDfVirtualDocumentNode rootNode = vd.getRootNode();
                String rootObjectId = VdmUtil.getSysObjectForNode(getDfSession(), rootNode).getObjectId().getId();
                String rootNodeId = rootNode.getId().getId();
                // The parent is recorded with the id of the root node's object and the root node
                // id, the same key shape that SaveChanges later reads for checkin.
                modifiedvdmnodes1.addModifiedNode(m_parentObjectId, rootObjectId, rootNodeId);

                setClientEvent("ChangeMade", null);
            }
        }
        catch(DfException dfexception)
        {
        	bHasExceptionOccurred = true;
            setReturnError("MSG_SET_BINDING_COMPONENT_ERROR", null, dfexception);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_SET_BINDING_COMPONENT_ERROR", dfexception);
        } finally {
            ModifiedVDMNodes modifiedvdmnodes = ModifiedVDMNodes.getInstance();
            modifiedvdmnodes.unprepareObjectForModification(m_parentObjectId);
        }
        // The success message is added only when no DfException occurred, including the case where
        // the binding was unchanged.
        if (!bHasExceptionOccurred) {
        	MessageService.addMessage(this, "MSG_SET_BINDING_COMPONENT_SUCCESS");
        }

        setComponentReturn();
    }

    /**
     * Cancel was pressed. Notify the opener control that the set binding task
     * was cancelled, allow it to do cleanup as necessary
     * @param control
     * @param arglist   the argument list
     */
    public void onCancel(Control control, ArgumentList arglist)
    {
        setComponentReturn();
        // The success return value is cleared to null so the opener sees no success on cancel.
        setReturnValue("success", null);
    }

    /**
     * Method called when the specified action completes execution.
     * Reports an error if the action failed or the parent object is not
     * locked by the current user.
     * @param actionName - the name of the action
     * @param success  - boolean indicating success
     * @param arglist    the argument list retrieved from the operation.
     */
    public void onComplete(String actionName, boolean success, Map arglist)
    {
        // After a successful checkout the parent's lock owner must equal the login user; otherwise
        // the binding cannot be saved and the component returns with an error.
        if(success)
        {
            IDfPersistentObject idfpersistentobject = null;
            try
            {
                IDfSession idfsession = getDfSession();
                idfpersistentobject = idfsession.getObject(new DfId(m_parentObjectId));
                // Assumes the parent object is a sysobject; a different type would throw
                // ClassCastException here.
                String lockOwner = ((IDfSysObject)idfpersistentobject).getLockOwner();
                String loginUserName = idfsession.getLoginUserName();
                if(!loginUserName.equals(lockOwner))
                {
                    setReturnError("MSG_SET_BINDING_COMPONENT_ERROR", null, null);
                	WebComponentErrorService.getService().setNonFatalError(this, "MSG_SET_BINDING_COMPONENT_ERROR", null);
                	setComponentReturn();
                }
            }
            catch(DfException dfexception)
            {
                setReturnError("MSG_SET_BINDING_COMPONENT_ERROR", null, dfexception);
            	WebComponentErrorService.getService().setNonFatalError(this, "MSG_SET_BINDING_COMPONENT_ERROR", dfexception);
                setComponentReturn();
            }
        } else
        {
            setReturnError("MSG_SET_BINDING_COMPONENT_ERROR", null, null);
        	WebComponentErrorService.getService().setNonFatalError(this, "MSG_SET_BINDING_COMPONENT_ERROR", null);
            setComponentReturn();
        }
    }

    /**
     * Every control is optional: a null control is skipped, and a null node leaves all of them
     * empty.
     */
    protected void initializeControls(IDfVirtualDocumentNode idfvirtualdocumentnode)
    {
        try
        {
            if(idfvirtualdocumentnode != null)
            {
                IDfSysObject idfsysobject = VdmUtil.getSysObjectForNode(getDfSession(), idfvirtualdocumentnode);
                DocbaseIcon docbaseicon = (DocbaseIcon)getControl(CONTROL_OBJECT_ICON, com.seldevia.web.formext.control.docbase.DocbaseIcon.class);
                if(docbaseicon != null)
                {
                    String typeName = idfsysobject.getTypeName();
                    docbaseicon.setFormat(idfsysobject.getContentType());
                    docbaseicon.setType(typeName);
                }
                DocbaseLockIcon docbaselockicon = (DocbaseLockIcon)getControl(CONTROL_LOCK_ICON, com.seldevia.web.formext.control.docbase.DocbaseLockIcon.class);
                if(docbaselockicon != null)
                    docbaselockicon.setLockowner(idfsysobject.getLockOwner());
                Label nameLabel = (Label)getControl(CONTROL_OBJECT_NAME, com.seldevia.web.form.control.Label.class);
                if(nameLabel != null)
                    nameLabel.setLabel(idfsysobject.getObjectName());
                Label versionLabelControl = (Label)getControl(CONTROL_VERSION_LABEL, com.seldevia.web.form.control.Label.class);
                // Shows only the first version label of the object.
                if(versionLabelControl != null)
                    versionLabelControl.setLabel(idfsysobject.getVersionLabel(0));
                Label formatLabel = (Label)getControl(CONTROL_OBJECT_FORMAT, com.seldevia.web.form.control.Label.class);
                if(formatLabel != null)
                    formatLabel.setLabel(idfsysobject.getContentType());
                Label modifiedDateLabel = (Label)getControl(CONTROL_MODIFIED_DATE, com.seldevia.web.form.control.Label.class);
                if(modifiedDateLabel != null)
                    modifiedDateLabel.setLabel(com.seldevia.web.form.control.DateTime.toValue(idfsysobject.getModifyDate().getDate()));
                DropDownList dropdownlist = (DropDownList)getControl(CONTROL_VERSIONS, com.seldevia.web.form.control.DropDownList.class);
                if(dropdownlist != null)
                {
                    String binding = idfvirtualdocumentnode.getBinding();
                    String defaultLabel = getNlsClass().getString("MSG_DEFAULT_BINDING",LocaleService.getLocale());
                    Option defaultOption = new Option();
                    // The default binding option carries a null value
                    defaultOption.setLabel(defaultLabel);
                    defaultOption.setValue(null);
                    dropdownlist.addOption(defaultOption);
                    // The default option is added first, then one option per version label, each
                    // using the label as both text and value.
                    IDfVersionTreeLabels idfversiontreelabels = idfvirtualdocumentnode.getAvailableVersions();
                    // The count uses getVersionLabelCount(true, false); the same index range is
                    // passed to getVersionLabel.
                    int labelCount = idfversiontreelabels.getVersionLabelCount(true, false);
                    for(int j = 0; j < labelCount; j++)
                    {
                        String versionLabel = idfversiontreelabels.getVersionLabel(j);
                        Option versionOption = new Option();
                        versionOption.setLabel(versionLabel);
                        versionOption.setValue(versionLabel);
                        dropdownlist.addOption(versionOption);
                    }

                    // An empty binding is treated like null and selects the default option.
                    if(binding != null && binding.length() > 0)
                        dropdownlist.setValue(binding);
                    else
                        dropdownlist.setValue(null);
                }
            }
        }
        catch(DfException dfexception)
        {
            setReturnError("MSG_SET_BINDING_COMPONENT_ERROR", null, dfexception);
        	WebComponentErrorService.getService().setNonFatalError(this, "MSG_SET_BINDING_COMPONENT_ERROR", dfexception);
            setComponentReturn();
        }
    }

    private String m_parentObjectId;
    private String m_nodeId;
    private String m_vdmRootObjectId;


}
