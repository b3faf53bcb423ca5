/*
 * Page-based comments view that shows details of the current object next to its discussion.
 * updateControls loads the object by m_dfObjId and fills the breadcrumb, title, modifier, date,
 * size, icon, version and file-type labels, then the room banner, before the inherited
 * updateControls runs. Each render also rebuilds the bookmark link from the object id and name.
 * Breadcrumb clicks jump to the drilldown component with the clicked folder as folderPath.
 */
package com.seldevia.webcomponent.library.discussion;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Breadcrumb;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.discussion.TopicResultSet;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.rooms.RoomBanner;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Date;

/**
 * Page-based comments view.
 */
public class TopicPageView extends TopicViewComponent {

	public TopicPageView() {
	}

	public void onInit(ArgumentList args) {
		super.onInit(args);

	}

	public void onRender() {
		super.onRender();
		updateBookmark();
	}

	protected void navigateToFolder(String folderPath) {
		ArgumentList args = new ArgumentList();
		args.replace("folderPath", folderPath);
		Context jumpContext = new Context(getContext());
		// Do not pass the current object or folder on to the jump
		jumpContext.remove("type");
		jumpContext.remove("objectId");
		jumpContext.remove("folderId");
		jumpContext.remove("folderPath");
		setComponentJump("drilldown", args, jumpContext);
	}

	/**
	 * Event Handler for clicking on a folder in the breadcrumb; navigates to
	 * that folder.
	 */
	public void onClickFolderPath(Breadcrumb ctl, ArgumentList args) {
		String strParentPath = ctl.getValue();
		String asfolderPath = strParentPath;
		// get rid of repository
		int nextSeperator = asfolderPath.indexOf('/', 1);
		if (nextSeperator != -1) {
			asfolderPath = asfolderPath.substring(nextSeperator);
		} else {
			asfolderPath = "";
		}
		navigateToFolder(asfolderPath);
	}

	public void updateControls() {

		try {
			IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(
					m_dfObjId);

			String objectName = sysObject.getObjectName();
			updateBreadcrumbPath(objectName);

			((Label) getControl("modifier", Label.class)).setLabel(sysObject
					.getModifier());
			// The modify date is shown as its millisecond count since the epoch in decimal, not as
			// formatted text.
			Date auxDate = sysObject.getModifyDate().getDate();
			String df = new Long(auxDate.getTime()).toString();
			Label dateLabel = (Label) getControl("moddate", Label.class);
			dateLabel.setLabel(df);
			((Label) getControl("size", Label.class)).setLabel(new Long(sysObject
					.getContentSize()).toString());

			IDfFormat format = sysObject.getFormat();
			String type = sysObject.getTypeName();

			DocbaseIcon icon = (DocbaseIcon) getControl("icon",
					DocbaseIcon.class);
			icon.setType(type);

			// update version label
			if (m_topicData != null) {
				Label versionLabel = (Label) getControl("version_label",
						Label.class);
				String versionStr = m_topicData.getVersionLabels();
				if (versionStr.length() > 0) {
					String message = getNlsClass().getString("MSG_VERSIONS",
							new String[] { versionStr }, LocaleService
									.getLocale());
					versionLabel.setLabel(message);
				}
			}

			// Without a format the icon gets only the type, and the file-type label is left
			// unchanged.
			if (format != null) {
				icon.setFormat(format.getName());
				((Label) getControl("filetype", Label.class))
						.setLabel(format.getDescription());
			}
		} catch (DfException e) {
			// A lookup failure skips the remaining label updates in this block, yet the banner and
			// inherited controls are still updated.
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ERROR_UPDATING_CONTROLS", e);
		}

		updateBanner();

		super.updateControls();
	}

	protected void updateBreadcrumbPath(String objectName) {
		Breadcrumb breadcrumb = (Breadcrumb) getControl(
				"commentlist_breadcrumb", Breadcrumb.class);
		Label title = (Label) getControl("commentlist_title", Label.class);

		// Without a folder path neither breadcrumb nor title is touched; otherwise the breadcrumb
		// root reads repository, " : " and user name, and the object name is added as the last
		// segment after the folder path.
		if (m_strFolderPath != null) {
			StringBuffer docbasePath = new StringBuffer(128);
			docbasePath.append(getCurrentDocbase());
			docbasePath.append(" : ");
			docbasePath.append(getCurrentLoginUsername());
			FolderUtil.initBreadcrumb(breadcrumb, docbasePath.toString(),
					m_strFolderPath, "/" + objectName);
			title.setLabel(objectName);
		}
	}

	/**
	 * Update bookmark given the current context.
	 */
	protected void updateBookmark() {
		BookmarkLink link = (BookmarkLink) getControl("comments_bookmark",
				BookmarkLink.class);

		String name = "";

		link.setHREF(constructDrl());
		link.setDesktopName(m_objectName);
	}

	protected String constructDrl() {

		StringBuffer drl = new StringBuffer(20);

		// The link asks the main component to start with the showtopic action for the current
		// object id, with topicStatus fixed at 3.
		drl.append(getBaseUrl())
				.append("/component/main?")
				.append("startupAction").append("=").append("showtopic")
				.append("&objectId=").append(m_dfObjId.getId())
				.append("&topicStatus=3");

		return drl.toString();
	}

	public void updateBanner() {
		boolean hasBanner = RoomBanner.getHasBanner(this, m_dfObjId.getId());

		Panel bkgnd = (Panel) getControl("banner_background", Panel.class);
		// The banner control is bound to the object only when a banner exists, while the
		// background panel's visibility follows hasBanner either way.
		if (hasBanner) {
			RoomBanner banner = (RoomBanner) getControl("banner",
					RoomBanner.class);
			banner.setObjectId(m_dfObjId.getId());
			((Panel) getControl("banner_background", Panel.class))
					.setVisible(true);
		} else
			bkgnd.setVisible(false);
	}

	protected void setTopicData(String[] idArray, ITopic topic) {
		TopicResultSet discussionData = new TopicResultSet(idArray, topic);
		// Version marker data is set from the current object id before the result set is stored,
		// and updateControls later reads its version labels.
		discussionData.setVersionMarkerData(m_dfObjId);
		m_topicData = discussionData;
	}
}
