/*
 * Lets the user choose repository locations and external sources to search, and returns the choice
 * to the calling form. onInit loads the available sources from SearchSourceService and any
 * preselected ones from the "searchsources" argument, then fills the repository tree, the
 * external-source selector, a hidden field and a listbox. The repository choice lives in
 * m_arrFavoriteSearchSourceData and is copied both ways with the hidden field, joined by "//". On
 * commit the choice must be non-empty, and the first chosen repository may need a login. Saving
 * can therefore happen right away or later in onComplete, once the authentication action calls
 * back.
 */
package com.seldevia.webcomponent.library.changesearchsources;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.docbase.MultiDocbaseTree;
import com.seldevia.web.formext.control.docbase.search.SearchLocation;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.environment.preferences.searchsources.SearchSourceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements IActionCompleteListener so the authentication action launched on commit can call back
 * into onComplete, which finishes or rejects the commit.
 */
public class ChangeSearchSources extends Component implements IActionCompleteListener
{
    /** Exposed ids */
    public static final String  CONTROL_REPOSITORY_TREE              = "searchsourcestree";
    public static final String  CONTROL_REPOSITORY_TREE_TITLE        = "searchsourcetitle";
    public static final String  CONTROL_REPOSITORY_LISTBOX           = "searchsourceslistbox";
    public static final String  CONTROL_REPOSITORY_LISTBOX_TITLE     = "selectedsearchsourcetitle";
    public static final String  CONTROL_ADD_BUTTON                   = "searchsourcesaddbutton";
    public static final String  CONTROL_REMOVE_BUTTON                = "searchsourcesremovebutton";

    public static final String  CONTROL_EXTERNAL_SOURCES_PANEL       = "externalsourcespanel";
    public static final String  CONTROL_EXTERNAL_SOURCES_SELECTOR    = "externalsearchsourcesselector";

    public static final String  CONTROL_SETDEFAULT_CHECKBOX          = "setasdefaultcheckbox";
    public static final String  CONTROL_ERROR_MSG                    = "errorsearchsources";
    public static final String  RTN_SEARCH_SOURCES                   = "rtnsearchsources";
    public static final String  RTN_EXTERNAL_SEARCH_SOURCES          = "rtnexternalsearchsources";
    public static final String  ARG_SEARCH_SOURCES                   = "searchsources";

    /**
     * Holds RepositoryPath entries and is created with the component, so size, contains and clear
     * work even when no arguments arrive. initSearchPref replaces it when the searchsources
     * argument is present, and updateDocbaseSearchSourceData rebuilds it from the hidden field.
     */
    private ArrayList           m_arrFavoriteSearchSourceData        = new ArrayList();
    /**
     * Assigned only by initSearchPref, as String[] {name, display label} pairs, or by
     * onCommitChanges from the selector's selected items.
     */
    private ArrayList           m_arrFavoriteExternalSearchSourceData = null;

    // available repository and external source data
    private ArrayList           m_arrAvailableSearchSourceData       = null;
    /**
     * Both available lists come from SearchSourceService; the repository list feeds the tree and
     * the external list feeds the selector's items.
     */
    private ArrayList           m_arrAvailableExternalSearchSourceData = null;

    /**
     * The Error message key to display.
     */
    private String              m_errorMsg                           = null;
    /**
     * The IDfSearchService object, created lazily and not serialized.
     */
    private transient IDfSearchService  m_idfSearchService                   = null;

    public ChangeSearchSources()
    {
    }

    /**
     * Init the search source screen.
     * @param args the argument list
     */
    public void onInit(ArgumentList args)
    {
        // initSearchPref must run before the tree, hidden field and listbox are filled, because
        // all three read the lists it sets.
        super.onInit(args);
        initSearchPref(args);

        MultiDocbaseTree repositoryTree = (MultiDocbaseTree) getControl(CONTROL_REPOSITORY_TREE, MultiDocbaseTree.class);
        if (repositoryTree != null)
        {
            // provide the docbase tree the docbase list
            repositoryTree.setDocbaseList(m_arrAvailableSearchSourceData);
        }

        // The hidden field is written before the listbox is filled; both read the same favorite
        // list, so they start in step.
        updateDocbaseSearchSourceHiddenText();
        updateDocbaseSearchSourcePath();

        // getSearchService can throw WrapperRuntimeException here if the search service cannot be
        // created.
        boolean isExternalSourcesEnabled = getSearchService().getSourceMap().areExternalSourcesEnabled();
        Panel externalSourcesPanel = (Panel) getControl(CONTROL_EXTERNAL_SOURCES_PANEL, Panel.class);
        // Panel visibility follows the same flag that decides whether the selector below gets any
        // items.
        if (externalSourcesPanel != null)
            externalSourcesPanel.setVisible(isExternalSourcesEnabled);
        if (isExternalSourcesEnabled)
        {            
            MultiSelector selector = (MultiSelector) getControl(ChangeSearchSources.CONTROL_EXTERNAL_SOURCES_SELECTOR, MultiSelector.class);
            if (selector != null)
            {
                selector.setItemsLabel(getString("MSG_AVAILABLE_SOURCES"));
                selector.getItemsListBoxControl().setToolTip(getString("MSG_AVAILABLE_SOURCES_TIP"));
                selector.setSelectedItemsLabel(getString("MSG_INCLUDED_SEARCH_PATH"));
                selector.getSelectedItemsListBoxControl().setToolTip(getString("MSG_SOURCES_INCLUDED_SEARCH_PATH_TIP"));

                // The selector's available items are all external sources, and its selected items
                // are the preselected external favorites.
                selector.setItems(m_arrAvailableExternalSearchSourceData);
                selector.setSelectedItems(m_arrFavoriteExternalSearchSourceData);

                selector.getAddButtonControl().setToolTip(getString("MSG_ADD_AVAILABLE_SOURCES_TIP"));
                selector.getRemoveButtonControl().setToolTip(getString("MSG_REMOVE_REPOSITORIES_INCLUDED_SEARCH_PATH_TIP"));
                selector.getUpButtonControl().setToolTip(getString("MSG_UP_REPOSITORIES_INCLUDED_TIP"));
                selector.getDownButtonControl().setToolTip(getString("MSG_DOWN_REPOSITORIES_INCLUDED_TIP"));
            }
        }
    }

    public void onRender() {
        super.onRender();

        // With no pending key, the label is set to null, which clears any error shown by the
        // previous render.
        String errorMsg = m_errorMsg == null ? null : getString(m_errorMsg);
        Label error = (Label) getControl(CONTROL_ERROR_MSG, Label.class);
        error.setLabel(errorMsg);
        m_errorMsg = null;
    }

    /**
     * Add the selected sources to the favorite search source list.
     * @param control the owner control
     * @param arguments the arguments passed from control
     */
    public void onAddButtonClick(Control control, ArgumentList arguments) {
        // The alert text is built every time, but entries are appended to it and the alert is sent
        // only when all accessibility features are enabled.
        String message = getString("MSG_ADD_ALERT") + ":\n";
        // The favorite list is rebuilt from the hidden field first, so new paths are merged into
        // the choice the page currently holds rather than into an older copy.
        updateDocbaseSearchSourceData();
        MultiDocbaseTree repositoryTree = (MultiDocbaseTree) getControl(CONTROL_REPOSITORY_TREE, MultiDocbaseTree.class);
        if (repositoryTree != null)
        {
            List pathList = repositoryTree.getSelectedPaths();
            if (pathList != null)
            {
                for (int i = 0; i <pathList.size(); i++)
                {
                    RepositoryPath path = (RepositoryPath)pathList.get(i);
                    // Duplicates are detected with RepositoryPath equality and skipped. The alert
                    // text still lists every selected path, including ones already present.
                    if (!m_arrFavoriteSearchSourceData.contains(path))
                    {
                        // only add new element
                        m_arrFavoriteSearchSourceData.add(path);
                    }
                    if (AccessibilityService.isAllAccessibilitiesEnabled())
                    {
                        message = message + path.getRepositoryName() + path.getPath() + "\n";
                    }
                }

                // The hidden field is rewritten only when the tree returned a selection, but the
                // listbox below is refreshed in every case.
                updateDocbaseSearchSourceHiddenText(); 
            }
            
        }
        updateDocbaseSearchSourcePath();

        if (AccessibilityService.isAllAccessibilitiesEnabled())
        {
            ArgumentList msg = new ArgumentList();
            msg.add("msg", message);

            // Display the added sources in an alert on the client.
            getForm().setClientEvent("displayMessageAlert",msg);

        }
    }

    /**
     * Persist the change of search sources.
     * @return true if the search sources have been persisted.
     */
    public boolean onCommitChanges()
    {
        // Reads the repository choice back from the hidden field before any check.
        updateDocbaseSearchSourceData();
        
        MultiSelector selector = (MultiSelector) getControl(CONTROL_EXTERNAL_SOURCES_SELECTOR, MultiSelector.class);
        if (selector != null)
            m_arrFavoriteExternalSearchSourceData = (ArrayList) selector.getSelectedItems();
        
        boolean changed = true;
        // When both lists are empty, nothing is saved or returned, and false keeps the dialog open
        // with MSG_EMPTY_SELECTION.
        if ((m_arrFavoriteExternalSearchSourceData.size() == 0) && (m_arrFavoriteSearchSourceData.size() == 0))
        {
            changed = false;
            m_errorMsg = "MSG_EMPTY_SELECTION";
            // Need to update the location listbox, to render the new error message.
            updateDocbaseSearchSourcePath();
        }
        else {
            // Authenticate user to desired repository.
            changed = authenticateToRefDocbase();
        }
        return changed;
    }

    /**
     * Authenticate to selected search sources, if necessary.
     * @return true if the changes have been committed, false if authentication is still pending.
     */
    private boolean authenticateToRefDocbase()
    {
        // Example: favorites [docs:/Cabinet] with no session to docs launches the login action and
        // returns false, and nothing is committed until onComplete. If a session exists, or no
        // repository is chosen, the commit happens at once.
        boolean changed = true;
        // m_arrFavoriteSearchSourceData is dereferenced here without a null check; it is created
        // with the component, so it is never null here.
        if (m_arrAvailableSearchSourceData != null && m_arrFavoriteSearchSourceData.size() > 0)
        {
            RepositoryPath path = (RepositoryPath) m_arrFavoriteSearchSourceData.get(0);
            String docbase = path.getRepositoryName();
            if (!SessionManagerHttpBinding.isConnectedToDocbase(docbase))
            {
                ArgumentList args = new ArgumentList();

                args.add("docbase", docbase);
                String broker = path.getDocbrokerName();
                String port = path.getDocbrokerPort();
                // The docbroker name and port are passed only when the path carries them, so the
                // action receives only the keys that have values.
                if (broker != null) args.add("docbroker", broker);
                if (port != null) args.add("docbrokerPort", port);
                args.add("suppressLoginEvent", "1");

                // This component is passed as both trailing arguments, which include the
                // IActionCompleteListener that later receives onComplete.
                ActionService.execute("launchauthenticate", args, new Context(Context.getSessionContext()), this, this);

                // Return and wait for action to call back.
                changed = false;
            }
        }
        if (changed)
        {
            // Commit changes.
            commitChanges();
        }
        return changed;
    }

    /**
     * Implements the IActionCompleteListener interface to follow up authentication process to selected docbase.
     * If login to the new selected repository was successful the changes are committed, otherwise an error
     * message is shown.
     * @param actionName the action name
     * @param result the result is success
     * @param returnValues the return values from the action
     */
    public void onComplete(String actionName, boolean result, Map returnValues)
    {
        // Success is judged by checking the connection to the first favorite repository again, the
        // same one authenticateToRefDocbase checked, not by the result flag. On failure the error
        // key appears on the next render.
        RepositoryPath path = (RepositoryPath) m_arrFavoriteSearchSourceData.get(0);
        if (SessionManagerHttpBinding.isConnectedToDocbase(path.getRepositoryName()))
        {
            // Login successful to reference docbase, return to calling form.
            commitChanges();
        } else {
            // Error authenticating to the repository
            m_errorMsg = "MSG_NO_LOGIN_REPOSITORY";
        }
    }

    /**
     * Persist the change of search sources.
     */
    private void commitChanges()
    {
        // The choice is stored as the user's defaults only when the checkbox exists and is
        // checked; otherwise it is only handed back to the caller.
        if (getControl(CONTROL_SETDEFAULT_CHECKBOX, Checkbox.class) != null && ((Checkbox)getControl(CONTROL_SETDEFAULT_CHECKBOX)).getValue())
        {
            SearchSourceService svc = SearchSourceService.getInstance();
            svc.setFavoriteSearchSources(m_arrFavoriteSearchSourceData);
            svc.setSearchSourceOption(3);
            svc.setFavoriteExternalSearchSources(m_arrFavoriteExternalSearchSourceData);
        }

        // Return values are set in both cases, after any saving.
        setReturn();
    }


    /**
     * Initialize the information to the form controls.
     */
    private void initSearchPref(ArgumentList args)
    {
    	SearchSourceService svc = SearchSourceService.getInstance();
    	
        // The available lists are always reloaded here, whether or not preselected sources were
        // passed in.
        m_arrAvailableExternalSearchSourceData = (ArrayList) svc.getAvailableExternalSearchSources();
        // Get defined list of repositories from the search source service.
        m_arrAvailableSearchSourceData = (ArrayList) svc.getAvailableSearchSources();

        // Without this argument, the repository favorites stay the empty list created with the
        // component and the external favorites stay unset.
        String[] searchSources = args.getValues(ARG_SEARCH_SOURCES);
        RepositoryPath path = null;

        if (searchSources != null)
        {
            IDfSearchSourceMap sourceMap = getSearchService().getSourceMap();
            m_arrFavoriteSearchSourceData = new ArrayList();
            m_arrFavoriteExternalSearchSourceData = new ArrayList();
            
            for (int i = 0; i < searchSources.length; i++)
            {
                try
                {
                	// Only the first row of the parsed locations is used: column 0 holds the
                	// source name and column 1 an optional path.
                	String locations[][] = SearchLocation.parseLocations(searchSources[i]);
                    String name = locations[0][0];
                	IDfSearchSource source = sourceMap.getSource(name);
                	// Names not found in the source map are skipped. A DfException on one entry is
                	// swallowed so that the remaining entries are still read.
                	if (source != null)
                	{
                		// type 1 is a repository source
                		if (source.getType() == 1)
                		{
		                    path = new RepositoryPath();
		                    path.setRepositoryName(locations[0][0]);
		                    // A null path is left unset, which the listbox later shows as the bare
		                    // repository name.
		                    if (locations[0][1] != null)
		                    {
		                        path.setPath(locations[0][1]);
		                    }
		                    m_arrFavoriteSearchSourceData.add(path);
                		}
                		else
                		{
                			// Non-repository sources are stored as a name plus the display text
                			// from SearchUtil, the pair form the selector shows.
                			m_arrFavoriteExternalSearchSourceData.add(new String[] { name, SearchUtil.getDisplayExternalSource(name) });
                		}
                	}
                }
					catch(DfException exc) {}
            }
        }
    }

    private void updateDocbaseSearchSourceData()
    {
        // The cast is unchecked here, unlike the class-checked lookup used when writing this
        // field.
        Hidden hiddenText = (Hidden) getControl("hiddenText");
        String str = hiddenText.getValue();

        // Clearing first makes the list mirror the hidden field exactly; a null or empty value
        // leaves the list empty.
        m_arrFavoriteSearchSourceData.clear();
        if (str != null && str.length() > 0)
        {
            // Example: "A//B" splits into two pieces, and each becomes a RepositoryPath through
            // the string constructor. This round trip works only while asString output contains no
            // "//".
            String[] tmp = StringUtil.split(str, "//");
            
            for (int i = 0; i <tmp.length; i++)
            {
                RepositoryPath path = new RepositoryPath(tmp[i]);
                m_arrFavoriteSearchSourceData.add(path);
            }
        }
    }

    /**
     * Updates the Hidden value control that store the current sources.
     */
    private void updateDocbaseSearchSourceHiddenText()
    {
        Hidden hiddenText = (Hidden) getControl("hiddenText", Hidden.class);
        // Separators go only between entries, so three paths give "p1//p2//p3" and an empty list
        // gives an empty value.
        StringBuffer sb = new StringBuffer(256);
        RepositoryPath path;
        for (int i=0; i < m_arrFavoriteSearchSourceData.size(); i++)
        {
            if (i > 0)
                sb.append("//");
            path = (RepositoryPath) m_arrFavoriteSearchSourceData.get(i);
            sb.append(path.asString());
        }
        hiddenText.setValue(sb.toString());
    }

    /**
     * Displays the selected sources in the listbox.
     */
    private void updateDocbaseSearchSourcePath() {
        ListBox listbox = (ListBox) getControl(CONTROL_REPOSITORY_LISTBOX, ListBox.class);
        // The listbox is made mutable before its options are cleared and rebuilt from the favorite
        // list.
        listbox.setMutable(true);
        listbox.clearOptions();
        RepositoryPath path;
        String tmpPath;
        for (int i = 0; i < m_arrFavoriteSearchSourceData.size(); i++) {
            path = (RepositoryPath) m_arrFavoriteSearchSourceData.get(i);
            StringBuffer sb = new StringBuffer(256);
            sb.append(path.getRepositoryName());
            sb.append(":");
            // The label is the repository, a colon and the path. A null path or the text "null" in
            // any case counts as root, so "docs" with "/Cabinet" shows "docs:/Cabinet" and root
            // shows "docs:".
            if (path.getPath() != null && !path.getPath().equalsIgnoreCase("null"))
            {
                // append path to string for display only if it is not root
                sb.append(path.getPath());
            }
            // Option value and name use the asString form, the same form stored in the hidden
            // field.
            tmpPath = path.asString();
            Option option = new Option();
            option.setValue(tmpPath);
            option.setLabel(sb.toString());
            option.setName(tmpPath);
            listbox.addOption(option);
        }
    }

    /**
     * Sets the component return.
     */
    private void setReturn()
    {
        // The list objects themselves are returned, not copies made here.
        setReturnValue(RTN_SEARCH_SOURCES, m_arrFavoriteSearchSourceData);
        setReturnValue(RTN_EXTERNAL_SEARCH_SOURCES, m_arrFavoriteExternalSearchSourceData);

        ((Component)getTopForm()).setComponentReturn();
    }

    public IDfSearchService getSearchService()
    {
        // The service is bound to the session manager and current docbase at the moment of its
        // first creation. A DfException is wrapped in an unchecked WrapperRuntimeException, so
        // callers such as onInit need no catch.
        if (m_idfSearchService == null)
        {
            try {
                m_idfSearchService = (new DfClientX()).getLocalClient().newSearchService(SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase());
            } catch (DfException ex) {
                throw new WrapperRuntimeException(ex);
            }
        }
        return m_idfSearchService;
    }
}
