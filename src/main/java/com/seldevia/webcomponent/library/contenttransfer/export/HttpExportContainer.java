package com.seldevia.webcomponent.library.contenttransfer.export;

import com.seldevia.web.common.ArgumentList;

/**
 * HTTP <b>export</b> container; starts the export as soon as it is initialised.
 *
 */
public class HttpExportContainer extends ExportContainer  {

	public void onInit(ArgumentList args) {
		super.onInit(args);
		// The export starts right after initialisation, with no page shown first.
		tryCommitChanges();
	}
	
}
