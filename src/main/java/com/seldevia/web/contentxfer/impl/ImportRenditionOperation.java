package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.web.contentxfer.AbortProgressException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IStepProgressListener;
import com.seldevia.web.contentxfer.IStepProgressProvider;
import com.seldevia.web.contentxfer.ServiceOperationSupport;
import com.seldevia.web.contentxfer.StepProgressEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of IServiceOperation for importing sysObject renditions.
 */
public class ImportRenditionOperation extends ServiceOperationSupport implements IStepProgressProvider {

	/** List of nodes in this operation */
	private final List m_nodesList = new ArrayList();

	/**
	 * Listener that is notified when every progress step is completed through
	 * the execute method.
	 */
	private IStepProgressListener m_listener;

	/** DocBase session */
	private IDfSession m_session;

	/**
	 * Constructor.
	 */
	public ImportRenditionOperation() {
	}

	/**
	 * Adds the renditions of all nodes, reporting progress after each one.
	 */
	public boolean execute() throws ContentTransferException {
		// This is declared outside the try so that the finally block can report how far the loop
		// got.
		int nodeIdx = 0;
		try {
			// Loop thru each node and add the renditions.
			List nodes = getNodes();
			int n = nodes.size();
			// A start event at zero is fired before the first node, so listeners hear of the run
			// even when there are no nodes.
			fireProgressChanged(0);
			for (; nodeIdx < n;) {
				// A DfException on any node stops the loop. Renditions already added for earlier
				// nodes are not undone.
				addRendition((ImportRenditionNode) nodes.get(nodeIdx));
				// This reports the count of completed nodes, from 1 to n. A listener may throw
				// AbortProgressException here, which also ends the loop.
				fireProgressChanged(++nodeIdx);
			}
			return true;
		} catch (DfException e) {
			throw new ContentTransferException(e);
		} finally {
			// The ended event fires on every exit path, including DfExceptions and aborts.
			fireProgressEnded(nodeIdx);
		}
	}

	/**
	 * Fires a step progress changed event to step progress listeners.
	 * 
	 * @throws AbortProgressException
	 *             an abort progress request is made to the provider if a
	 *             responding listener throws this runtime exception.
	 * @see IStepProgressListener
	 */
	protected void fireProgressChanged(int completed) throws AbortProgressException {
		IStepProgressListener listener = getStepProgressListener();
		if (listener != null) {
			listener.progressChanged(createProgressEvent(completed));
		}
	}

	/**
	 * Fires a progress ended event to step progress listeners.
	 * 
	 * @see IStepProgressListener
	 */
	protected void fireProgressEnded(int completed) {
		IStepProgressListener listener = getStepProgressListener();
		if (listener != null) {
			listener.progressEnded(createProgressEvent(completed));
		}
	}

	/**
	 * Creates a step progress event object.
	 * 
	 * @param completed
	 *            value of the completed operation steps thus far.
	 * @return StepProgressEvent
	 */
	private StepProgressEvent createProgressEvent(int completed) {
		return new StepProgressEvent(this, "MSG_IMPORT_RENDITION", completed);
	}

	/**
	 * Adds an import rendition node to this import rendition operation.
	 * 
	 * @param dfRef
	 *            an IDfId or IDfSysObject with a rendition to import.
	 * @return the new ImportRenditionNode, or <code>null</code> if the
	 *         argument is of neither type.
	 * @throws DfException
	 */
	public ImportRenditionNode add(Object dfRef) throws DfException {
		// If the given argument is of type ID.
		ImportRenditionNode node = null;
		// Arguments of any other type are ignored: nothing is added and null is returned, so
		// callers must check the result.
		if (dfRef instanceof IDfId) {
			node = new ImportRenditionNode(this, (IDfId)dfRef);
			getNodes().add(node);
		} else if (dfRef instanceof IDfSysObject) {
			// Add the given sysObject as this operation's node.
			node = new ImportRenditionNode(this, (IDfSysObject)dfRef);
			getNodes().add(node);
		}
		return node;
	}
	
	/**
	 * Adds a rendition to the sysObject of the given node.
	 * 
	 * @param node
	 *            the node describing the rendition to add.
	 */
	protected void addRendition(ImportRenditionNode node) throws DfException {

		// Get part of the node's import parameters.
		String format = node.getFormat();
		String pageModifier = node.getPageModifier();
		IDfFile resourceFork = node.getResourceForkFile();
		
		// Get the server file path as an IDfFile instance
		// to get to the file path.
		IDfClientServerFile clientServerFile = node.getFile();
		// Nodes without a server file are skipped silently. A client-only file adds no rendition.
		if (clientServerFile != null && clientServerFile.getServerFile() != null)
		{
			// The cast assumes the server file object also implements IDfFile.
			IDfFile serverFile = (IDfFile) clientServerFile.getServerFile();
			
			//get the sysobj
			IDfSysObject sysObject = (IDfSysObject) node.getObject();
			
			/*
			 * Add the rendition at once.
			 * NOTE: Can be more optimized to add renditions in bulk for one
			 * sysObject. However, this implementation will retain only one
			 * node per sysObject.
			 */
			if (format != null && format.length() > 0) {
				// The resource fork is used only when it exists on disk. A fork that is set but
				// missing falls back to adding the rendition without it.
				if (resourceFork == null || !resourceFork.exists()) {
					if (pageModifier == null || pageModifier.length() == 0) {
						// The page number is always 0. The plain call is used when there is no
						// page modifier.
						sysObject.addRenditionEx(serverFile.getFullPath(), format, 0, null, true);
					} else {
						sysObject.addRenditionEx2(serverFile.getFullPath(), format, 0, pageModifier, null, true, false, false);
					}
				} else {
					if (pageModifier == null || pageModifier.length() == 0) {
						// An empty string stands in for the page modifier when a resource fork is
						// passed.
						sysObject.addRenditionEx3(serverFile.getFullPath(), format, 0, "", null, true, false, false, resourceFork.getFullPath());
					} else {
						sysObject.addRenditionEx3(serverFile.getFullPath(), format, 0, pageModifier, null,
							true, false, false, resourceFork.getFullPath());
					}
				}
				// The rendition is stored with the object; a checked-out object keeps its lock.
				if (sysObject.isCheckedOut())
					sysObject.saveLock();
				else
					sysObject.save();
			}
		}
	}

	/**
	 * @return Returns the nodes.
	 */
	protected List getNodes() {
		return m_nodesList;
	}

	/**
	 * @return Returns the dfSession.
	 */
	protected IDfSession getDfSession() {
		return m_session;
	}

	/**
	 * @param dfSession
	 *            The dfSession to set.
	 */
	public void setDfSession(IDfSession dfSession) {
		m_session = dfSession;
	}

	/**
	 * @param stepProgressListener
	 *            The stepProgressListener to set.
	 */
	public void setStepProgressListener(IStepProgressListener stepProgressListener) {
		m_listener = stepProgressListener;
	}

	/**
	 * @return Returns the listener.
	 */
	protected IStepProgressListener getStepProgressListener() {
		return m_listener;
	}

	/**
	 * Returns the number of nodes in this operation.
	 */
	public int getStepCount() {
		// This equals the highest value fireProgressChanged reports on a full run.
		return getNodes().size();
	}

}
