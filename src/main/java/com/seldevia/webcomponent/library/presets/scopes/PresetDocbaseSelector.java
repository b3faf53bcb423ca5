package com.seldevia.webcomponent.library.presets.scopes;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.preset.Entry;
import com.seldevia.webcomponent.library.presets.items.MultiSelectorControlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the chosen docbases under "_DOCBASE_SELECTION_MAP" both on commit and on cancel.
 */
public class PresetDocbaseSelector
        extends Component
/**---------------------------------------------------------------------------
 * PresetDocbaseSelector is the component that gets launched as an action
 * from the docbase name scope editor (PresetDocbaseNameScopeEditor).  It
 * displays a list of the available docbase names, and allows the user to select one or more docbases to use
 * for preset selection.
 *----------------------------------------------------------------------------*/
{
    //-------------------------------------------------------------------------
    // C O N S T A N T S
    //-------------------------------------------------------------------------

    /****************************************************************************
     * Controls
     ***************************************************************************/
    public static final String DOCBASE_LIST_SELECTOR = "_docbaselistselector";
    public static final String DOCBASE_PANEL = "_docbasePanel";
    public static final String STARTSWITH = "_docbaseStartsWith";

    //-------------------------------------------------------------------------
    // M E M B E R  V A R I A B L E S
    //-------------------------------------------------------------------------
    /*
     * Display selected docbases
     */
    private MultiSelectorControlHelper m_multiSelectorHelper;


	/**
	 * Value from the starts-with text filter.
	 */
	private String m_strStartsWith = null;

	/**
	 * List of all docbase Entries seen.
	 */
	private List<Entry> m_allDocbaseEntries = null;

    //-------------------------------------------------------------------------
    // C O N S T R U C T O R
    //-------------------------------------------------------------------------

    /**
     * Default constructor
     */
    public PresetDocbaseSelector()
    {
        super();
    }

    //-------------------------------------------------------------------------
    // C O M P O N E N T  M E T H O D S
    //-------------------------------------------------------------------------
    /*
     * When entering this component ...
     * 01 ) Initialize the component.
     * 02 ) Fill the MultiSelectorControl with all the available docbase()-s.
     * 03 ) Dissect the selection argument and use them to fill the MultiSelectorControl.
     * 04 ) Update the MultiSelectorControl according the selection.
     */
    @Override
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
		// This is a comma-joined list of docbase names built by the scope editor. It is null when
		// the argument is absent.
		String strDocbaseSelection = args.get("selections");

        m_multiSelectorHelper = new MultiSelectorControlHelper(this, DOCBASE_LIST_SELECTOR);
        // No filter has been set yet, so every available docbase is listed.
        m_multiSelectorHelper.getControl().setItems(
                MultiSelectorControlHelper.entryToStringArray(getAllDocbaseEntries()));

        // Set the labels and the tooltip of the MultiSelectControl.
        m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
        m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));
        m_multiSelectorHelper.getControl().getItemsListBoxControl().setToolTip(getString("MSG_SELECTED_LABEL_TIP"));

        // Selection string to String Array
		m_multiSelectorHelper.getControl().setSelectedItems(
		        MultiSelectorControlHelper.entryToStringArray(
		        MultiSelectorControlHelper.StringToEntry(strDocbaseSelection)));

		// Syncs the helper's selection with the preselected items, so that cancelling right away
		// returns the incoming selection.
		m_multiSelectorHelper.updateSelection();
    }

    @Override
	public boolean onCommitChanges()
	{
        // Refreshes the helper's selection from the control before it is returned.
        m_multiSelectorHelper.updateSelection();
        setReturnValue("_DOCBASE_SELECTION_MAP",
                MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection()));
	    return true;
	}

	@Override
	public boolean onCancelChanges()
	{
        // Cancel returns the helper's last synced selection, and does not refresh it from the
        // control first.
        setReturnValue("_DOCBASE_SELECTION_MAP",
                MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection()));
	    return true;
	}

	public void onClickStartsWith (Button ctl, ArgumentList args)
	{
	    // The filter only lasts for the next listing, because getAllDocbaseEntries clears it
	    // afterwards.
	    setStartsWith(((Text)getControl(STARTSWITH, Text.class)).getValue());
        m_multiSelectorHelper.getControl().setItems(
                MultiSelectorControlHelper.entryToStringArray(getAllDocbaseEntries()));
	}

    //-------------------------------------------------------------------------
    // P R I V A T E  M E T H O D S
    //-------------------------------------------------------------------------
    /**
     * Get the available Docbases from the VisibleRepositoryService that match
     * the current starts-with filter, then clear the filter.
     * @return List of the matching available Docbases
     */
	private List<Entry> getAllDocbaseEntries()
	{
		// Rebuilt on each call, so it holds only the entries that matched the filter in effect at
		// that moment.
		m_allDocbaseEntries = new ArrayList<Entry>();
		VisibleRepositoryService vrService = VisibleRepositoryService.getInstance();
		List<String> allDocbases = vrService.getAvailableDocbases();    // Request from available services

        for (String docbaseName : allDocbases)
		{
			if (isValidAvailableEntry(docbaseName))
			{
			    Entry entry = new Entry(docbaseName, docbaseName);
				m_allDocbaseEntries.add(entry);
			}
		}
		// Clears the filter once it has been applied. Any later call lists every docbase unless a
		// new filter is set before it.
		setStartsWith(null);
		return m_allDocbaseEntries;
	}

    /**
     * Check if the docbase name matches the current starts-with filter.
     * @param id the docbase name
     * @return true if no filter is set or the name starts with the filter
     */
    private boolean isValidAvailableEntry(String id)
	{
		boolean valid = true;
		String startsWithText = getStartsWith();
		// A null or empty filter matches every name. Matching is case-sensitive, so the filter
		// "ab" does not match the name "Abc".
		if (startsWithText != null && startsWithText.length() > 0)
        {
			if (!id.startsWith(startsWithText))
            {
				valid = false;
            }
        }
        return(valid);
    }

	private String getStartsWith()
	{
		return (m_strStartsWith);
	}

	private void setStartsWith(String value)
	{
		m_strStartsWith = value;
	}
}
