package com.seldevia.webcomponent.library.appintgsaveas;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;

import java.io.Serializable;

/**
 * Shared by both save-as locators. It shows the suggested file name and enables editing only once
 * a real folder path is picked.
 */
public class AppIntgSaveAsHelper implements Serializable
{

	public AppIntgSaveAsHelper(Component component, ArgumentList argumentList)
	{
		m_strFilenameWithPath = null;
		m_component = null;
		m_component = component;
		m_strFilenameWithPath = argumentList.get("filenamewithpath");
	}

	public void initControls()
	{
		Text text = (Text) m_component.getControl("filename", com.seldevia.web.form.control.Text.class);
		if (text != null)
		{
			String s = UploadUtil.getFilenameFromPath(m_strFilenameWithPath);
			int i = s.lastIndexOf(".");
			// Drops the temporary suffix while keeping the extension. For example
			// "report_tmp_123.doc" becomes "report.doc". The extension comes from the last dot,
			// even when that dot falls before "_tmp_".
			int j = s.indexOf("_tmp_");
			if (j != -1)
			{
				String s1 = s.substring(0, j);
				String s2 = "";
				if (i != -1)
					s2 = s.substring(i, s.length());
				s = s1 + s2;
			}
			text.setValue(s);
			text.setEnabled(false);
		}
		Button button = (Button) m_component.getControl("okbtn", com.seldevia.web.form.control.Button.class);
		if (button != null)
			button.setEnabled(false);
	}

	public String updateControlsFromPath(String s, String s1)
	{
		String s2 = null;
		// Same rule as the container's folder id: a path with no second slash counts as no folder,
		// so the name field and OK stay disabled.
		if (s != null && s.length() > 1 && s.indexOf('/', 1) != -1)
		{
			s2 = s.substring(s.indexOf('/', 1));
		}
		if (s2 != null && s2.length() > 0)
		{
			Text text = (Text) m_component.getControl("filename", com.seldevia.web.form.control.Text.class);
			if (text != null)
				text.setEnabled(true);
			Button button = (Button) m_component.getControl("okbtn", com.seldevia.web.form.control.Button.class);
			if (button != null)
				button.setEnabled(true);
		} else
		{
			Text text1 = (Text) m_component.getControl("filename", com.seldevia.web.form.control.Text.class);
			if (text1 != null)
				text1.setEnabled(false);
			Button button1 = (Button) m_component.getControl("okbtn", com.seldevia.web.form.control.Button.class);
			if (button1 != null)
				button1.setEnabled(false);
		}
		return s;
	}

	public static final String FILENAME_TEXT = "filename";
	public static final String FILENAMEWITHPATH = "filenamewithpath";
	public static final String OK_BUTTON = "okbtn";
	private String m_strFilenameWithPath;
	private Component m_component;
}
