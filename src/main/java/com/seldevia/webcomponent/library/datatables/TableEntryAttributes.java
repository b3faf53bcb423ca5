/*
 * Attributes component for a data table row: it fetches the "obj" row-object control, then runs
 * the parent initialization.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.control.docbase.datatables.DataTableRowObject;
import com.seldevia.webcomponent.library.attributes.Attributes;

public class TableEntryAttributes extends Attributes
{
  public void onInit(ArgumentList args)
  {
    getControl("obj", DataTableRowObject.class);

    super.onInit(args);
  }
}
