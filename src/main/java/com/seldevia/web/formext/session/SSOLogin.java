package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The very simple login component used with advanced-security login method.
 * Authentication is delegated to the AuthenticationService for the selected docbase.
 */
public class SSOLogin extends Login
{
    /**
     * Method is called to perform initialization of the component.
     *
     * @param args An ArgumentList of arguments.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }

    /**
     * Method that authenticates the user.
     *
     * @param button
     * @param args   ArgumentList
     */
    public void onLogin(Button button, ArgumentList args)
    {
        clearErrorMessage();
        // Validation failures set their own messages, so the method returns before reading the
        // docbase list or authenticating.
        super.validate();
        if (!getIsValid())
        {
            return;
        }

        try
        {
            DataDropDownList ddlDocbases = (DataDropDownList) getControl("docbase", DataDropDownList.class);
            m_strDocbase = ddlDocbases.getValue();

            // authenticate throws when the service reports a different docbase, so the client
            // docbase is recorded and success is handled only after a confirmed login.
            authenticate(m_strDocbase);
            SessionManagerHttpBinding.setClientDocbase(m_strDocbase);
            handleSuccess();
        }
        catch (DfException ex)
        {
            // Falls back to the raw exception text when no localized message exists for it.
            String strError = getLocalizedError(ex.getMessage());
            if (strError == null)
                strError = ex.getMessage();
            setErrorMessage(strError);
        }
    }



    /**
     * Method that attempts to authenticate the user and initialize the session.
     */
    protected void authenticate(String strDocbase) throws DfException
    {
        String docbase;

        docbase = AuthenticationService.getService().authenticate(
                (HttpServletRequest) getPageContext().getRequest(),
                (HttpServletResponse) getPageContext().getResponse(),
                strDocbase);

        // A null result counts as a failure, the same as a different docbase name, and the message
        // names the requested docbase.
        if (!strDocbase.equals(docbase))
        {
            DfException error = new DfException();
            error.setMessage(getString("MSG_SSO_AUTH_FAILED", new Object[]{strDocbase}));

            throw error;
        }
    }

    /**
     * Method that writes user's preferences to the current preference store.
     */
    protected void writePreferences()
    {
        IPreferenceStore prefStore = PreferenceService.getPreferenceStore();
        DataDropDownList ddlDocbases = (DataDropDownList) getControl("docbase", DataDropDownList.class);
        String strDocbase = ddlDocbases.getValue();
        // The selected docbase is kept in a session cookie, not in the preference store.
        CookieManager.getCookieJar().setSessionCookie(
                "application.authentication.docbase", strDocbase);

        // One checkbox drives all three accessibility preferences, so they are always written with
        // the same value.
        Boolean value = ((Checkbox) getControl("accessibilityCheckbox", Checkbox.class)).getValue();
        prefStore.writeBoolean("application.accessibility.alttextenabled", value);
        prefStore.writeBoolean("application.accessibility.keyboardnavigationenabled", value);
        prefStore.writeBoolean("application.accessibility.shortcutnavigationenabled", value);
        writeNetworkLocationPreference();
    }



    /**
     * Docbase selected for the current login attempt.
     */
    private String m_strDocbase = null;
}
