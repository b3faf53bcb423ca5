/*
 * Backs the general preferences screen. On init it reads stored preference values into fields,
 * then fills the theme, accessibility, hidden-object, autocomplete, checkout path, drag-and-drop,
 * network location and OLE scan controls from those fields and from configuration, showing or
 * hiding them as needed. On each render it reloads the saved-credentials grid. On commit,
 * writePreferences compares each control with the value captured at init and writes only what
 * changed. When a test run or recording is active it also records the old and new values with
 * PreferenceRestorer, and changes that need a redraw set a flag that makes onCommitChanges ask the
 * client to refresh its frames.
 */
package com.seldevia.webcomponent.environment.preferences.general;

import com.seldevia.fc.client.IDfNetworkLocationEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.AcsService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.AutoCompleteService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.ClientNetworkLocationService;
import com.seldevia.web.common.ITheme;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.jsr168.DocumentumComponent;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.ArrayResultSet;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Cache;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.control.docbase.DocbaseSelector;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.PreferenceRestorer;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own control listener through onControlInitialized and as a return listener through
 * onReturn, and adds onRequestAuthentication to its handled events through getEventNames.
 */
public class GeneralPreferences extends Component implements IControlListener,
		IReturnListener {

	/**
	 * Set to true by writePreferences whenever a change needs the client redrawn, and read in
	 * onCommitChanges right after writing.
	 */
	private boolean m_bRefreshClient = false;
	/**
	 * Maps each theme's display label to its ITheme; it is filled by initThemeControls so that
	 * writePreferences can turn the dropdown's selected label back into a theme name.
	 */
	private HashMap m_mapLabelToTheme = new HashMap(7, 1.0F);
	/**
	 * This field and the ones after it hold the values in effect when the form opened;
	 * writePreferences compares the control values with them to detect changes and updates them
	 * after writing.
	 */
	private boolean m_bAccessibility = false;
	private boolean m_bDisplayHiddenObject = false;
	/**
	 * Three states: INVISIBLE hides the autocomplete panel, ENABLED shows it checked, and any
	 * other value shows it unchecked.
	 */
	private AutoCompleteService.Option m_bAutoCompleteEnabled = AutoCompleteService.Option.ENABLED;
	private boolean m_bDragDropPlugin = false;
	/**
	 * True only when ACS transfer is on and more than one client network location exists; it sets
	 * the panel's visibility in onControlInitialized and gates the network location write.
	 */
	private boolean m_bNetworkLocationSelectionRequired = false;
	private boolean m_bOLEScanEnable = false;
	public static final String PREF_CLASSIC = "application.display.classic";
	public static final String PREF_STREAMLINE_FOLDERS = "application.display.streamline_folders";
	public static final String PREF_STREAMLINE_FILES = "application.display.streamline_files";
	public static final String PREF_STREAMLINE_ROOMS = "application.display.streamline_rooms";
	public static final String PREF_SHOW_THUMBNAILS = "application.display.thumbnails";
	public static final String PREF_NUM_HTTP_IMPORT_FILES = "application.display.httpimportfiles";
	public static final String PREF_DRAG_DROP_PLUGIN = "application.plugin.dragdrop";
	public static final String PREF_OLE_SCAN = "application.contentxfer.embedded-links-scan";
	public static final String CONTROL_RESOURCE_FOLDERS = "resourceFolders";
	public static final String CONTROL_ACCESSIBILITY_OPTION = "accessibilityOption";
	public static final String CONTROL_DRAG_DROP_PLUGIN_OPTION = "dragDropPluginOption";
	public static final String CONTROL_DISPLAY_HIDDEN_OBJECT_OPTION = "displayHiddenObjectOption";
	public static final String CONTROL_AUTO_COMPLETE_OPTION = "Option";
	public static final String CONTROL_AUTO_COMPLETE_PANEL = "autoCompletePanel";
	public static final String CONTROL_NETWORK_LOCATION_PANEL = "networkLocationPanel";
	public static final String CONTROL_NETWORK_LOCATION_DROPDOWN = "networkLocationDropDown";
	public static final String CONTROL_NETWORK_LOCATION_DROPDOWN_SELECT = "";
	public static final String COLUMN_NETWORK_LOCATION_ID = "networkLocationId";
	public static final String COLUMN_NETWORK_LOCATION_LABEL = "networkLocationLabel";
	public static final String CONTROL_OLE_SCAN_ENABLE = "oleScanEnable";
	/**
	 * Same values as the literals passed to setClientEvent in onCommitChanges.
	 */
	private static final String ON_REFRESH_FRAMES = "RefreshFrames";
	private static final String CONTENT_FRAME = "content";
	/**
	 * Config element whose enabled child lets the drag-and-drop option show, and whose
	 * initial_user_state child supplies the default when no preference is stored.
	 */
	private static final String PLUGINS_CONFIG_PATH = "application.plugins.enhanced_plugin";
	private static final String INITIAL_USER_STATE_ELEM = "initial_user_state";
	private static final String ENABLED_ELEM = "enabled";
	private static final String DRAGDROP_CONFIG_PATH = "application.dragdrop";
	/**
	 * Repository that was current at init; in a portal environment writePreferences compares the
	 * selector's value with it to decide whether to switch repository.
	 */
	private String m_strInitialDocbase = null;
	/**
	 * Appended to the inherited names by getEventNames, matching the handler registered in onInit.
	 */
	private static final String[] s_strEventNames = { "onRequestAuthentication" };
	public static final String CONTROL_DOCBASE_SELECTOR = "docbaseSelector";

	/**
	 * readPreferences must run first, because the init methods after it copy the fields it sets
	 * into the controls.
	 */
	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		readPreferences();
		initThemeControls();
		initAccessibilitySectionControls();
		initCheckoutPath();
		initDragDropPluginControl();
		initNetworkLocationDropDown();
		initOLEScanPanel();
		// Registered after the init calls, so m_bNetworkLocationSelectionRequired has already been
		// set when onControlInitialized reads it.
		addControlListener(this);

		// Captured at init so that later commits compare against the repository as it was when the
		// form opened.
		m_strInitialDocbase = SessionManagerHttpBinding.getCurrentDocbase();

		// Register docbase event
		setEventHandler("onRequestAuthentication", "onRequestAuthentication",
				this);
	}

	public void onRender() {
		super.onRender();
		// Credentials are reread on every render, so the grid shows the credential list as it
		// stands each time, including after nested dialogs return.
		readCredentials();
	}

	public boolean onCommitChanges() {
		// Returns false without writing anything when canCommitChanges refuses.
		if (!canCommitChanges()) {
			return false;
		}
		writePreferences();

		// If any change needed a redraw: in a portal environment the component cache is
		// invalidated and the session's forms are refreshed, then a RefreshFrames client event is
		// raised with the content frame excluded.
		if (m_bRefreshClient) {
			if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
				Cache.invalidate(getPageContext().getSession());
				FormProcessor.refreshFormsInSession(getPageContext()
						.getSession());
			}
			ArgumentList argList = new ArgumentList();
			argList.add("exclude", "content");
			setClientEvent("RefreshFrames", argList);
		}
		return true;
	}

	/**
	 * Opens the credential removal component nested inside the dialog container, passing the
	 * clicked row's arguments plus component=removecredential, with this component as the return
	 * listener.
	 */
	public void onClickRemove(Control control, ArgumentList arglist) {
		arglist.add(ATTR_COMPONENT, COMPONENT_REMOVE);
		setComponentNested(COMPONENT_CONTAINER, arglist, getContext(), this);
	}

	/**
	 * Return callback for the nested removal dialog; it has nothing to do because onRender
	 * rebuilds the grid anyway.
	 */
	public void onReturn(Form form, Map map) {
	}

	public void onChangeUcfCheckoutLocation(Control control,
			ArgumentList arglist) {
		// The result of the checkout location dialog comes back through
		// onReturnChangeUcfCheckoutLocation by way of the FormActionReturnListener.
		setComponentNested("changeucfcheckoutlocation", arglist, getContext(),
				new FormActionReturnListener(this,
						"onReturnChangeUcfCheckoutLocation"));
	}

	public void onReturnChangeUcfCheckoutLocation(Form form, Map map) {
		String location = null;
		// The label is updated only for a non-empty new location; a null map or a missing or empty
		// value leaves the shown path as it was.
		if (map != null
				&& (location = (String) map
						.get(ChangeUcfCheckoutLocation.NEW_CHECKOUT_LOCATION)) != null
				&& location.length() > 0) {
			((Label) getControl("checkoutPathLabel", Label.class))
					.setLabel(location);
			// The checkout link's tooltip is kept in step only when accessibility is on, the same
			// rule initCheckoutPath follows.
			if (AccessibilityService.isAllAccessibilitiesEnabled()) {
				setLinkToolTip(location);
			}
		}
	}

	/**
	 * Clears the stored autocomplete entries immediately; this does not wait for a commit.
	 */
	public void onReset(Control control, ArgumentList arglist) {
		AutoCompleteService autoCompleteService = AutoCompleteService
				.getInstance();
		autoCompleteService.clearAutoCompleteEntries();
	}

	protected void initThemeControls() {
		// The resolver is refreshed before reading, so the list reflects the current set of
		// supported themes.
		BrandingService.getThemeResolver().refresh();
		ITheme[] aTheme = BrandingService.getThemeResolver()
				.getSupportedThemes();
		String[] labels = new String[aTheme.length];
		// Labels double as map keys, so if two themes share a label only the later one stays in
		// the map.
		for (int idx = 0; idx < aTheme.length; idx++) {
			labels[idx] = aTheme[idx].getLabel();
			m_mapLabelToTheme.put(labels[idx], aTheme[idx]);
		}

		ArrayResultSet rset = new ArrayResultSet(labels, "value");
		rset.sort("value", 0, 0);
		DataDropDownList ctrl = (DataDropDownList) getControl(
				"resourceFolders", DataDropDownList.class);
		ctrl.getDataProvider().setScrollableResultSet(rset);
		// Preselects the current theme's label; writePreferences later maps the selected label
		// back to a theme name for comparison.
		ctrl.setValue(BrandingService.getThemeResolver().getTheme().getLabel());
	}

	/**
	 * Copies the fields captured at init into the checkboxes. For autocomplete, INVISIBLE hides
	 * the whole panel, which also makes writePreferences skip the autocomplete step.
	 */
	protected void initAccessibilitySectionControls() {
		Checkbox accessibilityChkbox = (Checkbox) getControl(
				"accessibilityOption", Checkbox.class);
		accessibilityChkbox.setValue(m_bAccessibility);

		Checkbox hiddenChkbox = (Checkbox) getControl(
				"displayHiddenObjectOption", Checkbox.class);
		hiddenChkbox.setValue(m_bDisplayHiddenObject);

		Panel autoCompletePanel = (Panel) getControl("autoCompletePanel",
				Panel.class);
		Checkbox autoCompleteChkbox = (Checkbox) getControl("Option",
				Checkbox.class);
		if (m_bAutoCompleteEnabled == AutoCompleteService.Option.INVISIBLE) {
			autoCompletePanel.setVisible(false);
		} else if (m_bAutoCompleteEnabled == AutoCompleteService.Option.ENABLED) {
			autoCompletePanel.setVisible(true);
			autoCompleteChkbox.setValue(true);
		} else {
			autoCompletePanel.setVisible(true);
			autoCompleteChkbox.setValue(false);
		}
	}

	/**
	 * The checkbox is set from the stored preference. The panel stays visible only if both checks
	 * pass: UCF transfer with the enhanced plugin config enabled, and a non-accessible session on
	 * the WIN platform with the MSIE browser where the dragdrop config is enabled.
	 */
	protected void initDragDropPluginControl() {
		Checkbox dragDropPluginWCB = (Checkbox) getControl(
				"dragDropPluginOption", Checkbox.class);
		dragDropPluginWCB.setValue(m_bDragDropPlugin);
		boolean bPluginVisible = false;
		IConfigElement configElem = ConfigService.getConfigLookup()
				.lookupElement(PLUGINS_CONFIG_PATH,
						Context.getApplicationContext());
		if (ContentTransferConfig.getConfig().getContentTransferMechanism()
				.equals("ucf")) {
			if (configElem != null) {
				String strEnabledVal = configElem.getChildValue("enabled");
				// Only the exact string "true" counts; any other value or a missing element keeps
				// this flag false.
				if (strEnabledVal != null && strEnabledVal.equals("true")) {
					bPluginVisible = true;
				}
			}
		}
		boolean bDragDropOptionVisible = false;
		ClientInfo clientInfo = ClientInfoService.getInfo();
		if ((AccessibilityService.isAllAccessibilitiesEnabled() == false)
				&& clientInfo.isPlatform(ClientInfo.WIN)
				&& clientInfo.isBrowser(ClientInfo.MSIE)) {
			configElem = ConfigService.getConfigLookup().lookupElement(
					DRAGDROP_CONFIG_PATH, Context.getApplicationContext());
			if (configElem != null) {
				String strEnabledVal = configElem.getChildValue("enabled");
				if (strEnabledVal != null && strEnabledVal.equals("true")) {
					bDragDropOptionVisible = true;
				}
			}
		}

		// Either check failing hides the panel.
		if (bDragDropOptionVisible == false || bPluginVisible == false) {
			getControl("enableDragDropPluginPanel", Panel.class)
					.setVisible(false);
		}
	}

	protected void initNetworkLocationDropDown() {
		// Reset first so that a session without ACS, or with too few locations, leaves the flag
		// false.
		m_bNetworkLocationSelectionRequired = false;
		if (AcsService.getInstance().isAcsReadTransferEnabled()
				|| AcsService.getInstance().isAcsWriteTransferEnabled()) {
			List listAvailableClientLocations = ClientNetworkLocationService
					.getInstance().getAvailableClientNetworkLocations();

			DataDropDownList networkLocationDropDown = (DataDropDownList) getControl(
					"networkLocationDropDown", DataDropDownList.class);
			// The size above 1 is the real test. With zero or one location there is nothing to
			// choose, so the flag stays false and onControlInitialized hides the panel.
			if (listAvailableClientLocations != null
					&& !listAvailableClientLocations.isEmpty()
					&& listAvailableClientLocations.size() > 1) {
				m_bNetworkLocationSelectionRequired = true;
				boolean bValueExists = false;

				networkLocationDropDown.setEnabled(true);
				networkLocationDropDown.setVisible(true);

				String currClientLocationId = ClientNetworkLocationService
						.getInstance().getClientNetworkLocationId();

				// One row per location with two columns, id then name, in the order of aColumns;
				// for example, three locations give a 3x2 table whose first column holds the
				// dropdown values.
				String[][] aAvailableClientLocations = new String[listAvailableClientLocations
						.size()][2];
				String[] aColumns = { "networkLocationId",
						"networkLocationLabel" };
				int iIndex = 0;
				Iterator iterList = listAvailableClientLocations.iterator();
				while (iterList.hasNext()) {
					IDfNetworkLocationEntry nleEntry = (IDfNetworkLocationEntry) iterList
							.next();
					aAvailableClientLocations[iIndex][0] = nleEntry.getId();
					aAvailableClientLocations[iIndex][1] = nleEntry.getName();
					iIndex++;
					// The current location is preselected when its id matches an entry.
					if (currClientLocationId != null
							&& currClientLocationId.equals(nleEntry.getId())) {
						networkLocationDropDown
								.setValue(currClientLocationId);
						bValueExists = true;
					}
				}
				TableResultSet rset = new TableResultSet(
						aAvailableClientLocations, aColumns);
				networkLocationDropDown.getDataProvider()
						.setScrollableResultSet(rset);
				// Reached when the current id is null or matches no listed entry.
				if (!bValueExists) {
					networkLocationDropDown.setValue("");
				}
			}
		}
	}

	protected void initOLEScanPanel() {
		boolean bUCFEnabled = ContentTransferConfig.getConfig()
				.isUcfEnabled();
		boolean bIsOLEScanEnabled = VdmUtil.isOLEScanSupported();
		// The checkbox gets a value only when both UCF and OLE scanning are available;
		// writePreferences reads the checkbox whenever getControl returns it.
		if (bUCFEnabled && bIsOLEScanEnabled) {
			Checkbox oleScanEnable = (Checkbox) getControl(
					"oleScanEnable", Checkbox.class);
			oleScanEnable.setValue(m_bOLEScanEnable);
		} else { // Hide the OLE scan option when UCF or OLE scanning is unavailable
			getControl("oleScanPanel", Panel.class).setVisible(false);
		}
	}

	protected void readCredentials() {
		// Builds one row per saved credential: the repository name, its display name and the
		// username.
		List list = new ArrayList(10);
		CredentialService service = CredentialService.getInstance();
		Iterator iter = service.getCredentialList();
		while (iter.hasNext()) {
			String docbase = (String) iter.next();
			String username = service.getUsername(docbase);
			String displayDocbase = null;
			try {
				// Falls back to the raw repository name if the display-name lookup throws, so one
				// failing repository doesn't stop the grid from loading.
				displayDocbase = SearchUtil.getDisplaySourceName(docbase);
			} catch (DfException e) {
				displayDocbase = docbase;
			}
			list.add(new String[] { docbase, displayDocbase, username });
		}
		// The column order matches the three-element rows added above.
		TableResultSet rset = new TableResultSet(list, new String[] {
				ATTR_DOCBASE, ATTR_NLS_DOCBASE, ATTR_USERNAME });
		Datagrid grid = (Datagrid) getControl("componentDatagrid",
				Datagrid.class);
		grid.getDataProvider().setScrollableResultSet(rset);
	}

	/**
	 * Called as each control initializes; it acts only on the network location panel, taking its
	 * visibility from the flag set in initNetworkLocationDropDown.
	 */
	public void onControlInitialized(Form form, Control ctrl) {
		if (CONTROL_NETWORK_LOCATION_PANEL.equals(ctrl.getName())) {
			Panel panel = (Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL);
			panel.setVisible(m_bNetworkLocationSelectionRequired);
		}
	}

	protected void initCheckoutPath() {
		// With UCF transfer, reads the checkout.dir option from the client configuration over a
		// UCF server session and shows it; otherwise it hides the panel for changing the checkout
		// path.
		if (ContentTransferConfig.getConfig().getContentTransferMechanism()
				.equals("ucf")) {
			UcfSessionManager sessionManager = UcfTransportManager.getManager()
					.getSessionManager();
			IServerSession session = sessionManager.getSession();
			try {
				// A null session leaves the label as it was.
				if (session != null) {
					String checkoutPath = session
							.getClientProxyFactory()
							.getClientConfigurationService()
							.getConfiguration("com.seldevia.ucf")
							.getOptionValue("checkout.dir");
					Label checkoutPathLabel = (Label) getControl(
							"checkoutPathLabel", Label.class);
					checkoutPathLabel.setLabel(checkoutPath);
					if (AccessibilityService.isAllAccessibilitiesEnabled()) {
						setLinkToolTip(checkoutPath);
					}
				}
			} catch (UCFException e) {
				// UCF failures are rethrown unchecked, so onInit doesn't have to declare them.
				throw new WrapperRuntimeException(e);
			} finally {
				// The session is released in finally, on both success and failure, so it goes back
				// to the session manager.
				if (session != null) {
					sessionManager.release(session);
				}
			}
		} else {
			getControl(
					"changeCheckoutPathPanel", Panel.class).setVisible(false);
		}
	}

	protected void readPreferences() {
		m_bAccessibility = AccessibilityService.isAllAccessibilitiesEnabled();
		m_bDisplayHiddenObject = HiddenObjectUtil
				.getShowHiddenObjectPreference();
		m_bAutoCompleteEnabled = AutoCompleteService.getInstance()
				.getAutoCompleteOption();
		IPreferenceStore prefStore = PreferenceService.getPreferenceStore();

		// A stored preference takes priority; only when none exists does the initial_user_state
		// child of the plugin config decide, and only "true" turns it on.
		Boolean bDragDropEnabled = prefStore
				.readBoolean(PREF_DRAG_DROP_PLUGIN);
		if (bDragDropEnabled != null) {
			m_bDragDropPlugin = bDragDropEnabled.booleanValue();
		} else {
			IConfigElement configElem = ConfigService.getConfigLookup()
					.lookupElement(PLUGINS_CONFIG_PATH,
							Context.getApplicationContext());
			if (configElem != null) {
				String strEnabledVal = configElem
						.getChildValue(INITIAL_USER_STATE_ELEM);
				if (strEnabledVal != null && strEnabledVal.equals("true")) {
					m_bDragDropPlugin = true;
				}
			}
		}
		// Without a stored value, the OLE scan field keeps its initial false.
		Boolean bOLEScanEnabled = prefStore.readBoolean(PREF_OLE_SCAN);
		if (bOLEScanEnabled != null) {
			m_bOLEScanEnable = bOLEScanEnabled.booleanValue();
		}
	}

	protected void writePreferences() {
		IPreferenceStore prefStore = PreferenceService.getPreferenceStore();
		// The restorer is fetched only during a test case or while steps are being recorded, and
		// each change then records its old and new values; in normal use every restorer branch is
		// skipped.
		PreferenceRestorer restorer = (TestCaseProcessor.inService() || TestStepRecorder
				.isRecording()) ? PreferenceRestorer.getInstance() : null;

		String labelSelected = ((DataDropDownList) getControl("resourceFolders"))
				.getValue();
		// A null or empty selection leaves the theme alone.
		if (labelSelected != null && labelSelected.length() > 0) {
			String themeName = ((ITheme) m_mapLabelToTheme.get(labelSelected))
					.getName();
			String oldTheme = BrandingService.getTheme();
			// Compared by theme name, not label: if the selected theme's name equals
			// BrandingService.getTheme(), nothing is written and no message is queued.
			if (!themeName.equals(oldTheme)) {
				BrandingService.setTheme(themeName);
				if (restorer != null) {
					restorer.setCustomPreference(
							"theme", new ThemeHandler(),
							new PreferenceRestorer.StringValue(oldTheme),
							new PreferenceRestorer.StringValue(themeName));
				}
				MessageService.addMessage(this, "MSG_THEME_CHANGE",
						new String[] { labelSelected });
				setRefreshClient(true);
			}
		}

		boolean bSelectAccessibility = ((Checkbox) getControl(
				CONTROL_ACCESSIBILITY_OPTION)).getValue();
		// The three accessibility keys are always written together with the same value, the same
		// way AccessibilityHandler.restore writes them.
		if (bSelectAccessibility != m_bAccessibility) {
			Boolean b = new Boolean(bSelectAccessibility);
			prefStore.writeBoolean("application.accessibility.alttextenabled", b);
			prefStore.writeBoolean("application.accessibility.keyboardnavigationenabled", b);
			prefStore.writeBoolean("application.accessibility.shortcutnavigationenabled", b);
			AccessibilityService.setAllAccessibilitiesEnabled(bSelectAccessibility);
			if (restorer != null) {
				restorer.setCustomPreference("accessibility",
						new AccessibilityHandler(),
						new PreferenceRestorer.BooleanValue(m_bAccessibility),
						new PreferenceRestorer.BooleanValue(
								bSelectAccessibility));
			}
			setRefreshClient(true);
			// The field is updated after writing, so committing the same form again sees no
			// change.
			m_bAccessibility = bSelectAccessibility;
		}

		boolean bDisplayHiddenObject = ((Checkbox) getControl(CONTROL_DISPLAY_HIDDEN_OBJECT_OPTION))
				.getValue();
		if (bDisplayHiddenObject != m_bDisplayHiddenObject) {
			HiddenObjectUtil.setShowHiddenObjectPreference(bDisplayHiddenObject);
			if (restorer != null) {
				restorer.setCustomPreference("application.display",
						new PreferenceRestorer.BasicPreferenceHandler(
								"application.display"),
						new PreferenceRestorer.BooleanValue(
								m_bDisplayHiddenObject),
						new PreferenceRestorer.BooleanValue(
								bDisplayHiddenObject));
			}
			setRefreshClient(true);
			m_bDisplayHiddenObject = bDisplayHiddenObject;
		}

		boolean bAutoCompleteEnabled = false;

		// Skipped when the panel is hidden (option INVISIBLE), so an invisible option is never
		// changed.
		if (((Panel) getControl(
				CONTROL_AUTO_COMPLETE_PANEL, Panel.class)).isVisible()) {
			Checkbox autoCompleteChkbox = (Checkbox) getControl("Option");
			bAutoCompleteEnabled = autoCompleteChkbox.getValue();
			// Only a switch between ENABLED and DISABLED is written; a checkbox that agrees with
			// the stored option does nothing, and neither branch sets the refresh flag.
			if (bAutoCompleteEnabled
					&& m_bAutoCompleteEnabled == AutoCompleteService.Option.DISABLED) {
				m_bAutoCompleteEnabled = AutoCompleteService.Option.ENABLED;
				AutoCompleteService
						.setAutoCompleteOption(m_bAutoCompleteEnabled);
				if (restorer != null) {
					restorer.setCustomPreference(
							"application.autocomplete",
							new PreferenceRestorer.BasicPreferenceHandler(
									"application.autocomplete"),
							new PreferenceRestorer.BooleanValue(false),
							new PreferenceRestorer.BooleanValue(true));
				}
			} else if (!bAutoCompleteEnabled
					&& m_bAutoCompleteEnabled == AutoCompleteService.Option.ENABLED) {
				m_bAutoCompleteEnabled = AutoCompleteService.Option.DISABLED;
				AutoCompleteService
						.setAutoCompleteOption(m_bAutoCompleteEnabled);
				if (restorer != null) {
					restorer.setCustomPreference(
							"application.autocomplete",
							new PreferenceRestorer.BasicPreferenceHandler(
									"application.autocomplete"),
							new PreferenceRestorer.BooleanValue(true),
							new PreferenceRestorer.BooleanValue(false));
				}
			}
		}

		boolean bDragDropPlugin = ((Checkbox) getControl(CONTROL_DRAG_DROP_PLUGIN_OPTION))
				.getValue();
		if (bDragDropPlugin != m_bDragDropPlugin) {
			// Stored as a preference, which readPreferences then uses ahead of the config default.
			prefStore.writeBoolean(PREF_DRAG_DROP_PLUGIN,
					bDragDropPlugin ? Boolean.TRUE : Boolean.FALSE);
			if (restorer != null) {
				restorer.setCustomPreference(PREF_DRAG_DROP_PLUGIN,
						new PreferenceRestorer.BasicPreferenceHandler(PREF_DRAG_DROP_PLUGIN),
						new PreferenceRestorer.BooleanValue(m_bDragDropPlugin),
						new PreferenceRestorer.BooleanValue(bDragDropPlugin));
			}
			setRefreshClient(true);
			m_bDragDropPlugin = bDragDropPlugin;
		}

		Panel ctrl = (Panel) getControl(CONTROL_NETWORK_LOCATION_PANEL);
		boolean isNetworkLocationPanelVisible = (ctrl != null && ctrl
				.isVisible());
		// Needs both the required flag and a visible panel; the getControl results are
		// null-checked before use.
		if (m_bNetworkLocationSelectionRequired
				&& isNetworkLocationPanelVisible) {
			DataDropDownList networkLocationDropDown = (DataDropDownList) getControl(CONTROL_NETWORK_LOCATION_DROPDOWN);
			if (networkLocationDropDown != null
					&& networkLocationDropDown.isVisible()) {
				String networkLocId = networkLocationDropDown.getValue();
				String currClientLocationId = ClientNetworkLocationService
						.getInstance().getClientNetworkLocationId();
				// Writes only a non-empty id that differs from the current one; for example, a
				// current id A with selection A, or an empty selection, writes nothing. This
				// change does not set the refresh flag.
				if (networkLocId != null && networkLocId.length() > 0
						&& !networkLocId.equals(currClientLocationId)) {
					ClientNetworkLocationService.getInstance()
							.setClientNetworkLocationId(networkLocId);
					if (restorer != null) {
						restorer.setCustomPreference("clientnetworklocation",
								new PreferenceRestorer.BasicPreferenceHandler(
										"clientnetworklocation"),
								new PreferenceRestorer.StringValue(
										currClientLocationId),
								new PreferenceRestorer.StringValue(networkLocId));
					}
				}
			}
		}

		Checkbox oleScanBox = (Checkbox) getControl(CONTROL_OLE_SCAN_ENABLE);
		// A null result from getControl skips the OLE scan step.
		if (oleScanBox != null) {
			boolean bOLEScan = oleScanBox.getValue();
			if (bOLEScan != m_bOLEScanEnable) {
				prefStore.writeBoolean(PREF_OLE_SCAN,
						bOLEScan ? Boolean.TRUE : Boolean.FALSE);
				if (restorer != null) {
					restorer.setCustomPreference(PREF_OLE_SCAN,
							new PreferenceRestorer.BasicPreferenceHandler(PREF_OLE_SCAN),
							new PreferenceRestorer.BooleanValue(m_bOLEScanEnable),
							new PreferenceRestorer.BooleanValue(bOLEScan));
				}
				setRefreshClient(true);
				m_bOLEScanEnable = bOLEScan;
			}
		}
		
		// Repository switching happens only in portal environments: a changed selection is stored,
		// set as the client repository, the portlet instances are reset and the client is
		// refreshed.
		if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
			String currDocbase = ((DocbaseSelector) getControl(CONTROL_DOCBASE_SELECTOR))
					.getValue();
			if (!m_strInitialDocbase.equals(currDocbase)) {
				prefStore.writeString(
						"application.authentication.docbase",
						currDocbase);
				SessionManagerHttpBinding.setClientDocbase(currDocbase);
				DocumentumComponent.resetPortletInstances();
				setRefreshClient(true);
			}
		}
	}

	protected void setRefreshClient(boolean bNewVal) {
		m_bRefreshClient = bNewVal;
	}

	/**
	 * Restores the accessibility state for PreferenceRestorer by writing the same three keys and
	 * service flag that writePreferences sets; values of any other type are ignored.
	 */
	private static class AccessibilityHandler implements
			PreferenceRestorer.ICustomHandler {

		public void restore(PreferenceRestorer.ICustomValue value) {
			if (value instanceof PreferenceRestorer.BooleanValue) {
				IPreferenceStore prefStore = PreferenceService
						.getPreferenceStore();
				boolean bAccessibility = ((PreferenceRestorer.BooleanValue) value)
						.getValue();
				Boolean b = new Boolean(bAccessibility);
				prefStore.writeBoolean("application.accessibility.alttextenabled", b);
				prefStore.writeBoolean("application.accessibility.keyboardnavigationenabled", b);
				prefStore.writeBoolean(
						"application.accessibility.shortcutnavigationenabled", b);
				AccessibilityService
						.setAllAccessibilitiesEnabled(bAccessibility);
			}
		}

		/**
		 * Two values count as equal under BooleanValue's comparison.
		 */
		public boolean equals(PreferenceRestorer.ICustomValue value1,
				PreferenceRestorer.ICustomValue value2) {
			return PreferenceRestorer.BooleanValue.equals(value1, value2);
		}
	}

	/**
	 * Restores a theme by its name; values that aren't StringValue are ignored.
	 */
	private static class ThemeHandler implements PreferenceRestorer.ICustomHandler {
		public void restore(PreferenceRestorer.ICustomValue value) {
			if (value instanceof PreferenceRestorer.StringValue) {
				BrandingService.setTheme(((PreferenceRestorer.StringValue) value)
						.asString());
			}
		}

		public boolean equals(PreferenceRestorer.ICustomValue value1,
				PreferenceRestorer.ICustomValue value2) {
			return PreferenceRestorer.StringValue.equals(value1, value2);
		}
	}

	public void onRequestAuthentication(Control ctrl, ArgumentList arglist) {
		String docbase = arglist.get("docbase");
		// This value opens the repository selector instead of logging in to a named repository;
		// both paths pass suppressLoginEvent=1.
		if (docbase.equals("__Select_Repository__")) {
			ArgumentList selectorArgs = new ArgumentList();
			selectorArgs.add("suppressLoginEvent", "1");

			// Holds a reference to this component so the selector's result can set the docbase
			// selector.
			class DoneAddRepositryListener implements IReturnListener {
				private GeneralPreferences m_component;

				DoneAddRepositryListener(GeneralPreferences rgp) {
					m_component = rgp;
				}

				public void onReturn(Form form, Map m) {
					if (m != null) {
						String newDocbase = (String) m.get("docbase");
						if (newDocbase != null && newDocbase.length() > 0) {
							// The selector is set only if the chosen repository is already
							// connected; otherwise it stays unchanged.
							if (SessionManagerHttpBinding
									.isConnectedToDocbase(newDocbase)) {
								DocbaseSelector sel = (DocbaseSelector) m_component
										.getControl(CONTROL_DOCBASE_SELECTOR);
								sel.setValue(newDocbase);
							}
						}
					}
				}
			}

			setComponentNested("launchrepositoryselector", selectorArgs, getContext(),
					new DoneAddRepositryListener(this));
		} else {
			// Any other value is taken as the name of a repository to authenticate against.
			ArgumentList authenticateArgs = new ArgumentList();
			authenticateArgs.add("docbase", docbase);
			authenticateArgs.add("suppressLoginEvent", "1");
			// this launches a login dialog and authenticates the user
			ActionService.execute("launchauthenticate", authenticateArgs, getContext(), this,
					null);
		}
	}

	public String[] getEventNames() {
		// Adds onRequestAuthentication to the inherited event names.
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

	/**
	 * Builds the tooltip from a localized prefix in the current locale, a space and the location;
	 * the bundle is created on each call.
	 */
	private void setLinkToolTip(String location) {
		Locale locale = LocaleService.getLocale();
		NlsResourceBundle nlsBundle = new NlsResourceBundle(
				"com.seldevia.webtop.webcomponent.environment.preferences.general.AppGeneralPreferencesNlsProp");
		String tip = nlsBundle.getString(
				"MSG_CHANGE_CHECKOUT_CHECKEDOUT_LOCATION_TIP", locale);
		Link locationLink = (Link) getControl("checkoutPathLink", Link.class);
		locationLink.setToolTip(tip + " " + location);
	}

	/**
	 * Grid control and column names; the ATTR_ names also label the columns built in
	 * readCredentials.
	 */
	public static final String CONTROL_DATAGRID = "componentDatagrid";
	public static final String ATTR_DOCBASE = "docbase";
	public static final String ATTR_NLS_DOCBASE = "nls_docbase";
	public static final String ATTR_USERNAME = "username";
	public static final String ATTR_COMPONENT = "component";
	public static final String CTRL_DOCBASE = "doc_base";
	public static final String CTRL_USER_NAME = "user_name";
	public static final String CTRL_PWD = "passWd";
	/**
	 * Component names used by onClickRemove.
	 */
	public static final String COMPONENT_REMOVE = "removecredential";
	public static final String COMPONENT_CONTAINER = "dialogcontainer";
	public static final String DELETECREDENTIAL = "deletecredential";
}
