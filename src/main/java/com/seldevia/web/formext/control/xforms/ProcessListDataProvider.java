package com.seldevia.web.formext.control.xforms;

import com.seldevia.bpm.processlist.IProcessList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.DataProvider;

/**
 * Wrapper class for our ProcessListDataHandler. This is passed by a DataBoundControl to access its data
 */
public class ProcessListDataProvider extends DataProvider {
	/**
	 * Our process list data handler.
	 */
	private ProcessListDataHandler m_DataHandler = null;

	/**
	 * Create a data provider.
	 * 
	 * @param parent -
	 *          Our parent control.
	 */
	public ProcessListDataProvider(Control parent) {
		super(parent);
	}

	/**
	 * Replaces the current process list, creating the data handler on first use.
	 * 
	 * @param processList -
	 *          the new process list.
	 */
	public void setProcessList(IProcessList processList) {
		// This rejects null before the handler exists. The handler also rejects null with its own
		// exception type.
		if (processList == null)
			throw new IllegalStateException("ProcessList argument cannot be null!");

		// The handler is created once and then reused. A new list is passed to setProcessList(),
		// which does nothing when the list is equal to the current one.
		if (m_DataHandler == null)
			m_DataHandler = new ProcessListDataHandler(processList);
		else
			m_DataHandler.setProcessList(processList);
	}

	/**
	 * Returns the data handler for the process list.
	 * 
	 * @return a reference to a DataHandler subclass.
	 */
	@Override
	public DataHandler getDataHandler() {
		return m_DataHandler;
	}
}
