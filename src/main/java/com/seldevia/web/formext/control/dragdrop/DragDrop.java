package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.Control;

/**
 * A class constructed only to get the resource bundle for the drag and drop
 * package.
 */
public class DragDrop extends Control {

	/**
	 * Synchronized so concurrent first calls on one instance create only one bundle. Later calls
	 * return the cached bundle.
	 */
	protected synchronized NlsResourceBundle getNlsResourceBundle() {
		if (m_nlsResourceBundle == null) {
			m_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
		}
		return m_nlsResourceBundle;
	}

	// The nls version of the resource bundle
	private NlsResourceBundle m_nlsResourceBundle;

	/** the resource bundle filename and path */
	private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.dragdrop.DragDrop";
}
