/*
 * Creates a TaskSpace application for a repository. It borrows a session from the session manager,
 * asks ArchiveFactory for the archive mechanism that fits that session, and has that mechanism
 * build the application from a name and repository path. A borrowed session is handed back in the
 * finally block.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;

public class TaskSpaceApplicationFactory implements IApplicationFactory
{
	/**
	 * Session Manager instance.
	 */
	private IDfSessionManager m_sessionMgr;

	/**
	 * Constructor.
	 *
	 * @param sessionMgr
	 *            to get new sessions
	 */
	public TaskSpaceApplicationFactory(IDfSessionManager sessionMgr)
	{
		m_sessionMgr = sessionMgr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ITaskSpaceApplication newApplication(String name, String repoPath, String docbase)
			throws ConfigServiceException
	{
		IDfSession session = null;
		ITaskSpaceApplication app = null;
		try
		{
			session = m_sessionMgr.getSession(docbase);
			IDocAppManager manager = ArchiveFactory.getArchiveMechanism(session);
			// With no mechanism the method returns null rather than throwing, so callers must
			// check the result.
			if (manager != null)
			{
				app = manager.createDocApp(session, name, repoPath);
			}
		}
		catch (DfException e)
		{
			String errorMessage = "Failed to create application. " + e.getMessage();
			DfLogger.error(this, errorMessage, null, e);
			// A DfException is logged and rethrown wrapped with its cause, and the session is
			// still released by the finally block.
			throw new ConfigServiceException(errorMessage,e);
		}
		finally
		{
			if (session != null)
				m_sessionMgr.release(session);
		}
		return app;
	}
}
