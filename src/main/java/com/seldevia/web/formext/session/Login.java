/*
 * Drives a repository login form. onInit works out where to go after login: a relative start URL,
 * or else a start component and page with arguments copied from the request. It then loads saved
 * preferences into the username, domain, docbase, language and accessibility controls and sets up
 * the network-location and options controls. onRender fills the docbase list and the
 * save-credential panel. onLogin enables the validators, validates, authenticates, and then either
 * nests the change-password component when the password has expired or calls handleSuccess, which
 * sets the jump target and writes preferences back; onReturn completes the login after a password
 * change. Inline requests get a JSON response built by the onInline helpers instead of a full
 * re-render.
 */
package com.seldevia.web.formext.session;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfNetworkLocationEntry;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.AcsService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientNetworkLocationService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.repository.ConnectionBroker;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.PageContext;

/**
 * Acts as its own control listener, which onInit registers last, and as the return listener for
 * the change-password component nested from onLogin. Form state lives in the controls, and the
 * fields below carry values between the init, render and event calls.
 */
public class Login extends Component implements IReturnListener, IControlListener {
   /**
    * Relative URL to jump to after login; onInit clears it unless isRelativeUrl accepts it, and
    * while it is set the start component and page are never read.
    */
   private String m_strStartURL = null;
   /**
    * Start component name, looked up only when there is no start URL; setStartPoint uses it when
    * the URL is empty.
    */
   private String m_strStartComponent = null;
   private String m_strStartPage = null;
   // Arguments used to enter the webtop.
   private ArgumentList m_entryArgs = null;
   // Docbase passed in as a start option.
   private String m_strStartDocbase = null;
   /**
    * Whether the options panel is open; read from preferences, flipped by onShowOptions, and
    * forced true by initLanguageDropdown when the saved locale is not supported.
    */
   private boolean m_bShowOptions = false;
   /**
    * Set when the login failed because the password has expired, so that the
    * change password component is started.
    */
   protected boolean m_bChangePassword = false;
   // Keeps track of the initial value of the accessibility checkbox.
   private boolean m_bInitialAccessibilityState = false;
   // Currently selected docbase from the docbases drop down.
   protected String m_strDocbase = null;
   // Currently typed user name in the text box.
   protected String m_strUsername = null;
   // Currently typed user domain in the text box.
   protected String m_strDomain = null;

   /**
    * Docbase name to ConnectionBroker; onLogin reads it only when the visible repository gives no
    * docbroker name or port.
    */
   private Map m_newDocbases = new HashMap();

   /**
    * Lazily loaded docbase names for which saving credentials is turned off; filled on the first
    * call to getSavedCredentialsDisabledDbs and reused afterwards.
    */
   private String[] m_arrSavedCredentialsDisabledDbs = null;

   /**
    * Set in onInit from the serveroptionenabled config; when true, the server drop-down is filled
    * per docbase and its value can extend the docbase name used to connect.
    */
   private boolean m_contentServerEnabled = false;

   /**
    * True only when ACS read or write transfer is enabled and at least one client network location
    * exists; drives the network-location panel's visibility and whether a location id is stored
    * after login.
    */
   private boolean m_bIsDistributedDeployment = false;

   protected static final String COMPONENT_CHANGEPASSWORD = "changepassword";
   public static final String CONTROL_USERNAME = "username";
   public static final String CONTROL_USERNAME_VALIDATOR = "usernameValidator";
   public static final String CONTROL_PASSWORD = "password";
   public static final String CONTROL_PASSWORD_VALIDATOR = "passwordValidator";
   public static final String CONTROL_DOMAIN = "domain";
   public static final String CONTROL_DOCBASE = "docbase";
   public static final String CONTROL_LANGUAGE = "language";
   public static final String CONTROL_LOGINBUTTON = "loginButton";
   public static final String CONTROL_CHANGEPASSWORD = "changePassword";
   public static final String CONTROL_CHANGEPASSWORD_PANEL = "changePasswordPanel";
   public static final String CONTROL_OPTIONSPANEL = "optionsPanel";
   public static final String CONTROL_SHOWOPTIONS = "showOptions";
   public static final String CONTROL_ERRMSGPANEL = "errorMessagePanel";
   public static final String CONTROL_ERRMSG = "errorMessage";
   public static final String CONTROL_ACCESS = "accessibilityCheckbox";
   public static final String CONTROL_SAVE_CREDENTIAL = "saveCredentialCheckbox";
   public static final String CONTROL_CREDENTIAL_PANEL = "saveCredentialPanel";

   public static final String CONTROL_NETWORK_LOCATION_PANEL = "networkLocationPanel";
   public static final String CONTROL_NETWORK_LOCATION_DROPDOWN = "networkLocationDropDown";
   public static final String CONTROL_NETWORK_LOCATION_LABEL = "networkLocationLabel";
   public static final String CONTROL_NETWORK_LOCATION_LABEL_HIDDEN = "networkLocationLabelHidden";
   public static final String CONTROL_NETWORK_LOCATION_IP_HIDDEN = "networkLocationIPHidden";
   /**
    * Value put on the network-location drop-down when the stored client location is not among the
    * listed ones.
    */
   public static final String CONTROL_NETWORK_LOCATION_DROPDOWN_SELECT = "";
   public static final String CONTROL_NETWORK_LOCATION_DROPDOWN_VALIDATOR = "networkLocationDropDownValidator";
   public static final String COLUMN_NETWORK_LOCATION_ID = "networkLocationId";
   public static final String COLUMN_NETWORK_LOCATION_LABEL = "networkLocationLabel";

   public static final String CONTROL_CENTEREDPANEL1 = "centeredPanel1";
   public static final String CONTROL_CENTEREDPANEL2 = "centeredPanel2";

   public static final String DOCBROKER_PORT_DELIMITER = ":";

   public static final String CONTROL_SERVER = "controlserver";
   public static final String CONTROL_SERVER_PANEL = "controlserverpanel";
   /**
    * Server choice that leaves the docbase name unchanged in generateDocbaseNameToConnect.
    */
   public static final String ANY_RUNNING_SERVER = "anyrunningserver";

   /**
    * Keys of the JSON maps sent back on inline requests by onInlineShowHideOptions and
    * onInlineSelectDocbaseFromDropDown.
    */
   public static final String JSON_KEY_IS_SAVE_CREDENTIAL = "JSON_KEY_IS_SAVE_CREDENTIAL";
   public static final String JSON_KEY_SERVER_NAMES = "JSON_KEY_SERVER_NAMES";
   public static final String JSON_KEY_SERVER_LABELS = "JSON_KEY_SERVER_LABELS";
   public static final String JSON_KEY_IS_SHOW_OPTIONS = "JSON_KEY_IS_SHOW_OPTIONS";
   public static final String JSON_KEY_SHOW_OPTIONS_LABEL = "JSON_KEY_SHOW_OPTIONS_LABEL";
   public static final String JSON_KEY_SHOW_OPTIONS_TOOLTIP = "JSON_KEY_SHOW_OPTIONS_TOOLTIP";

   // Loginnlsprop keys for messages.
   public static final String MSG_USERNAME_REQUIRED = "MSG_USERNAME_REQUIRED";
   public static final String MSG_PASSWORD_REQUIRED = "MSG_PASSWORD_REQUIRED";
   public static final String MSG_SELECT_NETWORK_LOCATION_REQUIRED = "MSG_SELECT_NETWORK_LOCATION_REQUIRED";
   public static final String MSG_LOGIN_SUCCESSFUL = "MSG_LOGIN_SUCCESSFUL";
   public static final String MSG_CLOSE_OPTIONS = "MSG_CLOSE_OPTIONS";
   public static final String MSG_OPEN_OPTIONS = "MSG_OPEN_OPTIONS";
   public static final String MSG_CHANGE_PASSWORD = "MSG_CHANGE_PASSWORD";
   public static final String MSG_CHANGE_PASSWORD_TIP = "MSG_CHANGE_PASSWORD_TIP";
   public static final String MSG_PASSWORD_EXPIRED = "MSG_PASSWORD_EXPIRED";
   public static final String MSG_LOGIN = "MSG_LOGIN";
   public static final String MSG_LOGIN_TIP = "MSG_LOGIN_TIP";

   // Startup argument names.
   protected static final String ARG_START_URL = "startUrl";
   protected static final String ARG_START_COMPONENT = "startComponent";
   protected static final String ARG_START_PAGE = "startPage";
   protected static final String ARG_USERNAME = "username";
   protected static final String ARG_DOMAIN = "domain";
   protected static final String SELECTED_REPOSITORY = "selected_repository";
   // Argument name for docbase option.
   public static final String ARG_DOCBASE = "docbase";

   // Preference keys.
   public static final String CONFIG_USERNAME = "username";
   private static final String CONFIG_SHOWOPTIONS = "showoptions";
   /**
    * Preference that setEntryPage sets to CLASSIC when the accessibility checkbox is newly turned
    * on at login.
    */
   private static final String CONFIG_ENTRYPAGE = "component[id=main].entrypage";
   private static final String CLASSIC = "classic";
   private static final String SERVER_OPTION_ENABLED = "serveroptionenabled";

   // Marker preceding the message returned from the server.
   private static final String ERR_MSG_FROM_SERVER = "Error message from server was:";

   // Strings used in this class.
   protected static final String LOGIN_STRINGS = "com.seldevia.web.formext.session.LoginNlsProp";

   /**
    * Order matters here. The start URL is checked before the component and page. readPreferences
    * must run before initLanguageDropdown, which validates the language value it sets.
    * showHideOptions comes after, because the language check may force the options open. The
    * listener is added last so onControlInitialized sees the network-location and server flags
    * already set.
    */
   @Override
   public void onInit(ArgumentList args) {
      super.onInit(args);

      m_strStartURL = args.get(ARG_START_URL);
      if ((m_strStartURL != null) && !isRelativeUrl(m_strStartURL)) {
         m_strStartURL = null;
      }
      // Only without a usable start URL; the getters also write what they find back into args.
      if ((m_strStartURL == null) || (m_strStartURL.length() == 0)) {
         m_strStartComponent = getStartComponentName(args);
         m_strStartPage = getStartComponentPage(args);
      }

      // Builds and caches m_entryArgs now, so getParameterNames and setStartPoint later see the
      // same list.
      ArgumentList subcomponentArgs = getStartComponentArguments();

      if (Trace.SESSION) {
         Trace.println("Login: Start URL = " + m_strStartURL);
         Trace.println("Login: Start Component = " + m_strStartComponent);
         Trace.println("Login: Start Component Page = " +
            m_strStartPage);
         Trace.println("Login: Start Component Args = '" +
            subcomponentArgs + "'");
      }

      // Read options' values from the preferences.
      readPreferences();

      // Reset any error message.
      clearErrorMessage();

      // Populate the languages drop down with all available
      // locale.
      initLanguageDropdown();

      // Initialize network location settings controls
      initNetworkLocationControls();

      // Get the docbase passed in as an option if present.
      m_strStartDocbase = getStartDocbase(args);

      // Show/hide login options.
      showHideOptions(m_bShowOptions);

      initCenteredPanel();

      // Puts the caret on the password when a username preference exists; onRender repeats this
      // choice on each render from the control's actual value.
      if (lookupString(CONFIG_USERNAME) != null)
         getControl(CONTROL_PASSWORD, Password.class).setFocus();
      else
         getControl(CONTROL_USERNAME, Text.class).setFocus();

      // Check if the server select option is enabled; if so, the control
      // server options are rendered.
      Boolean bServerOption = lookupBoolean(SERVER_OPTION_ENABLED);
      // A missing config value counts as disabled.
      if (bServerOption != null && bServerOption.booleanValue()) {
         m_contentServerEnabled = true;
      }

      addControlListener(this);
   }

   /**
    * Appends the start component's argument names to the parent's names, so request parameters to
    * be passed to the start component are accepted as this component's parameters. Example: 3
    * parent names and 2 start names give an array of 5, with the start names at indexes 3 and 4.
    */
   @Override
   public final String[] getParameterNames() {
      String[] strArgs = super.getParameterNames();
      String[] strStartArgs = getStartComponentArgumentNames();

      String[] strAllArgs = new String[strArgs.length + strStartArgs.length];
      for(int i = 0; i < strArgs.length; ++i) {
         strAllArgs[i] = strArgs[i];
      }
      for(int i = 0; i < strStartArgs.length; ++i) {
         strAllArgs[i + strArgs.length] = strStartArgs[i];
      }
      return strAllArgs;
   }

   /**
    * Only delegates; onLogin calls super.validate itself after enabling the validators.
    */
   @Override
   public final void validate() {
      super.validate();
   }

   /**
    * Switches the session locale, then relabels every localized control, because their texts were
    * fetched under the old locale. showHideOptions also clears the error and turns the validators
    * off again. The chosen locale is written to application.language.default_locale, which
    * readPreferences reads on the next init.
    */
   public void onChangeLanguage(DataDropDownList control, ArgumentList arguments) {
      String strLocale = control.getValue();
      LocaleService.setLocale(LocaleService.createLocale(strLocale));

      // Change locale for labels.
      showHideOptions(m_bShowOptions);

      // Change locale for validators.
      RequiredFieldValidator userNameValidator = (RequiredFieldValidator) getControl(CONTROL_USERNAME_VALIDATOR, RequiredFieldValidator.class);
      userNameValidator.setLabel(getString(MSG_USERNAME_REQUIRED));

      RequiredFieldValidator passwordValidator = getPasswordValidator();
      // Null-checked because getControl is called here through a helper that may find no such
      // control.
      if(passwordValidator != null)
      {
         passwordValidator.setLabel(getString(MSG_PASSWORD_REQUIRED));
      }

      Checkbox accessibilityCb = (Checkbox) getControl(CONTROL_ACCESS, Checkbox.class);
      accessibilityCb.setLabel(getString("MSG_ACCESS"));

      //NetworkLocationDropDownValidator
      Panel networkLocationPanel = (Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL);
      // The network-location validator is relabeled only when its panel exists and is visible.
      if(networkLocationPanel != null && networkLocationPanel.isVisible())
      {
         RequiredFieldValidator networkLocationDropDownValidator =
            (RequiredFieldValidator) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN_VALIDATOR, RequiredFieldValidator.class);
         networkLocationDropDownValidator.setLabel(getString(MSG_SELECT_NETWORK_LOCATION_REQUIRED));
      }

      Panel saveCredentialPanel = (Panel) getControl(CONTROL_CREDENTIAL_PANEL, Panel.class);
      // The save-credential checkbox is relabeled only while its panel is shown for the current
      // docbase.
      if(saveCredentialPanel.isVisible())
      {
         Checkbox saveCredentialCheckbox = (Checkbox) getControl(CONTROL_SAVE_CREDENTIAL, Checkbox.class);
         saveCredentialCheckbox.setLabel(getString("MSG_SAVE_OPTION"));
      }

      Button loginButton = (Button) getControl(CONTROL_LOGINBUTTON, Button.class);
      if(loginButton != null)
      {
         loginButton.setLabel(getString(MSG_LOGIN));
         loginButton.setToolTip(getString(MSG_LOGIN_TIP));
      }

      ((Text) getControl(CONTROL_USERNAME, Text.class)).setToolTip(getString("MSG_USERNAME"));
      ((Password) getControl(CONTROL_PASSWORD, Password.class)).setToolTip(getString("MSG_PASSWORD"));
      ((Text) getControl(CONTROL_DOMAIN, Text.class)).setToolTip(getString("MSG_DOMAIN"));

      // Save selected language locale to preferences.
      PreferenceService.getPreferenceStore().writeString("application.language.default_locale", strLocale);
   }

   /**
    * Returns the password required-field validator, which onChangeLanguage null-checks before
    * relabeling.
    */
   private RequiredFieldValidator getPasswordValidator()
   {
      return (RequiredFieldValidator) getControl(CONTROL_PASSWORD_VALIDATOR, RequiredFieldValidator.class);
   }

   /**
    * Toggles the options panel; on an inline request it also sends a JSON response so the page can
    * update without a full render.
    */
   public void onShowOptions(Link control, ArgumentList arguments) {
      m_bShowOptions  = !m_bShowOptions;
      showHideOptions(m_bShowOptions);

      if(getFormRequest().isInlineRequest()) {
         onInlineShowHideOptions(m_bShowOptions);
      }
   }

   /**
    * The validators are kept disabled by showHideOptions, so required-field messages only appear
    * once the user actually presses login.
    */
   public void onLogin(Button control, ArgumentList arguments) {
      // Reset any error message.
      clearErrorMessage();

      // Validate username.
      RequiredFieldValidator userNameValidator = (RequiredFieldValidator) getControl(CONTROL_USERNAME_VALIDATOR, RequiredFieldValidator.class);
      userNameValidator.setEnabled(true);
      userNameValidator.setVisible(true);

      // Validate password.
      RequiredFieldValidator passwordValidator = (RequiredFieldValidator) getControl(CONTROL_PASSWORD_VALIDATOR, RequiredFieldValidator.class);
      passwordValidator.setEnabled(true);
      passwordValidator.setVisible(true);

      //validate NetworkLocationDropDownValidator
      Panel networkLocationPanel = (Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL);
      // The drop-down validator is enabled only when both the panel and the drop-down are visible,
      // that is when several network locations are offered.
      if(networkLocationPanel != null && networkLocationPanel.isVisible())
      {
         DataDropDownList networkLocationDropDown = (DataDropDownList)getControl(CONTROL_NETWORK_LOCATION_DROPDOWN);
         if(networkLocationDropDown != null && networkLocationDropDown.isVisible())
         {
            RequiredFieldValidator networkLocationDropDownValidator =
               (RequiredFieldValidator) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN_VALIDATOR, RequiredFieldValidator.class);
            networkLocationDropDownValidator.setEnabled(true);
            networkLocationDropDownValidator.setVisible(true);
         }
      }

      // Runs the validators just enabled; if any fails, getIsValid is false and the form is shown
      // again with their messages.
      super.validate();

      if(getIsValid()) {
         try {
            m_strDocbase = ((DataDropDownList) getControl(CONTROL_DOCBASE, DataDropDownList.class)).getValue();
            m_strUsername = ((Text) getControl(CONTROL_USERNAME)).getValue();
            // The password is read, then emptied in the control so it is not rendered back; only
            // the local variable keeps it for authenticate and handleSuccess.
            String strPassword = ((Password) getControl(CONTROL_PASSWORD)).getValue();
            ((Password) getControl(CONTROL_PASSWORD)).setValue("");
            // Get selected server option.
            String strSelectedServerName = null;
            if(m_contentServerEnabled)
            {
                strSelectedServerName = ((DataDropDownList) getControl(CONTROL_SERVER, DataDropDownList.class)).getValue();
            }
            String strDocbrokerName = null;
            String strDocbrokerPort = null;
            // Docbroker name and port come from the visible repository first; the m_newDocbases
            // entry is used only if either value is null or empty.
            Repository selectedRep = VisibleRepositoryService.getInstance().getVisibleRepository(m_strDocbase);
            if ( selectedRep != null ){
                strDocbrokerName = selectedRep.getDocbrokerName();
                strDocbrokerPort = selectedRep.getDocbrokerPort();
            }
            // Check in the new docbases list if it's already contained in the cache
            if ( strDocbrokerName == null || strDocbrokerName.length() == 0
                    || strDocbrokerPort == null || strDocbrokerPort.length() == 0){
                ConnectionBroker connBrkr = (ConnectionBroker)m_newDocbases.get(m_strDocbase);
                if ( connBrkr != null ){
                    strDocbrokerName = connBrkr.getDocbrokerName();
                    strDocbrokerPort = connBrkr.getDocbrokerPort();
                }
            }
            m_strDomain = ((Text) getControl(CONTROL_DOMAIN, Text.class)).getValue();

            try {
               String docbaseNameToConnect = m_strDocbase;
               // Example: docbase "repo1" with server "srv2" connects as "repo1.srv2", while
               // ANY_RUNNING_SERVER or no selection connects as "repo1".
               if (strSelectedServerName != null && strSelectedServerName.length() > 0) {
                   docbaseNameToConnect = generateDocbaseNameToConnect(m_strDocbase, strSelectedServerName);
               }

               // Try to authenticate user.
               authenticate(docbaseNameToConnect, m_strUsername, strPassword, m_strDomain);
               // So we can get the right connection config later.
               SessionManagerHttpBinding.setClientDocbase(m_strDocbase);
            }
            catch(com.seldevia.web.formext.session.PasswordExpiredException e) {
               // An expired password is not an error here; the flag routes control to the
               // change-password component below.
               m_bChangePassword = true;
            }

            // The flag is reset before nesting. Passing this as the listener makes onReturn run
            // when change password finishes.
            if (m_bChangePassword) {
               ArgumentList args = new ArgumentList();
               args.add(ARG_USERNAME, m_strUsername);
               args.add(ARG_DOCBASE, m_strDocbase);
               args.add(ARG_DOMAIN, m_strDomain);
               m_bChangePassword = false;

               setComponentNested(COMPONENT_CHANGEPASSWORD, args, getContext(), this);
            }
            else {
               // handleSuccess receives the plain docbase name, not the server-qualified one, so
               // saved credentials and preferences use the repository name.
               handleSuccess(m_strDocbase, m_strUsername, strPassword, m_strDomain);
            }

         }
         catch(DfException e) {
            // Prefers a localized message for known server error codes and falls back to the raw
            // exception text.
            String errStr = getLocalizedError(e.getMessage());
            if (errStr == null) {
               errStr = e.getMessage();
            }
            setErrorMessage(errStr);
         }
      }
   }

   /** Called when another component returns.
    *
    * @param form The calling Form.
    * @param expectedReturns Map with return names and values.
    */
   public void onReturn(Form form, Map expectedReturns) {
      // Return data from ChangePassword component.
      String docbase = null;
      String userName = null;
      String passwd = null;
      String domain = null;
      boolean bSuccess = false;

      // A null or empty map leaves bSuccess false, so the password-expired message is shown with
      // the docbase, username and domain from the last onLogin.
      if ((expectedReturns != null) && !expectedReturns.isEmpty()) {
         try {
            docbase = (String)expectedReturns.get("docbase");
            userName = (String)expectedReturns.get("username");
            passwd = (String)expectedReturns.get("password");
            domain = (String)expectedReturns.get("domain");

            // Authenticates when at least one of docbase, username or password came back.
            if ((docbase != null) || (userName != null) || (passwd != null)) {
               authenticate(docbase, userName, passwd, domain);
               // So we can get the right connection config later.
               SessionManagerHttpBinding.setClientDocbase(docbase);
               bSuccess = true;
            }
         }
         catch(DfException e) {
            String errStr = getLocalizedError(e.getMessage());
            if (errStr == null) {
               errStr = e.getMessage();
            }
            setErrorMessage(errStr);
         }
      }

      // Set return point and redirect.
      if(bSuccess) {
         handleSuccess(docbase, userName, passwd, domain);
      }
      else {
         // Also reached after a DfException above, in which case this message replaces the one
         // just set.
         setErrorMessage(getString(MSG_PASSWORD_EXPIRED, new Object[]{m_strDocbase, m_strUsername, m_strDomain}));
      }
   }

   /**
    * Credentials are saved only when the save panel is visible, which initCredentialPanel decides
    * per docbase, and the checkbox is ticked.
    */
   protected void handleSuccess(String docbase, String username, String password, String domain)
   {
      if(((Panel) getControl(CONTROL_CREDENTIAL_PANEL, Panel.class)).isVisible() &&
              ((Checkbox) getControl(CONTROL_SAVE_CREDENTIAL, Checkbox.class)).getValue()) {
         // Save the new credential.
         CredentialService.getInstance().saveCredential(docbase, username, password, domain);
      }

      handleSuccess();
   }

   /**
    * setStartPoint registers the jump target first, and setEntryPage compares the checkbox with
    * its initial state before writePreferences stores the accessibility values.
    */
   protected void handleSuccess()
   {
      // After login, make sure there's an entry page re-direct.
      setStartPoint();
      setErrorMessage(getString(MSG_LOGIN_SUCCESSFUL));
      setAccessibilityOptions();
      setEntryPage();
      writePreferences();
   }
   /**
    * Allows user to change its password.
    */
   public void onChangePassword(Button control, ArgumentList arguments) {
      String userName = null;
      String docbase = null;
      String domain = null;

      userName = ((Text) getControl(CONTROL_USERNAME)).getValue();
      docbase = ((DataDropDownList) getControl(CONTROL_DOCBASE, DataDropDownList.class)).getValue();
      domain = ((Text) getControl(CONTROL_DOMAIN, Text.class)).getValue();

      ArgumentList args = new ArgumentList();
      args.add(ARG_USERNAME, userName);
      args.add(ARG_DOCBASE, docbase);
      args.add(ARG_DOMAIN, domain);

      setComponentNested(COMPONENT_CHANGEPASSWORD, args, getContext(), null);
   }

   /**
    * The username comes from this component's config lookup, while domain, docbase and language
    * come from application-level keys. The docbase set here can be replaced in initDocbaseDropdown
    * if it is not in the list.
    */
   protected void readPreferences() {
      // Get user name and initialize the control's value with the returned value.
      String strUsername = lookupString(CONFIG_USERNAME);
      ((Text) getControl(CONTROL_USERNAME, Text.class)).setValue(strUsername);

      // Drives the initial options panel state in onInit.
      m_bShowOptions = lookupBoolean(CONFIG_SHOWOPTIONS);

      IConfigLookup configLookup = getConfigLookup();

      // Domain: Set value from configuration.
      String strDefaultValue =
         configLookup.lookupString("application.authentication.domain",
                                   getContext());
      ((Text) getControl(CONTROL_DOMAIN, Text.class)).setValue(strDefaultValue);

      strDefaultValue = configLookup.lookupString("application.authentication.docbase", getContext());
      ((DataDropDownList) getControl(CONTROL_DOCBASE, DataDropDownList.class)).setValue(strDefaultValue);

      strDefaultValue = configLookup.lookupString("application.language.default_locale",
                                                   getContext());

      ((DataDropDownList) getControl(CONTROL_LANGUAGE, DataDropDownList.class)).setValue(strDefaultValue);

      readAccessibilityPreference();
   }

   /** Store selected username, domain, docbase and accessibility mode in a
    * preference store.
    */
   protected void writePreferences() {
      IPreferenceStore pref = PreferenceService.getPreferenceStore();
      String key = buildConfigPath(CONFIG_USERNAME);
      String value = ((Text) getControl(CONTROL_USERNAME)).getValue();
      pref.writeString(key, value);

      // Domain
      value = ((Text) getControl(CONTROL_DOMAIN, Text.class)).getValue();
      pref.writeString("application.authentication.domain", value);

      // Docbase
      value = ((DataDropDownList) getControl(CONTROL_DOCBASE, DataDropDownList.class)).getValue();
      pref.writeString("application.authentication.docbase", value);

      Boolean bValue = ((Checkbox) getControl(CONTROL_ACCESS, Checkbox.class)).getValue();
      pref.writeBoolean("application.accessibility.alttextenabled", bValue);
      pref.writeBoolean("application.accessibility.keyboardnavigationenabled", bValue);
      pref.writeBoolean("application.accessibility.shortcutnavigationenabled", bValue);

      writeNetworkLocationPreference();
   }

   /**
    * Stores the chosen location id, taken from the drop-down when several locations are offered or
    * otherwise from the hidden field holding the single location's id. A null or empty value, as
    * in any non-distributed deployment, clears the stored id.
    */
   void writeNetworkLocationPreference()
   {
      Panel networkLocationPanel = (Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL);
      boolean isNetworkLocationDropDownVisible = (networkLocationPanel != null && networkLocationPanel.isVisible());
      String value = null;
      if(m_bIsDistributedDeployment && isNetworkLocationDropDownVisible)
      {
         DataDropDownList networkLocationDropDown = (DataDropDownList) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN);
         if (networkLocationDropDown != null && networkLocationDropDown.isVisible())
         {
            value = networkLocationDropDown.getValue();
         }
         else
         {
            value = ((Hidden) getControl(CONTROL_NETWORK_LOCATION_LABEL_HIDDEN)).getValue();
         }
      }
      if (value != null && value.length() > 0)
      {
         ClientNetworkLocationService.getInstance().setClientNetworkLocationId(value);
      }
      else
      {
         ClientNetworkLocationService.getInstance().clearClientNetworkLocationId();
      }
   }

   /**
    * Both centering panels are shown only when the "centered" config element has the value true,
    * ignoring case; a missing element leaves them hidden.
    */
   protected void initCenteredPanel()
   {
      boolean bCenterLayout = false;

      Panel panel1 = (Panel) getControl(Login.CONTROL_CENTEREDPANEL1, Panel.class);
      Panel panel2 = (Panel) getControl(Login.CONTROL_CENTEREDPANEL2, Panel.class);

      IConfigElement elCentered = lookupElement("centered");
      if (elCentered != null) {
         String strValue = elCentered.getValue();
         if (strValue.equalsIgnoreCase("true")) {
            bCenterLayout = true;
         }
      }

      panel1.setVisible(bCenterLayout);
      panel2.setVisible(bCenterLayout);
   }

   /**
    * Shows the save-credential panel only when saving is enabled globally and not disabled for
    * this docbase.
    */
   protected void initCredentialPanel(String docbase)
   {
      Panel saveCredentialPanel = (Panel) getControl(CONTROL_CREDENTIAL_PANEL, Panel.class);
      saveCredentialPanel.setVisible(isSaveCredentialEnabled(docbase));
   }

   /**
    * Besides showing or hiding the options panel, each call clears the error, turns the validators
    * off and refreshes the link and change-password labels. This is why onInit and
    * onChangeLanguage call it too.
    */
   protected void showHideOptions(boolean bVisible) {
      // Show/hide options panel.
      Panel optionsPanel = (Panel) getControl(CONTROL_OPTIONSPANEL, Panel.class);
      optionsPanel.setVisible(bVisible);

      //Reset any error message.
      clearErrorMessage();
      //Disable username validator that may have been enabled before changing locale
      RequiredFieldValidator userNameValidator = (RequiredFieldValidator) getControl(CONTROL_USERNAME_VALIDATOR, RequiredFieldValidator.class);
      userNameValidator.setEnabled(false);
      userNameValidator.setVisible(false);
      //Disable password validator that may have been enabled before changing locale
      RequiredFieldValidator passwordValidator = (RequiredFieldValidator) getControl(CONTROL_PASSWORD_VALIDATOR, RequiredFieldValidator.class);
      passwordValidator.setEnabled(false);
      passwordValidator.setVisible(false);
      // NetworkLocationDropDownValidator
      Panel networkLocationPanel = (Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL);
      if(networkLocationPanel != null && networkLocationPanel.isVisible())
      {
         RequiredFieldValidator networkLocationDropDownValidator =
            (RequiredFieldValidator) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN_VALIDATOR, RequiredFieldValidator.class);
         networkLocationDropDownValidator.setEnabled(false);
         networkLocationDropDownValidator.setVisible(false);
      }

      // Update change password button text and visiblilty based on panel visibility.
      Link showOptionsLink = (Link) getControl(CONTROL_SHOWOPTIONS, Link.class);
      // Gives "[-] " plus the close text when the panel is open and "[+] " plus the open text when
      // it is closed.
      showOptionsLink.setLabel(getShowHideOptionsLabel(bVisible));

      Button changePw = (Button) getControl(CONTROL_CHANGEPASSWORD, Button.class);
      changePw.setToolTip(getString(MSG_CHANGE_PASSWORD_TIP));
      changePw.setLabel(getString(MSG_CHANGE_PASSWORD));
      changePw.setVisible(bVisible);
   }

   /**
    * Stores the selection in m_strStartDocbase so the next onRender's initDocbaseDropdown keeps
    * it, then refreshes the credential panel and the server list for it.
    */
   public void onSelectDocbaseFromDropDown(DropDownList ctrl, ArgumentList args)
   {
      String selectedDocbase = ctrl.getValue();
      m_strStartDocbase = selectedDocbase;
      initCredentialPanel(selectedDocbase);
      if(m_contentServerEnabled)
      {
          setDocbaseServer(m_strStartDocbase);
      }

      if(getFormRequest().isInlineRequest()) {
         onInlineSelectDocbaseFromDropDown();
      }
	}

   /**
    * Called as each control is initialized. The network-location panel follows
    * m_bIsDistributedDeployment, and the server panel is enabled and shown only when the server
    * option is on.
    */
   public void onControlInitialized(Form form, Control ctrl)
   {
      String ctrlName = ctrl.getName();

      // network location panel
      if(CONTROL_NETWORK_LOCATION_PANEL.equals(ctrlName))
      {
         ((Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL)).setVisible(m_bIsDistributedDeployment);
      }
      else if(m_contentServerEnabled && CONTROL_SERVER_PANEL.equals(ctrlName))
      {
          Panel controlServerPanel = (Panel) ctrl;
          controlServerPanel.setEnabled(true);
          controlServerPanel.setVisible(true);
      }
   }

   /**
    * Hides the error panel and empties its label; setErrorMessage below does the reverse.
    */
   protected void clearErrorMessage() {
      Panel panel = (Panel) getControl(CONTROL_ERRMSGPANEL, Panel.class);
      panel.setVisible(false);
      Label label = (Label) getControl(CONTROL_ERRMSG, Label.class);
      label.setLabel("");
   }

   protected void setErrorMessage(String strMessage) {
      Label label = (Label) getControl(CONTROL_ERRMSG, Label.class);
      label.setLabel(strMessage);
      Panel panel = (Panel) getControl(CONTROL_ERRMSGPANEL, Panel.class);
      panel.setVisible(true);
   }

   /**
    * A non-empty start URL wins over the start component. If both are empty, no jump is set here.
    */
   protected final void setStartPoint() {
      getFormRequest().setManageBrowserHistory(true);

      if ((m_strStartURL != null) && (m_strStartURL.length() > 0)) {
         // The start url can be any form-based URL.
         setFormJump(m_strStartURL);
      }
      else if ((m_strStartComponent != null) && (m_strStartComponent.length() > 0)) {
         // Set the initial page to start the selected component.
         setComponentJump(m_strStartComponent, m_strStartPage, m_entryArgs, getContext());
      }
   }

   /**
    * Applies the checkbox value to all accessibility settings at once; the control is
    * null-checked.
    */
   protected final void setAccessibilityOptions() {
      Checkbox control = (Checkbox) getControl(CONTROL_ACCESS, Checkbox.class);
      if(control != null) {
         AccessibilityService.setAllAccessibilitiesEnabled(control.getValue());
      }
   }

   /**
    * Writes the classic entry page only on an off-to-on change. Initial false and now checked
    * writes it; checked both times, or unchecked now, writes nothing.
    */
   protected final void setEntryPage() {
      Checkbox control = (Checkbox) getControl(CONTROL_ACCESS, Checkbox.class);
      if(control != null) {
         boolean bAccessibilityEnabled = control.getValue();
         if(bAccessibilityEnabled && (m_bInitialAccessibilityState != bAccessibilityEnabled)) {
            // Redirect to the classic mode.
            IPreferenceStore pref = PreferenceService.getPreferenceStore();
            pref.writeString(CONFIG_ENTRYPAGE, CLASSIC);
         }
      }
   }

   /**
    * Loads the repository names into the drop-down and selects the requested docbase if it is
    * listed, otherwise the first entry, otherwise an empty value. Example: list [a, b] with "c" or
    * null selects "a". The server list then follows the final selection.
    */
   protected void initDocbaseDropdown(String selectedDocbase){
      DataDropDownList control = (DataDropDownList) getControl(CONTROL_DOCBASE, DataDropDownList.class);
      int iLen;

      String [] docbases = getDocbaseList();

         if (docbases == null) {
            docbases = new String[0];
         }

         iLen = docbases.length;

         String [] tempDocbases = new String[iLen];
         System.arraycopy(docbases, 0, tempDocbases, 0, iLen);

         ArrayResultSet ars = new ArrayResultSet(tempDocbases, "docbase");
         control.getDataProvider().setScrollableResultSet(ars);

         boolean matched = false;
         int i = 0;
         // Linear scan that stops at the first name equal to selectedDocbase.
         while (matched == false && i < iLen) {
            matched = tempDocbases[i].equals(selectedDocbase);
            i++;
         }

         if (matched != true) {
            if (tempDocbases.length > 0) {
               control.setValue(tempDocbases[0]);
            } else {
               control.setValue("");
            }
         } else {
            control.setValue(selectedDocbase);
         }


      if ( m_contentServerEnabled ){
        setDocbaseServer(control.getValue());
    }
   }

   /**
    * Decides the network-location mode: zero locations means not distributed, one location shows a
    * read-only label with its id in a hidden field, and more than one shows a required drop-down.
    */
   protected void initNetworkLocationControls()
   {
      m_bIsDistributedDeployment = false;
      if(AcsService.getInstance().isAcsReadTransferEnabled() ||
         AcsService.getInstance().isAcsWriteTransferEnabled())
      {
         List networkLocations = ClientNetworkLocationService.getInstance().getAvailableClientNetworkLocations();
         if(networkLocations != null && !networkLocations.isEmpty())
         {
            m_bIsDistributedDeployment = true;
            if(networkLocations.size() == 1)
            {
               displayNetworkLocationSelectionControls(false);
               initNetworkLocationLabel((IDfNetworkLocationEntry)networkLocations.get(0));
            }
            else
            {
               displayNetworkLocationSelectionControls(true);
               initNetworkLocationDropDown(networkLocations);
            }
         }
         else
         {
            m_bIsDistributedDeployment = false;
         }
      }

   }

   /**
    * Shows either the label and hidden field, or the drop-down with its validator, never both. The
    * validator's visibility is left to onLogin and showHideOptions.
    */
   protected void displayNetworkLocationSelectionControls(boolean bSelectLocation)
   {
      Label networkLocationLabel = (Label) getControl(CONTROL_NETWORK_LOCATION_LABEL, Label.class);
      Hidden networkLocationLabelHidden = (Hidden) getControl(CONTROL_NETWORK_LOCATION_LABEL_HIDDEN, Hidden.class);

      networkLocationLabel.setVisible(!bSelectLocation);
      networkLocationLabel.setEnabled(!bSelectLocation);
      networkLocationLabelHidden.setVisible(!bSelectLocation);
      networkLocationLabelHidden.setEnabled(!bSelectLocation);

      DataDropDownList networkLocationDropDown = (DataDropDownList) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN, DataDropDownList.class);
      RequiredFieldValidator networkLocationDropDownValidator =
         (RequiredFieldValidator) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN_VALIDATOR, RequiredFieldValidator.class);
      networkLocationDropDown.setVisible(bSelectLocation);
      networkLocationDropDown.setEnabled(bSelectLocation);
      networkLocationDropDownValidator.setEnabled(bSelectLocation);
   }

   /**
    * The label shows the location name, and the hidden field carries its id for
    * writeNetworkLocationPreference.
    */
   protected void initNetworkLocationLabel(IDfNetworkLocationEntry networkLocationEntry)
   {
      if(networkLocationEntry != null)
      {
         Label networkLocationLabel = (Label) getControl(CONTROL_NETWORK_LOCATION_LABEL, Label.class);
         Hidden networkLocationLabelHidden = (Hidden) getControl(CONTROL_NETWORK_LOCATION_LABEL_HIDDEN, Hidden.class);
         networkLocationLabel.setLabel(networkLocationEntry.getName());
         networkLocationLabelHidden.setValue(networkLocationEntry.getId());
      }
   }

   /**
    * Builds id and name rows for the drop-down. It preselects the stored client location when its
    * id is among them, else the empty select value, so the required validator makes the user
    * choose.
    */
   protected void initNetworkLocationDropDown(List networkLocations)
   {
      DataDropDownList networkLocationDropDown = (DataDropDownList)getControl(CONTROL_NETWORK_LOCATION_DROPDOWN, DataDropDownList.class);

      if(networkLocations != null)
      {
         boolean networkLocationFound = false;
         String clientNetworkLocationId = ClientNetworkLocationService.getInstance().getClientNetworkLocationId();
         String[][] data = new String[networkLocations.size()][2];
         String[]  columns  = { COLUMN_NETWORK_LOCATION_ID, COLUMN_NETWORK_LOCATION_LABEL};

         Object []locationArray = networkLocations.toArray();
         for (int index=0; index<locationArray.length; index++) {
            IDfNetworkLocationEntry networkLocation = (IDfNetworkLocationEntry)locationArray[index];
            data[index][0] = networkLocation.getId();
            data[index][1] = networkLocation.getName();
            if(clientNetworkLocationId != null && clientNetworkLocationId.equals(networkLocation.getId()))
            {
               networkLocationDropDown.setValue(clientNetworkLocationId);
               networkLocationFound = true;
            }
         }

         TableResultSet rs = new TableResultSet(data, columns);
         networkLocationDropDown.getDataProvider().setScrollableResultSet(rs);
         if (!networkLocationFound) {
            networkLocationDropDown.setValue(CONTROL_NETWORK_LOCATION_DROPDOWN_SELECT);
         }
      }
   }

   /**
    * Lists every supported locale as its string form with its name in its own language, for
    * example "fr" with "français". If the value set by readPreferences is not supported, the first
    * locale (or an empty value) is chosen and the options panel is opened so the user sees the
    * language choice; an empty value is left alone. Any exception is rethrown wrapped.
    */
   protected final void initLanguageDropdown() {
      try {
         DataDropDownList control = (DataDropDownList) getControl(CONTROL_LANGUAGE, DataDropDownList.class);
         Locale[] allLoc = LocaleService.getSupportedLocales();

         String[][] data = new String[allLoc.length][2];
         String[] columns  = {"locale", "language"};

         for (int i = 0; i < allLoc.length; i++) {
            data[i][0] = allLoc[i].toString();
            data[i][1] = allLoc[i].getDisplayName(allLoc[i]);
         }
         TableResultSet rs = new TableResultSet(data, columns);
         control.getDataProvider().setScrollableResultSet(rs);

         // Set the selected locale.
         String selLocale = control.getValue();
         if ((selLocale != null) && (selLocale.length() > 0)) {
            int i = 0;
            while (i < allLoc.length && !data[i][0].equals(selLocale)) {
               i++;
            }

            if (i == allLoc.length) {
               if (allLoc.length == 0) {
                  control.setValue("");
               } else {
                  control.setValue(data[0][0]);
               }
               m_bShowOptions = true;
            }
         }
      }
      catch(Exception e) {
         throw new WrapperRuntimeException(e);
      }
   }

   /**
    * Logs the user in on the current HTTP session. It may throw PasswordExpiredException, which
    * onLogin turns into a change-password step, or DfException for other failures.
    */
   protected void authenticate(String docbase, String username, String password, String domain)
      throws com.seldevia.web.formext.session.PasswordExpiredException, DfException {
      AuthenticationService.getService().login(getPageContext().getSession(), docbase, username, password, domain);
   }

   /** Get localized error descriptor based on the error returned from the server.
    */
   protected String getLocalizedError(String errStr) {
      String strErrMsg = null;
      try {
         if ((errStr != null) && (errStr.length() > 0)) {
            if (errStr.indexOf("[DM_USER_E_NOT_DOCUMENTUM_USER]") >= 0) {
               strErrMsg = getString("MSG_LOGIN_ERROR");
            }
            else if (errStr.indexOf("[DM_SESSION_E_AUTH_FAIL]") >= 0) {
               strErrMsg = getString("MSG_LOGIN_ERROR");
            }
            else if (errStr.indexOf("[DM_SESSION_E_START_FAIL]") >= 0) {
               strErrMsg = getString("MSG_SESSION_START_FAIL", new Object [] {m_strUsername, m_strDocbase});
            }
            else if (errStr.indexOf("[DM_SESSION_E_RESTRICTED_ACCESS]") >= 0) {
               strErrMsg = getString("MSG_SESSION_RESTRICTED_ACCESS", new Object [] {m_strUsername, m_strDocbase});
            }
            else if (errStr.indexOf("[DM_DOCBROKER_E_REQUEST_FAILED_E]") >= 0) {
               strErrMsg = getString("MSG_DOCBROKER_E_REQUEST_FAILED");
            }
            else {
               // Try to get the error message from the server.
               strErrMsg = getServerError(errStr);
            }
         }
      } catch(Exception e){}
      return strErrMsg;
   }

   /**
    * Returns the text after the server marker, ending before the last quote when that quote comes
    * after the first one. Example: 'x Error message from server was: "Bad pwd"' yields ' "Bad
    * pwd'. With a single quote, or none, it runs to the end. Without the marker, or on any
    * exception, it returns null.
    */
   protected String getServerError(String errStr) {
      String strErrMsg = null;

      try {
         if ((errStr != null) && (errStr.length() > 0)) {
            // Try to extract the real server error.
            int posStart = errStr.indexOf(ERR_MSG_FROM_SERVER);
            if (posStart >= 0) {
               int posEnd = -1;
               int posQuote = errStr.indexOf("\"", posStart);
               // Check to see if a quote already exist.
               // Set position end with end of error string, or  after quote.
               posEnd = errStr.length();
               if (posQuote > posStart) {
                  posEnd = errStr.lastIndexOf("\"");
                  // Reset the end position to end of error string in case last Quote is not good. 
                  if (posEnd <= posQuote) {
                     posEnd = errStr.length();    
                  }
               }

               // Grab the server error message.
               strErrMsg = errStr.substring((posStart + ERR_MSG_FROM_SERVER.length()), posEnd);
            }
         }
      }
      catch(Exception e) {}

      return strErrMsg;
   }

   /**
    * Drops spaces, control characters and DEL, maps backslashes to slashes, then rejects a leading
    * "//" or any colon found before the first '/', '?' or '#'. Examples: "\\host" becomes "//host"
    * and is rejected, "javascript:x" is rejected, and "page.jsp?a=b:c" is accepted.
    */
   private static boolean isRelativeUrl(String url) {
      StringBuilder buf = new StringBuilder(url.length());
      for (int i = 0; i < url.length(); i++) {
         char c = url.charAt(i);
         if (c > ' ' && c != 0x7f) {
            buf.append(c == '\\' ? '/' : c);
         }
      }
      String strUrl = buf.toString();
      if (strUrl.startsWith("//")) {
         return false;
      }
      int iColon = strUrl.indexOf(':');
      if (iColon < 0) {
         return true;
      }
      for (int i = 0; i < iColon; i++) {
         char c = strUrl.charAt(i);
         if (c == '/' || c == '?' || c == '#') {
            return true;
         }
      }
      return false;
   }

   /**
    * Looks in the arguments, then the request attribute, then the request parameter, and stores
    * the result back into args even when it is still null or empty.
    */
   private final String getStartComponentName(ArgumentList args) {
      // if name of entry component is not in the arguments, get the request attribute.
      String strComponent = args.get(ARG_START_COMPONENT);
      if((strComponent == null) || (strComponent.length() == 0)) {
         // if attribute is not in the request check for HTTP
         // query parameter
         ServletRequest sreq = getPageContext().getRequest();
         strComponent = (String) sreq.getAttribute(ARG_START_COMPONENT);
         if((strComponent == null) || (strComponent.length() == 0)) {
            strComponent = sreq.getParameter(ARG_START_COMPONENT);
         }
         args.add(ARG_START_COMPONENT, strComponent);
      }
      return strComponent;
   }

   /**
    * Same lookup order as getStartComponentName, but for the start page.
    */
   private final String getStartComponentPage(ArgumentList args) {
      // If page name of entry component not in the
      // arguments check request attribute and query parameter values.
      String strPage = args.get(ARG_START_PAGE);
      if ((strPage == null) || (strPage.length() == 0)) {
         ServletRequest sreq = getPageContext().getRequest();
         strPage = (String) sreq.getAttribute(ARG_START_PAGE);
         if ((strPage == null) || (strPage.length() == 0)) {
            strPage = sreq.getParameter(ARG_START_PAGE);
         }
         args.add(ARG_START_PAGE, strPage);
      }
      return strPage;
   }

   /**
    * Collects the names from the cached start arguments for getParameterNames.
    */
   private final String[] getStartComponentArgumentNames() {
      ArrayList names = new ArrayList(5);
      Iterator iter = getStartComponentArguments().nameIterator();
      while(iter.hasNext()) {
         String strName = (String) iter.next();
         names.add(strName);
      }
      String[] strNames = new String[names.size()];
      strNames = (String[]) names.toArray(strNames);
      return strNames;
   }

   /** Returns Start Component arguments.
    *
    * @return ArgumentList Arguments for start component.
    */
   private final ArgumentList getStartComponentArguments() {
      if (m_entryArgs == null) {
         ArgumentList entryArgs = new ArgumentList();

         HttpServletRequest request =
            (HttpServletRequest) getPageContext().getRequest();

         String strQuery = request.getQueryString();
         if ((strQuery == null) || (strQuery.length() == 0)) {
            // Fall back to the query part of the redirect URL.
            String strRedirectUrl =
               (String) getPageContext().getAttribute("__dmfRedirectUrl",
                                                      PageContext.REQUEST_SCOPE);
            if (strRedirectUrl != null) {
               // indexOf gives -1 when there is no '?', making iStart 0, so no query is taken.
               int iStart = strRedirectUrl.indexOf("?") + 1;
               if (iStart > 0) {
                  strQuery = strRedirectUrl.substring(iStart);
               }
            }
         }

         Map queryArgumentMap = null;
         if (strQuery != null) {
            queryArgumentMap = HttpUtils.parseQueryString(strQuery);
         }

         Enumeration enumParameters = request.getParameterNames();
         while(enumParameters.hasMoreElements()) {
            String strName = (String) enumParameters.nextElement();
            if (!strName.equals(ARG_START_COMPONENT) &&
                !strName.equals(ARG_START_PAGE)) {
               String[] strValue = null;
               if ((queryArgumentMap != null) && queryArgumentMap.containsKey(strName)) {
                  Object values = queryArgumentMap.get(strName);
                  // Handles both single-string and string-array values from the parsed query map.
                  if (values instanceof String) {
                     strValue = new String[] { (String) values };
                  }
                  else if (values instanceof String[]) {
                     strValue = (String[]) values;
                  }
               }
               else {
                  strValue = request.getParameterValues(strName);
               }
               if (strValue != null) {
                  for(int i = 0; i < strValue.length; ++i) {
                     String value = strValue[i];
                     // Arguments in the query string are
                     // unicode escaped.
                     if ((queryArgumentMap != null) && queryArgumentMap.containsKey(strName))  {
                        value = StringUtil.unicodeUnescape(value);
                     }
                     entryArgs.add(strName, value);
                  }
               }
            }
         }
         m_entryArgs = entryArgs;
      }
      return m_entryArgs;
   }

   /**
    * The request attribute takes precedence over the docbase argument.
    */
   private final String getStartDocbase(ArgumentList args) {
      String strDocbase = null;

      // Take the docbase from the request attribute, otherwise from
      // the ArgumentList.
      ServletRequest request = getPageContext().getRequest();
      strDocbase = (String) request.getAttribute(ARG_DOCBASE);
      if((strDocbase == null) || (strDocbase.length() == 0)) {
         strDocbase = args.get(ARG_DOCBASE);
      }
      return strDocbase;
   }

   /**
    * A null docbase counts as enabled; otherwise it is disabled only when listed in the cached
    * disabled-docbase array.
    */
   private boolean isSavedCredentialEnabled(String docbase) {
      boolean result = true;
      if (docbase != null) {
         String[] savedCredentialsDisabledDbs = getSavedCredentialsDisabledDbs();
         for (int i = 0; i < savedCredentialsDisabledDbs.length; ++i) {
            if (docbase.equals(savedCredentialsDisabledDbs[i])) {
               result = false;
               break;
            }
         }
      }
      return result;
   }

   private String[] getSavedCredentialsDisabledDbs(){
      if (m_arrSavedCredentialsDisabledDbs == null) {
         m_arrSavedCredentialsDisabledDbs = CredentialService.getInstance().getSaveCredentialDisabledDocbases();
      }
      return m_arrSavedCredentialsDisabledDbs;
   }

   /**
    * Each of the three settings comes from the preference store, else from the service default.
    * The checkbox is ticked only when all three are true and is left as is if any is still null.
    * Its resulting value is remembered for setEntryPage.
    */
   private void readAccessibilityPreference(){
      IPreferenceStore pref = PreferenceService.getPreferenceStore();

      Boolean altTextEnabled = pref.readBoolean("application.accessibility.alttextenabled");
      if(altTextEnabled == null) {
         altTextEnabled = AccessibilityService.isAltTextEnabled();
      }

      Boolean keyboardNavigationEnabled = pref.readBoolean("application.accessibility.keyboardnavigationenabled");
      if(keyboardNavigationEnabled == null) {
         keyboardNavigationEnabled = AccessibilityService.isKeyboardNavigationEnabled();
      }

      Boolean shortCutNavigationEnabled = pref.readBoolean("application.accessibility.shortcutnavigationenabled");
      if(shortCutNavigationEnabled == null) {
         shortCutNavigationEnabled = AccessibilityService.isShortcutNavigationEnabled();
      }

      Checkbox accessibilityCb = (Checkbox) getControl(CONTROL_ACCESS, Checkbox.class);
      if (altTextEnabled != null && keyboardNavigationEnabled != null && shortCutNavigationEnabled != null) {
         // Set accessibility mode settings in checkbox.
         accessibilityCb.setValue(altTextEnabled.booleanValue() &&
                         keyboardNavigationEnabled.booleanValue() &&
                         shortCutNavigationEnabled.booleanValue());
      }

     // Remember the initial accessibility state.
     m_bInitialAccessibilityState = accessibilityCb.getValue();
   }

   /**
    * On each render, rebuilds the docbase list around m_strStartDocbase, which holds the onInit
    * value or the latest drop-down selection, then sizes the credential panel to the resulting
    * selection.
    */
   @Override
   public void onRender() {
      super.onRender();

      // Set the caret on either the username or password textbox.
      Text usernameCtrl = ((Text)getControl(CONTROL_USERNAME, Text.class));
      if((usernameCtrl != null) && (usernameCtrl.getValue() != null) && (usernameCtrl.getValue().length() > 0)) {
         getControl(CONTROL_PASSWORD, Password.class).setFocus();
      }
      else {
         getControl(CONTROL_USERNAME, Text.class).setFocus();
      }
      // Initialize the docbase list.
      initDocbaseDropdown(m_strStartDocbase);
      initCredentialPanel(((DataDropDownList) getControl(CONTROL_DOCBASE, DataDropDownList.class)).getValue());
   }

   /**
    * Returns the visible repository names in service order, or null when the service returns no
    * list; initDocbaseDropdown treats null as empty.
    */
   protected static String[] getDocbaseList(){

      List repList = VisibleRepositoryService.getInstance().getAvailableRepositories();
      String[] docbases = null;
      if ( repList != null ){
        docbases = new String[repList.size()];
        for ( int i=0;i< repList.size();i++ ){
            Repository rep = (Repository)repList.get(i);
            docbases[i] = rep.getRepositoryName();
        }
      }
       return docbases;
   }
   /**
    * A null result set, for a null or empty docbase, leaves the server drop-down as it was.
    */
   private void setDocbaseServer(String docbaseName){
    TableResultSet serverListResultSet = getDocbaseServersResultSet(docbaseName);
    if (serverListResultSet != null){
        ((DataDropDownList) getControl(CONTROL_SERVER, DataDropDownList.class)).getDataProvider().setScrollableResultSet(serverListResultSet);
    }
   }

   /**
    * Reads the docbase's server map and builds one name and label row per server. The status is
    * upper-cased with spaces turned into underscores to form a message key: status "down now"
    * gives MSG_DOWN_NOW, and the label is "srv1(text)" when that key has text, else "srv1(down
    * now)". Rows are sorted by server name, and DfException is rethrown wrapped.
    */
   private TableResultSet getDocbaseServersResultSet(String docbaseName){
        if ( (docbaseName != null) && (docbaseName.length() > 0) ) {

            try {
                IDfTypedObject servermap = DfClient.getLocalClient().getServerMap(docbaseName);
                Vector entries = new Vector();
                for ( int i=0; i<servermap.getValueCount("r_server_name"); i++){
                    Vector entry = new Vector();
                    String serverName = servermap.getRepeatingString("r_server_name", i);
                    String serverStatus = servermap.getRepeatingString("r_last_status", i);
                    String serverStatusLabel = getString(("MSG_" + serverStatus.toUpperCase()).replace(' ', '_'));
                    String serverLabel = null;
                    if (serverStatusLabel != null && serverStatusLabel.length() > 0){
                        serverLabel = serverName + "(" + serverStatusLabel + ")";
                    } else {
                        serverLabel = serverName + "(" + serverStatus + ")";
                    }
                    entry.add(serverName);
                    entry.add(serverLabel);
                    entries.add(entry);
                }

                String[]  columns  = {"servername", "serverlabel"};
                TableResultSet rs = new TableResultSet(entries, columns);
                // Sort by server name.
                rs.sort("servername", 0, 1);

                return rs;
            } catch (DfException dfe) {
                throw new WrapperRuntimeException(dfe);
            }
        }
        return null;
    }

    /**
     * Appends "." plus the server name unless it is empty or ANY_RUNNING_SERVER.
     */
    private String generateDocbaseNameToConnect(String selectedDocbase, String selectedServerName) {
        String docbaseNameToConnect = selectedDocbase;
        if (selectedServerName != null && selectedServerName.length() > 0 && !selectedServerName.equals(ANY_RUNNING_SERVER)) {
            docbaseNameToConnect += "." + selectedServerName;
        }
        return docbaseNameToConnect;
    }

    /**
     * Subclass of the package-level exception with the same simple name; onLogin catches the
     * package class by its full name, which also covers this subclass.
     */
    protected class PasswordExpiredException extends com.seldevia.web.formext.session.PasswordExpiredException {
      public PasswordExpiredException(String msg) {
         super(msg);
      }
   }

    /**
     * The change-password panel follows the options state, and the JSON carries that state, the
     * link label, and the link tooltip (falling back to its label) for the client to apply.
     */
    private void onInlineShowHideOptions(boolean showOptions) {
       Panel changePasswordPanel = (Panel) getControl(Login.CONTROL_CHANGEPASSWORD_PANEL, Panel.class);
       changePasswordPanel.setVisible(showOptions);

       Button changePasswordBtn = (Button) getControl(Login.CONTROL_CHANGEPASSWORD, Button.class);
       changePasswordBtn.setVisible(true);

       Map responseData = new HashMap();
       responseData.put(JSON_KEY_IS_SHOW_OPTIONS, showOptions);
       responseData.put(JSON_KEY_SHOW_OPTIONS_LABEL, getShowHideOptionsLabel(showOptions));
       Link showOptionsLink = (Link) getControl(Login.CONTROL_SHOWOPTIONS, Link.class);
       responseData.put(JSON_KEY_SHOW_OPTIONS_TOOLTIP, showOptionsLink.getToolTip() != null ? showOptionsLink.getToolTip() : showOptionsLink.getLabel());

       setRedirectJsonRendererUrl(responseData);
    }

    /**
     * Tells the client whether saving credentials is allowed for the newly selected docbase and,
     * when the server option is on, which servers it has.
     */
    private void onInlineSelectDocbaseFromDropDown() {
        Map responseData = new HashMap();

        responseData.put(JSON_KEY_IS_SAVE_CREDENTIAL, isSaveCredentialEnabled(m_strStartDocbase));
        if (m_contentServerEnabled) {
           setResponseDataForDocbaseServer(m_strStartDocbase, responseData);
        }

        setRedirectJsonRendererUrl(responseData);
     }

    /**
     * Walks the result set from before its first row, collecting column 1 (server name) and column
     * 2 (label) into parallel lists.
     */
    private void setResponseDataForDocbaseServer(String docbaseName, Map responseData) {
        TableResultSet tableResultSet = getDocbaseServersResultSet(docbaseName);
        if (tableResultSet != null) {
           List serverNames = new ArrayList();
           List serverLabels = new ArrayList();
           tableResultSet.setCursor(-1);
           while (tableResultSet.next()) {
              serverNames.add((String) tableResultSet.getObject(1));
              serverLabels.add((String) tableResultSet.getObject(2));
           }
           responseData.put(JSON_KEY_SERVER_NAMES, serverNames);
           responseData.put(JSON_KEY_SERVER_LABELS, serverLabels);
        }
     }

    /**
     * Requires both the global save-credential switch and the per-docbase check.
     */
    private boolean isSaveCredentialEnabled(String docbase) {
       return CredentialService.getInstance().isSaveCredentialEnabled() && isSavedCredentialEnabled(docbase);
    }

    /**
     * Whether the session fix feature is on: the application logs users in by user name alone,
     * and the repository binds the session to the HTTP session
     * (application.authentication.session_fix).
     */
    public static boolean isSessFixFeature() {
       // A missing config value counts as off.
       Boolean bSessFix = com.seldevia.web.formext.config.ConfigService.getConfigLookup().lookupBoolean("application.authentication.session_fix", com.seldevia.web.formext.config.Context.getApplicationContext());
       return bSessFix != null && bSessFix.booleanValue();
    }

    /**
     * Returns the label for the options link in its current state.
     */
    protected String getShowHideOptionsLabel(boolean showOptions) {
       return showOptions ? "[-] " + getString(MSG_CLOSE_OPTIONS) : "[+] " + getString(MSG_OPEN_OPTIONS);
     }
}
