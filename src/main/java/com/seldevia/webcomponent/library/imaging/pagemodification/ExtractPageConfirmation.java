/*
 * Builds the extract-pages confirmation dialog and exposes the user's choices to its caller. On
 * init it reads the session user's default folder, the object's permit and its page count, then
 * sets the controls' defaults. The getters read those controls back, so their values mean
 * something only after onInit has run.
 */
package com.seldevia.webcomponent.library.imaging.pagemodification;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.imaging.SBOWrapper;

public class ExtractPageConfirmation extends PageModificationConfirmation
{
  public static final String CONTROL_DELETE_PAGES = "ctrl_deletepages";
  public static final String CONTROL_COPY_METADATA = "ctrl_copy_metadata";
  public static final String CONTROL_NO_METADATA = "ctrl_no_metadata";
  /**
   * Set once in initControls from the session user's default folder and returned unchanged by
   * getDestinationFolder.
   */
  private String m_strTargetFolder;

  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    initControls(args);
  }

  private void initControls(ArgumentList args)
  {
    boolean hasDeletePermission = false;
    boolean m_bCheckoutRequired = false;
    String objectId = args.get("objectId");
    IDfSession session = this.getDfSession();
    int pageCount;

    try
    {
      IDfUser user = session.getUser((String)null);
      this.m_strTargetFolder = user.getDefaultFolder();
      IDfSysObject sysobj = (IDfSysObject)ObjectCacheUtil.getObject(session, objectId);
      // Deleting is offered only when the object's permit is 6 or higher. Any failure in this
      // block, including a missing objectId, surfaces as a WrapperRuntimeException, and the
      // controls are then never set up.
      hasDeletePermission = sysobj.getPermit() >= 6;
      pageCount = SBOWrapper.getInstance().getPageCount(objectId);
    }
    catch (Exception e)
    {
      throw new WrapperRuntimeException(e);
    }

    Checkbox ctrl_delete_pages = (Checkbox)this.getControl(CONTROL_DELETE_PAGES, Checkbox.class);
    // Starts unchecked, so pages are kept unless the user opts in; with a page count of 1 the box
    // also stays disabled.
    ctrl_delete_pages.setValue(false);
    // deleting pages needs delete permission and at least one page must remain
    ctrl_delete_pages.setEnabled(hasDeletePermission && pageCount > 1);
    // Preselects a new version and copied metadata as the defaults.
    Radio new_version_radio = (Radio)this.getControl("ctrl_newversion", Radio.class);
    new_version_radio.setValue(true);
    Radio copy_metadata = (Radio)this.getControl(CONTROL_COPY_METADATA, Radio.class);
    copy_metadata.setValue(true);
  }

  public boolean getDeletePages()
  {
    Checkbox ctrl_delete_pages = (Checkbox)this.getControl(CONTROL_DELETE_PAGES, Checkbox.class);
    return ctrl_delete_pages.getValue();
  }

  public boolean getCopyMetadata()
  {
    Radio copy_metadata = (Radio)this.getControl(CONTROL_COPY_METADATA, Radio.class);
    return copy_metadata.getValue();
  }

  public String getDestinationFolder()
  {
    return this.m_strTargetFolder;
  }
}
