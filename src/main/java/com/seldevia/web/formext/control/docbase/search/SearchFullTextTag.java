/*
 * Tag handler that ties the tag to the SearchFullText control and gives each control the
 * RepositorySearch it sits in.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.TextTag;

public class SearchFullTextTag extends TextTag {

    public SearchFullTextTag() {
        super();
    }

    protected Class getControlClass() {
        return SearchFullText.class;
    }

    /**
     * Falls back to the control itself when it is a RepositorySearch; with neither, setup stops
     * with IllegalStateException.
     */
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        // Find the enclosing RepositorySearch
        RepositorySearch theSearch = (RepositorySearch) SearchControlTag.
            findAncestorControl(this, RepositorySearch.class);

        if (theSearch != null) {
            ((ISearchControl) control).setRepositorySearch(theSearch);
        } else if (control instanceof RepositorySearch) {
            ((ISearchControl) control).setRepositorySearch((RepositorySearch) control);
        } else {
            throw new IllegalStateException(
                    "A search full-text control is used without an enclosing repositorysearch tag");
        }
    }
}
