package com.seldevia.webcomponent.library.savedsearches;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.advsearch.AdvSearchExContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base for saved-search lists that can show another repository; it switches the current docbase
 * while rendering or acting and restores it afterwards.
 */
public abstract class SavedSearchEx extends Component
	implements
		IActionCompleteListener
{
  private String m_current_docbase = null;

  protected abstract String getSelectedRepository();
  protected abstract void setSelectedRepository(String a_selected_repository);

  protected abstract void initDataGrid();
  protected abstract String getDataGridName();
  protected abstract void initRepositoriesList();

  protected abstract void setSession(IDfSession a_session);
  protected abstract IDfSession getSession();

	public void onInit(ArgumentList a_list)
	{
		super.onInit(a_list);
    // drop any type restriction left in the context
		getContext().remove("type");

    // Order matters: the selection must exist before the list checks it, and the list may replace
    // it before authentication and grid setup use it.
    initializeSelectedRepository();
    initRepositoriesList();
    checkAuthenticate(getSelectedRepository());
    initDataGrid();
	}

	/**
	 * onRender override that refreshes the grid against the selected repository.
	 * If no sort column is set, the grid is sorted by the object name column.
	 */
	public void onRender()
	{
		super.onRender();

		Datagrid datagrid = (Datagrid) getControl(getDataGridName(), Datagrid.class);
    // Opens a session on the selected repository; onRenderEnd releases it, so each render holds
    // one session only while it runs.
    setSession(getSelectedRepositorySession());

    // set the current docbase context before retrieving objects
    // so that labels, etc can be correctly displayed.
    setDocbaseContextFromSelection();

    datagrid.getDataProvider().setDfSession(getSession());
		datagrid.getDataProvider().refresh();
		if (datagrid.getDataProvider().getSortColumnName() == null)
		{
			// Default sort on object name when the user has chosen no column.
			datagrid.getDataProvider().sort("object_name", 0, 1);
		}
	}

  protected void setDocbaseContextFromSelection()
  {
    // Keeps the docbase in force before the first switch, so restoreInitialDocbaseContext can
    // return to it; later calls do not overwrite it.
    if ( m_current_docbase == null )
      m_current_docbase = SessionManagerHttpBinding.getCurrentDocbase();

    String docbase = getSelectedRepository();
    if (docbase != null && docbase.length() > 0)
    {
      // Service calls
      setRepositoryForComponent(docbase);

      // Session calls
      SessionManagerHttpBinding.setCurrentDocbase(docbase);

      // do the same for parent container if exists
      Component comp = (Component) getContainer();
      if (comp != null && comp instanceof AdvSearchExContainer)
      {
        ((AdvSearchExContainer) comp).setDocbaseContext(docbase);
      }
    }
  }

  protected void restoreInitialDocbaseContext()
  {
    // Does nothing unless a switch was recorded, so calling it twice is harmless.
    if (m_current_docbase != null)
    {
      // revert the docbase context back to the one saved before the selection was applied
      SessionManagerHttpBinding.setCurrentDocbase(m_current_docbase);
      m_current_docbase = null;

      setRepositoryForComponent(null);

      // do the same for parent container if exists
      Component comp = (Component) getContainer();
      if (comp != null && comp instanceof AdvSearchExContainer)
      {
        ((AdvSearchExContainer) comp).restoreInitialDocbaseContext();
      }
    }
  }

  public void onRenderEnd()
  {
    // Releases the render session before the docbase context is restored, so it is not left open
    // after the page is drawn.
    if (getSession() != null)
		{
      SessionManagerHttpBinding.getSessionManager().release(getSession());
            setSession(null);
    }
    restoreInitialDocbaseContext();

    super.onRenderEnd();
	}

	public void onSelectRepository(DataDropDownList a_list, ArgumentList a_args)
  {
		setSelectedRepository(a_list.getValue());
    initRepositoriesList();
    // Prompts for login when the newly chosen repository has no connection.
    checkAuthenticate(a_list.getValue());
	}

	/**
	 * Called when an action completes.
	 * Restores initial docbase context.
	 *
	 * @param action
	 * @param succeeded
	 * @param returnParams
	 */
	public void onComplete(String action, boolean succeeded, Map returnParams)
	{
		// After a login attempt the selection is kept on success, or reset to the session
		// repository on failure, and the grid is refreshed from it.
		if ("launchauthenticate".equals(action))
    {
      if (SessionManagerHttpBinding.isConnectedToDocbase(getSelectedRepository()))
      {
        MessageService.addMessage(this, "MSG_SUCCESS_REPOSITORY_LOGIN");
      }
      else
      {
        MessageService.addMessage(this, "MSG_ERROR_REPOSITORY_LOGIN");
        try
        {
          setSelectedRepository(getDfSession().getDocbaseName());
        }
        catch (DfException ex)
        {
          throw new WrapperRuntimeException(ex);
        }
        initRepositoriesList();
      }

      // refresh the grid against the selected repository
      IDfSession session = getSelectedRepositorySession();
      try
      {
        Datagrid datagrid = (Datagrid) getControl(getDataGridName(), Datagrid.class);
        datagrid.getDataProvider().setDfSession(session);
        datagrid.getDataProvider().refresh();
      }
      finally
      {
        // The temporary session is always released, even if the refresh throws.
        if ( session != null )
          SessionManagerHttpBinding.getSessionManager().release(session);
      }
		}
    restoreInitialDocbaseContext();
	}

	public void onaction(ActionControl ctrl, ArgumentList args)
	{
		String actionName = ctrl.getAction();
    // Properties and smart-list delete get the full repository context; other actions only switch
    // the current docbase.
    if ("properties".equals(actionName) || "deletesmartlist".equals(actionName)) {
      // apply the full docbase context of the selected repository
      setDocbaseContextFromSelection();
    }
    else {
      // only switch the current docbase to the selected repository
      if ( m_current_docbase == null )
        m_current_docbase = SessionManagerHttpBinding.getCurrentDocbase();
      String docbase = getSelectedRepository();
      if (docbase != null && docbase.length() > 0)
      {
        // Session calls
        SessionManagerHttpBinding.setCurrentDocbase(docbase);
      }
    }

		Form caller = getCallerForm();
		// View and edit open nested here only when this component is not being run for another
		// form.
		if ((caller == null || caller == this) && actionName != null)
		{
			if (actionName.equals("view") || actionName.equals("edit"))
			{
				// open view and edit nested in this component
				args.replace("navigation", "nest");
			}
		}
		super.onaction(ctrl, args);
	}

	protected String[] getVisibleRepositories()
	{
    VisibleRepositoryService svce = VisibleRepositoryService.getInstance();
    List repos = svce.getVisibleRepositories(false);
    String array[] = new String[repos.size()];
    // With no visible repositories the list holds just the session repository, or is empty when
    // its name cannot be read.
    if (repos.size() != 0)
    {
      Iterator iter = repos.iterator();
      for (int i = 0; i < repos.size(); i++)
      {
        array[i] = ((Repository)iter.next()).getRepositoryName();
      }
    }
    else
    {
      array = new String[1];
      try
      {
        array[0] = getDfSession().getDocbaseName();
      }
      catch (DfException ex)
      {
        array = new String[0];
      }
    }
    return array;
	}

  private void initializeSelectedRepository()
  {
    // get default rep
    String docbase = null;
    try
    {
      docbase = getDfSession().getDocbaseName();
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException(ex);
    }

    // get current prefs contract object
		IPreference pref	= EnvironmentService.getEnvironment().getPreferenceContract();
    String selectedRepository;

    try
    {
      // check if exists a value for last selected repository in saved searches
      selectedRepository = pref.lookupString("lastsavedsearchrep", EnvironmentConfigScope.USER);
    }
    catch (EnvironmentPreferenceException epe)
    {
      // set to default docbase
      selectedRepository = docbase;
    }
		setSelectedRepository(selectedRepository);
  }

  private boolean checkAuthenticate(String docbase)
  {
    boolean sessionIsOK = true;

    // The connection is checked on the selected repository, while the login action is given the
    // docbase argument; callers pass the same value.
    if (!SessionManagerHttpBinding.isConnectedToDocbase(getSelectedRepository()))
    {
      sessionIsOK = false;
      // launch the authentication action for the repository
      ArgumentList args = new ArgumentList();
      args.add("docbase", docbase);
      // Set this flag so that it does not reset the active view to either
      // the current folder or default.
      args.add("suppressLoginEvent", "1");
      // The login runs as an action and reports back through onComplete, so the result is not
      // known when this returns.
      ActionService.execute("launchauthenticate", args, new Context(Context.getSessionContext()), this, this);
    }
    else
    {
      try
      {
        // Opens and at once releases a session just to show the repository can be reached; failure
        // resets the selection and reports an error.
        IDfSession loginSession = SessionManagerHttpBinding.getSessionManager().getSession(getSelectedRepository());
        SessionManagerHttpBinding.getSessionManager().release(loginSession);
      }
      catch (DfServiceException ex)
      {
        // display error in this case
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_REPOSITORY_UNAVAILABLE", new String[] {getSelectedRepository()}, ex);
        try
        {
          // reset back to the current session's repository
          setSelectedRepository(getDfSession().getDocbaseName());
        }
        catch (DfException ex1)
        {
          throw new WrapperRuntimeException(ex1);
        }
        sessionIsOK = false;
      }
    }
    return sessionIsOK;
  }

  private IDfSession getSelectedRepositorySession()
  {
    IDfSession session = null;
    try
    {
      session = SessionManagerHttpBinding.getSessionManager().getSession(getSelectedRepository());
    }
    catch (DfException ex)
    {
      throw new WrapperRuntimeException(ex);
    }
    return session;
  }
}
