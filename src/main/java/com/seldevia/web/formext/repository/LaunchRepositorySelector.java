package com.seldevia.web.formext.repository;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Iterator;
import java.util.Map;

/**
 ** This component allows the user to select a repository and, if
 ** required, authenticate. The selectrepository action is first launched. If the
 ** selected repository is not yet in the visible repository list, the
 ** launchauthenticate action is launched for it. If the selected repository
 ** is already visible, the user is not prompted for authentication.
 **
 ** The optional parameter:
 ** - suppressLoginEvent (T/F), defaults to false
 ** If true, no loginRepositorySuccess client event is sent and the window keeps its repository.
 **
 ** The return arguments are:
 ** - docbase (repository name)
 **-------------------------------------------------------------------------
 **/
public class LaunchRepositorySelector extends Component implements IActionCompleteListener
{
    /**------------------------------------------------------------------------
     ** Implements Component's onInit method.
     ** @param args Parmeters passed to the component.
     **-------------------------------------------------------------------------
     **/
    public void onInit( ArgumentList args )
    {
        super.onInit( args );
        // Only a value whose first character is '1', 't' or 'T' turns suppression on; null,
        // empty or any other value leaves the event
        // enabled.
        String strSuppressEvent = args.get("suppressLoginEvent");
        if ( strSuppressEvent != null && strSuppressEvent.length() > 0 && ( strSuppressEvent.charAt(0) == '1' || strSuppressEvent.charAt(0) == 't' || strSuppressEvent.charAt(0) == 'T') )
        {
            m_bSuppressLoginEvent = true;
        }
    }

    /**------------------------------------------------------------------------
     **  Implements Component's onLaunch method. Calls the component
     ** and action which performs the requested behaviour.
     ** @param button Button object which user pressed to call this method.
     ** @param args Parmeters passed to the component.
     **-------------------------------------------------------------------------
     **/
    public void onLaunch( Control button, ArgumentList args )
    {
        // if launching repository selection list for the first time
        if (m_doLaunchSelectRepository)
        {
            // Each onLaunch call performs exactly one step, chosen by the flags: select first,
            // then authenticate if onComplete asked for it, then return. The flag is cleared right
            // after launching so the next call moves on to whatever step onComplete set.
            ActionService.execute("selectrepository", args, this.getContext(), this, this );
            m_doLaunchSelectRepository = false;
        }
        // if launching login dialog for the first time
        else if (m_doLaunchAuthenticate)
        {
            ArgumentList argList = new ArgumentList();
            argList.add("docbase",m_selectedRepository);

            argList.add("docbroker", m_selectedDocbrokerName);
            argList.add("docbrokerPort", m_selectedPortNumber );

            // The authenticate action is always told to suppress its event, so the login event is
            // raised at most once, by the return step below, and only when this component's own
            // suppressLoginEvent allows it.
            argList.add("suppressLoginEvent","true");
            ActionService.execute("launchauthenticate", argList, this.getContext(), this, this );
            m_doLaunchAuthenticate = false;
        }
        // if returning outcome of action to parent component
        else if ( m_doReturn  )
        {
            //Make event available to event handler
            if ( (m_selectedRepository != null) && SessionManagerHttpBinding.isConnectedToDocbase( m_selectedRepository ))
            {
                // set up client event arguments
                ArgumentList clientEventArgs = new ArgumentList();
                // The docbase is returned and the event raised only for a repository that is now
                // connected. A cancelled selection or failed login still returns, but with no
                // docbase.
                clientEventArgs.add("docbase", m_selectedRepository);
                setReturnValue("docbase",m_selectedRepository);
                if (!m_bSuppressLoginEvent)
                {
                    // a caller that takes the event (the menu bar) shows the repository: it becomes the window's
                    SessionManagerHttpBinding.setClientDocbase(m_selectedRepository);
                    setClientEvent("loginRepositorySuccess", clientEventArgs);
                }
            }
            setComponentReturn();
        }
        // otherwise return to the caller
        else
        {
            // Reached when no step is pending, for example when no completion has set one; the
            // caller gets no docbase.
            setComponentReturn();
        }
    }

    /**------------------------------------------------------------------------
     ** Implements the IActionCompleteListener's onComplete method.
     ** @param strActionName Name of the action.
     ** @param bSuccess  Success of the action performed.
     ** @param completionArgs Completion arguments.
     **-------------------------------------------------------------------------
     **/
    public void onComplete( String strActionName, boolean bSuccess, Map completionArgs)
    {
        // get list of fields returned
        String selectedRepository = (String)completionArgs.get("selected_repository");

        // The docbroker name and port are kept with the repository so the authenticate step
        // targets the same docbroker the user chose.
        String selectedDocbrokerName = (String)completionArgs.get("selected_docbroker");
        String selectedPortNumber = (String)completionArgs.get("selected_port");

        // returning from select repository
        if ( selectedRepository == null )
        {
            // Any completion without selected_repository, such as a cancelled selection or one
            // from an action that returns no such field, goes straight to the return step.
            m_doReturn = true;
            return;
        }

        // save selected repository for later use.
        m_selectedRepository = selectedRepository;

        // save selected docbroker service and port for later use.
        m_selectedDocbrokerName = selectedDocbrokerName;
        m_selectedPortNumber = selectedPortNumber;

        // check whether the repository is already visible
        VisibleRepositoryService visRepSvc = VisibleRepositoryService.getInstance();
        // A repository already in the visible list is returned without a login prompt; otherwise
        // the authenticate step is queued for the next onLaunch.
        Iterator iterRepos = visRepSvc.getVisibleRepositories(true).iterator();

        boolean bAlreadyVisible = false;
        while (iterRepos.hasNext())
        {
            Repository repo = (Repository) iterRepos.next();

            if (repo.getRepositoryName().equals(selectedRepository))
            {
                bAlreadyVisible = true;
            }
        }

        if (bAlreadyVisible)
        {
            visRepSvc.addVisibleRepository(selectedRepository);
            m_doReturn = true;
        }
        else {
            // prompt for repository authentication
            m_doLaunchAuthenticate = true;
        }
    }
    /**
    ** Suppress the loginRepositorySuccess client event.
     **/
    private boolean m_bSuppressLoginEvent = false;

    // flag to handle first launch
    private boolean m_doLaunchSelectRepository  = true;

    // set when authentication is to be launched
    private boolean m_doLaunchAuthenticate      = false;

    // set when returning to the caller
    private boolean m_doReturn                  = false;

    // repository which the user selected
    private String m_selectedRepository         = null;
    private String m_selectedDocbrokerName      = null;
    private String m_selectedPortNumber         = null;
}
