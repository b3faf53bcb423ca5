/*
 * Runs a Kerberos single sign-on login page on top of the base Login component. On the first init
 * in a client session, it records that negotiation was sent and shows the "start" page with an
 * error message and fallback panel that depend on the configured docbase login fallback flag;
 * every later init shows "repo_selection". onLogin validates the form, authenticates the chosen
 * docbase through the authentication service, then records the client docbase and calls
 * handleSuccess. writePreferences saves the user name, a docbase session cookie and the
 * accessibility flags.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KerberosSSOLogin extends Login
{
    public KerberosSSOLogin()
    {
    }


    /**
     * Intercept event after loading component from config but before
     * initializing. This is where a page navigation to another component
     * can be done.
     */
    public void onInit(ArgumentList args)
    {
        // Initialize all controls before setting a new component page.
        super.onInit(args);
        // Must run before the page is chosen, because the "start" branch below reads the flag to
        // show the fallback panel and pick the error message.
        initLoginFallback();

        //
        // Check and navigate to the proper page for next user action.
        //
        String entryPage = null;
        // The marker is absent on the first init in a client session, so it is set here; nothing
        // shown clears it, so later inits go to "repo_selection".
        if (!isNegotiationSent())
        {
            entryPage = "start";
            // Stored as the string "true" because isNegotiationSent accepts only that exact value.
            ClientSessionState.setAttribute(KERBEROS_NEGO_SENT, "true");
        }
        else
        {
            entryPage = "repo_selection";
        }

        traceMsg("Login Component entryPage = \'" + entryPage + "\'");

        if (entryPage != null && entryPage.length() > 0)
        {
            setComponentPage(entryPage);
            if (entryPage.equals("start"))
            {
                Panel fallbackPanel = (Panel)getControl(CONTROL_FALLBACK, Panel.class);
                fallbackPanel.setVisible(isLoginFallbackEnabled());

                //
                // Show the Kerberos error message, depending on whether fallback is enabled.
                //
                Label labelError = (Label)getControl("errorMessage", Label.class);
                // For example, with fallback enabled the label shows the MSG_KRB_FALLBACK_ERR
                // text; otherwise it shows MSG_KRB_DEFAULT_ERR.
                String errMsgStr = (isLoginFallbackEnabled()) ? "MSG_KRB_FALLBACK_ERR" : "MSG_KRB_DEFAULT_ERR";
                labelError.setLabel(getString(errMsgStr));

                Panel panelError = (Panel)getControl("errorMessagePanel", Panel.class);
                panelError.setVisible(true);
            }
        }
    }

    /**
     * Initializes the fallback login flag from the docbase_login_fallback
     * child of the application.authentication.kerberos_sso configuration element.
     */
    private void initLoginFallback()
    {

        IConfigElement icfgElement = null;
        IConfigLookup icfgLookup = ConfigService.getConfigLookup();

        icfgElement = icfgLookup.lookupElement(KERBEROS_SSO_CONFIG_PATH, Context.getApplicationContext());
        String fallbackValue = icfgElement.getChildValue(KERBEROS_DOCBASE_LOGIN_FALLBACK);
        // Any non-empty value except the exact string "false" enables fallback, so "False" or "no"
        // enable it, while a missing or empty value disables it.
        if (fallbackValue != null && fallbackValue.length() != 0 && (!fallbackValue.equals("false")))
        {
            traceMsg("Login fallback = true");
            setLoginFallbackEnabled(true);
        }
        else
        {
            traceMsg("Login fallback = false");
            setLoginFallbackEnabled(false);
        }

    }

    /**
     * Is SSO Login fallback enabled.
     */
    protected final boolean isLoginFallbackEnabled()
    {
        return m_isLoginFallbackEnabled;
    }

    /**
     * The value lands in the boxed field, which isLoginFallbackEnabled unboxes on each read.
     */
    protected final void setLoginFallbackEnabled(Boolean loginFallbackEnabled)
    {
        m_isLoginFallbackEnabled = loginFallbackEnabled;
    }

    /**
     * Do the actual login operation
     *
     * @param button
     * @param arg
     */
    public void onLogin(Button button, ArgumentList arg)
    {
        // When validation fails, the method does nothing more, and the page stays as it is.
        super.validate();
        if (getIsValid())
        {
            try
            {
                m_strDocbase = ((DataDropDownList) getControl("docbase", DataDropDownList.class)).getValue();
                // authenticate throws when the service returns a different docbase, so the client
                // docbase is recorded and success handled only after a match.
                authenticate(m_strDocbase);

                SessionManagerHttpBinding.setClientDocbase(m_strDocbase);
                handleSuccess();
            }
            catch (DfException err)
            {
                // A localized message is preferred; when none maps to the error text, the raw
                // exception message is shown instead.
                String strOutput = getLocalizedError(err.getMessage());
                if (strOutput == null)
                    strOutput = err.getMessage();
                setErrorMessage(strOutput);
            }
        }
    }

    /**
     * Restarts the login from the start point to fall back to repository login.
     */
    public void onLoginFallback(Button fallbackButton, ArgumentList arg)
    {
        // Fallback to repository login is done only by resetting the component to its start point.
        setStartPoint();
    }

    /**
     * Prints a session trace message prefixed with the class name.
     */
    public void traceMsg(String strMsg)
    {
        if (Trace.SESSION)
            Trace.println(this.getClass().getName() + ":" + strMsg);

    }

    /**
     * Authenticates against the given docbase and fails if a different docbase was authenticated.
     *
     * @param strDocbase
     * @throws DfException
     */
    protected void authenticate(String strDocbase) throws DfException
    {
        IAuthenticationService authService = AuthenticationService.getService();

        String authDocbase = authService.authenticate((HttpServletRequest)this.getPageContext().getRequest(),
                (HttpServletResponse)this.getPageContext().getResponse(), strDocbase);
        // For example, if "repoA" is requested and the service returns "repoB" or null, the
        // exception carries MSG_KRB_AUTH_FAILED formatted with "repoA".
        if (!strDocbase.equals(authDocbase))
        {
            DfException excep = new DfException();
            excep.setMessage(this.getString("MSG_KRB_AUTH_FAILED", new Object[]{strDocbase}));
            throw excep;
        }
    }


    protected void writePreferences()
    {

        IPreferenceStore preferenceStore = PreferenceService.getPreferenceStore();
        String strUsername = null;
        try
        {
            // If reading the login info fails, the error is logged, and a null user name is still
            // written below.
            strUsername = getDfSession().getLoginInfo().getUser();
        }
        catch (DfException df)
        {
            DfLogger.error(this, "Failed to get Login User Name while writing preferences", null, df);
        }
        preferenceStore.writeString("component[id=login].username", strUsername);

        DataDropDownList docbase = (DataDropDownList)getControl("docbase", DataDropDownList.class);
        String strDocbase = docbase.getValue();

        // The docbase goes into a session cookie rather than the preference store.
        CookieManager.getCookieJar().setSessionCookie("application.authentication.docbase", strDocbase);

        Checkbox access = (Checkbox)getControl("accessibilityCheckbox", Checkbox.class);
        // A single checkbox value sets all three accessibility preferences.
        Boolean boolAccessibility = access.getValue();
        preferenceStore.writeBoolean("application.accessibility.alttextenabled", boolAccessibility);
        preferenceStore.writeBoolean("application.accessibility.keyboardnavigationenabled", boolAccessibility);
        preferenceStore.writeBoolean("application.accessibility.shortcutnavigationenabled", boolAccessibility);

        writeNetworkLocationPreference();
    }

    /**
     * Static, so the session marker can be checked without a component instance; only the exact
     * string "true" counts as sent.
     */
    public static boolean isNegotiationSent()
    {
        String negoStr = (String)ClientSessionState.getAttribute(KERBEROS_NEGO_SENT);
        if (negoStr != null && negoStr.length() > 0 && negoStr.equals("true"))
        {
            return true;
        }
        return false;
    }

    /**
     * Answers an inline show/hide request with a JSON payload holding the new state, its label and
     * a tooltip.
     */
    protected void onInlineShowHideOptions(boolean bShow)
    {
        Map<String, Object> responseData =  new HashMap<String, Object>();

        responseData.put("JSON_KEY_IS_SHOW_OPTIONS", bShow);
        String strLabel = getShowHideOptionsLabel(bShow);
        responseData.put("JSON_KEY_SHOW_OPTIONS_LABEL", strLabel);

        Link showHideLink = (Link)(getControl("showOptions", Link.class));
        // When the link has no tooltip, its label is used as the tooltip.
        String toolTip = (showHideLink.getToolTip() != null)?showHideLink.getToolTip():showHideLink.getLabel();
        responseData.put("JSON_KEY_SHOW_OPTIONS_TOOLTIP", toolTip);
        setRedirectJsonRendererUrl(responseData);

    }

    /**
     * Docbase chosen in the most recent onLogin; it is set before authentication, so it holds the
     * value even when authentication fails.
     */
    private String             m_strDocbase      = null;

    /**
     * Stays false until initLoginFallback reads the configuration during onInit.
     */
    private Boolean m_isLoginFallbackEnabled = Boolean.FALSE;
    public final static String CONTROL_FALLBACK         = "fallbackPanel";
    public final static String CONTROL_FALLBACKBUTTON   = "fallbackButton";
    /**
     * Key of the ClientSessionState attribute that marks the negotiation as already sent.
     */
    public final static String KERBEROS_NEGO_SENT = "KerberosNegoSent";
    /**
     * Configuration element looked up in the application context to read the fallback setting.
     */
    public final static String KERBEROS_SSO_CONFIG_PATH = "application.authentication.kerberos_sso";
    public final static String KERBEROS_DOCBASE_LOGIN_FALLBACK = "docbase_login_fallback";
}
