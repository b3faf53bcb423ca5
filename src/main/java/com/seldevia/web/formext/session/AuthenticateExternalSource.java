/*
 * Collects credentials for one external search source and stores them as an identity in the HTTP
 * session's session manager, keyed by the source id. onInit returns at once when the source lacks
 * user login support. With a session contract it first tries to reuse a repository identity named
 * in the credentials config, then saved credentials when the auto-login flag is set, and only
 * otherwise shows the login form. Two checkboxes, for reusing the current repository login or the
 * default account, exclude each other and disable the username and password fields while checked.
 * onLogin applies the first chosen option in the order current repository, default account, typed
 * credentials.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.SearchUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthenticateExternalSource extends Component implements IControlListener {
	/**
	 * Source id from the externalSource argument; also the key under which identities and saved
	 * credentials are stored.
	 */
	private String m_strExternalSource;
    public static final String ARG_EXTERNALSOURCE = "externalSource";
    public static final String RTN_USERNAME = "externalUserName";
    public static final String RTN_PASSWORD = "externalPassword";
    private static final String CONFIG_CREDENTIALS = "credentials";
    private static final String CONFIG_CREDENTIAL = "credential";
    private static final String CONFIG_REUSE = "reuse";
    private static final String CONFIG_REUSECURRENT = "reusecurrent";
    private static final String CONFIG_SOURCE = "source";
    private static final String CONFIG_USE_CURRENT_DOCBASE_CHECKBOX = "useCurrentRepositoryOption";

	public AuthenticateExternalSource() {
		m_strExternalSource = null;
	}

	public void onInit(ArgumentList args) {
		addControlListener(this);
		// A missing or empty argument ends initialization with IllegalArgumentException before any
		// lookup.
		m_strExternalSource = args.get(ARG_EXTERNALSOURCE);
		if (m_strExternalSource == null || m_strExternalSource.length() == 0)
			throw new IllegalArgumentException("externalSource argument is mandatory!");
		else {
			IDfSearchSource sourceDefinition;
			try {
				sourceDefinition = getSourceDefinition(m_strExternalSource);
				if (sourceDefinition == null)
					throw new WrapperRuntimeException("Source " + m_strExternalSource + " is not available.");
			} catch (DfException ex) {
				throw new WrapperRuntimeException(ex);
			}
			boolean loginSupport = sourceDefinition.hasCapability("user_login_support");
			// Sources that cannot take a user login need no credentials, so the component returns
			// without showing anything.
			if (!loginSupport) {
				setComponentReturn();
				return;
			}
			// Without a session contract the config and auto-login shortcuts are skipped and the
			// form is always shown.
			if (EnvironmentService.getEnvironment().getSessionContract() == null)
				initControls();
			else {
				if (handleConfigBasedCredential()) {
					setComponentReturn();
					return;
				}
				// loginSupport is always true here, since the method returned above otherwise.
				if (handleAutoLogin(loginSupport, sourceDefinition.hasCapability("default_login_support"))) {
					setComponentReturn();
					return;
				}
				initControls();
			}
		}
	}

	/**
	 * Returns null for an unknown source id; each caller turns that into a
	 * WrapperRuntimeException.
	 */
	IDfSearchSource getSourceDefinition(String sourceId) throws DfException {
		return SearchUtil.getSearchService().getSourceMap().getSource(sourceId);
	}

	/**
	 * Listener registered in onInit and called as each control is created. The default-account
	 * panel is shown only for sources with default login support. The use-current-repository panel
	 * is shown when that option is unset or true, and is not hidden here otherwise.
	 */
	public void onControlInitialized(Form form, Control control) {
		if ("useDefaultAccount".equals(control.getName())) {
			IDfSearchSource sourceDefinition;
			try {
				sourceDefinition = getSourceDefinition(m_strExternalSource);
				if (sourceDefinition == null)
					throw new WrapperRuntimeException("Source " + m_strExternalSource + " is not available.");
			} catch (DfException ex) {
				throw new WrapperRuntimeException(ex);
			}
			((Panel)control).setVisible(sourceDefinition.hasCapability("default_login_support"));
		}
		else if (useCurrentDocbaseOption() && "useCurrentDocbase".equals(control.getName()))
			((Panel)control).setVisible(true);
	}

	/**
	 * Switches the form to external-source mode: shows the source panel, hides the docbase and
	 * domain panels, and puts the source's display name in the labels; docbase1 is set without a
	 * null check, so the page needs that control.
	 */
	private void initControls() {
		Panel panelAuthenticate = (Panel)getControl("externalSourcePanel", Panel.class);
		Panel panelDocbase = (Panel)getControl("docbasePanel", Panel.class);
		Panel panelDomain = (Panel)getControl("domainPanel", Panel.class);
		Label labelExternalSource = (Label)getControl("externalsource", Label.class);
		String name = SearchUtil.getDisplayExternalSource(m_strExternalSource);
		if (panelAuthenticate != null)
			panelAuthenticate.setVisible(true);
		if (panelDocbase != null)
			panelDocbase.setVisible(false);
		if (panelDomain != null)
			panelDomain.setVisible(false);
		if (labelExternalSource != null)
			labelExternalSource.setLabel(name);
		((Label)getControl("docbase1", Label.class)).setLabel(name);
	}

	private boolean handleAutoLogin(boolean loginSupport, boolean defaultSupport) {
		HttpServletRequest request = (HttpServletRequest)getPageContext().getRequest();
		HttpServletResponse response = (HttpServletResponse)getPageContext().getResponse();
		CredentialService credentialService = CredentialService.getInstance();
		// When the flag is not yet set on the request it is set on the response and this call
		// reports no login, so saved credentials are tried only from a later request.
		boolean autoLogin = credentialService.getAutoLogin(request);
		if (!autoLogin)
			credentialService.setAutoLogin(response, true);
		if (autoLogin) {
			CredentialService cs = CredentialService.getInstance();
			String u = cs.getUsername(m_strExternalSource);
			String p = cs.getPassword(m_strExternalSource);
			String d = cs.getDomain(m_strExternalSource);
			// A saved default-account choice counts as logged in only if the source supports
			// default login; no identity is stored for it.
			if (cs.isDefaultAccount(m_strExternalSource)) {
				if (defaultSupport)
					return true;
			} else
			if (u != null && u.length() > 0 && p != null && p.length() > 0 && loginSupport) {
				updateSessionManager(u, p, d);
				return true;
			}
		}
		return false;
	}

	private boolean handleConfigBasedCredential() {
		Map credentials = getCredentialsConfig();
		// Example: a credential entry with reuse "repoA" and source "web1" copies the identity
		// held for repoA onto web1. If repoA has no identity yet, false is returned and auto-login
		// is tried next.
		if (credentials.containsKey(m_strExternalSource)) {
			String reuse = (String)credentials.get(m_strExternalSource);
			IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
			IDfLoginInfo id = sMgr.getIdentity(reuse);
			if (id != null)
				try {
					sMgr.setIdentity(m_strExternalSource, id);
					return true;
				} catch (DfServiceException e) {
					throw new WrapperRuntimeException(e);
				}
		}
		return false;
	}

	private Map<String, String> getCredentialsConfig() {
		Map credentials = new HashMap();
		IConfigElement config = getConfigLookup().lookupElement("credentials", getContext());
		if (config == null)
			return credentials;
		// Each credential element maps all of its source children to one repository name.
		Iterator iter = config.getChildElements("credential");
		while (iter.hasNext()) {
			IConfigElement ele = (IConfigElement)iter.next();
			String reuse = ele.getChildValue("reuse");
			if (reuse == null) {
				IConfigElement staticReuse = ele.getChildElement("reusecurrent");
				if (staticReuse == null)
					throw new WrapperRuntimeException("Missing property 'reuse' or 'reusecurrent' in component definition");
				// reusecurrent stands for the session's current docbase at the time this runs.
				reuse = SessionManagerHttpBinding.getCurrentDocbase();
			}
			for (Iterator iter2 = ele.getChildElements("source"); iter2.hasNext();) {
				String source = ((IConfigElement)iter2.next()).getValue();
				if (source == null)
					throw new WrapperRuntimeException("Empty property 'source' in component definition");
				// A source listed in several credential elements keeps the last one read, because
				// put overwrites.
				credentials.put(source, reuse);
			}

		}

		return credentials;
	}

	private boolean useCurrentDocbaseOption() {
		IConfigElement config = getConfigLookup().lookupElement("useCurrentRepositoryOption", getContext());
		// An absent setting counts as enabled.
		if (config == null)
			return true;
		Boolean value = config.getValueAsBoolean();
		return config != null && value.booleanValue() == true;
	}

	public void onCurrentDocbaseChange(Checkbox cb, ArgumentList args) {
		// Checking this box unchecks the default-account box and disables the typed fields;
		// unchecking re-enables them. onDefaultAccountChange mirrors this, so at most one of the
		// two boxes is set.
		if (cb.getValue()) {
			Checkbox defaultAccountCheckbox = (Checkbox)getControl("useDefaultAccountCheckbox");
			if (defaultAccountCheckbox != null)
				defaultAccountCheckbox.setValue(false);
			updateTextFields(true);
		} else {
			updateTextFields(false);
		}
	}

	public void onDefaultAccountChange(Checkbox cb, ArgumentList args) {
		if (cb.getValue()) {
			Checkbox currentDocbaseCheckbox = (Checkbox)getControl("useCurrentDocbaseCheckbox");
			if (currentDocbaseCheckbox != null)
				currentDocbaseCheckbox.setValue(false);
			updateTextFields(true);
		} else {
			updateTextFields(false);
		}
	}

	private void updateTextFields(boolean disable) {
		Control username = getControl("username");
		Control password = getControl("password");
		RequiredFieldValidator vldUsername = (RequiredFieldValidator)getControl("usernameValidator");
		RequiredFieldValidator vldPassword = (RequiredFieldValidator)getControl("passwordValidator");
		// Disabled validators are hidden too, so validate in onLogin does not require the disabled
		// fields.
		if (disable) {
			if (username != null)
				username.setEnabled(false);
			if (password != null)
				password.setEnabled(false);
			if (vldUsername != null) {
				vldUsername.setVisible(false);
				vldUsername.setEnabled(false);
			}
			if (vldPassword != null) {
				vldPassword.setVisible(false);
				vldPassword.setEnabled(false);
			}
		} else {
			if (username != null)
				username.setEnabled(true);
			if (password != null)
				password.setEnabled(true);
			if (vldUsername != null) {
				vldUsername.setEnabled(true);
				vldUsername.setVisible(true);
				// Validators are reset only when the fields become editable again.
				vldUsername.reset();
			}
			if (vldPassword != null) {
				vldPassword.setEnabled(true);
				vldPassword.setVisible(true);
				vldPassword.reset();
			}
		}
	}

	public void onLogin(Button b, ArgumentList args) {
		super.validate();
		if (!getIsValid())
			return;
		// Options are tried in order, and setComponentReturn follows whichever branch ran.
		if (!handleUseCurrentDocbaseCredentials()) {
			// The empty statement means the default-account branch needs no further step; typed
			// login is the remaining fallback.
			if (handleUseDefaultAccount())
				;
			else
				handleRegularLogin();
		}
		setComponentReturn();
	}

	private void handleRememberLogin() {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IDfLoginInfo id = sMgr.getIdentity(m_strExternalSource);
		// Nothing is saved when the session manager holds no identity for the source; a saved
		// credential always has an empty domain.
		if (id != null) {
			String username = id.getUser();
			String password = id.getPassword();
			if (username != null) {
				Checkbox saveCredentialCheckbox = (Checkbox)getControl("saveCredentialCheckbox");
				if (saveCredentialCheckbox != null && saveCredentialCheckbox.getValue())
					CredentialService.getInstance().saveCredential(m_strExternalSource, username, password, "");
			}
		}
	}

	private void handleRegularLogin() {
		String u = ((Text)getControl("username")).getValue();
		String p = ((Password)getControl("password")).getValue();
		// External sources are always logged in with an empty domain.
		String d = "";
		updateSessionManager(u, p, d);
		handleRememberLogin();
	}

	private boolean handleUseDefaultAccount() {
		Checkbox useDefaultAccountCheckbox = (Checkbox)getControl("useDefaultAccountCheckbox");
		if (useDefaultAccountCheckbox != null && useDefaultAccountCheckbox.getValue()) {
			Checkbox saveCredentialCheckbox = (Checkbox)getControl("saveCredentialCheckbox");
			// Only the default-account marker is saved, with empty user, password and domain; no
			// identity is set in the session manager.
			if (saveCredentialCheckbox != null && saveCredentialCheckbox.getValue())
				CredentialService.getInstance().saveCredential(m_strExternalSource, "", "", "", true);
			return true;
		} else {
			return false;
		}
	}

	private boolean handleUseCurrentDocbaseCredentials() {
		Checkbox currentDocbaseCheckbox = (Checkbox)getControl("useCurrentDocbaseCheckbox");
		if (currentDocbaseCheckbox != null && currentDocbaseCheckbox.getValue()) {
			IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
			// The identity of the session's current repository is copied onto the source; when
			// there is none, false lets onLogin fall through to the other options.
			IDfLoginInfo id = sMgr.getIdentity(SessionManagerHttpBinding.getCurrentDocbase());
			if (id != null)
				try {
					sMgr.setIdentity(m_strExternalSource, id);
					handleRememberLogin();
					return true;
				} catch (DfServiceException e) {
					throw new WrapperRuntimeException(e);
				}
		}
		return false;
	}

	private void updateSessionManager(String u, String p, String d) {
		// A blank user or password leaves any existing identity for the source unchanged.
		if (u != null && u.length() > 0 && p != null && p.length() > 0)
			try {
				// A fresh login info object from the client is filled in and registered under the
				// source id.
				IDfLoginInfo id = DfcUtils.getClientX().getLoginInfo();
				id.setUser(u);
				id.setPassword(p);
				id.setDomain(d);
				SessionManagerHttpBinding.getSessionManager().setIdentity(m_strExternalSource, id);
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
	}

	public void onCancel(Button button, ArgumentList list) {
		// Cancel reports success as "false" to the caller.
		setReturnValue("success", "false");
		setComponentReturn();
	}
}
