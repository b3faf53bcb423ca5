/*
 * Lets the user pick the repositories that stay visible, using a two-list multi-selector. Each
 * list item is a String array holding the service's encoded value at index 0 and the repository
 * name at index 1. onInit fills the available list from
 * VisibleRepositoryService.getAvailableRepositories and preselects the currently visible ones.
 * onUpdateDocbrokerList reloads only the available list. onCommitChanges decodes every selected
 * item back into a Repository, replaces the visible set, and fires a refresh event that excludes
 * the content frame.
 */
package com.seldevia.webcomponent.environment.preferences.visiblerepository;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.VisibleRepositoryService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VisibleRepositoryPreferences extends Component
{
    protected static final String ARG_DOCBASE = "docbase";
    public static final String REPOSITORY_SELECTOR = "repositoryselector";
    private static final String ON_REFRESH_FRAMES = "RefreshFrames";
    private static final String CONTENT_FRAME = "content";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        MultiSelector multiselect_control = (MultiSelector) getControl(REPOSITORY_SELECTOR, MultiSelector.class);
        multiselect_control.setSize("10");

        VisibleRepositoryService repService = VisibleRepositoryService.getInstance();
        List repositories = repService.getAvailableRepositories(true);

        multiselect_control.setItemsLabel(getString("MSG_SELECT_REPOSITORY"));
        multiselect_control.getItemsListBoxControl().setToolTip(getString("MSG_SELECT_REPOSITORY_TIP"));
        multiselect_control.setItems(getArrayStringsFromList(repositories));

        multiselect_control.setSelectedItemsLabel(getString("MSG_FAVORITE_REPOSITORIES"));
        multiselect_control.getSelectedItemsListBoxControl().setToolTip(getString("MSG_FAVORITE_REPOSITORIES_TIP"));
        // Preloading the selected side with the current visible repositories means that committing
        // without edits stores the same set again.
        multiselect_control.setSelectedItems(getVisibleRepositories());

        multiselect_control.getAddButtonControl().setToolTip(getString("MSG_ADD_SELECT_REPOSITORY_TIP"));
        multiselect_control.getRemoveButtonControl().setToolTip(getString("MSG_REMOVE_FAVORITE_REPOSITORIES_TIP"));
        multiselect_control.getUpButtonControl().setToolTip(getString("MSG_UP_FAVORITE_REPOSITORIES_TIP"));
        multiselect_control.getDownButtonControl().setToolTip(getString("MSG_DOWN_FAVORITE_REPOSITORIES_TIP"));
    }

    /**
     * Only the available items are rebuilt; the user's current selection in the other list is not
     * reset.
     */
    public void onUpdateDocbrokerList(String action, boolean success, Map map)
    {
        VisibleRepositoryService repService = VisibleRepositoryService.getInstance();
        List repositories = repService.getAvailableRepositories(true);
        MultiSelector multiselect_control = (MultiSelector) getControl(REPOSITORY_SELECTOR, MultiSelector.class);
        multiselect_control.setItems(getArrayStringsFromList(repositories));
    }

    public boolean onCommitChanges()
    {
        VisibleRepositoryService repService = VisibleRepositoryService.getInstance();
        ArrayList repositories = new ArrayList();
        boolean commit = false;
        MultiSelector multiselect_control = (MultiSelector) getControl(REPOSITORY_SELECTOR, MultiSelector.class);
        // Without the control, nothing is saved and the commit returns false.
        if(multiselect_control != null)
        {
            for(Iterator i = multiselect_control.getSelectedItems().iterator(); i.hasNext();)
            {
                // Index 0 holds the encoded value built by getArrayStringsFromList or
                // getVisibleRepositories. Each value encodes a one-element list, so only element 0
                // of the decoded list is taken.
                String value[] = (String[])i.next();
                Repository rep = (Repository)repService.transformStringToRepositoryList(value[0]).get(0);
                repositories.add(rep);
            }

            // The whole visible set is replaced, in the order that getSelectedItems yields the
            // entries.
            repService.replaceVisibleRepositories(repositories);
            ArgumentList refreshArgs = new ArgumentList();
            // These literals have the same values as the CONTENT_FRAME and ON_REFRESH_FRAMES
            // constants.
            refreshArgs.add("exclude", "content");
            setClientEvent("RefreshFrames", refreshArgs);
            commit = true;
        }
        return commit;
    }

    /**
     * Each repository is wrapped in a one-element list because transformRepositoryListToString
     * takes a list. Three repositories yield three pairs of value and display name.
     */
    private List getArrayStringsFromList(List repositories)
    {
        VisibleRepositoryService repService = VisibleRepositoryService.getInstance();
        List repositoryList = new ArrayList();
        for(int index = 0; index < repositories.size(); index++)
        {
            Repository rep = (Repository)repositories.get(index);
            ArrayList repList = new ArrayList(1);
            repList.add(rep);

            String displayName = rep.getRepositoryName();
            String value = repService.transformRepositoryListToString(repList);
            String results[] = new String[2];
            results[0] = value;
            results[1] = displayName;
            repositoryList.add(results);
        }

        return repositoryList;
    }

    /**
     * Builds the same value and name pairs as getArrayStringsFromList, but from
     * getVisibleRepositories(false), so the items match the format that onCommitChanges decodes.
     */
    private ArrayList getVisibleRepositories()
    {
        VisibleRepositoryService repService = VisibleRepositoryService.getInstance();
        List repositories = repService.getVisibleRepositories(false);
        Iterator it = repositories.iterator();
        ArrayList list = new ArrayList();
        while(it.hasNext())
        {
            String results[] = new String[2];
            Repository rep = (Repository)it.next();
            ArrayList repList = new ArrayList(1);
            repList.add(rep);
            results[0] = repService.transformRepositoryListToString(repList);
            results[1] = rep.getRepositoryName();
            list.add(results);
        }

        return list;
    }
}
