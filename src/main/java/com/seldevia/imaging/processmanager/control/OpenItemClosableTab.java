package com.seldevia.imaging.processmanager.control;

/**
 * Tab tied to an opened object id, with a type name used to pick its icon.
 */
public class OpenItemClosableTab extends ClosableTab
{

	protected String m_associatedObjectId = null;
	protected String m_tabType = null;
	
	/**
	 * @return the associatedObjectId
	 */
	public String getAssociatedObjectId() {
		return m_associatedObjectId;
	}

	/**
	 * @param associatedObjectId the associatedObjectId to set
	 */
	public void setAssociatedObjectId(String associatedObjectId) {
		m_associatedObjectId = associatedObjectId;
	}

	/**
	 * @return the tabType
	 */
	public String getTabType() {
		return m_tabType;
	}

	/**
	 * @param tabType the tabType to set
	 */
	public void setTabType(String tabType) {
		m_tabType = tabType;
	}

}
