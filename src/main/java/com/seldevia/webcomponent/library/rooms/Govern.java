/*
 * Drives a dialog that asks whether a folder should be governed by a room alone or together with
 * its descendants, then applies that choice. onInit reads objectId, folderId and sourceFolderId
 * from the arguments and labels the prompt and two radio buttons. Whether sourceFolderId is
 * present selects between a move between folders and a plain add. On commit, a move first
 * ungoverns the object from its current room, pastes the clipboard as a move into folderId, then
 * calls governObject; an add calls governObject directly. Repository errors are reported as
 * non-fatal errors that name the object.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.ClipboardPasteHandler;

public class Govern extends Component
{
    /**
     * Repository id of the object being added or moved; it is converted to a DfId at each use.
     */
    private String m_strObjectId = null;
    private String m_strFolderId = null;
    /**
     * Folder the object is moved out of; null means the object is being added rather than moved,
     * which picks the branch in both onInit and onCommitChanges.
     */
    private String m_strsourceFolderId = null;
    /**
     * Control names of the two radio buttons; onInit and onCommitChanges look the controls up by
     * the same literal strings.
     */
    public static final String GOVERN_DEEP_FOLDERS = "governDeepFolders";
    public static final String GOVERN_SELECTED_FOLDERS = "governSelectedFolders";
    /**
     * Object name cached for the error message; it stays null if the failure happens before the
     * object is fetched.
     */
    private String m_strObjectNameLocal = null;
    
    public Govern()
    {
    }

    public void onInit(ArgumentList argumentList)
    {
        super.onInit(argumentList);
        m_strObjectId = argumentList.get("objectId");
        m_strFolderId = argumentList.get("folderId");
        m_strsourceFolderId = argumentList.get("sourceFolderId");
        try
        {
            // Move case: the prompt names both folders, e.g. moving from folder A to folder B
            // fills aoName as {A, B} for MSG_ROOMS_CHANGE.
            if(m_strsourceFolderId != null)
            {
                IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
                IDfSysObject objSourceFolder = (IDfSysObject)getDfSession().getObject(new DfId(m_strsourceFolderId));
                IDfSysObject objFolder = (IDfSysObject)getDfSession().getObject(new DfId(m_strFolderId));
                Object aoName[] = {
                    objSourceFolder.getObjectName(), objFolder.getObjectName()
                };
                m_strObjectNameLocal = sysObject.getObjectName();
                String strGoverningMessage = getString("MSG_ROOMS_CHANGE", aoName);
                Label labelGoverning = (Label)getControl("prompt", com.seldevia.web.form.control.Label.class);
                labelGoverning.setLabel(strGoverningMessage);
                strGoverningMessage = getString("MSG_CHANGE_FOLDER_GOVERNING", new Object[] {
                    sysObject.getObjectName()
                });
                Radio radioGoverningSelected = (Radio)getControl("governSelectedFolders", com.seldevia.web.form.control.Radio.class);
                
                radioGoverningSelected.setLabel(strGoverningMessage);
                strGoverningMessage = getString("MSG_CHANGE_DESCENDANTS_GOVERNING", new Object[] {
                    sysObject.getObjectName(), objSourceFolder.getObjectName()
                });
                Radio radioGoverningDeep = (Radio)getControl("governDeepFolders", com.seldevia.web.form.control.Radio.class);
                radioGoverningDeep.setLabel(strGoverningMessage);
            } else
            {
                // Add case: fixed strings with no arguments, since there is no source folder to
                // name.
                String strKey = "MSG_ROOMS";
                Label labelGoverning = (Label)getControl("prompt", com.seldevia.web.form.control.Label.class);
                labelGoverning.setLabel(getString(strKey));
                strKey = "MSG_ADD_FOLDER_SELECTED_FOLDER_ONLY";
                Radio radioGoverningSelected = (Radio)getControl("governSelectedFolders", com.seldevia.web.form.control.Radio.class);
                radioGoverningSelected.setLabel(getString(strKey));
                strKey = "MSG_ADD_FOLDER_DEEP";
                Radio radioGoverningDeep = (Radio)getControl("governDeepFolders", com.seldevia.web.form.control.Radio.class);
                radioGoverningDeep.setLabel(getString(strKey));
            }
        }
        catch(DfException dfe)
        {
            // Records the return error and also shows a non-fatal message naming the object.
            setReturnError("MSG_GOVERNING_FOLDER_ERROR", null, dfe);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_GOVERNING_FOLDER_ERROR", new String[] {
                m_strObjectNameLocal
            }, null);
        }
    }

    public boolean onCommitChanges()
    {
        boolean bResult = false;
        Radio radioGovernDeep = (Radio)getControl("governDeepFolders", com.seldevia.web.form.control.Radio.class);
        // Read before the validity check so both branches use the same choice; false means only
        // the selected folder is governed.
        boolean bGovernDeep = radioGovernDeep.getValue();
        if(getIsValid() && m_strsourceFolderId != null)
        {
            try
            {
                IDfId dfid = new DfId(m_strObjectId);
                IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(dfid);
                m_strObjectNameLocal = sysObject.getObjectName();
                // With no clipboard nothing is done and the result stays false.
                IClipboard clipboard = getClipboard();
                if(clipboard != null)
                {
                    IDfId dfidGoverningRoom = Governance.getRoomId(sysObject);
                    // An object already under a room is ungoverned first, with the same deep flag,
                    // and saved so that governObject sees it as ungoverned.
                    if(!dfidGoverningRoom.isNull())
                    {
                        IRoom room = (IRoom)getDfSession().getObject(dfidGoverningRoom);
                        room.ungovern(sysObject, bGovernDeep);
                        sysObject.save();
                    }
                    // Governing only happens after a paste; with an empty clipboard the result
                    // stays false while the ungovern above is kept.
                    if(clipboard.hasItems())
                    {
                        ClipboardPasteHandler pasteHandler = new ClipboardPasteHandler(this, m_strFolderId);
                        clipboard.pasteAsMove(m_strObjectId, pasteHandler);
                        bResult = governObject(bGovernDeep);
                    }
                }
            }
            catch(DfException dfe)
            {
                setReturnError("MSG_GOVERNING_FOLDER_ERROR", null, dfe);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_GOVERNING_FOLDER_ERROR", new String[] {
                    m_strObjectNameLocal
                }, dfe);
            }
        } else
        if(getIsValid())
        {
            
                // Add case: no ungovern or paste, so the object is governed directly where it is.
                IDfId dfid;
				try {
					dfid = new DfId(m_strObjectId);
					IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(dfid);
					m_strObjectNameLocal = sysObject.getObjectName();
					bResult = governObject(bGovernDeep);
				} catch (DfException e) {
					setReturnError("MSG_GOVERNING_FOLDER_ERROR", null, e);
	                WebComponentErrorService.getService().setNonFatalError(this, "MSG_GOVERNING_FOLDER_ERROR", new String[] {
	                    m_strObjectNameLocal
	                }, e);
				}
            
        }
        // False covers an invalid form, a missing clipboard or empty clipboard on a move, an
        // already governed object, or a repository error.
        return bResult;
    }

    boolean governObject(boolean bGovernDeep)
        throws DfException
    {
        // Becomes true when the destination folder has no room, so there is nothing to do, or when
        // governing succeeds; it stays false when the object is already governed.
        boolean bResult = false;
        IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
        IDfSysObject folder = (IDfSysObject)getDfSession().getObject(new DfId(m_strFolderId));
        // The room is taken from the destination folder, not the object, so the object joins the
        // room of the folder it now sits in.
        IDfId dfidRoom = Governance.getRoomId(folder);
        if(dfidRoom.isNull())
        {
            bResult = true;
        } else
        if(!Governance.isGoverned(sysObject))
        {
            IRoom room = (IRoom)getDfSession().getObject(dfidRoom);
            room.govern(sysObject, bGovernDeep);
            // Persists the governance change made by room.govern before reporting success.
            sysObject.save();
            bResult = true;
        }
        return bResult;
    }

}
