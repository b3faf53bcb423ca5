package com.seldevia.web.contentxfer_5_2_5.applet.linkdetector;

import com.seldevia.xml.common.DfEntityResolver;
import com.seldevia.xml.common.DfLinkDetectionConfigHandler;
import com.seldevia.xml.common.DfURI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <code>LinkDetectorEntityResolver</code> used by <code>LinkDetector</code>.
 */
public class LinkDetectorEntityResolver extends DfEntityResolver {
	
	/**
	 * Constructor
	 */
	public LinkDetectorEntityResolver(String absoluteParentFilePath, NodeMgr nodeMgr, XMLApplication application, DfLinkDetectionConfigHandler handler) {
		super(absoluteParentFilePath, null);
		m_nodeMgr = nodeMgr;
		m_application = application;
		m_handler = handler;
	}// constructor

	/**
	 * Overridden method
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
		InputSource source = null;
		// DRL references resolve to an empty source, and no item node is added for them.
		if (isDRL(systemId))
			source = getEmptyInputSource();
		else {

			// Now lets transform the filepath so that the filepath is decoded
			// and platform dependent
			systemId = normalizeSystemId(systemId);

			// if there is no parent path, try to see if the handler
			// has a systemId from which we can infer a parent
			// directory path
			if (m_downloadedAppDirPath == null && m_handler.getSystemId() != null) {
				// Only the first existing entity file sets the application directory, and later
				// entities are looked up there first.
				File dtdFile = new File(systemId);
				if (dtdFile.exists())
					m_downloadedAppDirPath = dtdFile.getParent();
			}
			if (systemId != null) {
				// The application directory is tried before the parent file's directory.
				File entityFile = resolveEntityUsingAppDirPath(systemId);

				if (entityFile == null)
					entityFile = resolveEntityUsingParentDirPath(systemId);

				if (entityFile != null) {
					// Supporting documents of the application are read but not listed as item
					// nodes.
					if (!m_application.isAppSupportDocsObjectNamePresent(entityFile.getName()))
						m_nodeMgr.addItemNode(entityFile.getCanonicalPath());
					source = new InputSource(new FileInputStream(entityFile));
				}
			}

		}
		// Under SAX, a null source lets the parser open the system id itself.
		return source;
	}// resolveEntity

	/**
	 * Convert the separators to the platform's, remove 'file:' and then decode the file name so that characters such as '%20' become spaces
	 */
	protected String normalizeSystemId(String systemId) {
		if (systemId == null)
			return null;

		// Separators are converted before "file:" is stripped, so both slash styles reach the
		// decoder in platform form.
		if (File.separatorChar == '/')
			systemId = systemId.replace('\\', '/');
		else
			systemId = systemId.replace('/', '\\');
		if (systemId.startsWith("file:"))
			systemId = systemId.substring("file:".length());

		return DfURI.decode(systemId);
	}// normalizeSystemId

	// Private Data Members
	private NodeMgr m_nodeMgr = null;
	private XMLApplication m_application = null;
	private DfLinkDetectionConfigHandler m_handler = null;
}
