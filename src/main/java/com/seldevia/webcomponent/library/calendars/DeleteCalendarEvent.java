package com.seldevia.webcomponent.library.calendars;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.ICalendarEventObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.PrimaryFolderPathLinkUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * Lets the user either remove one folder link of an event or destroy the event itself.
 */
public class DeleteCalendarEvent extends Component
{
	private String m_strObjectId = null;
	private String m_strFolderId = null;

	private String m_strObjectName = null;

	/**
	 * This method is called when this component is created.
	 * It reads the object and folder id arguments and sets up the delete options.
	 */
	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);

		m_strObjectId = arguments.get("objectId");
		m_strFolderId = arguments.get("folderId");

		try
		{
			//if no folderid was passed in, derive it from the event

			ICalendarEventObject eventobj = (ICalendarEventObject)getDfSession().getObject(new DfId(m_strObjectId));
			m_strObjectName = eventobj.getObjectName();

			// A missing folder id is derived from the event's primary folder path; an empty path
			// leaves it null.
			if(m_strFolderId == null)
			{
				//first get event's primary folderpath
				String strPath = FolderUtil.getPrimaryFolderPath(eventobj.getObjectId().getId());

				if (strPath != null && strPath.length() > 0)
				{
					//then get event's primary folderid
					m_strFolderId = FolderUtil.getFolderId(strPath);
				}
			}

			String strFolderName = "";

			// When no folder id could be found, the label shows the formatted primary folder path
			// of the folder getFolder resolves, not the folder's object name.
			if(m_strFolderId == null || m_strFolderId.length() < 1)
			{
				//first get folder's primary folderpath
				String strPath = FolderUtil.getPrimaryFolderPath(getFolder().getObjectId().getId(), true);

				if (strPath != null)
				{
					strPath = FolderUtil.formatFolderPath(strPath);
					//then use the formatted path as the folder name
					strFolderName = strPath;
				}
			}
			else
			{
				strFolderName = getFolder().getObjectName();
			}

			String strMsg = getString("MSG_DELETE_ONLY_THIS_EVENT_LINK", new String[] {strFolderName});
			((Radio)getControl("deleteonlyeventlink", Radio.class)).setLabel(strMsg);

			if(((ICalendarEventObject)eventobj).isRecurringEvent())
			{
				strMsg = getString("MSG_DELETE_RECURRING_CALENDAR_EVENT", new Object[] {m_strObjectName});
				((Radio)getControl("deleteselectedevent", Radio.class)).setLabel(strMsg);
			}
			else
			{
				strMsg = getString("MSG_DELETE_CALENDAR_EVENT", new Object[] {m_strObjectName});
				((Radio)getControl("deleteselectedevent", Radio.class)).setLabel(strMsg);
			}

			//if only in one folder, disable this link option

			IDfSysObject sysObject = (IDfSysObject)eventobj;
			// With only one folder link, unlinking would leave the event in no folder, so only the
			// destroy option stays available.
			int iCount = sysObject.getFolderIdCount();
			if(iCount == 1)
			{
				getControl("deleteonlyeventlink", Radio.class).setEnabled(false);
				((Radio)getControl("deleteonlyeventlink", Radio.class)).setValue(false);

				getControl("deleteselectedevent", Radio.class).setEnabled(true);
			}
			else
			{
				getControl("deleteonlyeventlink", Radio.class).setEnabled(true);
			}

			// Preselects the link option when it is enabled, otherwise the destroy option, so one
			// radio is always chosen.
			if(getControl("deleteonlyeventlink", Radio.class).isEnabled())
			{
				((Radio)getControl("deleteonlyeventlink", Radio.class)).setValue(true);
			}
			else if(getControl("deleteselectedevent", Radio.class).isEnabled())
			{
				((Radio)getControl("deleteselectedevent", Radio.class)).setValue(true);
			}
		}
		catch(DfException dfe)
		{
    		// Errors during setup are reported as non-fatal and the dialog stays open.
    		setReturnError("MSG_DELETE_ERROR", null, dfe);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", dfe);
		}
	}

	/**
	 * This method takes care of deleting calendar event.
	 * It either unlinks the event from the folder or destroys it, depending on the selected option.
	 */
	public boolean onCommitChanges()
	{
		boolean bRet = false;

		if(getIsValid())
		{
			Radio deleteonelink = (Radio)getControl("deleteonlyeventlink", Radio.class);
			Radio deleteonlyevent = (Radio)getControl("deleteselectedevent", Radio.class);

			try
			{
				IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
				// The link option is checked first, so it wins if both radios report true.
				if(deleteonelink.getValue())
				{
					// Unlinking takes the folder path, not the id, so the stored folder id is
					// turned into a path here.
					sysObject.unlink(FolderUtil.getPrimaryFolderPath(m_strFolderId, true));
					sysObject.save();

					bRet = true;
				}
				else if(deleteonlyevent.getValue())
				{
					sysObject.destroy();

					bRet = true;
				}

				// The success message is added only when one of the two options actually ran.
				if(bRet)
				{
					MessageService.addMessage(this, "MSG_DELETE_SUCCESS", new Object[] {m_strObjectName});
				}
			}
			catch(DfException dfe)
			{
	    		setReturnError("MSG_DELETE_EVENT_ERROR", null, dfe);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_EVENT_ERROR", dfe);
			}

		}

		// Returns false when the form is invalid, neither option is selected, or the repository
		// call fails.
		return bRet;
	}

	/**
	 * Returns the folder of the event, using its primary folder if no folder id is known.
	 */
	private IDfFolder getFolder()
	{
		IDfFolder folder = null;
		try
		{
			if (m_strFolderId == null || m_strFolderId.length() < 1)
			{
				// Falls back to the primary folder and caches it in the field, so later calls
				// reuse that id.
				m_strFolderId = PrimaryFolderPathLinkUtil.getPrimaryFolderId(m_strObjectId);
			}
			folder = (IDfFolder)getDfSession().getObject(new DfId(m_strFolderId));
		}
		catch(DfException dfe)
		{
    		setReturnError("MSG_DELETE_ERROR", null, dfe);
    		WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", dfe);
		}

		// Null when the lookup failed; callers then dereference it, so an error here surfaces
		// again there.
		return folder;
	}
}
