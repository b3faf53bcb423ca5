package com.seldevia.web.formext.control.docbase.search;

/**
 * Interface that signals to listeners when a change had
 * been made to the search criteria.
 *
 */
public interface ISearchCriteriaListener
{

    /**
     * Called by caller when the search attributes and attribute values
     * had been updated by the user.
     * 
     * @param searchControl the search control containing the
     *                      search criteria
     */
    public void onSearchCriteriaUpdated(ISearchControl searchControl);
    
}
