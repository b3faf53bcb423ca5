/*
 * Ties a UCF server session, taken from a session manager, to a lifespan equal to the HTTP
 * session's maximum inactive interval, and wraps a return listener that onReturn simply forwards
 * to when present. Each tracker adds itself to a shared synchronized map when constructed. A timer
 * task set up in the static initializer scans that map every minute, collects the expired trackers
 * while holding the map's lock, and then starts one Kill thread per tracker to run cleanup.
 * cleanup removes the tracker from the map and releases its session.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.debug.Trace;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.TimerService;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

final class UcfSessionTracker implements IReturnListener {
	private UcfSessionManager m_sessionMgr;
	private IServerSession m_session;
	private IReturnListener m_wrappedListener;

	private long m_start, m_lifespan;

	/**
	 * The tracker is both key and value, so the map acts as a set, and only cleanup removes
	 * entries.
	 */
	private static final Map/*(UcfSessionTracker, UcfSessionTracker)*/ s_forCleanup;

	static {
		// The wrapper locks single calls only, so iterating keySet still needs the explicit
		// synchronized block below.
		s_forCleanup = Collections.synchronizedMap(new HashMap());
		// check for expired trackers every minute
		final int delay = 1000 * 60;
		TimerService.getTimer().schedule(
				new TimerTask() {
					public void run() {
						List/*UcfSessionTracker*/ forKill = null;
						// Holding the lock stops constructors and cleanup from changing the map
						// during iteration, which would throw ConcurrentModificationException.
						synchronized(s_forCleanup) {
							for (Iterator i = s_forCleanup.keySet().iterator(); i.hasNext(); ) {
								UcfSessionTracker t = (UcfSessionTracker) i.next();
								if (t.isExpired()) {
									if (forKill == null) {
										forKill = new LinkedList();
									}
									forKill.add(t);
								}
							}
						}
						// disconnect in separate threads, outside the synchronized block
						if (forKill != null) {
							// Calling cleanup inside the loop above would remove entries from the
							// map being iterated.
							for (Iterator i = forKill.iterator(); i.hasNext(); ) {
								UcfSessionTracker t = (UcfSessionTracker) i.next();
								(new Kill(t)).start();
							}
						}
					}
				},
				delay,
				delay);
	}

	private static class Kill extends Thread {
		private final UcfSessionTracker m_tracker;
		private static int s_tcount = 0;

		public Kill(UcfSessionTracker tracker) {
			m_tracker = tracker;
			// The count goes up per new thread and down when run ends, so names end in $Kill-1,
			// $Kill-2 and so on for concurrently live threads.
			setName(getClass().getName() + "-" + (++s_tcount));
		}

		public void run() {
			try {
				m_tracker.cleanup();
			} catch (Throwable t) {
				Trace.error(Trace.class, "failed disconnecting session", t);
			}
			s_tcount -= 1;
		}
	}

	public UcfSessionTracker(Component container, UcfSessionManager sessionMgr, IReturnListener wrappedListener) {
		m_sessionMgr = sessionMgr;
		m_session = sessionMgr.getSession();
		s_forCleanup.put(this, this);
		m_wrappedListener = wrappedListener;
		m_start = System.currentTimeMillis();
		// Seconds to milliseconds; e.g. a 1800 s interval gives 1,800,000 ms. A negative interval
		// (never expire) keeps isExpired false.
		m_lifespan = container.getPageContext().getSession().getMaxInactiveInterval() * 1000;
	}

	public void onReturn(Form form, Map params) {
		if (m_wrappedListener != null) {
			m_wrappedListener.onReturn(form, params);
		}
	}

	public void cleanup() {
		if (m_session != null) {
			// Removed before release, so the timer stops selecting this tracker even if release
			// throws.
			s_forCleanup.remove(this);
			try {
				m_sessionMgr.release(m_session);
			} finally {
				// Nulling in finally turns a second cleanup call into a no-op, even after a failed
				// release.
				m_session = null;
			}
		}
	}

	public boolean isExpired() {
		// Strictly greater: with a 1,800,000 ms lifespan, 1,800,000 ms elapsed is not expired,
		// 1,800,001 ms is; a zero lifespan expires after any elapsed millisecond.
		return m_lifespan >= 0 && System.currentTimeMillis() - m_start > m_lifespan;
	}
}
