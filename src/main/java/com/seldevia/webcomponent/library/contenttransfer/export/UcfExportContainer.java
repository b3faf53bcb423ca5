package com.seldevia.webcomponent.library.contenttransfer.export;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.contentxfer.impl.ExportService;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.fileselector.FileSelector;
import com.seldevia.web.form.control.fileselector.IFile;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.view.View;

/**
 * UCF <b>export</b> container that asks for a client destination folder
 *
 */
public class UcfExportContainer extends ExportContainer  {

	private String destFolderSelection;

	/**
	 * immediately assign the select folder page; a view starts at once
	 */
	public void onInit(ArgumentList args) {
		super.onInit(args);
		// View asks for no folder: the content goes to the client's viewed folder at once.
		if (getContainedComponent() instanceof View) {
			setDestFolderSelection(getViewedFolder());
			setComponentPage("start");
			tryCommitChanges();
			return;
		}
		// The folder selection page is shown first; the export does not start until the user
		// confirms a folder.
		setComponentPage("selectfolder");
	}
	/**
	 * Handler for the select destination folder dialog. On OK the selected
	 * folder is stored and the export is started; otherwise the component returns.
	 */
	public void onSelectDestinationFolder(Control control, ArgumentList args) {
		String option = args.get("selectOption");
		// user did not confirm, so return from this container
		if (option == null || !option.equals("option_ok")) {
			setComponentReturn();
			return;
		}

		if(option != null && option.equals("option_ok")) {
			FileSelector fs = getSelectDestFolderFileselector(false);
			if (fs != null) {
				IFile[] selectedFiles = fs.getSelectedFiles();
				// Only the first selection is used, and only when it is a directory; otherwise the
				// previous selection, if any, is kept.
				if (selectedFiles != null && selectedFiles.length > 0
						&& selectedFiles[0].isDirectory()) {
					setDestFolderSelection(selectedFiles[0].getPath());
				}
			}

			// An empty or missing folder ends the container with an error instead of exporting.
			if(getDestFolderSelection() == null || getDestFolderSelection().length() == 0) {
				WebComponentErrorService.getService().setNonFatalError(this,
						"MSG_ERR_DEST_CLIENT_FOLDED_EMPTY", null);
				setComponentReturn();
				return;
			}

			// The start page is set before the commit so the export runs from that page.
			setComponentPage("start");
			tryCommitChanges();
		}
	}
	/**
	 *  Passes the selected destination folder to an export service
	 *  and then invokes the service.
	 */
	protected void invokeService(ContentTransferService service)
	throws ContentTransferException {
		// The destination folder is only passed to an ExportService; other services are invoked
		// without it.
		if (service instanceof ExportService) {
			((ExportService)service).setClientDestinationFolder(getDestFolderSelection());
		}
		super.invokeService(service);
	}
	/** The client's viewed folder (com.seldevia.ucf viewed.dir), or null without a UCF session. */
	private String getViewedFolder() {
		UcfSessionManager sessionMgr = UcfTransportManager.getManager().getSessionManager();
		IServerSession session = sessionMgr.getSession();
		try {
			return session == null ? null : session.getClientProxyFactory().getClientConfigurationService()
					.getConfiguration("com.seldevia.ucf").getOptionValue("viewed.dir");
		} catch (UCFException ue) {
			throw new WrapperRuntimeException(ue);
		} finally {
			if (session != null)
				sessionMgr.release(session);
		}
	}
	protected String getDestFolderSelection() {
		return destFolderSelection;
	}
	protected void setDestFolderSelection(String destFolderSelection) {
		this.destFolderSelection = destFolderSelection;
	}
	protected FileSelector getSelectDestFolderFileselector(boolean all) {
		return (FileSelector) getControl0("selectdestfolder",all, FileSelector.class);
	}
	private Control getControl0(String id, boolean all, Class clazz)  {
		// When all is true, the control is looked up with its class; otherwise only by id.
		if (all)
			return getControl(id, clazz);
		else
			return getControl(id);
	}
}
