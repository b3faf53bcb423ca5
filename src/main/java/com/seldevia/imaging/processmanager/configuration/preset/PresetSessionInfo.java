package com.seldevia.imaging.processmanager.configuration.preset;

import com.seldevia.fc.client.IDfSessionManager;

import java.util.List;

/**
 * Carries the application name, repository, session manager and parent application names that a
 * preset listener works with.
 */
public class PresetSessionInfo {

	private IDfSessionManager m_sessionMgr;
	private String m_appName;
	private String m_docBase;
	private List<String> m_parentAppNames;

	/**
	 * @return the m_appName
	 */
	public String getAppName() {
		return m_appName;
	}

	/**
	 * @param name
	 *            the m_appName to set
	 */
	public void setAppName(String name) {
		m_appName = name;
	}

	/**
	 * @return the m_docBase
	 */
	public String getDocBase() {
		return m_docBase;
	}

	/**
	 * @param base
	 *            the m_docBase to set
	 */
	public void setDocBase(String base) {
		m_docBase = base;
	}

	/**
	 * @return the m_sessionMgr
	 */
	public IDfSessionManager getSessionMgr() {
		return m_sessionMgr;
	}

	/**
	 * @param mgr
	 *            the m_sessionMgr to set
	 */
	public void setSessionMgr(IDfSessionManager mgr) {
		m_sessionMgr = mgr;
	}

	public List<String> getParentAppNames() {
		return m_parentAppNames;
	}

	/**
	 * Null is allowed and means there are no parent applications to load; the listener checks for
	 * it.
	 */
	public void setParentAppNames(List<String> m_parentAppNames) {
		this.m_parentAppNames = m_parentAppNames;
	}

}
