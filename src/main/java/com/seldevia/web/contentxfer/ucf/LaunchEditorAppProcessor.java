/*
 * Post-processing step that opens transferred files for editing on the client. The per-platform
 * default commands are read once per class load from a resource bundle named after this class.
 * Each file is launched with that command, or with launch mode 3 when the client's platform has no
 * entry.
 */
package com.seldevia.web.contentxfer.ucf;

import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;

import java.util.Collections;
import java.util.List;

public class LaunchEditorAppProcessor extends LaunchAppProcessor {

	// containers here are not synchronized, since they are not modified after class loading anyways
	private static final List m_defaultApps;

	static {
		// Runs when the class loads; a malformed argument key or a missing bundle makes class
		// initialization fail.
		m_defaultApps = Collections.unmodifiableList(readDefaultCommands(LaunchEditorAppProcessor.class.getName()));
	}

	public void postProcess(IServiceOperation serviceOperation) throws ContentTransferException {
		try {
			handleLaunchApp();
		} catch (TransportException e) {
			throw new ContentTransferException(e);
		}
	}

	/**
	 * Items without a server/client file pair or without a client file give null and are skipped.
	 */
	protected ILaunchApplicationRequest getLaunchRequest(IRequestFactory requestFactory, IDfOutboundPackageItem item) {
		ILaunchApplicationRequest appReq = null;
		IDfClientServerFile file = item.getFile();
		if (file != null) {
			IDfFile clientFile = file.getClientFile();
			if (clientFile != null) {
				String path = clientFile.getFullPath();
				String[] defCommand;
				// The file path is passed as the single file argument after the configured command
				// array.
				if ((defCommand = getDefaultCommandForPlatform(getContext().getClientInfo(), m_defaultApps)) != null) {
					appReq = requestFactory.newLaunchApplicationRequest(defCommand, new String[]{
						path
					});
				} else {
					// Mode 3 is also the value that setLaunchDefaultApp handles in its mode
					// switch.
					appReq = requestFactory.newLaunchApplicationRequest(path, 3);
				}
			}
		}
		return appReq;
	}

}
