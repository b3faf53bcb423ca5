/*
 * Runs a chain of actions that adds a new node to the virtual document named by the "objectId"
 * init argument. On the first render, if isCheckedOutBy(null) is true and the document is not a
 * compound document, it runs "newvirtualdocumentnode" directly; otherwise it first runs "checkout"
 * as a lock-only checkout. Because this component is passed as the completion listener, onComplete
 * continues the chain. After checkout it runs "makevirtual" when needed and then
 * "newvirtualdocumentnode". After that it runs "addcomponent" with the new node's id, and when
 * "addcomponent" completes it returns. Each refused or failed step records an error or message and
 * calls setComponentReturn.
 */
package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.checkout.CheckoutContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class AddNewVirtualDocumentNode
    extends Component
    implements IActionCompleteListener
{
    /**
     * Ensures onRender starts the action chain once; later renders of the same component do
     * nothing.
     */
    private boolean m_checkoutProcessed;
    private static final String CHECKOUT_ACTION = "checkout";
    private static final String CONVERT_TO_VIRTUAL_DOC_ACTION = "makevirtual";
    private static final String NEW_VIRTUAL_DOCUMENT_NODE_ACTION = "newvirtualdocumentnode";
    private static final String ADD_COMPONENT_ACTION = "addcomponent";

    public AddNewVirtualDocumentNode()
    {
        m_checkoutProcessed = false;
    }

    public void onRender()
    {
        super.onRender();
        if(!m_checkoutProcessed)
        {
            // The flag is set before any work, so a failure in this render does not cause a retry
            // on the next one.
            m_checkoutProcessed = true;
            try
            {
                ArgumentList args = getInitArgs();
                IDfSession session = getDfSession();
                String objectId = args.get("objectId");
                IDfSysObject document = (IDfSysObject)session.getObject(new DfId(objectId));
                String compoundArchitectureScheme = document.getCompoundArchitecture();
                boolean bContinue = false;
                if(document.isCheckedOutBy(null) && !VdmUtil.isCompoundDoc(compoundArchitectureScheme))
                {
                    // queryExecute checks whether the action may run, and execute is tried only if
                    // it says yes; passing this as listener routes the action's completion to
                    // onComplete.
                    bContinue = ActionService.queryExecute("newvirtualdocumentnode", args, getContext(), this);
                    boolean bExecuteSuccess = false;
                    if(bContinue)
                        bExecuteSuccess = ActionService.execute("newvirtualdocumentnode", args, getContext(), this, this);
                    // Either a refusal or a failed execute reports MSG_ERROR and returns from the
                    // component.
                    if(!bContinue || !bExecuteSuccess)
                    {
                        setReturnError("MSG_ERROR", null, null);
                        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null);
                        setComponentReturn();
                    }
                } else
                {
                    // The checkout flags go on a copy of the init args, so they are not added to
                    // the list that onComplete later reads from getInitArgs.
                    ArgumentList newargs = new ArgumentList(getInitArgs());
                    // The checkout only locks the document, ignores descendants and receives the
                    // document's compound architecture value.
                    newargs.add("isLockOnly", "true");
                    newargs.add("isIgnoreDescendents", "true");
                    newargs.add("compoundArchitecture", compoundArchitectureScheme);
                    boolean bContinueCI = ActionService.queryExecute("checkout", newargs, getContext(), this);
                    boolean bExecuteCISuccess = false;
                    if(bContinueCI)
                        bExecuteCISuccess = ActionService.execute("checkout", newargs, getContext(), this, this);
                    if(!bContinueCI || !bExecuteCISuccess)
                    {
                        setReturnError("MSG_CHECK_OUT_ERROR", null, null);
                        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null);
                        setComponentReturn();
                    }
                }
            }
            catch(DfException e)
            {
                setReturnError("MSG_ERROR", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
                setComponentReturn();
            }
        }
    }

    /**
     * Continues the chain according to which action finished; an action name other than the three
     * handled here is ignored.
     */
    public void onComplete(String actionName, boolean succeeded, Map actionResults)
    {
        ArgumentList args = getInitArgs();
        if(actionName.equals("checkout"))
            if(succeeded)
            {
                try
                {
                    IDfSession session = getDfSession();
                    String objectId = args.get("objectId");
                    IDfSysObject document = (IDfSysObject)session.getObject(new DfId(objectId));
                    // Conversion runs only for a document that is not already virtual; an already
                    // virtual document goes straight to the node step.
                    if(!document.isVirtualDocument())
                    {
                        boolean bContinueVD = ActionService.queryExecute("makevirtual", args, getContext(), this);
                        boolean bExecuteVDSuccess = false;
                        if(bContinueVD)
                            bExecuteVDSuccess = ActionService.execute("makevirtual", args, getContext(), this, this);
                        // The same document object is asked again whether it is virtual after
                        // "makevirtual", and a false answer counts as failure even if the action
                        // reported success.
                        if(!bContinueVD || !bExecuteVDSuccess || !document.isVirtualDocument())
                        {
                            MessageService.addMessage(this, "MSG_VIRTUALDOC_ERROR");
                            setComponentReturn();
                        }
                    }
                    // The node is created only when the document is both checked out and virtual;
                    // otherwise MSG_CHECK_OUT_ERROR is shown and the component returns.
                    if(document.isCheckedOut() && document.isVirtualDocument())
                    {
                        boolean bContinue = ActionService.queryExecute("newvirtualdocumentnode", args, getContext(), this);
                        boolean bExecuteSuccess = false;
                        if(bContinue)
                            bExecuteSuccess = ActionService.execute("newvirtualdocumentnode", args, getContext(), this, this);
                        if(!bContinue || !bExecuteSuccess)
                        {
                            setReturnError("MSG_ERROR", null, null);
                            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null);
                            setComponentReturn();
                        }
                    } else
                    {
                        MessageService.addMessage(this, "MSG_CHECK_OUT_ERROR");
                        setComponentReturn();
                    }
                }
                catch(DfException e)
                {
                    setReturnError("MSG_ERROR", null, e);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
                    setComponentReturn();
                }
            } else
            {
                // A checkout that did not succeed ends the chain with MSG_ERROR.
                setReturnError("MSG_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null);
                setComponentReturn();
            }
        else
        if(actionName.equals("newvirtualdocumentnode"))
        {
            // The new node's id is read from the "newObjectId" result; if that is null or empty,
            // the first id from CheckoutContainer.retrieveReturnObjectIds is used instead.
            String newObjectId = (String)actionResults.get("newObjectId");
            if(newObjectId == null || newObjectId.length() == 0)
            {
                String newObjectIds[] = CheckoutContainer.retrieveReturnObjectIds(actionResults);
                if(newObjectIds != null && newObjectIds.length > 0)
                    newObjectId = newObjectIds[0];
            }
            if(newObjectId == null || newObjectId.length() == 0)
            {
                setReturnError("MSG_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null);
                setComponentReturn();
            } else
            {
                // The new node id is passed on, and the "addcomponent" precondition is asked to
                // display its own errors.
                args.add("newNodeObjectIds", newObjectId);
                args.add("preconditionShouldDisplayErrors", "true");
                boolean bContinueAC = ActionService.queryExecute("addcomponent", args, getContext(), this);
                boolean bExecuteACSuccess = false;
                if(bContinueAC)
                    bExecuteACSuccess = ActionService.execute("addcomponent", args, getContext(), this, this);
                // A refused or failed "addcomponent" returns without setting an error here; on
                // success the return happens when its completion arrives.
                if(!bContinueAC || !bExecuteACSuccess)
                    setComponentReturn();
            }
        } else
        if(actionName.equals("addcomponent"))
            setComponentReturn();
    }
}
