package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.PrimaryFolderPathLinkUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmStoreResyncUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * This is the component behind the delete document dialog.
 */
public class DeleteDocument extends Component
{
  private String    m_strObjectId               = null;
  private String    m_strFolderId               = null;
  private String    m_strObjectName             = null;
  private boolean   m_bCanDelete                = true;
  private int       m_nLinkCount                = 0;

  public static final int RUN_PROC              = 1;
  public static final int CHANGE_LOC            = 2;
  public static final int CHANGE_STATE          = 65536;
  public static final int CHANGE_PERMIT         = 131072;
  public static final int CHANGE_OWNER          = 262144;
  public static final int DELETE_OBJECT         = 0x80000;
  public static final int CHANGE_FOLDER_LINKS   = 0x100000;

  private static final int EXTENDED_PERMIT_NONE = -1;

  // This flag can get set if deleting a replica. It means
  // that user can't delete at all but can only unlink.
  private boolean          m_bUnlink                        = false;
  private boolean          m_bHasDeletePermission;
  private boolean          m_bIsVirtualDoc                  = false;
  private String           m_strFolderPath                  = null;

  private static final String MESSAGE_ARCHIVE_BASE_OBJECT_TYPE = "dm_message_archive";

  /**
   * Set default values for controls on the dialog
   */
  @Override
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    m_strObjectId = args.get("objectId");
    m_strFolderId = args.get("folderId");

    // By default, assume there are no special locks and no actual locks
    boolean bIsReplica = false;
    boolean bIsReference = false;
    boolean bIsDocument = false;
    boolean bCheckedOutByUser = false;

    ((DocbaseObject) getControl("object", DocbaseObject.class))
        .setObjectId(m_strObjectId);
    boolean bIsNotAssembled = false;
    IDfSysObject dfo = null;

    try
    {
      // If this lookup fails, dfo stays null and the later subtype lookup is skipped.
      dfo = (IDfSysObject) getDfSession().getObject(new DfId(m_strObjectId));

      dfo.fetch("");

      // bIsDocument actually records "checked out by anyone"; it disables deleting versions and
      // descendants below.
      if (dfo.isCheckedOut())
        bIsDocument = true;
      if (dfo.isCheckedOutBy(getDfSession().getLoginUserName()))
        bCheckedOutByUser = true;

      m_strObjectName = dfo.getObjectName();
      m_bIsVirtualDoc = dfo.isVirtualDocument();
      bIsReplica = dfo.isReplica();
      bIsReference = dfo.isReference();
      m_nLinkCount = dfo.getFolderIdCount();

      // A null folderId falls back to the primary folder path. An empty string is not null and is
      // only handled later through getFolder().
      if (m_strFolderId == null)
      {

        String strLinkPath = FolderUtil.getPrimaryFolderPath(dfo
            .getObjectId().getId());
        if (strLinkPath != null && strLinkPath.length() > 0)
          m_strFolderId = FolderUtil.getFolderId(strLinkPath);
      }

      // A null assembled-from id means the object is not an assembly, so the assembly option is
      // hidden.
      bIsNotAssembled = dfo.getAssembledFromId().isNull();
    }
    catch (DfException e)
    {
      setReturnError("MSG_DELETE_ERROR", null, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_DELETE_ERROR", e);
    }

    Panel assemblyOptionsPanel = ((Panel) getControl("assemblyoptions",
        Panel.class));
    Panel linkOptionsPanel = ((Panel) getControl("linkoptions", Panel.class));
    Panel vdmOptionsPanel = ((Panel) getControl("vdmoptions", Panel.class));

    if (bIsNotAssembled)
      assemblyOptionsPanel.setVisible(false);

    // Set the name of the current folder in the label control
    // on the "delete only this file link from path" option.
    try
    {
      String strFolderPathFormatted = "";
      // With no folder id the label shows the full formatted primary path; otherwise it shows only
      // the folder's name. getFolder() may set m_strFolderId as a side effect.
      if (m_strFolderId == null || m_strFolderId.length() < 1)
      {
        // getFolder() returns null if the lookup fails, and the path then stays unset.
        IDfFolder folder = getFolder();
        if (folder != null)
          m_strFolderPath = FolderUtil.getPrimaryFolderPath(folder
              .getObjectId().getId(), true);
        if (m_strFolderPath != null)
          strFolderPathFormatted = FolderUtil
              .formatFolderPath(m_strFolderPath);
      }
      else
      {
        IDfFolder folder = getFolder();
        if (folder != null)
        {
          m_strFolderPath = folder.getObjectName();
          strFolderPathFormatted = m_strFolderPath;
        }
      }

      String strMessage = getString("MSG_DELETE_ONLY_THIS_FILE_LINK",
          new String[]
          { strFolderPathFormatted });
      ((Radio) getControl("deleteonlyfilelink", Radio.class)).setLabel(strMessage);

    }
    catch (DfException e)
    {
      setReturnError("MSG_DELETE_ERROR", null, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_DELETE_ERROR", e);
    }

    // If there's only one link, then the "delete only this link" option
    // should not be present. Otherwise, link is selected by default.
    if (m_nLinkCount <= 1)
    {
      linkOptionsPanel.setVisible(false);
      ((Radio) getControl("deleteonlyfilelink", Radio.class)).setEnabled(false);
      ((Radio) getControl("deleteonlyfilelink", Radio.class))
          .setValue(false);
    }
    else
    {
      // Unlinking needs write access to the folder or, failing that,
      // the change folder links extended permit on it.
      PermissionCheck permitCheck = new PermissionCheck(m_strObjectId,
          m_strFolderId);
      // The object checked out by this user needs permit 5 instead of 3, plus the CHANGE_LOC
      // extended permit, and either folder write (6) or CHANGE_FOLDER_LINKS on the folder.
      if (bCheckedOutByUser
          && !permitCheck.hasPermission(getDfSession(), 5, CHANGE_LOC, 6,
              EXTENDED_PERMIT_NONE)
          && !permitCheck.hasPermission(getDfSession(), 5, CHANGE_LOC, 1,
              CHANGE_FOLDER_LINKS))
      {
        ((Radio) this.getControl("deleteonlyfilelink", Radio.class))
            .setEnabled(false);
      }
      else if (!bIsDocument
          && !permitCheck.hasPermission(getDfSession(), 3, CHANGE_LOC, 6,
              EXTENDED_PERMIT_NONE)
          && !permitCheck.hasPermission(getDfSession(), 3, CHANGE_LOC, 1,
              CHANGE_FOLDER_LINKS))
      {
        ((Radio) this.getControl("deleteonlyfilelink", Radio.class))
            .setEnabled(false);
      }
      else if (!bIsDocument)
        ((Radio) getControl("deleteonlyfilelink", Radio.class)).setEnabled(true);
    }

    m_bHasDeletePermission = new PermissionCheck(m_strObjectId,
        m_strFolderId).canDelete(getDfSession());
    if (bIsDocument || !m_bHasDeletePermission)
    {
      ((Radio) getControl("deleteselectedversion", Radio.class)).setEnabled(false);
    }

    boolean bCanDeleteAll = true;
    IDfCollection versions = null;
    try
    {
      String strQual = "r_object_id";
      versions = ((IDfSysObject) getDfSession().getObject(
          new DfId(m_strObjectId))).getVersions(strQual);
      // Stops at the first version the user cannot delete, so a single failing version disables
      // "delete all".
      while (versions.next() && bCanDeleteAll)
      {
        String strId = versions.getString(strQual);
        bCanDeleteAll = new PermissionCheck(strId, m_strFolderId)
            .canDelete(getDfSession());
      }
    }
    catch (DfException dfe)
    {
      // don't allow delete all if we cannot verify that we CAN
      // delete all
      bCanDeleteAll = false;
    }
    finally
    {
      if (versions != null)
      {
        try
        {
          versions.close();
        }
        catch (DfException dfe)
        {
        }
      }
    }

    // if top object is checked out, then don't delete all
    if (bIsDocument || !bCanDeleteAll)
    {
      ((Radio) getControl("deleteallversions", Radio.class)).setEnabled(false);
    }

    // The descendant options only apply to virtual documents that
    // are not message archives.
    try
    {
      // dfo is null if the fetch at the start of onInit failed.
      String subtypeQualifier = dfo == null ? null : dfo.getType().getName();

      if (!m_bIsVirtualDoc || TypeUtil.isSubtypeOf(subtypeQualifier,
          "dm_message_archive"))
      {
        vdmOptionsPanel.setVisible(false);
        ((Radio) getControl("deletefilenotdescendents", Radio.class)).setEnabled(false);
        ((Radio) getControl("deletefileanddescendents", Radio.class)).setEnabled(false);
      }
      else
      {
        PermissionCheck p = new PermissionCheck(m_strObjectId,
            m_strFolderId);
        if (bIsDocument || !p.canDelete(getDfSession()))
        {
          ((Radio) getControl("deletefilenotdescendents", Radio.class))
              .setEnabled(false);
          ((Radio) getControl("deletefilenotdescendents", Radio.class))
              .setValue(false);
        }
      }
    }
    catch (DfException e)
    {
      setReturnError("MSG_DELETE_ERROR", null, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_DELETE_ERROR", e);
    }

    // Replica handling runs before reference handling and after the radios are enabled, because it
    // reads whether deleteonlyfilelink is enabled.
    initControlsForReplicaObject(bIsReplica);
    initControlsForReferenceObject(bIsReference);

    // If I can't delete the object that I think I can
    // then disable deletion entirely.
    m_bCanDelete = false;
    if (((Radio) getControl("deleteonlyfilelink", Radio.class)).isEnabled())
    {
      ((Radio) getControl("deleteonlyfilelink", Radio.class)).setValue(true);
      m_bCanDelete = true;
    }
    else if (((Radio) getControl("deleteselectedversion", Radio.class)).isEnabled())
    {
      ((Radio) getControl("deleteselectedversion", Radio.class)).setValue(true);
      m_bCanDelete = true;
    }
    else if (((Radio) getControl("deletereference", Radio.class)).isEnabled())
    {
      ((Radio) getControl("deletereference", Radio.class)).setValue(true);
      m_bCanDelete = true;
    }

    if (((Radio) getControl("deletefilenotdescendents", Radio.class)).isEnabled())
    {
      ((Radio) getControl("deletefilenotdescendents", Radio.class)).setValue(true);
      ((Radio) getControl("deletefileanddescendents", Radio.class)).setValue(false);
      m_bCanDelete = true;
    }

    // The version panel is hidden only when both version radios are disabled and neither is
    // selected.
    if (!((Radio) getControl("deleteallversions", Radio.class)).isEnabled()
        && !((Radio) getControl("deleteallversions", Radio.class)).getValue()
        && !((Radio) getControl("deleteselectedversion", Radio.class))
            .isEnabled()
        && !((Radio) getControl("deleteselectedversion", Radio.class))
            .getValue())
    {
      ((Panel) getControl("versionoptions", Panel.class)).setVisible(false);
    }

    if (!m_bCanDelete)
    {
      // Displays an error message if I can't delete the object.
      String strMessage = getString(
          "MSG_CANNOT_DELETE_WITHOUT_PERMISSION", new String[]
          { m_strObjectName });
      ((Label) getControl("deleteversionmessage", Label.class)).setLabel(strMessage);
    }
  }

  /**
   * Sets up the "delete the reference" option for a reference object and
   * hides the version and virtual document options; for other objects the
   * reference option is hidden.
   */
  protected void initControlsForReferenceObject(boolean bIsReference)
  {
    if (bIsReference)
    {
      Panel linkOptionsPanel = ((Panel) getControl("linkoptions",
          Panel.class));
      Panel vdmOptionsPanel = ((Panel) getControl("vdmoptions", Panel.class));

      ((Panel) getControl("versionoptions", Panel.class)).setVisible(false);
      ((Radio) getControl("deleteallversions", Radio.class)).setEnabled(false);
      ((Radio) getControl("deleteallversions", Radio.class)).setValue(false);
      ((Radio) getControl("deleteselectedversion", Radio.class)).setEnabled(false);
      ((Radio) getControl("deleteselectedversion", Radio.class)).setValue(false);

      if (m_bIsVirtualDoc)
      {
        vdmOptionsPanel.setVisible(false);
        ((Radio) getControl("deletefilenotdescendents", Radio.class)).setEnabled(false);
        ((Radio) getControl("deletefilenotdescendents", Radio.class)).setValue(false);
        ((Radio) getControl("deletefileanddescendents", Radio.class)).setEnabled(false);
        ((Radio) getControl("deletefileanddescendents", Radio.class)).setValue(false);
      }

      // If the object is a reference, it could be linked anywhere.
      // Go ahead and show the link options. They may not have
      // permission to unlink but may have permission
      // to delete the reference.
      linkOptionsPanel.setVisible(true);

      // Enable and alter the "delete the reference" link option.
      String displayMessage = getString("MSG_DELETE_REFERENCE",
          new String[]
          { m_strObjectName });
      Radio radioControl = (Radio) getControl("deletereference", Radio.class);
      radioControl.setLabel(displayMessage);
      if (!m_bHasDeletePermission)
      {
        ((Radio) getControl("deletereference", Radio.class)).setEnabled(false);
        ((Radio) getControl("deletereference", Radio.class)).setValue(false);
      }
      else
        ((Radio) getControl("deletereference", Radio.class)).setEnabled(true);
    }
    else
    {
      // This section is for non-references.
      ((Radio) getControl("deletereference", Radio.class)).setVisible(false);
      ((Radio) getControl("deletereference", Radio.class)).setEnabled(false);
      ((Radio) getControl("deletereference", Radio.class)).setValue(false);
    }
  }

  /**
   * This method disables controls on the dialog that can't be seen when
   * deleting a replica and also sets the display message the user is given
   * when deleting a replica.
   */
  protected void initControlsForReplicaObject(boolean bIsReplica)
  {
    if (bIsReplica)
    {
      Panel linkOptionsPanel = ((Panel) getControl("linkoptions",
          Panel.class));
      Panel vdmOptionsPanel = ((Panel) getControl("vdmoptions", Panel.class));

      ((Panel) getControl("versionoptions", Panel.class)).setVisible(false);
      ((Radio) getControl("deleteallversions", Radio.class)).setEnabled(false);
      ((Radio) getControl("deleteallversions", Radio.class)).setValue(false);
      ((Radio) getControl("deleteselectedversion", Radio.class)).setEnabled(false);
      ((Radio) getControl("deleteselectedversion", Radio.class)).setValue(false);

      if (m_bIsVirtualDoc)
      {
        vdmOptionsPanel.setVisible(false);
        ((Radio) getControl("deletefilenotdescendents", Radio.class)).setEnabled(false);
        ((Radio) getControl("deletefilenotdescendents", Radio.class)).setValue(false);
        ((Radio) getControl("deletefileanddescendents", Radio.class)).setEnabled(false);
        ((Radio) getControl("deletefileanddescendents", Radio.class)).setValue(false);
      }

      // Permission check comes before the link count check.
      if (((Radio) getControl("deleteonlyfilelink", Radio.class)).isEnabled())
      {
        String strMsg = getString("MSG_UNLINK_REPLICA",
            new String[]
            { m_strObjectName, m_strFolderPath, m_strFolderPath });
        Label label = (Label) getControl("deletereplicamessage", Label.class);
        label.setLabel(strMsg);
        linkOptionsPanel.setVisible(false);
        // Makes deleteDocument unlink even though the link panel is hidden.
        m_bUnlink = true;
      }
      else if (m_nLinkCount > 1)
      {
        String strMsg = getString("MSG_UNLINK_REPLICA_NO_PERMIT",
            new String[]
            { m_strObjectName, m_strFolderPath });
        Label label = (Label) getControl("deletereplicamessage", Label.class);
        label.setLabel(strMsg);
        linkOptionsPanel.setVisible(false);
      }
      else
      {
        String strMsg = getString("MSG_DELETE_REPLICA_DISALLOWED",
            new String[]
            { m_strObjectName, m_strFolderPath, m_strObjectName });
        Label label = (Label) getControl("deletereplicamessage", Label.class);
        label.setLabel(strMsg);
      }
    }
    else
    {
      ((Label) getControl("deletereplicamessage", Label.class)).setVisible(false);
    }
  }

  /**
   * Returns the current folder, falling back to the object's primary folder
   * when no folder id was given.
   */
  private IDfFolder getFolder()
  {
    IDfFolder folder = null;

    try
    {
      // Resolving the folder id here persists it in m_strFolderId, and deleteDocument later passes
      // that value to the service.
      if ((m_strFolderId == null) || (m_strFolderId.length() < 1))
      {
        // Fall back to the primary folder of the object
        m_strFolderId = PrimaryFolderPathLinkUtil
            .getPrimaryFolderId(m_strObjectId);
      }

      // Get the IDfFolder component
      folder = (IDfFolder) getDfSession().getObject(new DfId(m_strFolderId));
    }
    catch (DfException e)
    {
      setReturnError("MSG_DELETE_ERROR", null, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_DELETE_ERROR", e);
    }

    return folder;
  }

  /**
   * This method is invoked when submitting the dialog, and performs the actual delete operations.
   * If the "deleteonlyassembly" option is selected, it only disassembles the assembly and does not
   * delete anything. Otherwise the document is deleted.
   **/
  @Override
  public boolean onCommitChanges()
  {
    boolean bRetVal = true;

    // A dialog without any allowed option reports success without doing anything, because bRetVal
    // is always true.
    if (getIsValid() && m_bCanDelete)
    {
      // Only disassemble
      if (((Radio) getControl("deleteonlyassembly", Radio.class)).getValue())
      {
        disassembleAssembly();
      }
      // Delete
      else
        deleteDocument();
    }

    return bRetVal;
  }

  private void disassembleAssembly()
  {
    try
    {
      IDfSysObject dfo = (IDfSysObject) getDfSession().getObject(
          new DfId(m_strObjectId));
      dfo.disassemble();
      dfo.save();

      MessageService.addMessage(this, "MSG_DELETE_SUCCESS",
          new Object[]
          { m_strObjectName });
    }
    catch (DfException e)
    {
      setReturnError("MSG_DELETE_ERROR", null, e);
      WebComponentErrorService.getService().setNonFatalError(this,
          "MSG_DELETE_ERROR", e);
    }
  }

  /**
   * Actual delete is executed here
   */
  private void deleteDocument()
  {
    boolean deleteDescendants = false;
    if (((Radio) getControl("deletefileanddescendents", Radio.class))
        .getValue())
    {
      deleteDescendants = true;
    }

    String strDeleteOperation = "DeleteCurrentVersion";
    Radio deleteLinkRadio = (Radio) getControl("deleteonlyfilelink",
        Radio.class);
    Radio deleteAllRadio = (Radio) getControl("deleteallversions",
        Radio.class);

    // Unlinking happens only when more than one link exists, even when m_bUnlink or the radio says
    // otherwise; with a single link the current version is deleted instead.
    if (m_nLinkCount > 1 && (deleteLinkRadio.getValue() || m_bUnlink))
      strDeleteOperation = "DeleteCurrentLink";
    else if (deleteAllRadio.getValue())
      strDeleteOperation = "DeleteAllVersions";

    try
    {
      DeleteDocumentService service = new DeleteDocumentService();
      service.delete(m_strObjectId, m_strFolderId, strDeleteOperation,
          deleteDescendants);

      String warnings = service.getDeleteWarningMessages();
      if (warnings != null && warnings.length() > 0)
      {
        MessageService.addMessage(this, "MSG_DELETE_WARNING",
            new Object[]
            { m_strObjectName, warnings.trim() });
      }
      else
      {
        // The VDM store entry is dropped only on a clean delete; if there are warnings it is kept.
        VdmStore.getInstance().remove(m_strObjectId);

        MessageService.addMessage(this, "MSG_DELETE_SUCCESS",
            new Object[]
            { m_strObjectName });
      }
    }
    catch (Exception eDelete)
    {
      // If the object no longer exists, treat it as deleted and
      // remove it from the VDM store.
      if (eDelete instanceof DfIdNotFoundException)
        VdmStore.getInstance().remove(m_strObjectId);
      else
      {
        setReturnError("MSG_DELETE_ERROR", null, eDelete);
        WebComponentErrorService.getService().setNonFatalError(this,
            "MSG_DELETE_ERROR", eDelete);
      }
    }
    finally
    {
      try
      {
        // Resync always runs, even after a failed delete, and its own failure is reported as a
        // delete error.
        postDelete();
      }
      catch (Exception ex)
      {
        setReturnError("MSG_DELETE_ERROR", null, ex);
        WebComponentErrorService.getService().setNonFatalError(this,
            "MSG_DELETE_ERROR", ex);
      }
    }
  }

  protected void postDelete()
  {
    // Resync the VDM store after the delete
    VdmStoreResyncUtil.resyncOnDelete(VdmStore.getInstance(), getDfSession(),
        m_strObjectId);
  }

  /**
   * Checks the permits and extended permits of the current user on an
   * object and, when folder security is on, on its folder.
   */
  private static final class PermissionCheck
  {
    private String m_strObjectId          = null;
    private String m_strFolderId          = null;
    private int    m_nActualObjectPermit  = 1;
    private int    m_nActualObjectXPermit = EXTENDED_PERMIT_NONE;

    private int     m_nActualFolderPermit  = 1;
    private int     m_nActualFolderXPermit = EXTENDED_PERMIT_NONE;
    private boolean m_fFolderSecurityOn    = false;

    public PermissionCheck(String m_strObjectId, String m_strFolderId)
    {
      this.m_strObjectId = m_strObjectId;
      this.m_strFolderId = m_strFolderId;
    }

    /**
     * Tries each allowed pairing in turn and stops at the first that passes: delete permit (7) or
     * the DELETE_OBJECT extended permit on the object, combined with folder write (6) or, from
     * server version 6.0 on, CHANGE_FOLDER_LINKS on the folder.
     */
    public boolean canDelete(IDfSession session)
    {
      // Delete permit on the object, or the delete object extended permit
      boolean result = hasPermission(session,
          7, EXTENDED_PERMIT_NONE,
          6, EXTENDED_PERMIT_NONE);
      result = result ? result : hasPermission(session,
          1, DELETE_OBJECT,
          6, EXTENDED_PERMIT_NONE);

      // The CHANGE_FOLDER_LINKS alternatives for the folder are offered only when
      // compareDocbaseVersion(6, 0) holds.
      if (ServerUtil.compareDocbaseVersion(6, 0))
      {
        result = result ? result : hasPermission(session,
            7, EXTENDED_PERMIT_NONE,
            1, CHANGE_FOLDER_LINKS);
        result = result ? result : hasPermission(session,
            1, DELETE_OBJECT,
            1, CHANGE_FOLDER_LINKS);
      }

      return result;
    }

    /**
     * Returns true only if the object permit is at least oPermit, its extended permit bits satisfy
     * oXPermit and, when folder security applies, the folder meets fPermit and fXPermit. Pass
     * EXTENDED_PERMIT_NONE when no extended permit is required.
     */
    public boolean hasPermission(IDfSession session, int oPermit,
        int oXPermit, int fPermit, int fXPermit)
    {
      int nActualPermit = 0;
      IDfSysObject dfo = null;
      // Permits are cached on this instance, so a reused PermissionCheck queries the object only
      // once; onInit builds fresh instances where a different object or folder is meant.
      if (m_nActualObjectPermit == 1)
      {
        try
        {
          dfo = (IDfSysObject) session.getObject(new DfId(m_strObjectId));
          m_nActualObjectPermit = dfo.getPermit();
        }
        catch (DfException e)
        {
          m_nActualObjectPermit = 1;
        }
      }

      // Check to see if actual permit is >= to needed permit
      boolean result = (m_nActualObjectPermit >= oPermit);

      // Now check extended permits
      if (m_nActualObjectXPermit == EXTENDED_PERMIT_NONE)
      {
        try
        {
          // dfo is still null here when the base permit came from the cache, so the object is
          // fetched again only then.
          if (dfo == null)
          {
            dfo = (IDfSysObject) session.getObject(new DfId(m_strObjectId));
          }
          m_nActualObjectXPermit = dfo.getXPermit(session.getLoginUserName());
        }
        catch (DfException e)
        {
          m_nActualObjectXPermit = EXTENDED_PERMIT_NONE;
        }
      }
      // The non-short-circuit & is used, so the object check and the extended permit check are
      // both evaluated and combined.
      result = result
          & hasExtendedPermissions(oXPermit, m_nActualObjectXPermit);

      // If folder security is off then no point getting the folder permissions.
      try
      {
        // Folder security is read on every call and never cached; if reading it fails, the whole
        // check returns false instead of ignoring the folder.
        m_fFolderSecurityOn = session.getDocbaseConfig().getBoolean(
            "folder_security");
        // With folder security off, or with no folder id, only the object's permits count and
        // fPermit and fXPermit are ignored.
        if ((m_fFolderSecurityOn) && (m_strFolderId != null))
        {
          IDfFolder folder = (IDfFolder) session.getObject(new DfId(
              m_strFolderId));
          m_nActualFolderPermit = folder.getPermit();
          // The folder permit is fetched on every call; only the folder's extended permit is
          // cached.
          result = result & (m_nActualFolderPermit >= fPermit);

          if (m_nActualFolderXPermit == EXTENDED_PERMIT_NONE)
          {
            try
            {
              m_nActualFolderXPermit = folder.getXPermit(session.getLoginUserName());
            }
            catch (DfException e)
            {
              m_nActualFolderXPermit = EXTENDED_PERMIT_NONE;
            }
          }
          result = result
              & hasExtendedPermissions(fXPermit, m_nActualFolderXPermit);
        }
      }
      catch (DfException e)
      {
        result = false;
      }

      return result;
    }

    private boolean hasExtendedPermissions(int requiredPermit,
        int actualPermit)
    {
      // Assume true to begin with; if requiredPermit is EXTENDED_PERMIT_NONE then return true
      boolean bHasPermit = true;

      if (requiredPermit != EXTENDED_PERMIT_NONE)
      {
        // An actual permit that is unknown never satisfies a required extended permit, even if
        // only restriction bits are involved.
        if (actualPermit != EXTENDED_PERMIT_NONE)
        {

          // If RunProc is required, check to see if user has it.
          // This bit is set in the actual permit when it is revoked.
          if ((requiredPermit & RUN_PROC) == RUN_PROC)
          {
            // Set permit to previous result of bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & RUN_PROC) == 0);
          }

          // If ChangeLocation is required, check to see if user has it.
          // This bit is set in the actual permit when it is revoked.
          if ((requiredPermit & CHANGE_LOC) == CHANGE_LOC)
          {
            // Set permit to previous result of bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & CHANGE_LOC) == 0);
          }

          // If Change State is required, check to see if user has
          // required permit.
          if ((requiredPermit & CHANGE_STATE) == CHANGE_STATE)
          {
            // Set permit to previous result of
            // bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & CHANGE_STATE) == CHANGE_STATE);
          }

          // If Change Permit is required, check to see if user has
          // required permit.
          if ((requiredPermit & CHANGE_PERMIT) == CHANGE_PERMIT)
          {
            // Set permit to previous result of
            // bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & CHANGE_PERMIT) == CHANGE_PERMIT);
          }

          // If Change Owner is required, check to see if user has
          // required permit.
          if ((requiredPermit & CHANGE_OWNER) == CHANGE_OWNER)
          {
            // Set permit to previous result of
            // bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & CHANGE_OWNER) == CHANGE_OWNER);
          }

          // If Delete Object is required, check to see if user has
          // required permit.
          if ((requiredPermit & DELETE_OBJECT) == DELETE_OBJECT)
          {
            // Set permit to previous result of
            // bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & DELETE_OBJECT) == DELETE_OBJECT);
          }

          // If Change Folder Links is required, check to see if user has
          // required permit.
          if ((requiredPermit & CHANGE_FOLDER_LINKS) == CHANGE_FOLDER_LINKS)
          {
            // Set permit to previous result of
            // bHasPermit AND comparison
            bHasPermit = bHasPermit
                & ((actualPermit & CHANGE_FOLDER_LINKS) == CHANGE_FOLDER_LINKS);
          }
        }
        else
          bHasPermit = false;
      }

      return bHasPermit;
    }
  }
}
