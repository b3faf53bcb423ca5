package com.seldevia.webcomponent.library.imaging.versions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;

/**
 * UploadFile defines the dialog box that selects a single file
 * whose content will replace the existing version within the repository.
 */
public class UploadFile extends Component
{
	/**
	 * Div containing the Select from Local radio button
	 * */
	public static final String SELECT_FROM_LOCAL_PANEL = "selectFromLocalPanel";

	/**
	 * The control ids below are shared with UploadFileContainer, which reads these controls from
	 * the contained component.
	 */
	public static final String FILE_BROWSE = "filebrowse";			
	public static final String CONTROL_ERRORMSG_LABEL = "errormsglbl";
	public static final String CONTROL_ERRORMSG_PANEL = "errmsgpanel";

	/**
	 * onInit loads in the initialization arguments and sets 
	 * the error message to hidden initially.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		// The error panel starts hidden; UploadFileContainer shows it when no file was chosen.
		Panel errPanel = (Panel)getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
		errPanel.setVisible(false);
	}
}
