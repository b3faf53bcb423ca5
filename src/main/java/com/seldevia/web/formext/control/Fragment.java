package com.seldevia.web.formext.control;

import com.seldevia.web.form.Control;

public class Fragment
	extends Control
{
	//
	// source property
	//

	/**
	 * @param strSrc The source of the required fragment, the exact format of which
	 * will be dependent on the active FragmentPathProvider, but will generally just be
	 * the path to a JSP page which is expected to exist in the fragment folder of
	 * the active fragment bundle.
	 */
	public void setSrc( String strSrc )
	{
		m_strSrc = strSrc;
	}

	/**
	 * @return The source for this fragment.
	 */
	public String getSrc()
	{
		return m_strSrc;
	}

	/**
	 * Null until set; the tag only copies a non-null source, so an unset attribute keeps the
	 * previous value.
	 */
	private String m_strSrc = null;
}
