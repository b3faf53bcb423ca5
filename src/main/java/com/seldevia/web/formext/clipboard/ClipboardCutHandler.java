package com.seldevia.web.formext.clipboard;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * This is a default cut handler for the clipboard. It is the one used by
 * default in the case of browse action when no specific cut handler is provided
 * in the config file. Deletes the object for the cut event.
 * 
 * Contains a reference to component to support multiple open components
 * session, while still maintaing login capability. A unique component
 * for the clipped off objects is required to synchronize with the the
 * proper component, like the browse component, otherwise only the session
 * component will know abot the manipulation to the clipboard contents.
 * 
 *
 */
public class ClipboardCutHandler implements IClipboardCutHandler, IClipboardComponentProxy
{
  private String m_strFolderId;
  private Component m_component;
  
  private static final String NLS_BUNDLE = "com.seldevia.webcomponent.ClipboardNlsProp";
  
  /** create the clipboard cut handler
   * 
   * @param component the component the clipped objects belong to.
   * @param strFolderId the source folderid form which to perform the cut.
   */
  public ClipboardCutHandler(Component component, String strFolderId)
  {
    // The component is required because errors are reported on it and it is handed out as the
    // owner of the clipped objects.
    if (component == null) throw new IllegalArgumentException("component is mandatory");
    
    m_strFolderId = strFolderId;
    m_component = component;
  }
  
  /**
   * {@inheritDoc}
   */
  public void onCut(String strObjectId, boolean isLinkCut)
  {
    IDfSession dfsession = null;
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();

    try
    {
      // Get a session for the current docbase from the session manager
      dfsession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
      
      // A link cut only removes the object from the source folder, while a plain cut deletes the
      // object.
      if (isLinkCut)
      {
        // Link cut, unlink the object.
        ClipboardUtil.unlinkObject(dfsession, strObjectId, m_strFolderId);
      }
      else
      {
        // delete the specified object
        ClipboardUtil.deleteObject(dfsession, strObjectId);
      }
    }
    catch(DfException dfe)
    {
      // Set a nls bundle message that something was not done successfully and 
      // a object specific exception.
      NlsResourceBundle nlsBundle 
        = new NlsResourceBundle(NLS_BUNDLE);
      // Errors are not thrown; they are set as the component's return error and also posted as a
      // non-fatal message.
      m_component.setReturnError(nlsBundle, "MSG_CLIPBOARD_CUT_ERROR", null, dfe);
      
      ErrorMessageService errorMessageService = ErrorMessageService.getService();
      errorMessageService.setNonFatalError(nlsBundle, "MSG_CLIPBOARD_CUT_ERROR", m_component, null, dfe);
    }
    finally
    {
    // A null session means getting the session failed, so there is nothing to release.
    if (dfsession != null)
      {
        sessionManager.release(dfsession);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getSourceFolderId()
  {
    return m_strFolderId;
  }


  /**
   * {@inheritDoc}
   */
  public Component getComponent()
  {
    return m_component;
  }

}
