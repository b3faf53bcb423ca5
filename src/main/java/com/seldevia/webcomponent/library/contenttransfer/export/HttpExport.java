package com.seldevia.webcomponent.library.contenttransfer.export;

import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * HTTP export component. Since HTTP export cannot handle complex XML
 * documents, an error is shown when the input object is one.
 */
public class HttpExport extends Export {

	/**
	 * Returns false and creates an error if export is not possible, i.e.
	 * the input object is a complex XML document.
	 *
	 * @return true if export is possible; false otherwise
	 */
	public boolean canCommitChanges() {
		// The same complex XML check runs in onCommitChanges, so the commit is refused whichever
		// entry point is used.
		if (isObjectComplexXmlDoc()) {
			// The error is both returned to the caller and shown as a non-fatal message.
			setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
			WebComponentErrorService.getService().setNonFatalError(this, 
				"MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
			return false;
		} else {
			return super.canCommitChanges();
		}
	}
	
	/**
	 * Creates an error if export is not possible, i.e.
	 * the input object is a complex XML document.
	 *
	 * @return true if export is possible; false otherwise
	 */
	public boolean onCommitChanges() {
		// Repeats the canCommitChanges check so a direct commit without that call is still
		// refused.
		if (isObjectComplexXmlDoc()) {
			setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
			WebComponentErrorService.getService().setNonFatalError(this, 
				"MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null);
			return false;
		} else {
			return super.onCommitChanges();
		}
	}
	

}
