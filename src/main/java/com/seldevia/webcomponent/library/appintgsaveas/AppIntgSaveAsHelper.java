/*
 * Drives the file name field and OK button for both save-as locator tabs. The name comes from the
 * filenamewithpath launch argument and is shown read-only with any "_tmp_" part cut out;
 * updateControlsFromPath then enables field and button only while the locator's path lies below
 * its top level, and disables them otherwise.
 */
package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;

import java.io.Serializable;

public class AppIntgSaveAsHelper implements Serializable
{

	public AppIntgSaveAsHelper(Component component, ArgumentList argumentList)
	{
		m_strFilenameWithPath = null;
		m_component = null;
		m_component = component;
		m_strFilenameWithPath = argumentList.get(FILENAMEWITHPATH);
	}

	public void initControls()
	{
		Text text = (Text) m_component.getControl(FILENAME_TEXT, com.seldevia.web.form.control.Text.class);
		if (text != null)
		{
			// Everything from the first "_tmp_" up to the last '.' is dropped: a file name
			// "report_tmp_42.docx" becomes "report.docx", and "report_tmp_42" without extension
			// becomes "report".
			String fileName = UploadUtil.getFilenameFromPath(m_strFilenameWithPath);
			int extensionIndex = fileName.lastIndexOf(".");
			int tmpSuffixIndex = fileName.indexOf("_tmp_");
			if (tmpSuffixIndex != -1)
			{
				String baseName = fileName.substring(0, tmpSuffixIndex);
				String extension = "";
				if (extensionIndex != -1)
					extension = fileName.substring(extensionIndex, fileName.length());
				fileName = baseName + extension;
			}
			text.setValue(fileName);
			// The name stays read-only here, and OK disabled below, until updateControlsFromPath
			// sees a usable folder.
			text.setEnabled(false);
		}
		Button button = (Button) m_component.getControl(OK_BUTTON, com.seldevia.web.form.control.Button.class);
		if (button != null)
			button.setEnabled(false);
	}

	public String updateControlsFromPath(String path, String objectId)
	{
		String folderPath = null;
		// Needs a second '/': "/Cabinet/Folder" yields "/Folder" and enables both controls, while
		// "/Cabinet" or "/" disables them.
		if (path != null && path.length() > 1 && path.indexOf('/', 1) != -1)
		{
			folderPath = path.substring(path.indexOf('/', 1));
		}
		if (folderPath != null && folderPath.length() > 0)
		{
			Text text = (Text) m_component.getControl(FILENAME_TEXT, com.seldevia.web.form.control.Text.class);
			if (text != null)
				text.setEnabled(true);
			Button button = (Button) m_component.getControl(OK_BUTTON, com.seldevia.web.form.control.Button.class);
			if (button != null)
				button.setEnabled(true);
		} else
		{
			Text text1 = (Text) m_component.getControl(FILENAME_TEXT, com.seldevia.web.form.control.Text.class);
			if (text1 != null)
				text1.setEnabled(false);
			Button button1 = (Button) m_component.getControl(OK_BUTTON, com.seldevia.web.form.control.Button.class);
			if (button1 != null)
				button1.setEnabled(false);
		}
		// The path is returned unchanged, so callers may chain it into the base class in either
		// order.
		return path;
	}

	public static final String FILENAME_TEXT = "filename";
	public static final String FILENAMEWITHPATH = "filenamewithpath";
	public static final String OK_BUTTON = "okbtn";
	private String m_strFilenameWithPath;
	private Component m_component;
}
