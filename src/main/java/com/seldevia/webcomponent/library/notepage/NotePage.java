package com.seldevia.webcomponent.library.notepage;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.INotePage;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.richtext.RichTextDisplay;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.DateUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.AbstractNavigation;

import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;

/**
 * Displays one note page with breadcrumb, bookmark, modify time and room banner, and offers
 * editing only to users with write permission.
 */
public class NotePage extends AbstractNavigation {

    // Controls
    public static final String CONTROL_BOOKMARK = "notepage_bookmark";
    public static final String CONTROL_TITLE = "notepage_title";
    public static final String CONTROL_BREADCRUMB = "notepage_breadcrumb";
    public static final String CONTROL_BODY = "notepage_body";
    public static final String CONTROL_MODIFIED = "notepage_mod_date_user";

    public static final String BANNER_BACKGROUND_CONTROL = "banner_background";
    public static final String BANNER_CONTROL = "banner";

    public static final String CONTROL_EDIT_NOTEPAGE       = "edit_notepage";
    public static final String PANEL_EDIT_NOTEPAGE         = "panel_edit_notepage";

    protected String PARAM_OBJECTID = "objectId";
    protected String PARAM_FOLDERPATH = "folderPath";
    protected String PARAM_TYPE = "type"; // param to hold the object type
    protected String FOLDER_TYPE = "dm_folder"; // the type for a folder

    protected String m_objId = null;
    protected String m_folderPath = null;

    protected String m_strNotePageName = null;
    protected String m_strView = null;

    public void onInit(ArgumentList args) {

        // Get current objectid
        m_objId = args.get(PARAM_OBJECTID);
        m_folderPath = args.get(PARAM_FOLDERPATH);
        boolean bCanEdit = false;

        // get name of NotePage and check permission
        IDfSession session = this.getDfSession();
        IDfSysObject notepageObj = null;
        try {
            notepageObj = (IDfSysObject) session.getObject(new DfId(m_objId));
            // Write or higher permission shows the edit panel; lower permits hide it.
            bCanEdit = (notepageObj.getPermit() >= IDfACL.DF_PERMIT_WRITE);

            Panel controlEdit = (Panel) getControl(PANEL_EDIT_NOTEPAGE, Panel.class);
            controlEdit.setVisible(bCanEdit);

            m_strNotePageName = notepageObj.getObjectName();

            Label labelModified = (Label) getControl(CONTROL_MODIFIED, Label.class);

            // Set the modify date label from the object itself.
            Date modifyDateDate = notepageObj.getModifyDate().getDate();
            // The label receives the formatted modify date and the modifier.
            String modifyDate = DateUtil.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.MEDIUM).format(modifyDateDate) + ", " + notepageObj.getModifier();
            labelModified.setLabel(modifyDate);

            // If foldername is null then page wasn't opened through Folder component
            if (m_folderPath == null) {

                // Try the folder path from the component context
                Context context = getContext();
                // Reached only when no folderPath argument was given.
                m_folderPath = (String) context.get("folderPath", new NotePageActionPrecondition());

                // May not actually have a value if user persisted a search because its path is not in our current context
                if (m_folderPath == null)
                {                
                	// Fall back to the object's primary folder path
                    String strLinkId = notepageObj.getObjectId().getId();                
                    m_folderPath     = FolderUtil.getPrimaryFolderPath(strLinkId);
                }

                // The resolved path is written back to the arguments so the parent init receives
                // it.
                args.replace(PARAM_FOLDERPATH, m_folderPath);
            }

            // Runs inside the try, so a fetch failure skips breadcrumb, bookmark and banner
            // updates.
            updateControlsFromPath(m_folderPath);
        } catch (DfException e) {
            setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
        }

        // Called after the arguments are updated, and also after a failure so the component still
        // initialises.
        super.onInit(args);
    }

    public void onRender() {
        super.onRender();

        // Updates the Rich text control's value
        RichTextDisplay ctrlRichText = (RichTextDisplay) getControl(CONTROL_BODY, RichTextDisplay.class);

        // Get the objectid for the page to display
        DfId id = new DfId(m_objId);

        // Try and get INotePage object.
        IDfSession session = this.getDfSession();
        try {
            INotePage np = (INotePage) session.getObject(id);

            ctrlRichText.setValue(np.getBody());
        } catch (DfException e) {
            setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
        }

        Label ctrlTitle = (Label) getControl(CONTROL_TITLE, Label.class);
        // The name comes from onInit and stays null if that fetch failed.
        ctrlTitle.setLabel(m_strNotePageName);
    }

    public void onClickObject(Control ctlSrc, ArgumentList args) {
    }

    public void onClickFolderPath(Breadcrumb ctrlBreadcrumb, ArgumentList args) {
        String strFolderPath = ctrlBreadcrumb.getValue();

        String strFullFolderPath = null;
        // Folder path starts at the 2nd instance of /
        int nFolderPathIndex = strFolderPath.indexOf('/', 1);
        if (nFolderPathIndex != -1) {
            strFullFolderPath = strFolderPath.substring(nFolderPathIndex);
        }

        // The context we save when hopping to the folder viewer
        Context context = new Context(getContext());
        ArgumentList argList = new ArgumentList();

        // When the value has no second slash the jump goes ahead with empty arguments.
        if (strFullFolderPath != null) {
            String strFullFolderId = FolderUtil.getFolderId(strFullFolderPath);
            argList.add(PARAM_TYPE, FOLDER_TYPE); // Folder object type
            argList.add(PARAM_OBJECTID, strFullFolderId);
            argList.add(PARAM_FOLDERPATH, strFullFolderPath);
            argList.add("folderId", strFullFolderId); // Folder id
        }

        // Jump to the folder view
        this.setComponentJump("drilldown", argList, context);
    }

    public void update(Observable o, Object arg) {
        // observer updates are ignored
    }

    protected void updateControlsFromPath(String strFolderPath) {
        super.updateControlsFromPath(strFolderPath);
        updateBreadcrumbPath(strFolderPath);

        try {
            // A bookmark failure is only logged so the banner is still updated.
            updateBookmark();
        } catch (DfException dfe) {
            dfe.printStackTrace();
        }

        updateBanner();
    }

    /**
     * This method will enable the room's banner, if this notepage is in a room.
     */
    protected void updateBanner() {
        // See if this note page is in a room.  If so, enable the banner.
        boolean bEnableBanner = false;

        try {
            if (this.m_objId != null) {
                IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(new DfId(this.m_objId));
                IDfId roomIdentifier = Governance.getRoomId(sysObject);

                // A null room id means the page is not in a room and the banner stays hidden.
                if (!roomIdentifier.isNull()) {
                    IRoom room = (IRoom) getDfSession().getObject(roomIdentifier);
                    // A room without a banner graphic also keeps the banner hidden.
                    if (room.getBannerGraphic() != null) {
                        bEnableBanner = true;
                        RoomBanner roomBanner = (RoomBanner) getControl(BANNER_CONTROL, RoomBanner.class);
                        roomBanner.setObjectId(this.m_objId);
                    }
                }
            }
        } catch (DfException e) {
            e.printStackTrace();
        }

        // Any fetch failure above leaves the flag false, so the banner background is hidden.
        Panel panelControl = (Panel) getControl(BANNER_BACKGROUND_CONTROL, Panel.class);

        if (!bEnableBanner) {
            panelControl.setVisible(false);
        } else {
            panelControl.setVisible(true);
        }
    }

    protected void updateContextFromPath(String strFolderPath) {
    // The context is not updated from the folder path.
    }

    protected void updateBreadcrumbPath(String strFolderPath) {
        Breadcrumb breadcrumb = (Breadcrumb) getControl(CONTROL_BREADCRUMB, Breadcrumb.class);

        // Contruct text for top level of breadcrumb
        String strDocbase;
        // In the classic view the root label is the cabinets string; otherwise it combines docbase
        // and login name.
        if ((m_strView != null) && (m_strView.compareToIgnoreCase("classic") == 0))
            strDocbase = getString("MSG_CABINETS");
        else
            strDocbase = this.getCurrentDocbase() + " : " + this.getCurrentLoginUsername();

        // With no folder path the breadcrumb is left as it is.
        if (strFolderPath != null) {
            FolderUtil.initBreadcrumb(breadcrumb, strDocbase, strFolderPath, "/ ");
        }
    }

    protected void updateFromTypeFilter(int nTypeFilterSelectedIndex) {
    }

    protected void setShowThumbnails(boolean bShowThumb) {
    }

    protected String getColumnsPreferenceId() {
        return null;
    }

    protected void updateBookmark() throws DfException {
        BookmarkLink ctrlBookmark = (BookmarkLink) getControl(CONTROL_BOOKMARK, BookmarkLink.class);
        String strURL = this.constructDrl();

        ctrlBookmark.setHREF(strURL);
        ctrlBookmark.setDesktopName(m_strNotePageName);
    }

    protected String constructDrl() {
        // The initial capacity is only a starting size; the buffer grows as needed.
        StringBuffer strUrl = new StringBuffer(20);

        strUrl.append(this.getBaseUrl());
        strUrl.append("/component/main?");
        strUrl.append("startupAction").append("=drlview");
        strUrl.append("&").append("objectId").append("=").append(m_objId);
        // The type is always dmc_notepage here, even if the object is a subtype.
        strUrl.append("&").append("type").append("=").append("dmc_notepage");

        return strUrl.toString();
    }
}
