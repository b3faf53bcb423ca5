package com.seldevia.web.formext.repository;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 ** Allows the user to select a docbase from a list of available docbases.
 ** The selected docbase is set in the return arguments:
 ** - selected_repository (docbase name to be selected)
 ** - selected_docbroker (docbroker name)
 ** - selected_port (docbroker port)
 **-------------------------------------------------------------------------
 **/
public class RepositorySelector extends Component
{
    public static final String SELECTED_REPOSITORY          = "selected_repository";
    public static final String REPOSITORY_LISTBOX           = "repository_listbox";
    public static final String REPOSITORY_LISTBOX_VALIDATOR = "repository_listbox_validator";
    public static final String DOCBROKER_LINK               = "docbroker_link";
    public static final String SELECTED_DOCBROKER           = "selected_docbroker";
    public static final String SELECTED_PORT                = "selected_port";

    /**------------------------------------------------------------------------
     ** Performs component specific initialization operations.
     ** @param args Command arguments passed into this component.
     **-------------------------------------------------------------------------
     **/
    public void onInit( ArgumentList args )
    {
        super.onInit(args);
        this.populateDocbaseList();
    }

    /**------------------------------------------------------------------------
     **  Sets the return arguments SELECTED_REPOSITORY, SELECTED_DOCBROKER and
     ** SELECTED_PORT from the selected docbase.
     ** @return If false, do no navigation.
     **-------------------------------------------------------------------------
     **/
    public boolean onCommitChanges()
    {
        ListBox repositoryListBox = (ListBox) getControl(REPOSITORY_LISTBOX);
        // With no list box or no selection, no return values are set, but navigation still
        // proceeds because true is returned.
        if ( repositoryListBox != null )
        {
            String repositorySelected = repositoryListBox.getValue();
            if ( repositorySelected != null )
            {
                // The option value is the string built by transformRepositoryListToString in
                // populateDocbaseList, so this constructor must read that form back to recover the
                // docbroker name and port as well as the name.
                Repository repository = new Repository(repositorySelected);
                setReturnValue(SELECTED_REPOSITORY, repository.getRepositoryName());
                setReturnValue(SELECTED_DOCBROKER, repository.getDocbrokerName());
                setReturnValue(SELECTED_PORT, repository.getDocbrokerPort());
            }
        }
        return true;
    }

    /**------------------------------------------------------------------------
     ** Updates and populates the repository list.
     ** @param actionName Name of action performed.
     ** @param outcome Outcome of action performed.
     ** @param arguments Return value supplied by event handler.
     **-------------------------------------------------------------------------
     **/
    public void onUpdateDocbrokerList(String actionName,  boolean outcome, Map arguments )
    {
        // Rebuilds the options so the list reflects the repositories available after the docbroker
        // list changed; earlier options are discarded.
        populateDocbaseList();
    }

    /**------------------------------------------------------------------------
     ** Loads the list of available docbases from the visible repository service.
     **-------------------------------------------------------------------------
     **/
    private void populateDocbaseList()
    {
        // Instantiate managed objects.
        ListBox repositoryListBox = (ListBox) getControl(REPOSITORY_LISTBOX, ListBox.class);

        // load the available docbase list
        VisibleRepositoryService visibleRepositoryService = VisibleRepositoryService.getInstance();
        List arrDocbases = visibleRepositoryService.getAvailableRepositories(true);

        // clear the listbox first
        boolean bOriginalMutable = repositoryListBox.isMutable();
        // The list box may be immutable; it is opened only for clearing and refilling, then
        // restored to its prior state.
        repositoryListBox.setMutable(true);
        repositoryListBox.clearOptions();

        for ( int i = 0; i < arrDocbases.size(); i++ )
        {
            Repository repository = (Repository) (arrDocbases.get(i));

            // A one-element list is passed because the transform takes a list, so each option
            // carries exactly one repository's data.
            ArrayList arrRepository = new ArrayList(1);
            arrRepository.add(repository);

            // "Repository"  name appears in the list box.
            String repositoryName = repository.getRepositoryName();

            // Storing the docbase's name and its attributes in the
            // options "value".
            String repositoryData = visibleRepositoryService.transformRepositoryListToString(arrRepository);
            Option repositoryOption = new Option();
            // The label shows only the name, while the value carries name, docbroker and port for
            // onCommitChanges.
            repositoryOption.setLabel(repositoryName);
            repositoryOption.setValue(repositoryData);

            // add docbase as an option
            repositoryListBox.addOption(repositoryOption);
        }

        // reset listbox state.
        repositoryListBox.setMutable(bOriginalMutable);
    }
}
