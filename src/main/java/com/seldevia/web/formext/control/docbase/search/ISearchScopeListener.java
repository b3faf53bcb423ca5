package com.seldevia.web.formext.control.docbase.search;

/**
 * Interface that signals when to listeners when a change had
 * been made to the list of selected scopes. The caller should
 * update the serch scopes accordingly after this callback.
 *
 */
public interface ISearchScopeListener
{

    /**
     * Called by caller when the list of selected scopes had been
     * updated by the user.
     * 
     * @return true if the listener wants to receive more events
     */
    public boolean onSearchScopesUpdated();
    
}
