/*
 * OK handler for the locate-file dialog that returns the contained LocateFile's path under
 * returnFileName.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.DialogContainer;

public class LocateFileContainer extends DialogContainer
{
  public static final String FILE_NAME_RETURN = "returnFileName";

  public void onOk(Control control, ArgumentList args)
  {
    // If either commit check fails, the dialog stays open and no value is returned.
    if ((!canCommitChanges()) || (!onCommitChanges()))
      return;
    setReturnValue("returnFileName", ((LocateFile)getContainedComponent()).getFileBrowserPath());
    setComponentReturn();
  }
}
