/*
 * Shows the user-level preferences of a component in configured display groups and saves them on
 * commit. onInit points the preference scope control at the user level for this component, then
 * initControls disables every preference control when user scope is not writable and hands the
 * group map to the display-groups control. The group map is built lazily by
 * readUserLevelPreferences from the preferencedisplaygroups configuration. It is the only source
 * of preference names for validation, saving and disabling. onCommitChanges validates every
 * preference, saves each one, and then notifies navigation observers.
 */
package com.seldevia.webcomponent.environment.preferences.display;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.Preference;
import com.seldevia.web.formext.control.preference.PreferenceDisplayGroups;
import com.seldevia.web.formext.control.preference.PreferenceScope;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DisplayPreferences extends Component {
    /**
     * Maps group id to its list of preference ids in configuration order, and stays null until the
     * first getPrefGroups call builds it.
     */
    private Map m_mapPrefGroups = null;
    public static final String CONTROL_SCOPE = "ddlScope";
    public static final String CONTROL_PREFERENCE = "preference";
    public static final String CONTROL_GROUPS = "preferenceDisplayGroups";
    public static final String CONTROL_NOPREFS = "noPrefs";
    public static final String PARAM_PREF_COMPONENTID = "componentid";
    public static final String PARAM_PREF_CONTEXT = "context";

    private static final String ATTR_ID = "id";
    private static final String MSG_MISSING_ID = "MSG_MISSING_ID";
    private static final String MSG_NONUNIQUE_ID = "MSG_NONUNIQUE_ID";
    private static final String MSG_MISSING_GROUP_ID = "MSG_MISSING_ID";
    private static final String MSG_NONUNIQUE_GROUP_ID = "MSG_NONUNIQUE_GROUP_ID";
    private static final String MSG_REF_NOT_FOUND = "MSG_REF_NOT_FOUND";
    private static final String PREF_PREFERENCE = "preference";
    private static final String PREF_DISPLAY_GROUPS = "preferencedisplaygroups";
    private static final String PREF_GROUP = "group";
    private static final String PREF_GROUP_MEMBERS = "members";
    private static final String PREF_REFERENCE = "preference-ref";
    /**
     * Lookup path of the display-preferences configuration element, whose preference children
     * ColumnSelector searches by id.
     */
    public static final String XML_DISPLAY_PREFS = "component[id=display_preferences].preferences";

    public void onInit(ArgumentList args) {
        super.onInit(args);

        // set the scope to "user"
        PreferenceScope preferenceScopeControl = getPreferenceScopeControl();
        // The scope control is configured before initControls, because building the group map
        // reads the user-level component id and the preference definitions from it.
        preferenceScopeControl.setContext(getContext());
        preferenceScopeControl.setComponentId("_user_level_");
        preferenceScopeControl.setUserLevelPrefsComponent(getComponentId());

        initControls();
    }

    public boolean onCommitChanges() {
        // validate the selections
        if (!validatePreferences())
        {
            // A false return leaves every preference unsaved and sends no navigation notification.
            return false;
        }
        writePreferences();
        NavigationObservable observable = NavigationObservable.getObservable(this);
        observable.notifyObservers();

        return true;
    }

    public List getPrefNames() {
        List prefNames = new ArrayList();
        List list;
        // Flattens the groups in map order. Since readUserLevelPreferences rejects a preference
        // listed twice, each name appears only once.
        for (Iterator i = getPrefGroups().values().iterator(); i.hasNext(); prefNames.addAll(list))
            list = (List) i.next();

        return prefNames;
    }

    public Map getPrefGroups() {
        if (m_mapPrefGroups == null)
            readUserLevelPreferences();
        return m_mapPrefGroups;
    }

    /**
     * True only when the preference's configuration has a display_hint child whose value is
     * exactly hidden; a missing preference or hint gives false.
     */
    public boolean isHiddenType(String preferenceName) {
        boolean isHidden = false;
        IConfigElement configElem = getPreferenceScopeControl().getPreference(preferenceName);
        IConfigElement displayHintElem = null;
        if (configElem != null)
            displayHintElem = configElem.getChildElement("display_hint");
        String value = null;
        if (displayHintElem != null)
            value = displayHintElem.getValue();
        if (value != null && value.equals("hidden"))
            isHidden = true;
        return isHidden;
    }

    /**
     * Builds group id to member ids, leaving out a group without members; throws on a missing group
     * or member id, a duplicate group id, an unknown preference, or a preference listed in more
     * than one group.
     */
    protected void readUserLevelPreferences()
    {
        PreferenceScope preferenceScopeControl = getPreferenceScopeControl();
        // The path is built from the user-level component id set in onInit; for example, id
        // display_preferences gives component[id=display_preferences].preferencedisplaygroups. If
        // nothing is found, the map stays empty.
        IConfigElement dispPrefConfig = ConfigService.getConfigLookup().lookupElement("component[id=" + preferenceScopeControl.getUserLevelPrefsComponent() + "].preferencedisplaygroups", getContext());
        m_mapPrefGroups = new LinkedHashMap();
        // Collects preference ids across all groups, so a repeat in a later group is caught as
        // well as one within the same group.
        Set setMemberPrefs = new HashSet();
        if (dispPrefConfig != null)
        {
            Iterator itcGroup = dispPrefConfig.getChildElements("group");
            while (itcGroup.hasNext()) 
            {
                IConfigElement cfgGroup = (IConfigElement)itcGroup.next();
                String groupId = cfgGroup.getAttributeValue("id");
                if (groupId == null) 
                {
                    String args[] = {preferenceScopeControl.getComponentId()};
                    throw new WrapperRuntimeException(getString("MSG_MISSING_ID", args));
                }
                if (m_mapPrefGroups.containsKey(groupId)) 
                {
                    String args[] = {groupId, preferenceScopeControl.getComponentId()};
                    throw new WrapperRuntimeException(getString("MSG_NONUNIQUE_GROUP_ID", args));
                }
                IConfigElement cfgPrefs = cfgGroup.getChildElement("members");
                List listMemberPrefs = new ArrayList();
                if (cfgPrefs != null)
                {
                    Iterator itcPrefs = cfgPrefs.getChildElements("preference-ref");
                    while (itcPrefs.hasNext())
                    {
                        String prefId = ((IConfigElement)itcPrefs.next()).getAttributeValue("id");
                        if (prefId == null) 
                        {
                            String args[] = {preferenceScopeControl.getComponentId()};
                            throw new WrapperRuntimeException(getString("MSG_MISSING_ID", args));
                        }
                        // The not-found test runs before the duplicate test, so an unknown id is
                        // reported as not found even when it is repeated.
                        IConfigElement prefConfig = preferenceScopeControl.getPreference(prefId);
                        if (prefConfig == null) 
                        {
                            String args[] = {prefId, preferenceScopeControl.getComponentId()};
                            throw new WrapperRuntimeException(getString("MSG_REF_NOT_FOUND", args));
                        }
                        if (setMemberPrefs.contains(prefId)) 
                        {
                            String args[] = { prefId, preferenceScopeControl.getComponentId()};
                            throw new WrapperRuntimeException(getString("MSG_NONUNIQUE_ID", args));
                        }
                        listMemberPrefs.add(prefId);
                        setMemberPrefs.add(prefId);
                    }
                }
                // Groups keep their encounter order because the map is a LinkedHashMap. An empty
                // member list is stored here and removed after the loop.
                m_mapPrefGroups.put(groupId, listMemberPrefs);
            }
            // a group without members has nothing to show, and the groups tag needs a member in each
            m_mapPrefGroups.values().removeAll(Collections.singleton(Collections.EMPTY_LIST));
        }
    }

    protected void writePreferences() {
        // Fails before touching any control when no preference contract is available.
        if (EnvironmentService.getEnvironment().getPreferenceContract() == null)
            throw new WrapperRuntimeException("Unable to write the general preferences: Unable to retrieve the IPreference object.");
        String prefName;
        Preference pref;
        for (Iterator i = getPrefNames().iterator(); i.hasNext();) {
            prefName = (String) i.next();
            // Controls are found by the name Preference.getControlName builds from the preference
            // name and the _preference suffix, and a preference without such a control is skipped.
            pref = (Preference) getControl(Preference.getControlName(prefName, "_preference"), Preference.class);
            if (pref != null)
                pref.savePreference();
        }

    }

    private PreferenceScope getPreferenceScopeControl() {
        return (PreferenceScope) getControl(CONTROL_SCOPE, PreferenceScope.class);
    }

    private boolean validatePreferences() {
        boolean allSelectionsValid = true;
        // Checking continues after an invalid selection, and the result is false if any one
        // selection is invalid.
        for (Iterator i = getPrefNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            Preference pref = (Preference) getControl(Preference.getControlName(name, "_preference"), Preference.class);

            if (pref != null && !pref.isSelectionValid())
                allSelectionsValid = false;
        }

        return allSelectionsValid;
    }

    private void initControls() {
        // Preferences stay editable only when USER is among the contract's write-mode scopes;
        // otherwise each preference control is disabled.
        List validScopes = EnvironmentService.getEnvironment().getPreferenceContract().getWriteModePreferenceScopes();
        boolean isUserScopeAllowed = false;
        EnvironmentConfigScope configScope;
        for (Iterator i = validScopes.iterator(); i.hasNext();)
        {
            configScope = (EnvironmentConfigScope) i.next();
            if (configScope.equals(EnvironmentConfigScope.USER)) {
                isUserScopeAllowed = true;
                break;
            }
        }

        if (!isUserScopeAllowed) {
            for (Iterator it = getPrefNames().iterator(); it.hasNext(); ((Preference) getControl(Preference.getControlName((String) it.next(), "_preference"), Preference.class)).setEnabled(false));
        }
        PreferenceDisplayGroups prefGroups = (PreferenceDisplayGroups) getControl("preferenceDisplayGroups", PreferenceDisplayGroups.class);
        Map prefGroupsMap = getPrefGroups();
        prefGroups.setPreferenceGroupsMap(prefGroupsMap);
        // The noPrefs label is optional. When present, it is visible only when the map is empty,
        // either because no groups configuration was found or because no group has members.
        Label noPrefs = (Label) getControl("noPrefs", Label.class);
        if (noPrefs != null)
            noPrefs.setVisible(prefGroupsMap.isEmpty());
    }
}
