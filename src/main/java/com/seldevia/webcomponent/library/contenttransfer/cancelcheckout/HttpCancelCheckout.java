/*
 * Blocks cancel checkout of complex XML documents over HTTP: canCommitChanges and onCommitChanges
 * each set the same return error and non-fatal message for such a document and return false, and
 * otherwise defer to the superclass.
 */
package com.seldevia.webcomponent.library.contenttransfer.cancelcheckout;

import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * HTTP CancelCheckout component, cancels checkout of a sysobject when invoked via container.
 */
public class HttpCancelCheckout extends CancelCheckout {
	public HttpCancelCheckout() {
	}

	/**
	 * Validates no complex xml.
	 */
	public boolean canCommitChanges() {
		boolean valid = true;
		if (isObjectComplexXmlDoc()) {
			setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
			valid = false;
		}

		// The superclass check is skipped entirely for complex XML.
		return valid ? super.canCommitChanges() : false;
	}

	/**
	 * Validates no complex xml.
	 */
	public boolean onCommitChanges() {
		boolean commitChanges = true;
		if (isObjectComplexXmlDoc()) {
			setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
			commitChanges = false;
		}

		// For complex XML the superclass commit, which writes the warning preference, is never
		// reached.
		return commitChanges ? super.onCommitChanges() : false;
	}
}
