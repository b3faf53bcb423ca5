/*
 * Creates a SearchLocation control for the tag and links it to the RepositorySearch of the nearest
 * enclosing tag, failing at render time when there is none.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.LabelTag;

public class SearchLocationTag extends LabelTag
{
  protected Class getControlClass()
  {
    return SearchLocation.class;
  }

  protected void setControlProperties(Control c)
  {
    super.setControlProperties(c);
    RepositorySearch searchControl = (RepositorySearch) SearchControlTag.findAncestorControl(this, RepositorySearch.class);
    if (searchControl != null)
      ((ISearchControl) c).setRepositorySearch(searchControl);
    else
    {
      // With no enclosing search, a control that is itself a RepositorySearch becomes its own
      // search; any other control throws IllegalStateException.
      if (c instanceof RepositorySearch)
      {
        ((ISearchControl) c).setRepositorySearch((RepositorySearch) c);
      }
      else
      {
        throw new IllegalStateException("A search location control is used without an enclosing repositorysearch tag");
      }
    }
  }
}
