package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.CallbackDoneListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Edits a scope whose values are docbase names. The selection is kept as Entry objects, and the
 * editor launches the selector action to change it.
 */
public class PresetDocbaseNameScopeEditor
        extends Component
        implements IPresetScopeEditor, Observer
{
    //-------------------------------------------------------------------------
    // C O N S T A N T S
    //-------------------------------------------------------------------------

    // The Select locator radio button.
    public static final String APPLY_TO_CURRENT_RADIO = "currentdocbase";
    /**
     * Radio names for applying the preset to the current docbase or to all docbases. They are not
     * referenced in this class.
     */
    public static final String APPLY_TO_CURRENT_RADIO_LABEL = "currentdocbase_label";


    public static final String APPLY_TO_ALL_RADIO = "alldocbase";
    public static final String APPLY_TO_ALL_RADIO_LABEL = "alldocbase_label";

    // The docbase selector action.
    public static final String ACTION_NAME = "presetdocbaseselector";

    /***************************************************************************************
     * Controls
     **************************************************************************************/
    public static final String SELECT_DOCBASE = "__selectDocbase";
    public static final String DOCBASE_LABEL = "__docbaseLabel";

    public static final String STARTSWITH = "_docbaseStartsWith";
    public static final String NONE_SELECTED_PANEL = "none_selected_panel";
    public static final String SHOW_HIDE_PANEL = "show_hide_panel";
	public static final String SHOW_ALL_SELECTIONS_PANEL = "show_all_panel";
	public static final String SHOW_FORMATTED_SELECTIONS_PANEL = "show_formatted_selections_panel";
	public static final String LINK_FORMATTED_SELECTIONS = "link_formatted_selections";
	public static final String LINK_SELECTIONS = "link_selections";
	public static final String LINK_IMAGE = "link_image";
	private static final String SHOW_MORE_TRIANGLE_STYLE = "disclosureTriangleClosed";
	private static final String HIDE_MORE_TRIANGLE_STYLE = "disclosureTriangleOpen";

	private static final String SHOW_SELECTIONS_ELEMENT = "show_selections";

    //-------------------------------------------------------------------------
    // M E M B E R  V A R I A B L E S
    //-------------------------------------------------------------------------

    /*
     * Contain the implementation of the IPresetScopeEditor interface.
     */
    private PresetScopeEditorHelper m_editorHelper = null;

	/*
	 * List of Entry objects reflecting the current selection.
	 */
	private List<Entry> m_selection = Collections.emptyList();


	/*
	 * The plain text form of the selection.
	 */
	private Link m_selectionsLink = null;

	/*
	 * The formatted form of the selection.
	 */
	private Link m_formattedSelectionsLink = null;

	/*
	 * A flag to indicate if the formatted or selection panel should be
	 * displayed.
	 */
	private boolean m_showAllSelectionsPanel = false;

    //-------------------------------------------------------------------------
    // C O N S T R U C T O R
    //-------------------------------------------------------------------------

    public PresetDocbaseNameScopeEditor()
    {
        super();
    }

    //-------------------------------------------------------------------------
    // C O M P O N E N T  M E T H O D S
    //-------------------------------------------------------------------------

    @Override
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_editorHelper = new PresetScopeEditorHelper(this);
        // Config must be read before the scope definitions are used by setPresetPackage or
        // getPresetScopes.
        m_editorHelper.readConfig();

        // Do this prior to processing the package.
		m_showAllSelectionsPanel = getShowSelectionsDefault();
	    m_selectionsLink = (Link)getControl(LINK_SELECTIONS, Link.class);
	    m_formattedSelectionsLink = (Link)getControl(LINK_FORMATTED_SELECTIONS, Link.class);

        IPresetEditorContainer container = m_editorHelper.getPresetScopeContainer();
        PresetPackage pkg = container.getPresetPackage();

        // With no package the selection stays empty, and the "none selected" panel shows.
        if (pkg != null)
            setPresetPackage(pkg);

        setPanelVisibility();
        // Called once here to render the initial state. It flips m_showAllSelectionsPanel, so
        // after init the flag holds the opposite of the view that is shown.
        onExpandOrCollapseSelections(null, null);

        // Registered last, so no update is observed while init is still running.
        container.getPresetPackageObservable().addObserver(this);
    }

    /**
     * Through the observer interface updates notifications arrive
     * when there is a change in the preset package used. This
     * component does not maintain state and as such does not need to process
     * the change.
     */
    public void update(Observable o, Object arg)
    {

    }

    public void onSelectLocator(Button ctl, ArgumentList args)
    {
        ArgumentList focArgs = new ArgumentList();
        // The selector receives the current names as one comma-joined string, for example "a,b".
        focArgs.add("selections", entryToString(m_selection));

        ActionService.execute(ACTION_NAME, focArgs, getContext(), this,
                new CallbackDoneListener(this, "onReturnFromSelection"));
    }

    public void onReturnFromSelection(String strAction, boolean bSuccess, Map args)
    {
        // The key must match the one PresetDocbaseSelector passes to setReturnValue. A missing
        // value arrives as null and is treated as an empty selection.
        List<Entry> selectionMap = (List<Entry>)args.get("_DOCBASE_SELECTION_MAP");
	    updateSelectionFromMap(selectionMap);
        setPanelVisibility();
		// Rerenders the view that is already showing using the new selection, without switching
		// between full and formatted form.
		updateSelectionControls();
    }

	/**
	 * Toggles between the complete and the formatted text of the selection.
	 */
	public void onExpandOrCollapseSelections(Link ctl, ArgumentList args)
	{
		Link imgLink = (Link)getControl(LINK_IMAGE, Link.class);
		// The flag names the view to show now. Inverting it at the end makes the next click show
		// the other view.
		if (m_showAllSelectionsPanel)
		{
			m_selectionsLink.setLabel(entryToString(m_selection));
			m_selectionsLink.setToolTip(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
			imgLink.setCssClass(HIDE_MORE_TRIANGLE_STYLE);
			imgLink.setToolTip(getString("MSG_COLLAPSE_SELECTIONS_TIP"));
			((Panel)getControl(SHOW_ALL_SELECTIONS_PANEL, Panel.class)).setVisible(true);
			((Panel)getControl(SHOW_FORMATTED_SELECTIONS_PANEL, Panel.class)).setVisible(false);
		}
		else
		{
			m_formattedSelectionsLink.setLabel(entryToString(m_selection));
			m_formattedSelectionsLink.setToolTip(getString("MSG_SHOW_SELECTIONS_TIP"));
			imgLink.setCssClass(SHOW_MORE_TRIANGLE_STYLE);
			imgLink.setToolTip(getString("MSG_SHOW_SELECTIONS_TIP"));
			((Panel)getControl(SHOW_ALL_SELECTIONS_PANEL, Panel.class)).setVisible(false);
			((Panel)getControl(SHOW_FORMATTED_SELECTIONS_PANEL, Panel.class)).setVisible(true);
		}
		m_showAllSelectionsPanel = !m_showAllSelectionsPanel;
	}
    //-------------------------------------------------------------------------
    // P U B L I C  M E T H O D S
    //-------------------------------------------------------------------------

	public void updateSelectionFromMap(List<Entry> selectionList)
	{
		// Null and empty input are normalised to an empty selection, so m_selection is never null.
		if (selectionList == null || selectionList.isEmpty())
		{
			selectionList = Collections.emptyList();
		}
		setSelection(selectionList);
	}

	/**
	 * Joins names or descriptions with ", ". For example, entries a and b give "a, b". An empty
	 * selection gives an empty label.
	 */
	public void updateLabelWithSelection(Label docbaseLabel, boolean displayAsDescription)
	{
		StringBuilder sb = new StringBuilder("");
		// The variable really means "an entry has already been written": the separator goes before
		// every entry except the first.
		boolean first = false;
		for (Entry docbaseEntry : m_selection)
		{
			if (first)
			{
				sb.append(", ");
			} else
			{
				first = true;
			}
			sb.append(displayAsDescription ? docbaseEntry.getDescription() :
			                                 docbaseEntry.getName());
		}
		docbaseLabel.setLabel(sb.toString());
	}

	public void setSelection(List<Entry> selection)
	{
		// Copies the list, so later changes to the caller's list do not alter the selection.
		m_selection = new ArrayList(selection);
	}

    /*
     * Return the preset instance scope definition(s) in the editors scope,
     * based on the current selection.  Return an empty list if no current
     * selection.
     */
    public List<IPresetScopeProvider.PresetScope> getPresetScopes()
    {
        List<IPresetScopeProvider.PresetScope> result =
                new ArrayList<IPresetScopeProvider.PresetScope>();

        // Do not add scopes for no selection.
        if (!m_selection.isEmpty())
        {
            for (PresetScopeEditorHelper.ScopeDefinition scopeDef : m_editorHelper.getScopeDefinitions())
            {
                IPresetScopeProvider.PresetScope presetScope =
                        new IPresetScopeProvider.PresetScope(scopeDef.getName(), scopeDef.getPackageDefinitionName(),
                                                             getSelectionNames());
                result.add(presetScope);
            }
        }

        return (result);
    }

    //-------------------------------------------------------------------------
    // P R O T E C T E D  M E T H O D S
    //-------------------------------------------------------------------------

    /*
     * Process the given preset package to configure the editor based on the
     * scope information provided by the package.
     */
    protected void setPresetPackage(PresetPackage pkg)
    {
        List<Entry> entries = new ArrayList<Entry>();
        ScopeSet scopeSet = pkg.getConfigScope();

        if (scopeSet != null)
        {
            // Only package scopes whose names match a configured definition contribute values.
            // Each value becomes an Entry whose name and description are both that value.
            for (Object obj : scopeSet.getScopes())
            {
                Scope scope = (Scope)obj;
                String name = scope.getScopeDefinition().getName();

                for (PresetScopeEditorHelper.ScopeDefinition def : m_editorHelper.getScopeDefinitions())
                {
                    // Because we are getting the scope values from our own config
                    // file, we need to compare the preset package scope names with
                    // the config file scope scope names.
                    if (name.equals(def.getName()))
                    {
                        for (String value : (List<String>)scope.getValues())
                            entries.add(new Entry(value, value));
                        // Stops after the first matching definition, so values are not added twice
                        // when definitions share a name.
                        break;
                    }
                }
            }
        }
        // Replaces the selection even when no scope matched, which leaves it empty.
        setSelection(entries);
    }

    //-------------------------------------------------------------------------
    // P R I V A T E  M E T H O D S
    //-------------------------------------------------------------------------

    private void setPanelVisibility()
    {
	    if (m_selection.isEmpty())
	    {
	        getControl(NONE_SELECTED_PANEL, Panel.class).setVisible(true);
	        getControl(SHOW_HIDE_PANEL, Panel.class).setVisible(false);
	    }
	    else
	    {
	        getControl(NONE_SELECTED_PANEL, Panel.class).setVisible(false);
	        getControl(SHOW_HIDE_PANEL, Panel.class).setVisible(true);
	    }

    }

	private void updateSelectionControls()
	{
		// Pre-inverts the flag so the toggle that follows keeps the current view.
		m_showAllSelectionsPanel = !m_showAllSelectionsPanel;
		onExpandOrCollapseSelections(null, null);
	}

	private boolean getShowSelectionsDefault()
	{
		// Defaults to showing the formatted view when the show_selections element is absent.
		boolean shouldShowSelections = false;

		IConfigElement config = lookupElement(SHOW_SELECTIONS_ELEMENT);
		if (config != null)
		{
			shouldShowSelections = config.getValueAsBoolean();
		}

		return shouldShowSelections;
	}

    private String entryToString(List<Entry> entries)
    {
        List<String> docbaseNames = new ArrayList<String>();
        for (Entry entry : entries)
        {
            docbaseNames.add(entry.getName());
        }
        // Comma-joined with no space, unlike the label built in updateLabelWithSelection.
        return StringUtil.join(docbaseNames, ",");
    }

    private List<String> getSelectionNames()
    {
        List<String> result = new ArrayList<String>();

        for (Entry entry : m_selection)
            result.add(entry.getName());
        return (result);
    }

}
