/*
 * Login component bound to one repository, given by the docbase argument. onInit first tries
 * silent authentication through AuthenticationService and switches to the skip_ui page when it
 * succeeds for that repository; otherwise the form stays up with the docbase and domain panels
 * shown and labelled with the repository name. onLogin validates the username and password,
 * authenticates against the same repository and shows any error in place. Both paths put the
 * session's current docbase back to the value saved in onInit. Success fires loginSuccess and
 * cancel fires loginCancel, unless suppressLoginEvent is set.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.repository.VisibleRepositoryService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Authenticate extends Login
{
	public Authenticate()
	{
		m_strOrigDocbase = null;
		m_bSuppressLoginEvent = false;
		m_bExternalSourceAuthentication = false;
	}

	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		String docbase = args.get("docbase");
		if(docbase == null || docbase.length() == 0)
			throw new IllegalStateException("Docbase argument is mandatory!");
		m_strDocbase = docbase;
		
		// Saved so that every exit path below, and onLogin, can put the session's current docbase
		// back once authentication work on m_strDocbase is done.
		m_strOrigDocbase = SessionManagerHttpBinding.getCurrentDocbase();
		
		//if "suppressLoginEvent" is set to true, then don't fire any login event
		String suppressEvent = args.get(ARG_SUPPRESS_EVENT);
		// Only the first character is tested: "true" and "1" suppress events, while "false" and
		// "0" do not.
		if(suppressEvent != null && (suppressEvent.charAt(0) == '1' || suppressEvent.charAt(0) == 't'))
			m_bSuppressLoginEvent = true;
		
		Panel panelAuthenticate = (Panel)getControl(CONTROL_EXTERNALSOURCE_PANEL, Panel.class);
		Panel panelDocbase = (Panel)getControl(CONTROL_DOCBASE_PANEL, Panel.class);
		Panel panelDomain = (Panel)getControl(CONTROL_DOMAIN_PANEL, Panel.class);
		if(panelAuthenticate != null)
			panelAuthenticate.setVisible(false);
		if(panelDocbase != null)
			panelDocbase.setVisible(true);
		if(panelDomain != null)
			panelDomain.setVisible(true);
			
		boolean skipUI;
		try
		{		
			// Returns the name of the repository the request is authenticated to; skipUI holds
			// only when that equals the requested one, so a session on another repository still
			// gets the form.
			String authenticatedDocbase = AuthenticationService.getService().authenticate((HttpServletRequest) getPageContext().getRequest(), (HttpServletResponse) getPageContext().getResponse(), m_strDocbase);
			//if the user is authenticated on the docbase then skip to next screen
			skipUI = m_strDocbase.equals(authenticatedDocbase);
			if(skipUI)
				setComponentPage("skip_ui");
		} 
	   	catch(DfException dfe)
    	{
        	// A DfException means no silent login. The docbase is restored, the labels are filled
        	// and the method returns here, so the restore after the try block is not reached.
        	SessionManagerHttpBinding.setCurrentDocbase(m_strOrigDocbase);
        	
        	//add the docbase name to the labels
       		((Label)getControl(CONTROL_DOCBASE1, Label.class)).setLabel(m_strDocbase);
       		((Label)getControl(CONTROL_DOCBASE2, Label.class)).setLabel(m_strDocbase);
       		return;
    	}
    	catch (Throwable t)
    	{
        		// Any other failure also restores the docbase before it propagates.
        		SessionManagerHttpBinding.setCurrentDocbase(m_strOrigDocbase);
        		throw t;
    	}
		SessionManagerHttpBinding.setCurrentDocbase(m_strOrigDocbase);
		if(!skipUI)
		{
			//add the docbase name to the labels
			((Label)getControl(CONTROL_DOCBASE1, Label.class)).setLabel(m_strDocbase);
			((Label)getControl(CONTROL_DOCBASE2, Label.class)).setLabel(m_strDocbase);
		}
	}

	/**
	 * Empty: the repository is fixed by the docbase argument, so no repository list is built.
	 */
	protected void initDocbaseDropdown(){}

	/* 
	 * template method - read preferences
	 */
	protected void readPreferences(){}
    
	/**
	 * Login target is always the repository from the docbase argument.
	 */
	protected String getTargetDocbase()
	{
		return m_strDocbase;
	}

	public void onLogin(Button b, ArgumentList args)
	{
		clearErrorMessage();
		RequiredFieldValidator vldUsername = (RequiredFieldValidator)getControl("usernameValidator", RequiredFieldValidator.class);
		// Both validators are enabled and shown before validate, so an empty username or password
		// fails here.
		vldUsername.setEnabled(true);
		vldUsername.setVisible(true);
		RequiredFieldValidator vldPassword = (RequiredFieldValidator)getControl("passwordValidator", RequiredFieldValidator.class);
		vldPassword.setEnabled(true);
		vldPassword.setVisible(true);
		super.validate();
		if(!getIsValid())
			return;

		// A repository outside the visible list is refused with a message, and no authentication
		// is attempted.
		if(VisibleRepositoryService.getInstance().getAvailableDocbases().contains(m_strDocbase))
		{
			try
			{
				String u = ((Text)getControl("username")).getValue();
				String p = ((Password)getControl("password")).getValue();
				// The domain field is read as a Text control and passed on with user and password.
				String d = ((Text)getControl("domain", Text.class)).getValue();
				authenticate(m_strDocbase, u, p, d);
				handleSuccess(m_strDocbase, u, p, d);
			}
			catch(DfException dfe)
			{
				// Falls back to the raw exception text when no localized message is found.
				String msg = getLocalizedError(dfe.getMessage());
				if(msg == null)
					msg = dfe.getMessage();
				setErrorMessage(msg);
			}
			finally
			{
				//ALWAYS back out.
				SessionManagerHttpBinding.setCurrentDocbase(m_strOrigDocbase);
			}
		}
		else
			setErrorMessage(getString("MSG_REPOSITORY_NOT_VALID"));
	}

	public void onSkipUI(Control control, ArgumentList args)
	{
		// Finishes through the no-argument success path and reads no form fields.
		handleSuccess();
	}

	public void onCancel(Button cancel, ArgumentList args)
	{
		// loginCancel is sent unless suppressed, then the component returns to its caller.
		if(!m_bSuppressLoginEvent)
			setClientEvent("loginCancel", null);
		setComponentReturn();
	}

	protected void handleSuccess()
	{
		setErrorMessage(getString("MSG_LOGIN_SUCCESSFUL"));
		if(!m_bSuppressLoginEvent)
			setClientEvent("loginSuccess", null);
		setComponentReturn();
	}

	/**
	 * Session docbase at onInit time, restored after every authentication attempt.
	 */
	protected String m_strOrigDocbase;
	/**
	 * Set from the suppressLoginEvent argument; when true, neither loginSuccess nor loginCancel is
	 * raised.
	 */
	protected boolean m_bSuppressLoginEvent;
	protected boolean m_bExternalSourceAuthentication;
	/**
	 * Names of controls looked up in the component's form.
	 */
	public static final String CONTROL_EXTERNALSOURCE_PANEL = "externalSourcePanel";
	public static final String CONTROL_EXTERNALSOURCE = "externalsource";
	public static final String CONTROL_DOCBASE_PANEL = "docbasePanel";
	public static final String CONTROL_DOMAIN_PANEL = "domainPanel";
	public static final String CONTROL_DOCBASE1 = "docbase1";
	public static final String CONTROL_DOCBASE2 = "docbase2";
	public static final String CONTROL_USE_CURRENT_DOCBASE_CREDENTIALS = "useCurrentDocbaseCheckbox";
	public static final String CONTROL_USE_DEFAULT_ACCOUNT_PANEL = "useDefaultAccount";
	public static final String CONTROL_USE_DEFAULT_ACCOUNT_CREDENTIALS = "useDefaultAccountCheckbox";
	public static final String CONTROL_USE_CURRENT_DOCBASE_PANEL = "useCurrentDocbase";
	public static final String ARG_SUPPRESS_EVENT = "suppressLoginEvent";
	public static final String ARG_DOCBROKER = "docbroker";
	public static final String ARG_DOCBROKERPORT = "docbrokerPort";
}
