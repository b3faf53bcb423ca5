/*
 * Backs a search preferences form where the user picks one of three search scopes through radios:
 * favorite repositories, the current repository, or a hand-picked set of repository paths plus
 * optional external sources. onInit loads the saved option and four source lists from the
 * SearchSourceService singleton, then fills the radios, the repository tree, the selected-paths
 * list box and the external-source multiselector. The picked repository paths live in
 * m_arrFavoriteSearchSourceData and are mirrored into the "hiddenText" hidden field as one
 * "//"-joined string. Handlers that read the page first rebuild the list from that field, so it
 * carries the selection between requests. onCommitChanges reads the radios, checks that a
 * specific-sources choice is not empty, and writes the result back to the service; an error key
 * set there is shown once by onRender.
 */
package com.seldevia.webcomponent.environment.preferences.searchsources;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.MultiDocbaseTree;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.repository.VisibleRepositoryService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchSourcesPreferences extends Component
{
    /**
     * Control lookups in the methods below pass literal names equal to these values rather than
     * the constants, so changing a constant alone does not change which control is found.
     */
    public static final String CONTROL_REPOSITORY_TREE = "searchsourcestree";
    public static final String CONTROL_REPOSITORY_TREE_TITLE = "searchsourcetitle";
    public static final String CONTROL_REPOSITORY_LISTBOX = "searchsourceslistbox";
    public static final String CONTROL_REPOSITORY_LISTBOX_TITLE = "selectedsearchsourcetitle";
    public static final String CONTROL_ADD_BUTTON = "searchsourcesaddbutton";
    public static final String CONTROL_REMOVE_BUTTON = "searchsourcesremovebutton";
    public static final String CONTROL_EXTERNAL_SOURCES_PANEL = "externalsourcespanel";
    public static final String CONTROL_EXTERNAL_SOURCES_SELECTOR = "externalsearchsourcesselector";
    public static final String CONTROL_PREF_FAVORITE_REPOSITORIES = "favorite_repositories";
    public static final String CONTROL_PREF_CURRENT_REPOSITORY = "current_repository";
    public static final String CONTROL_PREF_FAVORITE_SEARCH_SOURCES = "favorite_search_sources";
    public static final String CONTROL_PREF_ERROR_MSG = "errorsearchsources";
    public static final String CONTROL_BUTTON_RESTORE = "sourcesrestorebutton";
    public static final String CONTROL_PANEL_LOCATIONS = "locationspanel";
    public static final String CONTROL_PANEL_HIDE = "sourceshidepanel";
    public static final String CONTROL_BUTTON_MORELESS = "morelessbutton";
    public static final String CONTROL_LISTBOX_SELECTED_VALUES = "listBoxSelectedValues";
    public static final String HIDDEN_TEXT = "hiddenText";
    public static final String SOURCES_SEPARATOR_BEGIN = "(";
    public static final String SOURCES_SEPARATOR_END = ")";
    public static final String SOURCES_SEPARATOR = ", ";
    public static final String FORMATTER_POSTFIX = "...)";
    /**
     * RepositoryPath entries picked as specific search sources; null until onInit.
     * updateDocbaseSearchSourceData clears and refills this same list object in place instead of
     * replacing it.
     */
    private ArrayList m_arrFavoriteSearchSourceData = null;
    /**
     * External sources picked by the user; getSelectedSearchSources reads each entry as a String
     * array and shows element 1. updateExternalSearchSourceData replaces this reference with the
     * multiselector's current selection.
     */
    private ArrayList m_arrFavoriteExternalSearchSourceData = null;
    /**
     * Repositories offered for picking; onInit hands this list to the repository tree.
     */
    private ArrayList m_arrAvailableSearchSourceData = null;
    /**
     * External sources offered for picking; the multiselector receives them only when external
     * sources are enabled and this list is not empty.
     */
    private ArrayList m_arrAvailableExternalSearchSourceData = null;
    /**
     * Holds a resource key, not display text; onRender resolves it with getString and then clears
     * it, so an error shows for exactly one render.
     */
    private String m_errorMsg = null;

    public SearchSourcesPreferences()
    {
    }

    /**
     * The order matters: initSearchPref must fill the four lists before the tree, hidden field,
     * list box and multiselector are built from them, and updateSearchPref runs last because it
     * enables controls based on the radio values that initSearchPref set.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        initSearchPref();
        MultiDocbaseTree multidocbasetree = (MultiDocbaseTree)getControl("searchsourcestree", com.seldevia.web.formext.control.docbase.MultiDocbaseTree.class);
        if(multidocbasetree != null)
            multidocbasetree.setDocbaseList(m_arrAvailableSearchSourceData);
        updateDocbaseSearchSourceHiddenText();
        updateDocbaseSearchSourcePath();
        setupExternalSourceSelection();
        updateSearchPref();
    }

    public void onRender()
    {
        super.onRender();
        // With no pending key the label text becomes null, which blanks any error left from the
        // previous render.
        String errorText = m_errorMsg != null ? getString(m_errorMsg) : null;
        Label label = (Label)getControl("errorsearchsources", com.seldevia.web.form.control.Label.class);
        label.setLabel(errorText);
        m_errorMsg = null;
    }

    /**
     * Runs when a scope radio changes, re-deriving which controls are enabled from the new radio
     * values.
     */
    public void onChangeSearchPref(Control control, ArgumentList arglist)
    {
        updateSearchPref();
    }

    /**
     * Toggles the collapsible "sourceshidepanel" and flips the more/less link between MSG_MORE
     * (panel hidden) and MSG_LESS (panel shown). It throws WrapperRuntimeException when either
     * control is missing, then refreshes the specific-sources radio label.
     */
    public void onClickEdit(Control control, ArgumentList arglist)
    {
        Panel panel = (Panel)getControl("sourceshidepanel", com.seldevia.web.form.control.Panel.class);
        Link link = (Link)getControl("morelessbutton", com.seldevia.web.form.control.Link.class);
        if(panel == null || link == null)
        {
            throw new WrapperRuntimeException("Could not retrieve Cluster panel control or edit Link");
        } else
        {
            if(panel.isVisible())
            {
                // Only the hide branch re-enables the link; the show branch leaves its enabled
                // state as it was.
                link.setEnabled(true);
                link.setLabel(getString("MSG_MORE"));
                panel.setVisible(false);
            } else
            {
                link.setLabel(getString("MSG_LESS"));
                panel.setVisible(true);
            }
            Radio radio = (Radio)getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class);
            if(radio != null)
            {
                // Reads the multiselector's selection first so the radio label reflects external
                // sources picked on the page but not yet committed.
                updateExternalSearchSourceData();
                String selectedSources = getSelectedSearchSources();
                radio.setLabel(getString("MSG_SEARCH_SPECIFIC_REPOSITORIES", new String[] {
                    selectedSources
                }));
            }
        }
    }

    /**
     * First rebuilds the favorites from the hidden field so the additions merge with what the page
     * currently holds, then appends each tree-selected path not already present as judged by
     * RepositoryPath.equals. For example, with favorites P1, P2 and tree selection P2, P3 the list
     * becomes P1, P2, P3.
     */
    public void onAddButtonClick(Control control, ArgumentList arglist)
    {
        updateDocbaseSearchSourceData();
        MultiDocbaseTree multidocbasetree = (MultiDocbaseTree)getControl("searchsourcestree", com.seldevia.web.formext.control.docbase.MultiDocbaseTree.class);
        if(multidocbasetree != null)
        {
            List list = multidocbasetree.getSelectedPaths();
            if(list != null)
            {
                for(int i = 0; i < list.size(); i++)
                {
                    RepositoryPath repositorypath = (RepositoryPath)list.get(i);
                    if(!m_arrFavoriteSearchSourceData.contains(repositorypath))
                        m_arrFavoriteSearchSourceData.add(repositorypath);
                }

                // Writes the grown list back to the hidden field so the next request's rebuild
                // sees the additions.
                updateDocbaseSearchSourceHiddenText();
            }
        }
        // The list box is rebuilt even when the tree is missing or nothing was selected.
        updateDocbaseSearchSourcePath();
    }

    /**
     * Removes favorites by their asString value. Several values posted in "listBoxSelectedValues"
     * take precedence; if that field exists but is empty, the single value of the list box is used
     * instead. If that hidden control is missing, nothing is removed. Unlike add, this works on
     * the in-memory list without first rebuilding it from "hiddenText".
     */
    public void onClickRemoveButton(Control control, ArgumentList arglist)
    {
        Hidden hidden = (Hidden)getControl("listBoxSelectedValues");
        if(hidden != null)
        {
            String selectedValues = hidden.getValue();
            if(selectedValues != null && selectedValues.length() > 0)
            {
                // selected entries are joined with "//"
                String values[] = StringUtil.split(selectedValues, "//");
                for(int i = 0; i < values.length; i++)
                {
                    removeFavoriteSearchSource(values[i]);
                }

            } else
            {
                ListBox listbox = (ListBox)getControl("searchsourceslistbox", com.seldevia.web.form.control.ListBox.class);
                if(listbox != null)
                {
                    String listValue = listbox.getValue();
                    if(listValue != null && listValue.length() > 0)
                    {
                        removeFavoriteSearchSource(listValue);
                    }
                }
            }
        }
        // Both views are refreshed from the trimmed list so the hidden field and the list box stay
        // in step with it.
        updateDocbaseSearchSourceHiddenText();
        updateDocbaseSearchSourcePath();
    }

    /**
     * Removes every favorite entry whose RepositoryPath.asString form equals the selected value.
     */
    private void removeFavoriteSearchSource(String value)
    {
        // Matches against the option values written by updateDocbaseSearchSourcePath, which are
        // the asString forms; a value that matches no entry leaves the list unchanged.
        m_arrFavoriteSearchSourceData.removeIf(entry -> value.equals(((RepositoryPath)entry).asString()));
    }

    /**
     * Clears all picked sources and saves the empty lists to the service at once, without waiting
     * for commit, then resets the radios and link to the service's default option.
     */
    public void onClickRestore(Control control, ArgumentList arglist)
    {
        resetSelectedSearchSources();
        setControlsWithDefaultConfiguration();
    }

    /**
     * Rebuilds favorites from the hidden field, then checks the radios in order; if several read
     * true, the last one wins. Only the specific-sources option is validated, and its lists are
     * saved inside checkFavoriteSearchSources. If no radio is checked the option stays 0, nothing
     * is stored and true is still returned. For example, with current_repository checked,
     * SEARCH_CURRENT_REPOSITORIES is stored and the favorite lists are not saved.
     */
    public boolean onCommitChanges()
    {
        boolean valid = true;
        updateDocbaseSearchSourceData();
        SearchSourceService searchsourceservice = SearchSourceService.getInstance();
        int searchSourceOption = 0;
        if(getControl("favorite_repositories", com.seldevia.web.form.control.Radio.class) != null && ((Radio)getControl("favorite_repositories")).getValue())
            searchSourceOption = SearchSourceService.SEARCH_FAVORITE_REPOSITORIES;
        if(getControl("current_repository", com.seldevia.web.form.control.Radio.class) != null && ((Radio)getControl("current_repository")).getValue())
            searchSourceOption = SearchSourceService.SEARCH_CURRENT_REPOSITORIES;
        if(getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class) != null && ((Radio)getControl("favorite_search_sources")).getValue())
        {
            searchSourceOption = SearchSourceService.SEARCH_FAVORITE_SEARCH_SOURCES;
            valid = checkFavoriteSearchSources(searchsourceservice);
        }
        // A failed validation stores no option, so the previously saved option stays in effect
        // while the error is shown.
        if(valid && searchSourceOption > 0)
            searchsourceservice.setSearchSourceOption(searchSourceOption);
        return valid;
    }

    /**
     * Shows the external-sources panel only when the search service reports external sources
     * enabled. The multiselector is filled only when there are available external sources, and it
     * gets the saved favorites as its selection.
     */
    private void setupExternalSourceSelection()
    {
        // getSearchService builds a new search service for the current docbase on each call.
        boolean externalEnabled = getSearchService().getSourceMap().areExternalSourcesEnabled();
        Panel panel = (Panel)getControl("externalsourcespanel", com.seldevia.web.form.control.Panel.class);
        if(panel != null)
            panel.setVisible(externalEnabled);
        if(externalEnabled && m_arrAvailableExternalSearchSourceData != null && !m_arrAvailableExternalSearchSourceData.isEmpty())
        {
            MultiSelector multiselector = (MultiSelector)getControl("externalsearchsourcesselector", com.seldevia.web.form.control.multiselector.MultiSelector.class);
            if(multiselector != null)
            {
                multiselector.setItemsLabel(getString("MSG_AVAILABLE_SOURCES"));
                multiselector.setSelectedItemsLabel(getString("MSG_INCLUDED_SEARCH_PATH"));
                multiselector.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_EXTERNAL_SOURCES") + " : " + getString("MSG_AVAILABLE_SOURCES_TIP"));
                multiselector.getSelectedItemsListBoxControl().setToolTip(getString("MSG_SELECT_EXTERNAL_SOURCES") + " : " + getString("MSG_SOURCES_INCLUDED_SEARCH_PATH_TIP"));
                multiselector.setItems(m_arrAvailableExternalSearchSourceData);
                multiselector.setSelectedItems(m_arrFavoriteExternalSearchSourceData);
                multiselector.getAddButtonControl().setToolTip(getString("MSG_ADD_AVAILABLE_SOURCES_TIP"));
                multiselector.getRemoveButtonControl().setToolTip(getString("MSG_REMOVE_SOURCES_INCLUDED_SEARCH_PATH_TIP"));
                multiselector.getUpButtonControl().setToolTip(getString("MSG_UP_SOURCES_INCLUDED_SEARCH_PATH_TIP"));
                multiselector.getDownButtonControl().setToolTip(getString("MSG_DOWN_SOURCES_INCLUDED_SEARCH_PATH_TIP"));
            }
        }
    }

    /**
     * Applies the service's static default option to the three radios, but only when all three
     * exist. The radio labels are rebuilt from current data; after a restore the specific-sources
     * label gets an empty source string because the lists were just cleared.
     */
    private void setControlsWithDefaultConfiguration()
    {
        int defaultOption = SearchSourceService.getDefaultSearchSourceOption();
        Radio favoriteRepositoriesRadio = (Radio)getControl("favorite_repositories", com.seldevia.web.form.control.Radio.class);
        Radio currentRepositoryRadio = (Radio)getControl("current_repository", com.seldevia.web.form.control.Radio.class);
        Radio favoriteSourcesRadio = (Radio)getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class);
        if(favoriteRepositoriesRadio != null && currentRepositoryRadio != null && favoriteSourcesRadio != null)
        {
            favoriteRepositoriesRadio.setValue(defaultOption == SearchSourceService.SEARCH_FAVORITE_REPOSITORIES);
            String visibleDocbases = getVisibleDocbaseList();
            favoriteRepositoriesRadio.setLabel(getString("MSG_SEARCH_FAVORITE_REPOSITORIES", new String[] {
                visibleDocbases
            }));
            currentRepositoryRadio.setValue(defaultOption == SearchSourceService.SEARCH_CURRENT_REPOSITORIES);
            String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            currentRepositoryRadio.setLabel(getString("MSG_SEARCH_CURRENT_REPOSITORIES", new String[] {
                currentDocbase
            }));
            favoriteSourcesRadio.setValue(defaultOption == SearchSourceService.SEARCH_FAVORITE_SEARCH_SOURCES);
            String selectedSources = getSelectedSearchSources();
            favoriteSourcesRadio.setLabel(getString("MSG_SEARCH_SPECIFIC_REPOSITORIES", new String[] {
                selectedSources
            }));
            Link link = (Link)getControl("morelessbutton", com.seldevia.web.form.control.Link.class);
            if(link != null)
            {
                // The more/less link is usable only when the default option is specific sources,
                // since the collapsible panel belongs to that choice.
                if(favoriteSourcesRadio.getValue())
                    link.setEnabled(true);
                else
                    link.setEnabled(false);
                link.setLabel(getString("MSG_MORE"));
            }
        }
        // The panel is collapsed even when the radios are missing.
        Panel panel = (Panel)getControl("sourceshidepanel", com.seldevia.web.form.control.Panel.class);
        if(panel != null)
            panel.setVisible(false);
    }

    /**
     * Clears both favorite lists in place and saves them, then empties the hidden path field, the
     * posted list-box selection, the multiselector selection and the list box, so no view still
     * shows removed sources.
     */
    private void resetSelectedSearchSources()
    {
        m_arrFavoriteExternalSearchSourceData.clear();
        m_arrFavoriteSearchSourceData.clear();
        SearchSourceService searchsourceservice = SearchSourceService.getInstance();
        searchsourceservice.setFavoriteSearchSources(m_arrFavoriteSearchSourceData);
        searchsourceservice.setFavoriteExternalSearchSources(m_arrFavoriteExternalSearchSourceData);
        updateDocbaseSearchSourceHiddenText();
        resetExternalSourcesControls();
        updateDocbaseSearchSourcePath();
    }

    /**
     * Fails only when both the repository favorites and the multiselector selection are empty,
     * setting MSG_EMPTY_SELECTION for the next render. On success it saves the repository
     * favorites, and it saves the external selection only when the multiselector exists; otherwise
     * the stored external favorites stay as they were.
     */
    private boolean checkFavoriteSearchSources(SearchSourceService searchsourceservice)
    {
        boolean valid = true;
        MultiSelector multiselector = (MultiSelector)getControl("externalsearchsourcesselector", com.seldevia.web.form.control.multiselector.MultiSelector.class);
        List list = null;
        if(multiselector != null)
            list = multiselector.getSelectedItems();
        if((m_arrFavoriteSearchSourceData == null || m_arrFavoriteSearchSourceData.size() == 0) && (list == null || list.size() == 0))
        {
            valid = false;
            m_errorMsg = "MSG_EMPTY_SELECTION";
            // Redraws the list box so the page still shows the current repository paths alongside
            // the error.
            updateDocbaseSearchSourcePath();
        }
        if(valid)
        {
            searchsourceservice.setFavoriteSearchSources(m_arrFavoriteSearchSourceData);
            if(multiselector != null)
                searchsourceservice.setFavoriteExternalSearchSources(list);
        }
        return valid;
    }

    /**
     * Loads the saved option and lists from the service and sets each radio to match the saved
     * option, with labels listing the visible repositories, the current docbase or the picked
     * sources. When accessibility is on, focus goes to the checked radio. The collapsible panel
     * always starts hidden.
     */
    private void initSearchPref()
    {
        SearchSourceService searchsourceservice = SearchSourceService.getInstance();
        int option = searchsourceservice.getSearchSourceOption();
        // These casts require the service to return ArrayList instances; any other List type would
        // raise ClassCastException here.
        m_arrFavoriteSearchSourceData = (ArrayList)searchsourceservice.getFavoriteSearchSources();
        m_arrFavoriteExternalSearchSourceData = (ArrayList)searchsourceservice.getFavoriteExternalSearchSources();
        m_arrAvailableExternalSearchSourceData = (ArrayList)searchsourceservice.getAvailableExternalSearchSources();
        m_arrAvailableSearchSourceData = (ArrayList)searchsourceservice.getAvailableSearchSources();
        if(getControl("favorite_repositories", com.seldevia.web.form.control.Radio.class) != null)
        {
            ((Radio)getControl("favorite_repositories")).setValue(option == SearchSourceService.SEARCH_FAVORITE_REPOSITORIES);
            if(option == SearchSourceService.SEARCH_FAVORITE_REPOSITORIES && AccessibilityService.isAllAccessibilitiesEnabled())
                ((Radio)getControl("favorite_repositories")).setFocus();
            String visibleDocbases = getVisibleDocbaseList();
            ((Radio)getControl("favorite_repositories")).setLabel(getString("MSG_SEARCH_FAVORITE_REPOSITORIES", new String[] {
                visibleDocbases
            }));
        }
        if(getControl("current_repository", com.seldevia.web.form.control.Radio.class) != null)
        {
            ((Radio)getControl("current_repository")).setValue(option == SearchSourceService.SEARCH_CURRENT_REPOSITORIES);
            if(option == SearchSourceService.SEARCH_CURRENT_REPOSITORIES && AccessibilityService.isAllAccessibilitiesEnabled())
                ((Radio)getControl("current_repository")).setFocus();
            String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            ((Radio)getControl("current_repository")).setLabel(getString("MSG_SEARCH_CURRENT_REPOSITORIES", new String[] {
                currentDocbase
            }));
        }
        if(getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class) != null)
        {
            Radio radio = (Radio)getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class);
            radio.setValue(option == SearchSourceService.SEARCH_FAVORITE_SEARCH_SOURCES);
            if(option == SearchSourceService.SEARCH_FAVORITE_SEARCH_SOURCES && AccessibilityService.isAllAccessibilitiesEnabled())
                ((Radio)getControl("favorite_search_sources")).setFocus();
            String selectedSources = getSelectedSearchSources();
            radio.setLabel(getString("MSG_SEARCH_SPECIFIC_REPOSITORIES", new String[] {
                selectedSources
            }));
            Link link = (Link)getControl("morelessbutton", com.seldevia.web.form.control.Link.class);
            // The more/less link starts enabled only when specific sources is the saved option.
            if(radio.getValue())
                link.setEnabled(true);
            else
                link.setEnabled(false);
            link.setLabel(getString("MSG_MORE"));
        }
        Panel panel = (Panel)getControl("sourceshidepanel", com.seldevia.web.form.control.Panel.class);
        if(panel != null)
            panel.setVisible(false);
    }

    /**
     * Keeps the form consistent with the checked radio. The repository tree, title labels,
     * add/remove buttons and list box are enabled only while specific sources is checked, and the
     * multiselector's two lists and add/remove buttons follow the same flag; its up/down buttons
     * are not touched. For example, switching to current_repository disables all of these,
     * disables the link, collapses the panel and refreshes the specific-sources label.
     */
    private void updateSearchPref()
    {
        // Moves focus to whichever radio is checked, so keyboard users land on the current choice
        // after a change.
        if(AccessibilityService.isAllAccessibilitiesEnabled())
        {
            if(((Radio)getControl("favorite_repositories")).getValue())
                ((Radio)getControl("favorite_repositories")).setFocus();
            if(((Radio)getControl("current_repository")).getValue())
                ((Radio)getControl("current_repository")).setFocus();
            if(((Radio)getControl("favorite_search_sources")).getValue())
                ((Radio)getControl("favorite_search_sources")).setFocus();
        }
        if(getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class) != null)
        {
            boolean enabled = ((Radio)getControl("favorite_search_sources")).getValue();
            Label sourceTitleLabel = (Label)getControl("searchsourcetitle", com.seldevia.web.form.control.Label.class);
            if(sourceTitleLabel != null)
                sourceTitleLabel.setEnabled(enabled);
            Label selectedSourceTitleLabel = (Label)getControl("selectedsearchsourcetitle", com.seldevia.web.form.control.Label.class);
            if(selectedSourceTitleLabel != null)
                selectedSourceTitleLabel.setEnabled(enabled);
            MultiDocbaseTree multidocbasetree = (MultiDocbaseTree)getControl("searchsourcestree", com.seldevia.web.formext.control.docbase.MultiDocbaseTree.class);
            if(multidocbasetree != null)
                multidocbasetree.setEnabled(enabled);
            Button addButton = (Button)getControl("searchsourcesaddbutton", com.seldevia.web.form.control.Button.class);
            if(addButton != null)
                addButton.setEnabled(enabled);
            Button removeButton = (Button)getControl("searchsourcesremovebutton", com.seldevia.web.form.control.Button.class);
            if(removeButton != null)
                removeButton.setEnabled(enabled);
            ListBox listbox = (ListBox)getControl("searchsourceslistbox", com.seldevia.web.form.control.ListBox.class);
            if(listbox != null)
                listbox.setEnabled(enabled);
        }
        if(getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class) != null)
        {
            boolean externalEnabled = ((Radio)getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class)).getValue();
            MultiSelector multiselector = (MultiSelector)getControl("externalsearchsourcesselector", com.seldevia.web.form.control.multiselector.MultiSelector.class);
            if(multiselector != null)
            {
                multiselector.getItemsListBoxControl().setEnabled(externalEnabled);
                multiselector.getSelectedItemsListBoxControl().setEnabled(externalEnabled);
                multiselector.getRemoveButtonControl().setEnabled(externalEnabled);
                multiselector.getAddButtonControl().setEnabled(externalEnabled);
            }
            // Re-enables the link when specific sources is checked, with the MSG_MORE label that
            // matches a collapsed panel.
            if(externalEnabled)
            {
                Link link = (Link)getControl("morelessbutton", com.seldevia.web.form.control.Link.class);
                if(link != null)
                {
                    link.setLabel(getString("MSG_MORE"));
                    link.setEnabled(true);
                }
            }
        }
        Radio favoriteRepositoriesRadio = (Radio)getControl("favorite_repositories", com.seldevia.web.form.control.Radio.class);
        Radio currentRepositoryRadio = (Radio)getControl("current_repository", com.seldevia.web.form.control.Radio.class);
        // When either of the other two scopes is chosen, the detail panel is closed and its link
        // disabled, so picks cannot be edited for a scope that does not use them.
        if(favoriteRepositoriesRadio != null && currentRepositoryRadio != null && (favoriteRepositoriesRadio.getValue() || currentRepositoryRadio.getValue()))
        {
            Link moreLessLink = (Link)getControl("morelessbutton", com.seldevia.web.form.control.Link.class);
            if(moreLessLink != null)
            {
                moreLessLink.setEnabled(false);
                moreLessLink.setLabel(getString("MSG_MORE"));
            }
            Panel panel = (Panel)getControl("sourceshidepanel", com.seldevia.web.form.control.Panel.class);
            if(panel != null)
                panel.setVisible(false);
            Radio favoriteSourcesRadio = (Radio)getControl("favorite_search_sources", com.seldevia.web.form.control.Radio.class);
            if(favoriteSourcesRadio != null)
            {
                // Reads the selection held in the multiselector so the label still lists external
                // sources picked on the page.
                updateExternalSearchSourceData();
                String selectedSources = getSelectedSearchSources();
                favoriteSourcesRadio.setLabel(getString("MSG_SEARCH_SPECIFIC_REPOSITORIES", new String[] {
                    selectedSources
                }));
            }
        }
    }

    /**
     * Replaces the external favorites with the multiselector's selected items; the cast requires
     * that list to be an ArrayList. Without a multiselector the field keeps its value.
     */
    private void updateExternalSearchSourceData()
    {
        MultiSelector multiselector = (MultiSelector)getControl("externalsearchsourcesselector", com.seldevia.web.form.control.multiselector.MultiSelector.class);
        if(multiselector != null)
            m_arrFavoriteExternalSearchSourceData = (ArrayList)multiselector.getSelectedItems();
    }

    /**
     * Makes "hiddenText" the source of truth for repository favorites: the list is always cleared,
     * so an empty or null field yields no favorites. Otherwise each "//"-separated piece becomes a
     * RepositoryPath, so "p1//p2" gives two entries.
     */
    private void updateDocbaseSearchSourceData()
    {
        Hidden hidden = (Hidden)getControl("hiddenText");
        String value = hidden.getValue();
        m_arrFavoriteSearchSourceData.clear();
        if(value != null && value.length() > 0)
        {
            String paths[] = StringUtil.split(value, "//");
            for(int i = 0; i < paths.length; i++)
                m_arrFavoriteSearchSourceData.add(new RepositoryPath(paths[i]));

        }
    }

    /**
     * Inverse of updateDocbaseSearchSourceData: joins the asString form of each favorite with "//"
     * and no leading or trailing separator, so three paths give "p1//p2//p3" and an empty list
     * gives "".
     */
    private void updateDocbaseSearchSourceHiddenText()
    {
        Hidden hidden = (Hidden)getControl("hiddenText", com.seldevia.web.form.control.Hidden.class);
        StringBuffer stringbuffer = new StringBuffer(256);
        for(int i = 0; i < m_arrFavoriteSearchSourceData.size(); i++)
        {
            if(i > 0)
                stringbuffer.append("//");
            RepositoryPath repositorypath = (RepositoryPath)m_arrFavoriteSearchSourceData.get(i);
            stringbuffer.append(repositorypath.asString());
        }

        hidden.setValue(stringbuffer.toString());
    }

    /**
     * Clears the posted list-box selection so a later remove does not act on stale values, and
     * passes null to the multiselector to drop its selection.
     */
    private void resetExternalSourcesControls()
    {
        Hidden hidden = (Hidden)getControl("listBoxSelectedValues", com.seldevia.web.form.control.Hidden.class);
        hidden.setValue("");
        MultiSelector multiselector = (MultiSelector)getControl("externalsearchsourcesselector", com.seldevia.web.form.control.multiselector.MultiSelector.class);
        if(multiselector != null)
            multiselector.setSelectedItems(null);
    }

    /**
     * Marks the list box mutable, then replaces all its options with one per favorite, in list
     * order. The label is "repository:path", and the path is left out when it is null or the text
     * "null", giving "repository:". Value and name are the asString form, which the remove handler
     * matches against.
     */
    private void updateDocbaseSearchSourcePath()
    {
        ListBox listbox = (ListBox)getControl("searchsourceslistbox", com.seldevia.web.form.control.ListBox.class);
        listbox.setMutable(true);
        listbox.clearOptions();
        for(int i = 0; i < m_arrFavoriteSearchSourceData.size(); i++)
        {
            RepositoryPath repositorypath = (RepositoryPath)m_arrFavoriteSearchSourceData.get(i);
            StringBuffer stringbuffer = new StringBuffer(256);
            stringbuffer.append(repositorypath.getRepositoryName());
            stringbuffer.append(":");
            if(repositorypath.getPath() != null && !repositorypath.getPath().equalsIgnoreCase("null"))
                stringbuffer.append(repositorypath.getPath());
            String pathString = repositorypath.asString();
            Option option = new Option();
            option.setValue(pathString);
            option.setLabel(stringbuffer.toString());
            option.setName(pathString);
            listbox.addOption(option);
        }

    }

    /**
     * Joins the names of the visible repositories with a bare comma, so two repositories give
     * "r1,r2" and none gives an empty string.
     */
    private static String getVisibleDocbaseList()
    {
        StringBuffer stringbuffer = new StringBuffer(256);
        VisibleRepositoryService visiblerepositoryservice = VisibleRepositoryService.getInstance();
        List list = visiblerepositoryservice.getVisibleRepositories(false);
        if(list.size() > 0)
        {
            for(int i = 0; i < list.size(); i++)
            {
                Repository repository = (Repository)list.get(i);
                if(i > 0)
                    stringbuffer.append(",");
                stringbuffer.append(repository.getRepositoryName());
            }

        }
        return stringbuffer.toString();
    }

    /**
     * Builds the summary shown in the specific-sources radio label: repository entries as "name"
     * or "name:path" (the path only when not empty), followed by external source names, all inside
     * one pair of parentheses. For example, favorites r1 with path /a and r2 without a path, plus
     * external source X, give "(r1:/a, r2, X)". With nothing picked the result is "".
     */
    private String getSelectedSearchSources()
    {
        StringBuffer stringbuffer = new StringBuffer(256);
        if(m_arrFavoriteSearchSourceData != null && !m_arrFavoriteSearchSourceData.isEmpty())
        {
            Object obj = null;
            int i = 0;
            for(Iterator iterator = m_arrFavoriteSearchSourceData.iterator(); iterator.hasNext();)
            {
                RepositoryPath repositorypath = (RepositoryPath)iterator.next();
                if(i == 0)
                {
                    stringbuffer.append("(");
                    stringbuffer.append(repositorypath.getRepositoryName());
                    if(repositorypath.getPath().length() > 0)
                    {
                        stringbuffer.append(":");
                        stringbuffer.append(repositorypath.getPath());
                    }
                } else
                {
                    stringbuffer.append(", ");
                    stringbuffer.append(repositorypath.getRepositoryName());
                    if(repositorypath.getPath().length() > 0)
                    {
                        stringbuffer.append(":");
                        stringbuffer.append(repositorypath.getPath());
                    }
                }
                i++;
            }

        }
        if(m_arrFavoriteExternalSearchSourceData != null && !m_arrFavoriteExternalSearchSourceData.isEmpty())
        {
            Iterator iterator1 = m_arrFavoriteExternalSearchSourceData.iterator();
            Object obj = null;
            int size = m_arrFavoriteExternalSearchSourceData.size();
            int count = 0;
            // the counter is bumped once by the opening separator, so it reaches size at the last entry
            for(; iterator1.hasNext();)
            {
                String source[] = (String[])iterator1.next();
                // If repository entries were written, the external names are joined with ", ";
                // otherwise this block opens the parenthesis itself.
                if(stringbuffer.length() > 0)
                {
                    if(count == 0)
                    {
                        stringbuffer.append(", ");
                        count++;
                    }
                } else
                if(count == 0)
                {
                    stringbuffer.append("(");
                    count++;
                }
                // Worked trace with no repository entries and external names A, B, C: A writes "("
                // (count 1) then "A, " (count 2); B writes "B, " (count 3); C finds count equal to
                // size 3 and writes "C" without a separator, giving "(A, B, C" before the close.
                if(count == size)
                    stringbuffer.append(source[1]);
                else
                    stringbuffer.append(source[1]).append(", ");
                count++;
            }

        }
        // The closing parenthesis is added only when something was written, so an empty selection
        // stays "".
        if(stringbuffer.length() != 0)
            stringbuffer.append(")");
        return stringbuffer.toString();
    }

    /**
     * Gets a new search service from the local client for the session manager and current docbase
     * on every call, and wraps DfException in the unchecked WrapperRuntimeException so callers
     * need no throws clause.
     */
    private static IDfSearchService getSearchService()
    {
        try
        {
            com.seldevia.fc.client.IDfClient idfclient = (new DfClientX()).getLocalClient();
            return idfclient.newSearchService(SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase());
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception);
        }
    }
}
