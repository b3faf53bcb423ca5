/*
 * Dialog component that shows the file name given in the "fileName" argument and reads back the
 * path the user browses to.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

public class LocateFile extends Component
{
  private String m_strFileName = null;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    // The name must be stored before initControls, which copies it into the label.
    this.m_strFileName = args.get("fileName");
    initControls();
  }

  public boolean onCommitChanges()
  {
    return getIsValid();
  }

  protected void initControls()
  {
    Label label = (Label)getControl("message", Label.class);
    label.setLabel(this.m_strFileName);
  }

  /**
   * Returns the trimmed browse value, or null when the control has none.
   */
  public String getFileBrowserPath()
  {
    FileBrowse fileBrowse = (FileBrowse)getControl("filebrowse", FileBrowse.class);
    String path = fileBrowse.getValue();
    if (path != null)
      path = path.trim();
    return path;
  }
}
