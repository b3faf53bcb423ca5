/*
 * Runs a delete dialog for a repository folder object. onInit loads the object, counts its folder
 * links and the linked documents beneath it, and uses one PermissionCheck to show, hide, enable
 * and preselect the panels and radios for removing one folder link or deleting the whole object.
 * Replica and reference objects then override those choices. The fields set during init, with the
 * radio values, decide what onCommitChanges does: unlink from the current folder, or run a delete
 * operation that first unlinks multiply-filed contents when a deep delete is chosen.
 */
package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.PrimaryFolderPathLinkUtil;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * onInit must run before onCommitChanges, because the fields below are filled only there and the
 * commit path reads them without reloading the object.
 */
public class DeleteFolder extends Component
{
    /**
     * Id of the object being deleted, from the "objectId" argument. It is also passed as the root
     * folder to getVdmCount and unlinkFolderContentsOnly.
     */
    private String m_strObjectId;
    private String m_strObjectName;
    /**
     * Folder the dialog was opened from. onInit replaces it with the object's primary folder id
     * when the argument is unusable, and it is then used for permission checks and the single-link
     * unlink.
     */
    private String m_strFolderId;
    /**
     * Set to the folder's object name only when a usable folder id was passed in, otherwise left
     * null. It is inserted into the single-link and replica labels.
     */
    private String m_strFolderPath;
    /**
     * Number of folders the object is filed in. A value above one switches the dialog to offering
     * removal of just one link.
     */
    private int m_nLinkCount;
    /**
     * Number of linked documents (r_link_cnt > 0) anywhere under the object, from getVdmCount.
     * Zero keeps the virtual-document panel hidden.
     */
    private int m_nVdmCount;
    /**
     * Set only for a replica filed in more than one folder, and it makes onCommitChanges unlink
     * instead of delete.
     */
    private boolean m_bUnlinkReplica;
    /**
     * Starts true and is cleared when the permission check or the replica rule forbids deletion.
     * It also chooses the message shown after commit.
     */
    private boolean m_bCanDelete;
    /**
     * Extended-permit bit masks tested in hasExtendedPermissions and passed as requirements to
     * hasPermission.
     */
    public static final int RUN_PROC = 1;
    public static final int CHANGE_LOC = 2;
    public static final int CHANGE_STATE = 65536;
    public static final int CHANGE_PERMIT = 131072;
    public static final int CHANGE_OWNER = 262144;
    public static final int DELETE_OBJECT = 524288;
    public static final int CHANGE_FOLDER_LINKS = 1048576;
    /**
     * Passed to hasPermission when no extended permit is required, so hasExtendedPermissions
     * returns true without reading the actual value.
     */
    private static final int EXTENDED_PERMIT_NONE = -1;

    /**
     * These defaults stand until onInit runs. m_bCanDelete starts true, so only a failed check or
     * the replica rule turns deletion off.
     */
    public DeleteFolder()
    {
        m_strObjectId = null;
        m_strObjectName = null;
        m_strFolderId = "0000000000000000";
        m_strFolderPath = null;
        m_nLinkCount = 0;
        m_nVdmCount = 0;
        m_bUnlinkReplica = false;
        m_bCanDelete = true;
    }

    /**
     * Steps run in a fixed order: object data, then the link and permission choices, then the
     * replica and reference overrides, and last a rule that an enabled single-link radio is always
     * preselected.
     */
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_strObjectId = arglist.get("objectId");
        m_strFolderId = arglist.get("folderId");
        // The DocbaseObject control is bound to the object id before the object is fetched, so it
        // is set even if the fetch below fails.
        DocbaseObject docbaseobject = (DocbaseObject)getControl("object", com.seldevia.web.formext.control.docbase.DocbaseObject.class);
        docbaseobject.setObjectId(m_strObjectId);
        IDfSysObject idfsysobject = null;
        boolean isReplica = false;
        boolean isReference = false;
        Panel vdmPanel = (Panel)getControl("vdmoptions", com.seldevia.web.form.control.Panel.class);
        Panel folderPanel = (Panel)getControl("folderoptions", com.seldevia.web.form.control.Panel.class);
        Panel versionPanel = (Panel)getControl("versionoptions", com.seldevia.web.form.control.Panel.class);
        Panel linkPanel = (Panel)getControl("linkoptions", com.seldevia.web.form.control.Panel.class);
        try
        {
            idfsysobject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
            idfsysobject.fetch("");
            m_strObjectName = idfsysobject.getObjectName();
            m_nLinkCount = idfsysobject.getFolderIdCount();
            // The object's own id is used as the folder to search under.
            m_nVdmCount = getVdmCount(m_strObjectId);
            isReplica = idfsysobject.isReplica();
            isReference = idfsysobject.isReference();
            // A null or empty id, the constructor's default id, or an id equal to the docbase id
            // all fall back to the primary folder, leaving m_strFolderPath null. Otherwise the
            // named folder's object name becomes m_strFolderPath.
            if(m_strFolderId == null || m_strFolderId.equalsIgnoreCase("0000000000000000") || m_strFolderId.equalsIgnoreCase(getDfSession().getDocbaseId()) || m_strFolderId.length() < 1)
                m_strFolderId = PrimaryFolderPathLinkUtil.getPrimaryFolderId(m_strObjectId);
            else
                m_strFolderPath = getFolder().getObjectName();
        }
        catch(DfException dfexception)
        {
            // Failures are recorded as non-fatal and init carries on, so the controls below are
            // still set up from whatever fields were filled, with counts left at zero.
            setReturnError("MSG_DELETE_FOLDER_ERROR", null, dfexception);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", dfexception);
        }
        catch(Exception exception)
        {
            setReturnError("MSG_DELETE_FOLDER_ERROR", null, exception);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", exception);
        }
        String linkLabel = getString("MSG_DELETE_ONLY_THIS_FOLDER_LINK", new String[] {
            m_strFolderPath
        });
        ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setLabel(linkLabel);
        // One instance serves every check here, so object permits read on the first call are
        // reused by later calls.
        PermissionCheck permissioncheck = new PermissionCheck(m_strObjectId, m_strFolderId);
        // Single-link case: the only-link option is hidden and cleared, and delete-all is enabled
        // and preselected only when canDelete passes. Example: one link and a failed canDelete
        // leaves no selectable delete option and m_bCanDelete false.
        if(m_nLinkCount <= 1)
        {
            linkPanel.setVisible(false);
            ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setValue(false);
            if(permissioncheck.canDelete(getDfSession()))
            {
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setEnabled(true);
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setValue(true);
            } else
            {
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setValue(false);
                m_bCanDelete = false;
            }
            // The virtual-document options are shown only when linked documents exist under the
            // object.
            if(m_nVdmCount <= 0)
                vdmPanel.setVisible(false);
        } else
        {
            // Multi-link case: the detailed folder, version and virtual-document options stay
            // hidden until the user picks delete-all (see onDeleteAllFoldersAndLinks).
            folderPanel.setVisible(false);
            versionPanel.setVisible(false);
            vdmPanel.setVisible(false);
            // Both attempts require object permit 3 with the CHANGE_LOC bit clear in the object's
            // extended permit. They then need either folder permit 6, or folder permit 1 plus
            // CHANGE_FOLDER_LINKS; the folder part is tested only when folder security is on.
            if(permissioncheck.hasPermission(getDfSession(), 3, CHANGE_LOC, 6, EXTENDED_PERMIT_NONE) || permissioncheck.hasPermission(getDfSession(), 3, CHANGE_LOC, 1, CHANGE_FOLDER_LINKS))
            {
                ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setEnabled(true);
                ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setValue(true);
            } else
            {
                ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setValue(false);
                ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            }
            if(permissioncheck.canDelete(getDfSession()))
            {
                m_bCanDelete = true;
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setEnabled(true);
                // Delete-all is preselected only when single-link removal is unavailable, so an
                // allowed single-link removal stays the default choice.
                if(!((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).isEnabled())
                    ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setValue(true);
            } else
            {
                m_bCanDelete = false;
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
                ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setValue(false);
            }
        }
        // These run after the permission setup and may disable options, change labels and clear
        // m_bCanDelete.
        initControlsForReplicaObject(isReplica);
        initControlsForReferenceObject(isReference);
        // If the single-link radio is still enabled, it wins: it is selected and m_bCanDelete is
        // forced true, overriding any earlier false, so commit takes the unlink path.
        if(((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).isEnabled())
        {
            ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setValue(true);
            m_bCanDelete = true;
        }
    }

    /**
     * For a replica, the version, folder and delete-all options are hidden, disabled and cleared,
     * and so are the virtual-document options when m_nVdmCount is above zero. A message then
     * explains whether the replica can be unlinked or not. For other objects only that message
     * label is hidden.
     */
    protected void initControlsForReplicaObject(boolean isReplica)
    {
        if(isReplica)
        {
            Panel vdmPanel = (Panel)getControl("vdmoptions", com.seldevia.web.form.control.Panel.class);
            Panel folderPanel = (Panel)getControl("folderoptions", com.seldevia.web.form.control.Panel.class);
            Panel versionPanel = (Panel)getControl("versionoptions", com.seldevia.web.form.control.Panel.class);
            Panel linkPanel = (Panel)getControl("linkoptions", com.seldevia.web.form.control.Panel.class);
            versionPanel.setVisible(false);
            ((Radio)getControl("deletecurrentversion", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deletecurrentversion", com.seldevia.web.form.control.Radio.class)).setValue(false);
            ((Radio)getControl("deleteallversions", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteallversions", com.seldevia.web.form.control.Radio.class)).setValue(false);
            // The virtual-document radios are only touched when linked documents were counted.
            if(m_nVdmCount > 0)
            {
                vdmPanel.setVisible(false);
                ((Radio)getControl("deleteonlyvdm", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
                ((Radio)getControl("deleteonlyvdm", com.seldevia.web.form.control.Radio.class)).setValue(false);
                ((Radio)getControl("deletevdmanddescendants", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
                ((Radio)getControl("deletevdmanddescendants", com.seldevia.web.form.control.Radio.class)).setValue(false);
            }
            folderPanel.setVisible(false);
            ((Radio)getControl("deleteselectedfolder", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteselectedfolder", com.seldevia.web.form.control.Radio.class)).setValue(false);
            ((Radio)getControl("deletefolderdeep", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deletefolderdeep", com.seldevia.web.form.control.Radio.class)).setValue(false);
            linkPanel.setVisible(false);
            ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setValue(false);
            // Example: a replica filed in three folders gets the unlink message and
            // m_bUnlinkReplica true. A replica filed in one folder gets the disallowed message and
            // cannot be deleted from this dialog.
            if(m_nLinkCount > 1)
            {
                String message = getString("MSG_UNLINK_REPLICA", new String[] {
                    m_strObjectName, m_strFolderPath, m_strFolderPath
                });
                ((Label)getControl("deletereplicamessage", com.seldevia.web.form.control.Label.class)).setLabel(message);
                linkPanel.setVisible(false);
                // This makes onCommitChanges choose deleteFolderLink even when the single-link
                // radio is not selected.
                m_bUnlinkReplica = true;
            } else
            {
                String message = getString("MSG_DELETE_REPLICA_DISALLOWED", new String[] {
                    m_strObjectName, m_strFolderPath, m_strObjectName
                });
                ((Label)getControl("deletereplicamessage", com.seldevia.web.form.control.Label.class)).setLabel(message);
                m_bCanDelete = false;
            }
        } else
        {
            ((Label)getControl("deletereplicamessage", com.seldevia.web.form.control.Label.class)).setVisible(false);
        }
    }

    /**
     * For a reference object, the version, folder and virtual-document options are disabled as for
     * a replica. The link panel is kept visible with delete-all hidden, and a deletereference
     * radio is labelled with the object name and enabled. For other objects the deletereference
     * radio is hidden, disabled and cleared.
     */
    protected void initControlsForReferenceObject(boolean isReference)
    {
        if(isReference)
        {
            Panel vdmPanel = (Panel)getControl("vdmoptions", com.seldevia.web.form.control.Panel.class);
            Panel folderPanel = (Panel)getControl("folderoptions", com.seldevia.web.form.control.Panel.class);
            Panel versionPanel = (Panel)getControl("versionoptions", com.seldevia.web.form.control.Panel.class);
            Panel linkPanel = (Panel)getControl("linkoptions", com.seldevia.web.form.control.Panel.class);
            versionPanel.setVisible(false);
            ((Radio)getControl("deletecurrentversion", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deletecurrentversion", com.seldevia.web.form.control.Radio.class)).setValue(false);
            ((Radio)getControl("deleteallversions", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteallversions", com.seldevia.web.form.control.Radio.class)).setValue(false);
            if(m_nVdmCount > 0)
            {
                vdmPanel.setVisible(false);
                ((Radio)getControl("deleteonlyvdm", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
                ((Radio)getControl("deleteonlyvdm", com.seldevia.web.form.control.Radio.class)).setValue(false);
                ((Radio)getControl("deletevdmanddescendants", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
                ((Radio)getControl("deletevdmanddescendants", com.seldevia.web.form.control.Radio.class)).setValue(false);
            }
            folderPanel.setVisible(false);
            ((Radio)getControl("deleteselectedfolder", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteselectedfolder", com.seldevia.web.form.control.Radio.class)).setValue(false);
            ((Radio)getControl("deletefolderdeep", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deletefolderdeep", com.seldevia.web.form.control.Radio.class)).setValue(false);
            linkPanel.setVisible(true);
            ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setVisible(false);
            ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).setValue(false);
            String referenceLabel = getString("MSG_DELETE_REFERENCE", new String[] {
                m_strObjectName
            });
            ((Radio)getControl("deletereference", com.seldevia.web.form.control.Radio.class)).setLabel(referenceLabel);
            ((Radio)getControl("deletereference", com.seldevia.web.form.control.Radio.class)).setEnabled(true);
            // The single-link radio's enabled state comes from the permission checks in onInit.
            // When it is disabled, deletereference becomes the preselected choice.
            if(((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).isEnabled())
                ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).setValue(true);
            else
                ((Radio)getControl("deletereference", com.seldevia.web.form.control.Radio.class)).setValue(true);
        } else
        {
            ((Radio)getControl("deletereference", com.seldevia.web.form.control.Radio.class)).setVisible(false);
            ((Radio)getControl("deletereference", com.seldevia.web.form.control.Radio.class)).setEnabled(false);
            ((Radio)getControl("deletereference", com.seldevia.web.form.control.Radio.class)).setValue(false);
        }
    }

    /**
     * Radio handler for delete-all. When the form is valid and delete-all is now selected, it
     * shows the folder and version panels, and the virtual-document panel only when m_nVdmCount is
     * above zero. It never hides anything; onDeleteFoldersLink does that.
     */
    public void onDeleteAllFoldersAndLinks(Radio radio, ArgumentList arglist)
    {
        if(getIsValid())
            if(((Radio)getControl("deleteallfolderlinks", com.seldevia.web.form.control.Radio.class)).getValue())
            {
                ((Panel)getControl("folderoptions", com.seldevia.web.form.control.Panel.class)).setVisible(true);
                ((Panel)getControl("versionoptions", com.seldevia.web.form.control.Panel.class)).setVisible(true);
                if(m_nVdmCount > 0)
                    ((Panel)getControl("vdmoptions", com.seldevia.web.form.control.Panel.class)).setVisible(true);
            }
    }

    /**
     * Mirror handler: selecting single-link hides all three option panels. The radios inside them
     * keep their values, but deleteFolder, which reads them, is not reached on the unlink path.
     */
    public void onDeleteFoldersLink(Radio radio, ArgumentList arglist)
    {
        if(getIsValid())
            if(((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).getValue())
            {
                ((Panel)getControl("folderoptions", com.seldevia.web.form.control.Panel.class)).setVisible(false);
                ((Panel)getControl("versionoptions", com.seldevia.web.form.control.Panel.class)).setVisible(false);
                ((Panel)getControl("vdmoptions", com.seldevia.web.form.control.Panel.class)).setVisible(false);
            }
    }

    /**
     * Returns true whenever the form is valid, even if deletion was refused or failed. Failures
     * are reported through setReturnError and the error service instead of the return value.
     */
    public boolean onCommitChanges()
    {
        boolean committed = false;
        // Read before the validity check because the message choice below needs it as well.
        boolean onlyLink = ((Radio)getControl("deleteonlyfolderlink", com.seldevia.web.form.control.Radio.class)).getValue();
        if(getIsValid())
        {
            if(m_bCanDelete)
                if(m_nLinkCount <= 1 || !onlyLink && !m_bUnlinkReplica)
                    try
                    {
                        deleteFolder(m_strObjectId);
                    }
                    catch(DfException dfexception)
                    {
                        setReturnError("MSG_DELETE_FOLDER_ERROR", null, dfexception);
                        WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", dfexception);
                    }
                else
                    deleteFolderLink();
            committed = true;
        }
        if(committed)
        {
            Object messageArgs[] = new Object[1];
            messageArgs[0] = m_strObjectName;
            try
            {
                // Looks the object up again among dm_folder objects to see whether it survived.
                // Single quotes in the id are doubled so it stays inside the DQL string literal.
                String qualification = "dm_folder where r_object_id ='" + String.valueOf(m_strObjectId).replace("'", "''") + "' ";
                IDfId idfid = getDfSession().getIdByQualification(qualification);
                // If the folder still exists after an allowed full delete, the objects-remain
                // message is shown. If deletion was not allowed, the not-allowed message is shown;
                // otherwise success, which also covers a single-link removal that leaves the
                // folder in place.
                if(!idfid.isNull() && !onlyLink && m_bCanDelete)
                    MessageService.addMessage(this, "MSG_CONFIRM_COMMIT_MESSAGE_OBJECTS_REMAIN", messageArgs);
                else
                if(!m_bCanDelete)
                    MessageService.addMessage(this, "MSG_DELETE_NOT_ALLOWED", messageArgs);
                else
                    MessageService.addMessage(this, "MSG_DELETE_SUCCESS", messageArgs);
            }
            catch(DfException dfexception)
            {
                setReturnError("MSG_DELETE_FOLDER_ERROR", null, dfexception);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", dfexception);
            }
            // Cleared after every valid commit so later folder listings reflect the change.
            FolderUtil.clearFolderCache();
        }
        return committed;
    }

    /**
     * Removes only the link between the object and m_strFolderId. The folder's primary path is
     * resolved, passed to unlink, and the object is saved. Errors are recorded as non-fatal and
     * not rethrown, so onCommitChanges still reports its message.
     */
    private void deleteFolderLink()
    {
        try
        {
            String folderPath = FolderUtil.getPrimaryFolderPath(m_strFolderId, true);
            IDfSysObject idfsysobject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
            idfsysobject.unlink(folderPath);
            idfsysobject.save();
        }
        catch(DfException dfexception)
        {
            setReturnError("MSG_DELETE_FOLDER_ERROR", null, dfexception);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", dfexception);
        }
    }

    /**
     * Builds one delete operation from the radio choices. With the deep radio selected, contents
     * also filed elsewhere are first unlinked from this folder tree, so they are no longer inside
     * it when the delete runs. A failed execute becomes a DfException carrying the first operation
     * error's message.
     */
    public void deleteFolder(String objectId)
        throws DfException
    {
        Radio deepRadio = (Radio)getControl("deletefolderdeep", com.seldevia.web.form.control.Radio.class);
        if(deepRadio.getValue())
            unlinkFolderContentsOnly(objectId);
        IDfSysObject idfsysobject = (IDfSysObject)getDfSession().getObject(new DfId(objectId));
        Radio allVersionsRadio = (Radio)getControl("deleteallversions", com.seldevia.web.form.control.Radio.class);
        Radio vdmDescendantsRadio = (Radio)getControl("deletevdmanddescendants", com.seldevia.web.form.control.Radio.class);
        IDfDeleteOperation idfdeleteoperation = DfcUtils.getClientX().getDeleteOperation();
        // References are included in the operation's population.
        idfdeleteoperation.enablePopulateWithReferences(true);
        // The all-versions radio selects version deletion policy 2; otherwise policy 0 is used.
        if(allVersionsRadio.getValue())
            idfdeleteoperation.setVersionDeletionPolicy(2);
        else
            idfdeleteoperation.setVersionDeletionPolicy(0);
        // Deep virtual-document and deep-folder deletion are only ever switched off here. When
        // those radios are selected, the operation's own settings apply.
        if(!vdmDescendantsRadio.getValue())
            idfdeleteoperation.enableDeepDeleteVirtualDocumentsInFolders(false);
        if(!deepRadio.getValue())
            idfdeleteoperation.setDeepFolders(false);
        idfdeleteoperation.add(idfsysobject);
        // When no errors are listed, the exception carries only the localized prefix text.
        if(!idfdeleteoperation.execute())
        {
            String errorMessage = "";
            IDfList idflist = idfdeleteoperation.getErrors();
            if(idflist.getCount() > 0)
            {
                IDfOperationError idfoperationerror = (IDfOperationError)idflist.get(0);
                errorMessage = idfoperationerror.getMessage();
            }
            throw new DfException(0, getString("MSG_DELETE_ERROR_WHILE_PERFORMING") + errorMessage);
        }
    }

    /**
     * Runs a read-only DQL count of dm_document objects anywhere below the given folder (descend)
     * that have r_link_cnt above zero. It returns the vdmcount of the first row, or 0 when no row
     * comes back. Single quotes in the id are doubled for the literal.
     */
    private int getVdmCount(String folderId)
        throws Exception
    {
        int count = 0;
        StringBuffer stringbuffer = new StringBuffer(512);
        stringbuffer.append("select count(*) as vdmcount from dm_document");
        stringbuffer.append(" where folder(id('" + String.valueOf(folderId).replace("'", "''") + "'), descend)");
        stringbuffer.append(" and r_link_cnt > 0 ");
        IDfSession idfsession = getDfSession();
        IDfQuery idfquery = DfcUtils.getClientX().getQuery();
        idfquery.setDQL(stringbuffer.toString());
        IDfCollection idfcollection = idfquery.execute(idfsession, IDfQuery.DF_READ_QUERY);
        if(idfcollection.next())
            count = idfcollection.getInt("vdmcount");
        idfcollection.close();
        return count;
    }

    /**
     * Loads the folder for m_strFolderId. A null, empty or default id is first replaced in the
     * field by the object's primary folder id. On DfException the error is recorded and null is
     * returned.
     */
    private IDfFolder getFolder()
    {
        IDfFolder idffolder = null;
        try
        {
            if(m_strFolderId == null || m_strFolderId.equalsIgnoreCase("0000000000000000") || m_strFolderId.length() < 1)
                m_strFolderId = PrimaryFolderPathLinkUtil.getPrimaryFolderId(m_strObjectId);
            idffolder = (IDfFolder)getDfSession().getObject(new DfId(m_strFolderId));
        }
        catch(DfException dfexception)
        {
            setReturnError("MSG_DELETE_ERROR", null, dfexception);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", dfexception);
        }
        return idffolder;
    }

    /**
     * Walks the folder tree depth-first. Each direct child filed in more than one folder is
     * unlinked from this folder and saved with saveLock. Children filed only here that are folders
     * are collected and visited after the query collection is closed. Other single-link children
     * are left for the delete operation.
     */
    private void unlinkFolderContentsOnly(String folderId)
        throws DfException
    {
        IDfCollection idfcollection = null;
        ArrayList subfolderIds = new ArrayList(16);
        try
        {
            StringBuffer stringbuffer = new StringBuffer(512);
            stringbuffer.append("select r_object_id from dm_sysobject");
            // With all-versions selected, the query uses the (all) modifier so every version filed
            // here is listed, not only current versions.
            if(((Radio)getControl("deleteallversions", com.seldevia.web.form.control.Radio.class)).getValue())
                stringbuffer.append("(all)");
            stringbuffer.append(" where folder(id('" + String.valueOf(folderId).replace("'", "''") + "'))");
            IDfSession idfsession = getDfSession();
            IDfQuery idfquery = DfcUtils.getClientX().getQuery();
            idfquery.setDQL(stringbuffer.toString());
            idfcollection = idfquery.execute(idfsession, IDfQuery.DF_READ_QUERY);
            do
            {
                // The loop ends when the collection is null or exhausted.
                if(idfcollection == null || !idfcollection.next())
                    break;
                String childId = idfcollection.getString("r_object_id");
                IDfSysObject idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(childId));
                // A subfolder that is also filed elsewhere is unlinked rather than recursed into,
                // so its contents are not touched.
                if(idfsysobject.getFolderIdCount() > 1)
                    try
                    {
                        idfsysobject.unlink(folderId);
                        idfsysobject.saveLock();
                    }
                    // an object that cannot be unlinked stops the delete
                    catch(DfException dfexception) { throw dfexception; }
                else
                if(idfsysobject instanceof IDfFolder)
                    subfolderIds.add(childId);
            } while(true);
        }
        finally
        {
            // The collection is closed before recursing, so nested calls do not keep the parent's
            // collection open.
            if(idfcollection != null)
                idfcollection.close();
        }
        // Recursion depth equals the nesting depth of single-link subfolders.
        for(Iterator iterator = subfolderIds.iterator(); iterator.hasNext();)
        {
            String subfolderId = (String)iterator.next();
            unlinkFolderContentsOnly(subfolderId);
        }

    }

    /**
     * Compares the session user's basic and extended permits on the object, and on the folder when
     * the repository's folder_security flag is on, against required values. One instance caches
     * some of the fetched values across calls.
     */
    private static final class PermissionCheck
    {

        /**
         * In the permit fields below, 1 marks a basic permit not yet read, and -1 marks an
         * extended permit not yet read or one whose read failed.
         */
        private String m_strObjectId;
        private String m_strFolderId;
        private int m_nActualObjectPermit;
        private int m_nActualObjectXPermit;
        private int m_nActualFolderPermit;
        private int m_nActualFolderXPermit;
        private boolean m_fFolderSecurityOn;

        /**
         * Tries up to four combinations and stops at the first that passes: object permit 7, or
         * object permit 1 with DELETE_OBJECT granted, each with folder permit 6. When
         * ServerUtil.compareDocbaseVersion(6, 0) returns true, the same object conditions are also
         * tried with folder permit 1 plus CHANGE_FOLDER_LINKS.
         */
        public boolean canDelete(IDfSession idfsession)
        {
            boolean allowed = hasPermission(idfsession, 7, EXTENDED_PERMIT_NONE, 6, EXTENDED_PERMIT_NONE);
            if(!allowed)
                allowed = hasPermission(idfsession, 1, DELETE_OBJECT, 6, EXTENDED_PERMIT_NONE);
            if(ServerUtil.compareDocbaseVersion(6, 0))
            {
                if(!allowed)
                    allowed = hasPermission(idfsession, 7, EXTENDED_PERMIT_NONE, 1, CHANGE_FOLDER_LINKS);
                if(!allowed)
                    allowed = hasPermission(idfsession, 1, DELETE_OBJECT, 1, CHANGE_FOLDER_LINKS);
            }
            return allowed;
        }

        /**
         * Result is the AND of object permit >= objectPermit and the object extended check, plus,
         * when folder security is on and a folder id is set, folder permit >= folderPermit and the
         * folder extended check. Example: object permit 6 against a required 7 gives false
         * whatever the folder holds.
         */
        public boolean hasPermission(IDfSession idfsession, int objectPermit, int objectXPermit, int folderPermit, int folderXPermit)
        {
            boolean permitted = false;
            IDfSysObject idfsysobject = null;
            // The object permit is re-read only while it still holds 1, so any higher value is
            // reused on later calls.
            if(m_nActualObjectPermit == 1)
                try
                {
                    if(idfsysobject == null)
                        idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(m_strObjectId));
                    m_nActualObjectPermit = idfsysobject.getPermit();
                }
                catch(DfException dfexception)
                {
                    // After a failed read the permit stays 1, so this test passes only for
                    // required values of 1 or less.
                    m_nActualObjectPermit = 1;
                }
            permitted = m_nActualObjectPermit >= objectPermit;
            // Once read, the extended permit is kept. A failed read leaves -1, which makes any
            // real extended requirement fail.
            if(m_nActualObjectXPermit == -1)
                try
                {
                    if(idfsysobject == null)
                        idfsysobject = (IDfSysObject)idfsession.getObject(new DfId(m_strObjectId));
                    m_nActualObjectXPermit = idfsysobject.getXPermit(idfsession.getLoginUserName());
                }
                catch(DfException dfexception)
                {
                    m_nActualObjectXPermit = -1;
                }
            permitted &= hasExtendedPermissions(objectXPermit, m_nActualObjectXPermit);
            try
            {
                // Folder security is read again on every call; when it is off, only the object
                // tests decide.
                m_fFolderSecurityOn = idfsession.getDocbaseConfig().getBoolean("folder_security");
                if(m_fFolderSecurityOn && m_strFolderId != null)
                {
                    IDfFolder idffolder = (IDfFolder)idfsession.getObject(new DfId(m_strFolderId));
                    // Unlike the object permit, the folder permit is read on every call.
                    m_nActualFolderPermit = idffolder.getPermit();
                    permitted &= m_nActualFolderPermit >= folderPermit;
                    if(m_nActualFolderXPermit == -1)
                        try
                        {
                            m_nActualFolderXPermit = idffolder.getXPermit(idfsession.getLoginUserName());
                        }
                        catch(DfException dfexception)
                        {
                            m_nActualFolderXPermit = -1;
                        }
                    permitted &= hasExtendedPermissions(folderXPermit, m_nActualFolderXPermit);
                }
            }
            catch(DfException dfexception)
            {
                // Any error while reading the config or the folder denies the whole check.
                permitted = false;
            }
            return permitted;
        }

        // RUN_PROC and CHANGE_LOC bits are set when the right is withheld; the other bits when it is granted
        private boolean hasExtendedPermissions(int required, int actual)
        {
            // Starts true and is ANDed once per required bit. With no requirement it stays true;
            // with a requirement but an unread actual value (-1) it is false. Example: required
            // CHANGE_LOC with that bit clear in actual gives true, while required
            // CHANGE_FOLDER_LINKS without that bit gives false.
            boolean result = true;
            if(required != EXTENDED_PERMIT_NONE)
                if(actual != -1)
                {
                    if((required & RUN_PROC) == RUN_PROC)
                        result &= (actual & RUN_PROC) == 0;
                    if((required & CHANGE_LOC) == CHANGE_LOC)
                        result &= (actual & CHANGE_LOC) == 0;
                    if((required & CHANGE_STATE) == CHANGE_STATE)
                        result &= (actual & CHANGE_STATE) == CHANGE_STATE;
                    if((required & CHANGE_PERMIT) == CHANGE_PERMIT)
                        result &= (actual & CHANGE_PERMIT) == CHANGE_PERMIT;
                    if((required & CHANGE_OWNER) == CHANGE_OWNER)
                        result &= (actual & CHANGE_OWNER) == CHANGE_OWNER;
                    if((required & DELETE_OBJECT) == DELETE_OBJECT)
                        result &= (actual & DELETE_OBJECT) == DELETE_OBJECT;
                    if((required & CHANGE_FOLDER_LINKS) == CHANGE_FOLDER_LINKS)
                        result &= (actual & CHANGE_FOLDER_LINKS) == CHANGE_FOLDER_LINKS;
                } else
                {
                    result = false;
                }
            return result;
        }

        /**
         * Every cached permit starts at its not-read marker, so the first hasPermission call
         * fetches it.
         */
        public PermissionCheck(String objectId, String folderId)
        {
            m_strObjectId = null;
            m_strFolderId = null;
            m_nActualObjectPermit = 1;
            m_nActualObjectXPermit = -1;
            m_nActualFolderPermit = 1;
            m_nActualFolderXPermit = -1;
            m_fFolderSecurityOn = false;
            m_strObjectId = objectId;
            m_strFolderId = folderId;
        }
    }

}
