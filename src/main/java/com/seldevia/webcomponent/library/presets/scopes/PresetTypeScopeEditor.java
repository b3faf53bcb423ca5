/*
 * Lets a user pick types as the scope of a preset package and reports the chosen type names back
 * as preset scopes. On init it reads the scope definitions from configuration and loads any types
 * already stored in the container's package into a LocatorHelper selection. It then shows either a
 * "none selected" panel or an expandable list of names. Selecting opens a multi-select type
 * locator action; its result returns through onComplete, which rebuilds the selection with type
 * descriptions and refreshes the controls. Type names map to descriptions and ids through a cache
 * of the repository type list, built on first use and kept per component.
 */
package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.fc.common.DfException;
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
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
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
public class PresetTypeScopeEditor extends Component implements IPresetScopeEditor, Observer, IActionCompleteListener
{

    /**
     * Same action name that onSelectLocator passes as a literal to ActionService.execute.
     */
    public static final String ACTION_NAME = "presetobjecttypelocator";
    public static final String SELECT_TYPE = "selectType";
    public static final String TYPE_LABEL = "typeLabel";
    /**
     * Names passed to getControl for the panels and links this component shows, hides and
     * relabels.
     */
    public static final String NONE_SELECTED_PANEL = "none_selected_panel";
    public static final String SHOW_HIDE_PANEL = "show_hide_panel";
    public static final String SHOW_ALL_SELECTIONS_PANEL = "show_all_panel";
    public static final String SHOW_FORMATTED_SELECTIONS_PANEL = "show_formatted_selections_panel";
    public static final String LINK_FORMATTED_SELECTIONS = "link_formatted_selections";
    public static final String LINK_SELECTIONS = "link_selections";
    public static final String LINK_IMAGE = "link_image";

    /**
     * Supplies the container and the configured scope definitions that setPresetPackage and
     * getPresetScopes both iterate.
     */
    private PresetScopeEditorHelper m_editorHelper;
    /**
     * Holds the current selection of type entries; setPresetPackage and onComplete replace it, and
     * the panels and labels are drawn from it.
     */
    private LocatorHelper m_locatorHelper;
    private Link m_selectionsLink;
    private Link m_formattedSelectionsLink;
    /**
     * Tells onExpandOrCollapseSelections which view to draw on its next call; that call inverts
     * it, so between requests it is the opposite of what is shown. Example: default true, onInit
     * draws the full list and leaves false, the first click draws the formatted view and leaves
     * true.
     */
    private boolean m_showAllSelectionsPanel;

     public PresetTypeScopeEditor()
    {
        m_selectionsLink = null;
        m_formattedSelectionsLink = null;
        m_showAllSelectionsPanel = false;
        m_allTypeInfo = null;
    }

    /**
     * Order matters: the editor helper must read its config before setPresetPackage walks the
     * definitions, and the locator helper and links must exist before the panels are drawn.
     */
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        m_editorHelper = new PresetScopeEditorHelper(this);
        m_editorHelper.readConfig();
        m_locatorHelper = new LocatorHelper();
        // The configured default is read before the first toggle, because that toggle consumes the
        // flag.
        m_showAllSelectionsPanel = getShowSelectionsDefault();
        m_selectionsLink = (Link)getControl(LINK_SELECTIONS, com.seldevia.web.form.control.Link.class);
        m_formattedSelectionsLink = (Link)getControl(LINK_FORMATTED_SELECTIONS, com.seldevia.web.form.control.Link.class);
        IPresetEditorContainer ipreseteditorcontainer = m_editorHelper.getPresetScopeContainer();
        PresetPackage presetpackage = ipreseteditorcontainer.getPresetPackage();
        // With no package the selection stays as LocatorHelper starts it, and setPanelVisibility
        // decides from that.
        if(presetpackage != null)
            setPresetPackage(presetpackage);
        setPanelVisibility();
        // Draws the initial view from the default and inverts the flag, so with show_selections
        // true the full list shows first and the next click collapses it.
        onExpandOrCollapseSelections(null, null);
        Observable observable = ipreseteditorcontainer.getPresetPackageObservable();
        // Registration comes after setup, so any notification finds the helpers and controls
        // already assigned.
        observable.addObserver(this);
    }

    public void update(Observable observable, Object arg)
    {
    }

    public java.util.List<IPresetScopeProvider.PresetScope> getPresetScopes()
    {
        java.util.List<IPresetScopeProvider.PresetScope> results = new ArrayList<IPresetScopeProvider.PresetScope>();
        // An empty selection yields an empty list, so no scope is reported at all.
        if(!m_locatorHelper.getSelectionNames().isEmpty())
        {
            // Each configured definition gets the same full list of names; with two definitions
            // and types t1, t2 the result is two scopes, each holding [t1, t2].
            for(PresetScopeEditorHelper.ScopeDefinition scopeDef : m_editorHelper.getScopeDefinitions())
                results.add(new IPresetScopeProvider.PresetScope(scopeDef.getName(), scopeDef.getPackageDefinitionName(), m_locatorHelper.getSelectionNames()));

        }
        return results;
    }

    public void onSelectLocator(Button button, ArgumentList argumentlist)
    {
        ArgumentList arguments = new ArgumentList();
        arguments.add("multiselect", "true");
        // The current selection ids are sent under selectedobjectids after
        // PresetUtils.validateIdAsString is applied for dm_type.
        arguments.add("selectedobjectids", PresetUtils.validateIdAsString("dm_type", m_locatorHelper.getSelectionIds()));
        // This component is passed as the completion listener, so the locator's result comes back
        // through onComplete.
        ActionService.execute("presetobjecttypelocator", arguments, getContext(), this, this);
    }

    public void onComplete(String requestId, boolean confirm, Map results)
    {
        // Without a locator result set under this key, the selection and controls are left as they
        // were.
        LocatorItemResultSet resultSet = (LocatorItemResultSet)results.get("_locator_sel");
        if(resultSet != null)
        {
            // The selection is merged from the map by the name attribute before first() is
            // checked, so it changes even when no entries are rebuilt.
            m_locatorHelper.updateSelectionFromMap(results, "name");
            // When the result set has a first row, each entry is rebuilt with the same id and name
            // plus a description from the type cache.
            if(resultSet.first())
            {
                java.util.List<LocatorHelper.ObjectEntry> selection = m_locatorHelper.getSelection();
                java.util.List<LocatorHelper.ObjectEntry> newSelection = new ArrayList<LocatorHelper.ObjectEntry>();
                LocatorHelper.ObjectEntry entry;
                // getTypeDescription falls back to the type name itself for types missing from the
                // cache.
                for(Iterator<LocatorHelper.ObjectEntry> itp = selection.iterator(); itp.hasNext(); newSelection.add(new LocatorHelper.ObjectEntry(entry.getId(), entry.getName(), getTypeDescription(entry.getName()))))
                    entry = (LocatorHelper.ObjectEntry)itp.next();

                m_locatorHelper.setSelection(newSelection);
            }
            // Panels first, then labels: updateSelectionControls redraws the current view with the
            // new names without changing which view is open.
            setPanelVisibility();
            updateSelectionControls();
        }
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
        // Inverting after drawing makes the next call, a user click, switch to the other view.
        m_showAllSelectionsPanel = !m_showAllSelectionsPanel;
    }

    protected void setPresetPackage(PresetPackage presetpackage)
    {
        java.util.List<LocatorHelper.ObjectEntry> newSelection = new ArrayList<LocatorHelper.ObjectEntry>();
        // A null config scope leaves the new list empty, which still replaces any previous
        // selection below.
        ScopeSet scopeSet = presetpackage.getConfigScope();
        if(scopeSet != null)
        {
            for(Iterator iterator = scopeSet.getScopes().iterator(); iterator.hasNext();)
            {
                Scope scope = (Scope)iterator.next();
                String name = scope.getScopeDefinition().getName();
                Iterator definitions = m_editorHelper.getScopeDefinitions().iterator();
                while(definitions.hasNext()) 
                {
                    PresetScopeEditorHelper.ScopeDefinition def = (PresetScopeEditorHelper.ScopeDefinition)definitions.next();
                    // Scopes whose definition name matches no configured definition add nothing.
                    if(name.equals(def.getName()))
                    {
                        String value;
                        // Each stored value is a type name; its id comes from getTypeId, which may
                        // query the repository, and its description from the cache.
                        for(Iterator scopeValues = scope.getValues().iterator(); scopeValues.hasNext(); newSelection.add(new LocatorHelper.ObjectEntry(getTypeId(value), value, getTypeDescription(value))))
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

    private String getTypeDescription(String strTypeName)
    {
        Map allTypes = getAllTypeInfo();
        LocatorHelper.ObjectEntry entry = (LocatorHelper.ObjectEntry)allTypes.get(strTypeName);
        if(entry == null)
            return strTypeName;
        else
            return entry.getDescription();
    }

    private String getTypeId(String strTypeName)
    {
        Map allTypes = getAllTypeInfo();
        LocatorHelper.ObjectEntry entry = (LocatorHelper.ObjectEntry)allTypes.get(strTypeName);
        // Stays null when the type name is not in the cached type list; no query is made then.
        String strTypeId = null;
        if(entry != null)
        {
            strTypeId = entry.getId();
            // Ids are resolved only on demand, because the cache is built without ids.
            if(strTypeId == null)
            {
                try
                {
                    // Example: type my_doc gives the qualification dm_type where name ='my_doc'.
                    strTypeId = getDfSession().getIdByQualification((new StringBuilder()).append("dm_type where name ='").append(escapeQuotes(strTypeName)).append("'").toString()).toString();
                }
                catch(DfException e)
                {
                    throw new WrapperRuntimeException(e);
                }
                // The cache entry is replaced with one holding the fetched id and the old
                // description, so later calls for this name skip the query.
                allTypes.put(strTypeName, new LocatorHelper.ObjectEntry(strTypeId, null, entry.getDescription()));
            }
        }
        return strTypeId;
    }

    // Doubles single quotes so the value can be embedded in a DQL string literal
    private static String escapeQuotes(String value)
    {
        // Example: a'b becomes a''b; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    private Map<String, LocatorHelper.ObjectEntry> getAllTypeInfo()
    {
        // The map is built once per component and reused by getTypeDescription and getTypeId.
        if(m_allTypeInfo == null)
        {
            try
            {
                // If fetching the list throws, m_allTypeInfo is still null and the next call tries
                // again.
                List<TypeUtil.TypeItem> items = TypeUtil.getTypeList(null, null);
                m_allTypeInfo = new HashMap<String, LocatorHelper.ObjectEntry>();
                for(Iterator<TypeUtil.TypeItem> itp = items.iterator(); itp.hasNext();)
                {
                    TypeUtil.TypeItem item = (TypeUtil.TypeItem)itp.next();
                    // Entries start with only a description; getTypeId fills in ids later, one
                    // name at a time.
                    LocatorHelper.ObjectEntry entry = new LocatorHelper.ObjectEntry(null, null, item.getDescription());
                    m_allTypeInfo.put(item.getName(), entry);
                }

            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        return m_allTypeInfo;
    }

    private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";
    private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";
    private static final String SHOW_SELECTIONS_ELEMENT = "show_selections";
    /**
     * Cache keyed by type name; the constructor sets it to null so getAllTypeInfo builds it on
     * first use.
     */
    private Map<String, LocatorHelper.ObjectEntry> m_allTypeInfo;

}
