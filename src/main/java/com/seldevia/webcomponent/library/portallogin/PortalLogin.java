/*
 * Extends the standard login component for portlet deployments. onRender first tries a silent
 * login with credentials saved for the configured docbase. If that login does not complete, it
 * renders the login form and picks a prompt page from the portlet mode and whether the container
 * has authenticated the user. The link handlers maximize the window or switch it to VIEW mode,
 * then show the login page, and handleSuccess restores the normal window state. An expired saved
 * password opens a nested changepassword component with this class as its return listener, and
 * onReturn finishes the login from the values it returns.
 */
package com.seldevia.webcomponent.library.portallogin;

import com.seldevia.fc.client.DfPrincipalException;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.PortalEnvironment;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Cache;
import com.seldevia.web.formext.session.Login;
import com.seldevia.web.formext.session.PasswordExpiredException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

public class PortalLogin
  extends Login
  implements IReturnListener
{
  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
  }

  public void onRender()
  {
    // With a session already connected, no credential lookup or page switching happens, and
    // setStartPoint runs before the base render.
    if (SessionManagerHttpBinding.isConnected())
    {
      setStartPoint();
      super.onRender();
      return;
    }
    boolean bAutoLoggedin = false;
    String strUser;
    String strDocbase;
    CredentialService credService = CredentialService.getInstance();
    strUser = null;


    // Only the docbase configured under application.authentication.docbase is checked for saved
    // credentials; a null lookup skips the silent login entirely.
    strDocbase = getConfigLookup().lookupString("application.authentication.docbase", getContext());


    if (strDocbase != null)
    {
      strUser = credService.getUsername(strDocbase);
    }
    
    // An empty stored username counts as having no saved credentials, so no silent login is
    // attempted.
    if( strDocbase != null && strUser != null && strUser.length() > 0 )
    {
        // Try to log in with the saved credentials.
        bAutoLoggedin = savedCredentialsLogin(strDocbase);
    }

    // bAutoLoggedin can only be true when strUser is non-null, so this branch runs whenever the
    // silent login did not succeed, including when saving credentials is disabled.
    if (strUser == null || (!bAutoLoggedin))
    {
      super.onRender();

      // The wrapped servlet request stored under "javax.servlet.request" is preferred; when it is
      // absent, the page request itself is cast and flagged as unwrapped.
      HttpServletRequest req = (HttpServletRequest)
        this.getPageContext().getRequest().getAttribute(
            "javax.servlet.request");
      boolean bReqUnwrapped = false;
      if (req == null)
      {
        req = (HttpServletRequest)
          this.getPageContext().getRequest();
        bReqUnwrapped = true;
      }
      if (req != null)
      {
        boolean bPromptLogin = false;
        Principal userPrincipal = req.getUserPrincipal();
        PortletRequest portletRequest = (PortletRequest) req.
            getAttribute("javax.portlet.request");
        // An unwrapped request always counts as signed in for the prompt choice; a wrapped one
        // counts only when the container reports a user principal or a portlet remote user.
        if (bReqUnwrapped)
        {
          bPromptLogin = true;
        }
        else
        {
          if ((userPrincipal != null) ||
              ((portletRequest != null) && (portletRequest.getRemoteUser() != null)))
          {
            bPromptLogin = true;
          }
        }
        // Pages are chosen in order: any non-VIEW portlet mode gives viewmodeprompt, an
        // unauthenticated user gets portalprompt, and an authenticated user still on portalprompt
        // moves to start with the session's forms refreshed and cache invalidated; any other case
        // keeps the current page.
        if ((portletRequest != null) && (!portletRequest.getPortletMode().equals(
            PortletMode.VIEW)))
        {
          setComponentPage("viewmodeprompt");
        }
        else if (!bPromptLogin)
        {
          setComponentPage("portalprompt");
        }
        else if ((bPromptLogin) && (getComponentPage().equals("portalprompt")))
        {
          setComponentPage("start");
          FormProcessor.refreshFormsInSession(this.getPageContext().getSession());
          Cache.invalidate(this.getPageContext().getSession());
        }
      }
    }
  }

  public void onClickLogin(Link link, ArgumentList arglist)
  {
    // The action response exists only as this request attribute; the instanceof test also rejects
    // null, so outside an action phase the window state is left alone.
    PortletResponse response = (PortletResponse) this.getPageContext().
                               getRequest().getAttribute(
        "com.seldevia.web.env.jsr168.DocumentumComponent.ActionResponse"
        );

    if ((response != null) && (response instanceof ActionResponse))
    {
      try
      {
        ((ActionResponse) response).setWindowState(WindowState.MAXIMIZED);
      }
      catch (WindowStateException ex)
      {
      }
    }
    // Preferences are read before switching pages so the login page opens with them; a rejected
    // window state change does not stop this.
    this.readPreferences();
    setComponentPage("login");
  }

  public void onViewMode(Link link, ArgumentList arglist)
  {
    PortletResponse response = (PortletResponse) this.getPageContext().
                               getRequest().getAttribute(
        "com.seldevia.web.env.jsr168.DocumentumComponent.ActionResponse"
        );

    // As in onClickLogin, a missing response or a refused mode change is ignored and the login
    // page is still shown.
    if ((response != null) && (response instanceof ActionResponse))
    {
      try
      {
        ((ActionResponse) response).setPortletMode(PortletMode.VIEW);
      }
      catch (PortletModeException ex)
      {
      }
    }
    this.readPreferences();
    setComponentPage("login");
  }

  public void onLogin(Button source, ArgumentList arglist)
  {
    String strCurrentDocbase, strCurrentUser;
    boolean bIsConnected;
    // The docbase, user and domain fields are read from the controls only when validation passes;
    // otherwise the click has no further effect.
    super.validate();
    if (getIsValid())
    {
      m_strDocbase = ((DataDropDownList) this.getControl("docbase",
          DataDropDownList.class)).getValue();
      m_strUsername = ((Text) this.getControl("username")).getValue();
      m_strDomain = ((Text) getControl("domain", Text.class)).getValue();
      strCurrentDocbase = null;
      strCurrentUser = null;
      bIsConnected = false;

      // Any failure while querying the session manager leaves the nulls and false in place, which
      // forces the base login below.
      try
      {
        strCurrentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        strCurrentUser = SessionManagerHttpBinding.getUsername();
        bIsConnected = SessionManagerHttpBinding.isConnected();
      }
      catch (Throwable re)
      {
      }
      // The base login runs unless the same docbase and user are already connected, compared
      // case-insensitively; for example, being connected as Alice on REPO and submitting alice on
      // repo does nothing.
      if ((strCurrentDocbase == null ||
        !strCurrentDocbase.equalsIgnoreCase(m_strDocbase)) ||
          (strCurrentUser == null ||
        !strCurrentUser.equalsIgnoreCase(m_strUsername)) || !bIsConnected)
      {
        super.onLogin(source, arglist);
      }
    }
  }

  /**
   * Receives the result of a nested component, such as the changepassword component opened by
   * savedCredentialsLogin; a null or empty map skips authentication and reports failure.
   */
  public void onReturn(Form source, Map map)
  {
    String strDocbase = null;
    String strUsername = null;
    String strPassword = null;
    String strDomain = null;
    boolean bSuccess = false;
    if ((map != null) && (!map.isEmpty()))
    {
      try
      {
        strDocbase = (String) map.get("docbase");
        strUsername = (String) map.get("username");
        strPassword = (String) map.get("password");
        strDomain = (String) map.get("domain");
        // If the map holds none of docbase, username or password, the call counts as a success
        // without authenticating.
        if ((strDocbase != null) || (strUsername != null) || (strPassword != null))
        {
          authenticate(strDocbase, strUsername, strPassword, strDomain);
        }
        bSuccess = true;
      }
      catch (DfException e)
      {
        // A server-specific error text is preferred, with the raw exception message as the
        // fallback.
        String errorMsg = getServerError(e.getMessage());
        if (errorMsg == null)
        {
          errorMsg = e.getMessage();
        }
        setErrorMessage(errorMsg);
      }

    }
    // On failure the password-expired message is formatted from the member fields set during the
    // earlier attempt, not from the returned map, and it is set after any server error above.
    if (bSuccess)
    {
      handleSuccess(strDocbase, strUsername, strPassword, strDomain);
    }
    else
    {
      setErrorMessage(getString("MSG_PASSWORD_EXPIRED",
                                new Object[] {m_strDocbase, m_strUsername, m_strDomain}));
    }
  }

  /**
   * Undoes the maximize from onClickLogin by returning the portlet window to its normal state
   * after the base success handling.
   */
  protected void handleSuccess()
  {
    super.handleSuccess();
    PortletResponse response = (PortletResponse) this.getPageContext().
                               getRequest().getAttribute(
        "com.seldevia.web.env.jsr168.DocumentumComponent.ActionResponse"
        );

    if ((response != null) && (response instanceof ActionResponse))
    {
      try
      {
        ((ActionResponse) response).setWindowState(WindowState.NORMAL);
      }
      catch (WindowStateException ex)
      {
      }
    }
  }

  protected void initCredentialPanel(String strDocbase)
  {
    super.initCredentialPanel(strDocbase);


    // Runs after the base panel setup, so the enabled state of the save-credentials checkbox is
    // decided here.
    initSavedCredentialsCheckBox();
  }


    protected void initSavedCredentialsCheckBox()
    {
        // Outside a portal environment, the checkbox keeps whatever state the base setup gave it.
        if(!(EnvironmentService.getEnvironment() instanceof PortalEnvironment))
        {
            return;
        }
        Checkbox masterControl = (Checkbox)getControl("saveCredentialCheckbox", Checkbox.class);
        masterControl.setEnabled(false);
        // The loop stops at the first USER scope or at the end of the iterator, so the checkbox
        // stays disabled when no USER scope is writable.
        Iterator targetIt = EnvironmentService.getEnvironment().getPreferenceContract().getWriteModePreferenceScopes().iterator();
        // enable saving credentials only when user-scoped preferences are writable
        do
        {
            if(!targetIt.hasNext())
            {
                break;
            }

            EnvironmentConfigScope scope = (EnvironmentConfigScope)targetIt.next();
            if(scope.equals(EnvironmentConfigScope.USER))
            {
                masterControl.setEnabled(true);
                break;
            }
        }
        while(true);
    }



    /**
     * Returns true only when this call authenticated with the stored credentials; it returns false
     * when saving is disabled, when the same user is already connected, or when authentication
     * fails.
     */
    public boolean savedCredentialsLogin(String strDocbase)
    {
        boolean bSuccess = false;
        CredentialService pcs = CredentialService.getInstance();
        if(! pcs.isSaveCredentialEnabled())
        {
            return bSuccess;
        }
        String strConnectedDocbase = null;
        String strConnectedUser = null;
        boolean bConnected = false;


        try
        {
            // The member fields are overwritten with the stored values before any attempt and stay
            // set even on failure, so later messages and the changepassword arguments use them.
            m_strDocbase = strDocbase;
            m_strUsername = pcs.getUsername(strDocbase);
            String strPassword = pcs.getPassword(strDocbase);
            m_strDomain = pcs.getDomain(strDocbase);

            try
            {
                strConnectedDocbase = SessionManagerHttpBinding.getCurrentDocbase();
                strConnectedUser = SessionManagerHttpBinding.getUsername();
                bConnected = SessionManagerHttpBinding.isConnected();
            }
            catch(Throwable re)
            {
            }

            // do not allow user who already connected to re-login from same screen
            if(strConnectedDocbase != null && strConnectedDocbase.equalsIgnoreCase(m_strDocbase) && strConnectedUser != null && strConnectedUser.equalsIgnoreCase(m_strUsername) && bConnected)
            {
                    // Clearing the flag keeps a previously set change-password request from
                    // opening the nested component.
                    m_bChangePassword = false;
            }
            else
            {
                try
                {
                    authenticate(m_strDocbase, m_strUsername, strPassword, m_strDomain);
                    // The client docbase is recorded only after authenticate returns without an
                    // exception.
                    SessionManagerHttpBinding.setClientDocbase(m_strDocbase);
                    bSuccess = true;
                }
                catch(PasswordExpiredException e)
                {
                    // An expired password leaves bSuccess false but opens changepassword with this
                    // as the listener, so onReturn completes the login.
                    m_bChangePassword = true;
                }
                catch(DfPrincipalException e)
                {
                    // A principal failure returns false, which makes onRender show the login form.
                    bSuccess = false;
                }
            }

            if(m_bChangePassword)
            {
                ArgumentList args = new ArgumentList();
                 args.add("username", m_strUsername);
                 args.add("docbase", m_strDocbase);
                 args.add("domain", m_strDomain);
                 setComponentNested("changepassword", args, this.getContext(), this);
            }
            else
            {
                    if( bSuccess)
                    {
                        handleSuccess(m_strDocbase, m_strUsername, strPassword, m_strDomain);
                    }
            }
        }
        catch (DfException e)
        {
        }

        return bSuccess;
    }

  protected void validate(boolean bIgnoreDoValidateFlag)
  {
    // Each validation also invalidates the session cache.
    super.validate(bIgnoreDoValidateFlag);
    Cache.invalidate(this.getPageContext().getSession());
  }
}
