/*
 * Applies a lifecycle policy chosen in a locator to one or more objects. onInit takes the object
 * ids from the encoded component arguments and checks that the user may change each object,
 * reporting all failures in one message. The choice is applied by onOk, or by onClickObject with
 * only a policy id. Both store the selection in fields and then call onCommitChanges, which
 * applies the policy to every id and posts a success message built from the first object.
 */
package com.seldevia.webcomponent.library.applylifecycle;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.actions.lifecycle.LifecycleService;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * This component is a container to select a lifecycle policy for a object
 * instance.
 */
public class ApplyLifecycleContainer extends LocatorContainer
{

    /**
     * Starts empty, so with no component arguments the permission and apply loops do nothing.
     */
    private String m_strObjectIds[] = new String[0];
    /**
     * The policy, state and alias set stay null until onOk or onClickObject fills them, and
     * onCommitChanges reads them.
     */
    private String m_strPolicyId = null;
    private String m_strInitialState = null;
    private String m_strAliasSet = null;

    /**
     * 检查对象权限并设置好对象ID
     * 
     */
    public void onInit(ArgumentList args)
    {
        boolean fHasPermission = true;
        boolean fEncounteredError = false;
        // Each value is an encoded ArgumentList. Once decoded, its objectId values replace those
        // in args, and type is replaced only when the decoded lists carry at least one.
        String strArrArgs[] = args.getValues("componentArgs");
        if (strArrArgs != null)
        {
            ArgumentList newArgs = new ArgumentList();
            for (int i = 0; i < strArrArgs.length; i++)
            {
                newArgs.add(ArgumentList.decode(strArrArgs[i]));
            }

            m_strObjectIds = newArgs.getValues("objectId");
            args.remove("objectId");
            args.add("objectId", m_strObjectIds);
            String strArrType[] = newArgs.getValues("type");
            if (strArrType != null && strArrType.length > 0)
            {
                args.remove("type");
                args.add("type", strArrType);
            }
        }
        StringBuffer sbErrorObjInfo = new StringBuffer("");
        // Names of the objects that fail the check are collected one per line, so a single message
        // lists them all.
        for (int i = 0; i < m_strObjectIds.length; i++)
        {
            String strObjId = m_strObjectIds[i];
            try
            {
                fHasPermission = checkPermissions(strObjId);
                if (!fHasPermission)
                {
                    IDfSysObject iObj = (IDfSysObject) ObjectCacheUtil
                            .getObject(getDfSession(), strObjId);
                    sbErrorObjInfo.append(iObj.getObjectName()).append("\r\n");
                    fEncounteredError = true;
                }
            }
            catch (DfException e)
            {
            	// The error is reported and the component returns, but the loop still checks the
            	// remaining ids.
            	WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CHECK_PERMISSIONS", null, e);
                setComponentReturn();
            }
        }

        if (fEncounteredError)
        {
        	WebComponentErrorService.getService().setNonFatalError(this, "MSG_NO_PERMISSION", new String[]
                    { sbErrorObjInfo.toString() }, null);
            setComponentReturn();
        }
        // Runs even after a permission error, so the locator still initializes.
        super.onInit(args);
    }

    public void onClickObject(Control element, ArgumentList args)
    {
        // A direct click gives only the policy id; the initial state and alias set keep whatever
        // values they already hold.
        m_strPolicyId = args.get("objectId");
        if (canCommitChanges())
        {
            onCommitChanges();
        }
        setComponentReturn();
    }

    public void onOk(Control element, ArgumentList args)
    {
        // The selections are read from return values that the top form holds under
        // locator-specific keys.
        m_strPolicyId = getSelectedPolicyId();
        m_strInitialState = getSelectedInitialState();
        m_strAliasSet = getSelectedAliasSet();
        if (canCommitChanges())
        {
            onCommitChanges();
        }
        setComponentReturn();
    }

    public boolean onCommitChanges()
    {
        boolean fResult = true;
        boolean fEncounteredError = false;
        // With no policy chosen nothing is applied, and the method still returns true.
        if (m_strPolicyId != null && m_strPolicyId.length() > 0)
        {
            LifecycleService service = LifecycleService.getInstance();
            for (int i = 0; i < m_strObjectIds.length; i++)
            {
                try
                {
                    // A failure on one object is reported and the loop goes on, so the other
                    // objects may still get the policy.
                    service.applyLifecycle(m_strObjectIds[i], m_strPolicyId, m_strInitialState,
                            m_strAliasSet);
                }
                catch (DfException e)
                {
                    fEncounteredError = true;
                    setReturnError("MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
                }
            }

            try
            {
                if (!fEncounteredError)
                {
                    String strStateName = null;
                    // The success message takes its policy and state names from the first object
                    // only.
                    IDfSysObject sysObj = (IDfSysObject) getDfSession().getObject(
                            new DfId(m_strObjectIds[0]));
                    String args[] =
                            { sysObj.getPolicyName(), sysObj.getCurrentStateName() };
                    MessageService msgSvc = new MessageService();
                    MessageService.addMessage(this, "MSG_APPLYLIFECYCLE_SUCCESS", args);
                }
            }
            catch (DfException e)
            {
                // A failure while reading the success details is rethrown unchecked rather than
                // reported as a message.
                throw new WrapperRuntimeException("Error while loading lifecycle information", e);
            }
        }
        return fResult;
    }

    private String getSelectedPolicyId()
    {
        LocatorItemResultSet resultSet = (LocatorItemResultSet) getTopForm().getReturnValue(
                "_locator_sel");
        // Only the first selected row counts. With no selection the field keeps its earlier value.
        if (resultSet != null && resultSet.first())
        {
            m_strPolicyId = resultSet.getObject("r_object_id").toString();
        }
        return m_strPolicyId;
    }

    private String getSelectedInitialState()
    {
        return (String) getTopForm().getReturnValue("_policylocatorstate_sel");
    }

    private String getSelectedAliasSet()
    {
        return (String) getTopForm().getReturnValue("_policylocatoralias_sel");
    }

    /**
     * Requires a permit of at least 6. A user who is not a superuser must also own the object. For
     * example, a permit of 7 on an object owned by someone else fails for an ordinary user and
     * passes for a superuser.
     */
    private boolean checkPermissions(String strObjId) throws DfException
    {
        boolean fHasPermission = true;
        IDfSysObject iObj = (IDfSysObject) ObjectCacheUtil.getObject(
                getDfSession(), strObjId);
        if (iObj.getPermit() < 6)
        {
            fHasPermission = false;
        }
        if (fHasPermission)
        {
            String strUserName = getDfSession().getLoginUserName();
            IDfUser user = getDfSession().getUser(strUserName);
            if (!user.isSuperUser())
            {
                if (!((IDfSysObject) iObj).getOwnerName().equals(strUserName))
                {
                    fHasPermission = false;
                }
            }
        }
        return fHasPermission;
    }
}
