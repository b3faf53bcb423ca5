package com.seldevia.webcomponent.library.imaging.versions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

/**
 * UploadFileContainer will handle the upload of the file to replace the current 
 * version of the Document.
 */
public class UploadFileContainer extends DialogContainer implements IActionCompleteListener
{
	public static final String MSG_TITLE = "MSG_UPLOAD_TITLE";
	public static final String TITLE = "title";
	public static final String MSG_ERROR = "MSG_UPLOAD_ERROR";

	/**
	 * onInit sets the title of the UploadFile container component.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		Label title = (Label)getControl(TITLE, Label.class);
		title.setLabel(getString(MSG_TITLE));
	}

	/** 
	 * onOk handles the file upload/checkin/refresh.
	 */
	public void onOk(Control sender, ArgumentList args)
	{
		// Check-in runs only after validation passes; the selected path is appended to this
		// container's own init args and passed to the "taskspacecheckin" action.
		if (canCommitChanges())
		{
			if (onCommitChanges())
			{
				// capture the selected file off of the file browse control of the contained component.
				FileBrowse fb = (FileBrowse)getContainedComponent().getControl(UploadFile.FILE_BROWSE,
						FileBrowse.class);
				String fileName = null;
				if (fb != null)
				{
					fileName = fb.getValue();
				}
				ArgumentList myArgs = getInitArgs();
				// Adds "path", which TaskspaceCheckin reads to fill its file browse control.
				myArgs.add("path", fileName);
				// This container listens for completion, so onComplete decides whether the dialog
				// returns.
				ActionService.execute("taskspacecheckin", myArgs, getContext(), this, this);
			}
		}
	}

	/**
	 * onCommitChanges validates the file that has been provided for an 
	 * update of the content of the Document.
	 */
	public boolean onCommitChanges()
	{
		boolean ret = true;
		// retrieve the taskspace upload file webtop component.
		Component taskSpaceComponent = getContainedComponent();
		FileBrowse fb = (FileBrowse)taskSpaceComponent.getControl(UploadFile.FILE_BROWSE, 
						FileBrowse.class);
		// If the FileBrowse control exists and the value within the control has not been set.
		if( (fb != null) && (fb.getValue().length() == 0))
		{
			ret = false;
		}
		
		if(!ret)
		{
			Panel errPanel = (Panel)taskSpaceComponent.getControl(UploadFile.CONTROL_ERRORMSG_PANEL, Panel.class);

			Label errLabel = (Label)taskSpaceComponent.getControl(UploadFile.CONTROL_ERRORMSG_LABEL, Label.class);
			errLabel.setLabel(getString(MSG_ERROR));
			errPanel.setVisible(true);
		}
		
		return(ret);
	}
	
	/**
	 * On failure, a message is queued and the dialog stays open; only a successful check-in sets
	 * the component return.
	 */
	public void onComplete(String action, boolean status,
			Map componentParameterMap) 
	{
		if(!status)
		{
			MessageService.addMessage(this, "MSG_CHECKIN_UNSUCCESSFUL");
		}
		else
		{
    		setComponentReturn();
		}
	}
}
