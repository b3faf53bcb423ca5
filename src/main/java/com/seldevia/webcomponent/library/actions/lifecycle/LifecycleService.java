/*
 * Wraps repository lifecycle operations (checks and actions for promote, demote, suspend and
 * resume, and for attaching and detaching a lifecycle policy) behind one lazily created shared
 * instance. Each method that takes an object id string gets a session for the current docbase from
 * the HTTP-bound session manager. It then loads the object by id, calls the matching IDfSysObject
 * method and releases the session in a finally block. The can* checks turn a DfException into
 * false, while the action methods and isInBaseState let it propagate. The applyLifecycle overload
 * that takes a session is the only method working on a caller's session and leaves its release to
 * that caller.
 */
package com.seldevia.webcomponent.library.actions.lifecycle;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class LifecycleService
{
    private LifecycleService()
    {
    }

    /**
     * Creates the instance on the first call. The method is synchronized so two concurrent first
     * calls cannot each build one, and every caller sees the same m_service.
     */
    public static synchronized LifecycleService getInstance()
    {
        if(m_service == null)
            m_service = new LifecycleService();
        return m_service;
    }

    /**
     * Returns true only when the object loaded from strObjID reports that it can be promoted. Any
     * DfException, for example from an unknown id, yields false instead of an error.
     */
    public boolean canPromote(String strObjID)
    {
        boolean canPromote = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            if(doc.canPromote())
                canPromote = true;
            return canPromote;
        }
        catch(DfException e)
        {
            return false;
        }
        finally
        {
            // Releases only a session that was actually obtained; if getSession threw, session is
            // still null and there is nothing to hand back.
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Same pattern as canPromote, but asks whether the object can be demoted; errors map to false.
     */
    public boolean canDemote(String strObjID)
    {
        boolean canDemote = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            if(doc.canDemote())
                canDemote = true;
            return canDemote;
        }
        catch(DfException e)
        {
            return false;
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Passes strTargetState, includeAttachments and force straight to IDfSysObject.promote;
     * failures reach the caller after the session is released.
     */
    public void promote(String strObjID, String strTargetState, boolean includeAttachments, boolean force)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            doc.promote(strTargetState, includeAttachments, force);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Demotes to strTargetState; unlike promote, this call takes no attachment flag.
     */
    public void demote(String strObjID, String strTargetState, boolean force)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            doc.demote(strTargetState, force);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Opens and releases a current-docbase session around the session-taking overload, so both
     * entry points attach the policy the same way.
     */
    public void applyLifecycle(String strDocID, String strLifeCycleID, String inState, String stackID)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            applyLifecycle(session, strDocID, strLifeCycleID, inState, stackID);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Attaches the policy with id strLifeCycleID to the document, starting in inState with stackID
     * passed as the alias set argument. The policy is loaded first, and its own object id is
     * passed rather than a DfId built from the string. The caller owns session and must release
     * it.
     */
    public void applyLifecycle(IDfSession session, String strDocID, String strLifeCycleID, String inState, String stackID)
        throws DfException
    {
        IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strDocID));
        IDfSysObject policy = (IDfSysObject)session.getObject(new DfId(strLifeCycleID));
        doc.attachPolicy(policy.getObjectId(), inState, stackID);
    }

    /**
     * Answers true when a policy is attached, meaning the policy id is non-null and not the null
     * id; any DfException gives false.
     */
    public boolean canDetachLifecycle(String strDocID)
    {
        boolean result = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strDocID));
            IDfId policyId = doc.getPolicyId();
            if(policyId != null && !policyId.isNull())
                result = true;
            return result;
        }
        catch(DfException e)
        {
            return false;
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Removes the attached policy; exceptions propagate after the session is released.
     */
    public void detachLifecycle(String strDocID)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strDocID));
            doc.detachPolicy();
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Same check as canPromote, asking whether the object can be suspended.
     */
    public boolean canSuspend(String strObjID)
    {
        boolean canSuspend = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            if(doc.canSuspend())
                canSuspend = true;
            return canSuspend;
        }
        catch(DfException e)
        {
            return false;
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Suspends the object into strTargetState with the given attachment and force flags; errors
     * propagate.
     */
    public void suspend(String strObjID, String strTargetState, boolean includeAttachments, boolean force)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            doc.suspend(strTargetState, includeAttachments, force);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * True only when the object reports it can be resumed; errors give false.
     */
    public boolean canResume(String strObjID)
    {
        boolean canResume = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            if(doc.canResume())
                canResume = true;
            return canResume;
        }
        catch(DfException e)
        {
            return false;
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Resumes into strTargetState, passing transition through to IDfSysObject.resume along with
     * the attachment and force flags.
     */
    public void resume(String strObjID, String strTargetState, boolean includeAttachments, boolean force, boolean transition)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            doc.resume(strTargetState, includeAttachments, force, transition);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
    }

    /**
     * Loads the policy from the object's policy id. findInt searches the repeating i_state_no
     * values for the object's current state and gives that entry's index, or a negative value when
     * it is absent. That index then selects the matching _state_type entry, and only a value of 0
     * returns true. Example: i_state_no [0,1,2] with current state 1 gives index 1, so the result
     * is true when _state_type[1] is 0.
     */
    public boolean isInBaseState(String strObjID)
        throws DfException
    {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject doc = (IDfSysObject)session.getObject(new DfId(strObjID));
            IDfSysObject policy = (IDfSysObject)session.getObject(doc.getPolicyId());
            int iState = policy.findInt("i_state_no", doc.getCurrentState());
            if(iState >= 0 && policy.getRepeatingInt("_state_type", iState) == 0)
            {
                return true;
            }
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
        // Reached when the current state was not found or its type entry is not 0.
        return false;
    }

    /**
     * Shared instance, created by the first getInstance call and never replaced afterwards.
     */
    private static LifecycleService m_service = null;

}
