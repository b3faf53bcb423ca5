package com.seldevia.webcomponent.library.imaging.dashboard.bam;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.emc.documentum.bpm.common.clientapp.impl.ExpiredTicketLoginPerformer;

/**
 * The Class DashboardTicketHolder.
 */
public class DashboardTicketHolder implements ExpiredTicketLoginPerformer.TicketHolder
{

	/** The m_session manager. */
	IDfSessionManager m_sessionManager;

	/** The m_df session. */
	IDfSession m_dfSession;

	/** The ticket. */
	String ticket = new String();

	/**
	 * Gets the ticket.
	 *
	 * @return the ticket
	 */
	public String getTicket()
	{
		// On failure the ticket from the previous call is returned, or an empty string on the
		// first call.
		try
		{
			m_dfSession = getDfSession();
			ticket = m_dfSession.getLoginTicket();
			m_sessionManager.release(m_dfSession);
		}
		catch (Exception e)
		{
			try
			{
				// Releases the session on the error path; a session or manager left null makes
				// this throw, and that is ignored.
				m_sessionManager.release(m_dfSession);
			}
			catch (Exception ex)
			{
			}
			DfLogger.error(null, " getTicket error : " + e.getMessage(), null, e);
		}
		return ticket;
	}

	/**
	 * Gets the df session.
	 *
	 * @return the df session
	 * @throws ContentTransferException the content transfer exception
	 */
	public IDfSession getDfSession() throws ContentTransferException
	{
		try
		{
			m_sessionManager = SessionManagerHttpBinding.getSessionManager();
			String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			return m_sessionManager.getSession(strDocbase);
		}
		catch (DfException dfexe)
		{
			// Repository errors are wrapped so callers only handle ContentTransferException.
			throw new ContentTransferException(dfexe);
		}
	}

}
