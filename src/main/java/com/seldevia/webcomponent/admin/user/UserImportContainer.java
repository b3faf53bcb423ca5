/*
 * Runs a user import in two phases, an applet upload and then a server-side transfer. On init it
 * saves a new dm_sysobject, keeps its id and looks up the applet and progress controls. Once the
 * upload completes, the returned content ticket is stored and the progress page hands control back
 * through startService. That call imports the file against the saved id and gives the resulting
 * server path to the contained UserImport. When the transfer finishes, changes are committed and
 * the component returns.
 */
package com.seldevia.webcomponent.admin.user;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.control.ImportApplet;
import com.seldevia.web.contentxfer.control.ServiceProgressFeedback;
import com.seldevia.web.contentxfer.server.IContentXferServiceListener;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contentxfer.ContentTransferContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

public class UserImportContainer extends ContentTransferContainer
{
  /**
   * Id of the object saved in onInit, used as the import target.
   */
  private String m_strObjectId = null;
 private ImportApplet m_appletImport = null;
 private ServiceProgressFeedback m_progress = null;
 /**
  * Null until onImportUploadComplete sets it, so startImport must run after the upload.
  */
 private String m_strContentTicket = null;

  public UserImportContainer()
  {
    super();
  }

  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);
    // Saves a new repository object each time the container initialises.
    m_strObjectId = getIdFromDummyObject();
  m_appletImport = (ImportApplet)getControl("importapplet",
                                ImportApplet.class);
  m_progress = (ServiceProgressFeedback)getControl("serviceprogressfeedback",
                                      ServiceProgressFeedback.class);
  }

  public void onImportUploadComplete(Control control, ArgumentList arglist)
  {
   m_strContentTicket = arglist.get(
    "contentTicket");
  // Lets the progress control call back into startService.
  m_progress.setServiceMgr(this);
  setComponentPage("serviceprogress");
  }

  public void startService(IContentXferServiceListener listener)
  {
   UserContentTransferService service = new UserContentTransferService();
   service.addContentXferServiceListener(listener);
   startImport(service);
  }

  protected void startImport(UserContentTransferService service)
  {
   try
  {
    String strFilePath = service.importContentFile(
    m_strContentTicket, m_strObjectId, getPageContext());
   // A contained component other than UserImport throws ClassCastException, which the catch
   // reports as an import error.
   UserImport component = (UserImport)getContainedComponent();
   component.setServerFilePath(strFilePath);
   MessageService.addMessage(this, "MSG_IMPORT_SUCCESS");
  }
   catch(Exception e)
  {
   // On failure no path reaches the component, and the error is recorded both as the return error
   // and as a non-fatal page error.
   setReturnError("MSG_ERROR_IMPORT", null, e);
   WebComponentErrorService.getService().setNonFatalError(
    this, "MSG_ERROR_IMPORT", e);
  }
  }

  public void onContentTransferServiceComplete(Control control,
                                               ArgumentList arglist)
  {
   if (canCommitChanges())
  {
    // The component returns only if the commit reports success; otherwise it stays on the current
    // page.
    if (onCommitChanges())
      setComponentReturn();
  }
  }

  protected void continueAfterAppletCheck()
  {
  //configure the Applet to upload the content to the right location
  m_appletImport.setServiceUrl(getContentReceiverUrl());
  m_appletImport.setLocale(LocaleService.getLocale().toString());

  setComponentPage("containerstart");
  }

 private String getIdFromDummyObject()
 {
  String strId = null;
  try
  {
   IDfSession session = getDfSession();
   IDfSysObject object = (IDfSysObject)session.newObject("dm_sysobject");
   object.save();
   strId = object.getObjectId().toString();
  }
  catch (DfException exp)
  {
   // Rethrown unchecked, so onInit fails instead of keeping a null id.
   throw new WrapperRuntimeException(exp);
  }
  return strId;
 }
}
