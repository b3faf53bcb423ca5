/*
 * Lets a user pick users, groups and roles as preset scopes and turns that mixed selection into
 * one scope per configured scope kind. On init it reads the scope definitions, loads the names
 * stored in the container's package (resolving each to an id by a repository query) and draws
 * either a "none selected" panel or an expandable list. A multi-select user-or-group locator
 * action supplies new picks through onComplete, which merges them and refreshes the controls. When
 * scopes are requested, each selected id is validated and classified as user, group or role by
 * fetching the object. The classified names are then handed out per definition.
 */
package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.presets.LocatorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * One component acts as scope editor, package observer and action-completion listener, so it both
 * launches the locator action and receives its result.
 */
public class PresetUserGroupRoleScopeEditor extends Component implements IPresetScopeEditor, Observer, IActionCompleteListener
{

    /**
     * Same action name that onSelectLocator passes as a literal to ActionService.execute.
     */
    public static final String ACTION_NAME = "presetuserorgrouplocator";
    public static final String NONE_SELECTED_PANEL = "none_selected_panel";
    public static final String SHOW_HIDE_PANEL = "show_hide_panel";
    public static final String SHOW_ALL_SELECTIONS_PANEL = "show_all_panel";
    public static final String SHOW_FORMATTED_SELECTIONS_PANEL = "show_formatted_selections_panel";
    public static final String LINK_FORMATTED_SELECTIONS = "link_formatted_selections";
    public static final String LINK_SELECTIONS = "link_selections";
    public static final String LINK_IMAGE = "link_image";

    /**
     * Supplies the container and the configured scope definitions; getPresetScopes honours only
     * definitions named group, user or role.
     */
    private PresetScopeEditorHelper m_editorHelper;
    /**
     * Holds one mixed selection of user, group and role entries; the kind of each entry is worked
     * out only in getValidNames.
     */
    private LocatorHelper m_locatorHelper;
    private Link m_selectionsLink;
    private Link m_formattedSelectionsLink;
    /**
     * Tells onExpandOrCollapseSelections which view to draw next; that call inverts it, so between
     * requests it is the opposite of what is shown.
     */
    private boolean m_showAllSelectionsPanel;

     public PresetUserGroupRoleScopeEditor()
    {
        m_selectionsLink = null;
        m_formattedSelectionsLink = null;
        m_showAllSelectionsPanel = false;
    }

    /**
     * Order matters: config is read before setPresetPackage walks the definitions, and the locator
     * helper and links exist before the first draw.
     */
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        m_editorHelper = new PresetScopeEditorHelper(this);
        m_editorHelper.readConfig();
        m_locatorHelper = new LocatorHelper();
        m_showAllSelectionsPanel = getShowSelectionsDefault();
        m_selectionsLink = (Link)getControl(LINK_SELECTIONS, com.seldevia.web.form.control.Link.class);
        m_formattedSelectionsLink = (Link)getControl(LINK_FORMATTED_SELECTIONS, com.seldevia.web.form.control.Link.class);
        IPresetEditorContainer ipreseteditorcontainer = m_editorHelper.getPresetScopeContainer();
        PresetPackage presetpackage = ipreseteditorcontainer.getPresetPackage();
        if(presetpackage != null)
            setPresetPackage(presetpackage);
        setPanelVisibility();
        // Draws the view chosen by show_selections and inverts the flag, so the next click shows
        // the other view.
        onExpandOrCollapseSelections(null, null);
        Observable observable = ipreseteditorcontainer.getPresetPackageObservable();
        // Registration comes after setup, so any notification finds the helpers and controls
        // already assigned.
        observable.addObserver(this);
    }

    public void update(Observable observable, Object arg)
    {
    }

    public void onSelectLocator(Button button, ArgumentList argumentlist)
    {
        // The same ids are validated twice, once as groups and once as users; when both strings
        // are non-null they are sent as groups, a comma, then users.
        java.util.List<String> selectedIds = m_locatorHelper.getSelectionIds();
        String groupIds = PresetUtils.validateIdAsString("dm_group", selectedIds);
        String userIds = PresetUtils.validateIdAsString("dm_user", selectedIds);
        if(groupIds != null && userIds != null)
            groupIds = (new StringBuilder()).append(groupIds).append(",").append(userIds).toString();
        ArgumentList arguments = new ArgumentList();
        arguments.add("multiselect", "true");
        arguments.add("selectedobjectids", groupIds);
        // This component is passed as the completion listener, so the locator's result comes back
        // through onComplete.
        ActionService.execute("presetuserorgrouplocator", arguments, getContext(), this, this);
    }

    public void onComplete(String action, boolean success, Map map)
    {
        // Entries are merged by object_name; then panels are redrawn and labels refreshed without
        // changing which view is open.
        m_locatorHelper.updateSelectionFromMap(map, "object_name");
        setPanelVisibility();
        updateSelectionControls();
    }

    public void onExpandOrCollapseSelections(Link link, ArgumentList argumentList)
    {
        Link showHideLink = (Link)getControl(LINK_IMAGE, com.seldevia.web.form.control.Link.class);
        // True draws the full list with the open triangle; false draws the formatted list with the
        // closed triangle and the show tip.
        if(m_showAllSelectionsPanel)
        {
            m_selectionsLink.setLabel(m_locatorHelper.getSelectionNamesAsString());
            m_selectionsLink.setToolTip(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
            showHideLink.setCssClass("disclosureTriangleOpen");
            showHideLink.setToolTip(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
            ((Panel)getControl(SHOW_ALL_SELECTIONS_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(true);
            ((Panel)getControl(SHOW_FORMATTED_SELECTIONS_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(false);
        } else
        {
            m_formattedSelectionsLink.setLabel(m_locatorHelper.getSelectionNamesAsString());
            m_formattedSelectionsLink.setToolTip(getString("MSG_SHOW_SELECTIONS_TIP"));
            showHideLink.setCssClass("disclosureTriangleClosed");
            showHideLink.setToolTip(getString("MSG_SHOW_SELECTIONS_TIP"));
            ((Panel)getControl(SHOW_ALL_SELECTIONS_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(false);
            ((Panel)getControl(SHOW_FORMATTED_SELECTIONS_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(true);
        }
        // Inverting after drawing makes the next user click switch to the other view.
        m_showAllSelectionsPanel = !m_showAllSelectionsPanel;
    }

    public java.util.List<IPresetScopeProvider.PresetScope> getPresetScopes()
    {
        ArrayList<IPresetScopeProvider.PresetScope> results = new ArrayList<IPresetScopeProvider.PresetScope>();
        // The map always has all three keys, so the lists below are never null, though any may be
        // empty.
        Map<String, List<String>> validNamesMap = getValidNames(m_locatorHelper.getSelection());
        java.util.List<String> users = (java.util.List<String>)validNamesMap.get("user");
        java.util.List<String> groups = (java.util.List<String>)validNamesMap.get("group");
        java.util.List<String> roles = (java.util.List<String>)validNamesMap.get("role");
        // Only definitions named group, user or role with a non-empty list produce a scope.
        // Example: selection u1 (user), g1 (group), r1 (role) with definitions user and group
        // gives user [u1] and group [g1]; r1 is dropped.
        for(PresetScopeEditorHelper.ScopeDefinition scopeDef : m_editorHelper.getScopeDefinitions())
        {
            String name = scopeDef.getName();
            java.util.List<String> selections = null;
            if(name.equals("group") && !groups.isEmpty())
                selections = groups;
            else
            if(name.equals("user") && !users.isEmpty())
                selections = users;
            else
            if(name.equals("role") && !roles.isEmpty())
                selections = roles;
            if(selections != null)
                results.add(new IPresetScopeProvider.PresetScope(scopeDef.getName(), scopeDef.getPackageDefinitionName(), selections));
        }

        return results;
    }

    protected void setPresetPackage(PresetPackage presetpackage)
    {
        java.util.List<LocatorHelper.ObjectEntry> newSelection = new ArrayList<LocatorHelper.ObjectEntry>();
        // A null config scope leaves the new list empty, which still replaces any previous
        // selection below.
        ScopeSet scopeSet = presetpackage.getConfigScope();
        if(scopeSet != null)
        {
            for(Iterator itr = scopeSet.getScopes().iterator(); itr.hasNext();)
            {
                Scope scope = (Scope)itr.next();
                String name = scope.getScopeDefinition().getName();
                Iterator definitions = m_editorHelper.getScopeDefinitions().iterator();
                while(definitions.hasNext()) 
                {
                    PresetScopeEditorHelper.ScopeDefinition def = (PresetScopeEditorHelper.ScopeDefinition)definitions.next();
                    // Scopes whose definition name matches no configured definition add nothing;
                    // the scope name also tells getIdFromName which type to query.
                    if(name.equals(def.getName()))
                    {
                        String value;
                        // Entries get an id from a query and the stored value as name, with null
                        // as the third argument.
                        for(Iterator scopeValues = scope.getValues().iterator(); scopeValues.hasNext(); newSelection.add(new LocatorHelper.ObjectEntry(getIdFromName(value, name), value, null)))
                            value = (String)scopeValues.next();

                        // Stops at the first matching definition, so a name listed twice in the
                        // configuration adds its values only once.
                        break;
                    }
                }
            }

        }
        m_locatorHelper.setSelection(newSelection);
    }

    private void setPanelVisibility()
    {
        // Exactly one of the two panels is visible: the none-selected panel for an empty
        // selection, otherwise the show/hide panel.
        if(m_locatorHelper.getSelection().isEmpty())
        {
            ((Panel)getControl(NONE_SELECTED_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(true);
            ((Panel)getControl(SHOW_HIDE_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(false);
        } else
        {
            ((Panel)getControl(NONE_SELECTED_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(false);
            ((Panel)getControl(SHOW_HIDE_PANEL, com.seldevia.web.form.control.Panel.class)).setVisible(true);
        }
    }

    // Pre-flip the flag so the following toggle keeps the current panel state while refreshing the labels
    private void updateSelectionControls()
    {
        m_showAllSelectionsPanel = !m_showAllSelectionsPanel;
        onExpandOrCollapseSelections(null, null);
    }

    private boolean getShowSelectionsDefault()
    {
        // A missing show_selections element means the formatted view is drawn first.
        boolean showSelections = false;
        IConfigElement lookupElement = lookupElement("show_selections");
        if(lookupElement != null)
            showSelections = lookupElement.getValueAsBoolean();
        return showSelections;
    }

    private String getIdFromName(String strName, String strScope)
    {
        String strSqlType = "dm_";
        String strObject = strSqlType + strScope;
        String strNameAttr = "user_name";
        // Any scope other than user, such as group or role, is looked up among dm_group by
        // group_name. Example: ("r1", "role") queries dm_group where group_name='r1'.
        if(!strScope.trim().equalsIgnoreCase("user"))
        {
            strObject = "dm_group";
            strNameAttr = "group_name";
        }
        try
        {
            // The name is quote-escaped before being placed in the literal; a DfException is
            // rethrown unchecked.
            return getDfSession().getIdByQualification((new StringBuilder()).append(strObject).append(" where ").append(strNameAttr).append("=").append("'").append(escapeQuotes(strName)).append("'").toString()).toString();
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    // Doubles single quotes so the value can be embedded in a DQL string literal
    private static String escapeQuotes(String value)
    {
        // Example: a'b becomes a''b; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns a map with the keys group, role and user, each holding the names of the selected
     * entries of that kind. Ids are collected once, with an id-to-name map; for a repeated id the
     * last name wins. Ids that PresetUtils.validateId returns for dm_group are classified by
     * fetching each object. Ids it returns for dm_user are taken as users directly.
     */
    private Map<String, List<String>> getValidNames(List<LocatorHelper.ObjectEntry> selections)
    {
        java.util.List<String> validUserNames = new ArrayList<String>();
        java.util.List<String> validGroupNames = new ArrayList<String>();
        java.util.List<String> validRoleNames = new ArrayList<String>();
        java.util.List<String> groupAndRoleIds = new ArrayList<String>();
        Map<String, String> groupAndRoleNames = new HashMap<String, String>();
        Map<String, List<String>> results = new HashMap<String, List<String>>();
        for(Iterator<LocatorHelper.ObjectEntry> itp = selections.iterator(); itp.hasNext();)
        {
            LocatorHelper.ObjectEntry entry = (LocatorHelper.ObjectEntry)itp.next();
            groupAndRoleIds.add(entry.getId());
            groupAndRoleNames.put(entry.getId(), entry.getName());
        }

        // One object fetch per returned id; a result other than group or role adds the name to
        // neither list.
        for(Iterator itr = PresetUtils.validateId("dm_group", groupAndRoleIds).iterator(); itr.hasNext();)
        {
            String id = (String)itr.next();
            String name = (String)groupAndRoleNames.get(id);
            String type = getUserGroupRole(id);
            if("group".equals(type))
                validGroupNames.add(name);
            else
            if("role".equals(type))
                validRoleNames.add(name);
        }

        for(Iterator itr = PresetUtils.validateId("dm_user", groupAndRoleIds).iterator(); itr.hasNext();)
        {
            String id = (String)itr.next();
            validUserNames.add((String)groupAndRoleNames.get(id));
        }

        results.put("group", validGroupNames);
        results.put("role", validRoleNames);
        results.put("user", validUserNames);
        return results;
    }

    /**
     * Fetches the object and classifies it by its type name, compared ignoring case. dm_group
     * gives group, or role when its group class is role; dm_user gives user.
     */
    private String getUserGroupRole(String strObjectId)
    {
        String strReturn = null;
        IDfPersistentObject object;
        try
        {
            object = getDfSession().getObject(new DfId(strObjectId));
            // Only a type name of exactly dm_group or dm_user is matched here; a subtype's name
            // falls to the last branch.
            if(((IDfPersistentObject) (object)).getType().getName().equalsIgnoreCase("dm_group"))
            {
                strReturn = "group";
                IDfGroup groupObj = (IDfGroup)object;
                groupObj.fetch("dm_group");
                if(groupObj.getGroupClass() != null && groupObj.getGroupClass().equalsIgnoreCase("role"))
                    strReturn = "role";
            } else
            if(((IDfPersistentObject) (object)).getType().getName().equalsIgnoreCase("dm_user"))
                strReturn = "user";
            else
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_INVALID_SCOPE", null);
            return strReturn;
        }
        catch(DfException e)
        {
            // Repository failures are rethrown unchecked, so a failed fetch aborts the whole
            // getPresetScopes call.
            throw new WrapperRuntimeException(e);
        }

    }

    private static final String GROUP = "group";
    private static final String ROLE = "role";
    private static final String ROLE_CLASS = "role";
    private static final String USER = "user";
    private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";
    private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";
    private static final String SHOW_SELECTIONS_ELEMENT = "show_selections";
}
