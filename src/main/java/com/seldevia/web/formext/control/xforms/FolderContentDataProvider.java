/*
 * Data provider that owns one FolderContentDataHandler, created lazily. The first setFolderContent
 * call builds it, and later calls rebind the same handler.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.services.foldercontent.IFolderContent;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.DataProvider;

public class FolderContentDataProvider extends DataProvider {
	private FolderContentDataHandler dataHandler;
	
	public FolderContentDataProvider(Control control) {
		super(control);
		dataHandler = null;
	}

	public void setFolderContent(IFolderContent folderContent, boolean preserve) {
		if (folderContent == null)
			throw new IllegalStateException("IFolderViewContent cannot be null!");
    	
		// preserve is passed on as the handler's bClear flag, so true forces a rebind even when
		// the content is equal to the current one.
		if (dataHandler == null)
			dataHandler = new FolderContentDataHandler(folderContent);
		else
			dataHandler.setFolderContent(folderContent, preserve);
	}
	
	/**
	 * Returns null until setFolderContent has been called.
	 */
	public DataHandler getDataHandler() {
		return dataHandler;
	}
}
