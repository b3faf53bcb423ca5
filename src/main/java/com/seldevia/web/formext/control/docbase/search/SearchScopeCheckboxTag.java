/*
 * Tag handler that holds the scopename, checkedvalue and uncheckedvalue attributes. When the
 * control's properties are set, it chains a SearchScopeCheckbox to its enclosing RepositorySearch
 * and copies those attributes onto it. release clears the three fields so a reused tag instance
 * does not carry values into its next use.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.CheckboxTag;

public class SearchScopeCheckboxTag extends CheckboxTag {
    public SearchScopeCheckboxTag() {

    }

    public void release() {
        super.release();

        m_strContextName = null;
        m_strCheckedValue = null;
        m_strUncheckedValue = null;
    }

    protected Class getControlClass() {
        return SearchScopeCheckbox.class;
    }

    public void setScopename(String strScopeName) {
        m_strContextName = strScopeName;
    }

    public void setCheckedvalue(String strCheckedValue) {
        m_strCheckedValue = strCheckedValue;
    }

    public void setUncheckedvalue(String strUncheckedValue) {
        m_strUncheckedValue = strUncheckedValue;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        // The cast relies on getControlClass naming SearchScopeCheckbox.
        SearchScopeCheckbox checkbox = (SearchScopeCheckbox) control;

        // Ensure control is chained to enclosing search control.
        RepositorySearch search = (RepositorySearch) SearchControlTag.findAncestorControl(this, RepositorySearch.class);
        // If no ancestor RepositorySearch is found, the control must itself be one; otherwise
        // setting properties stops with IllegalStateException.
        if (search != null) {
            ((ISearchControl)control).setRepositorySearch(search);
        } else {
            // does this control nest RepositorySearch?
            if (control instanceof RepositorySearch) {
                ((ISearchControl)control).setRepositorySearch((RepositorySearch)control);
            } else {
                throw new IllegalStateException("A search control is used without an enclosing repositorysearch tag");
            }
        }

        // Null attributes are not copied, so an unset attribute leaves the checkbox's own value in
        // place.
        if (m_strContextName != null) {
            checkbox.setScopeName(m_strContextName);
        }

        if (m_strCheckedValue != null) {
            checkbox.setCheckedValue(m_strCheckedValue);
        }

        if (m_strUncheckedValue != null) {
            checkbox.setUncheckedValue(m_strUncheckedValue);
        }
    }
    
    private String m_strContextName;
    private String m_strCheckedValue;
    private String m_strUncheckedValue;
}
