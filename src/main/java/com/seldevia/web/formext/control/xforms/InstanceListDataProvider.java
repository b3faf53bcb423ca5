package com.seldevia.web.formext.control.xforms;

import com.seldevia.bpm.instancelist.IInstanceList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.DataProvider;

/**
 * Wrapper class for our InstanceListDataHandler. This is passed by a DataBoundControl to access its data
 */
public class InstanceListDataProvider extends DataProvider {
	/**
	 * Our instance list data handler.
	 */
	private InstanceListDataHandler m_DataHandler = null;

	/**
	 * Create a data provider.
	 * 
	 * @param parent -
	 *          Our parent control.
	 */
	public InstanceListDataProvider(Control parent) {
		super(parent);
	}

	/**
	 * Replaces the current instance list, creating the data handler on first use.
	 * 
	 * @param instanceList -
	 *          the new instance list.
	 */
	public void setInstanceList(IInstanceList instanceList) {
		// This rejects null before the handler exists. The handler also rejects null with its own
		// exception type.
		if (instanceList == null)
			throw new IllegalStateException("InstanceList argument cannot be null!");

		// The handler is created once and then reused. A new list is passed to setInstanceList(),
		// which does nothing when the list is equal to the current one.
		if (m_DataHandler == null)
			m_DataHandler = new InstanceListDataHandler(instanceList);
		else
			m_DataHandler.setInstanceList(instanceList);
	}

	/**
	 * Returns the data handler for the instance list.
	 * 
	 * @return a reference to a DataHandler subclass.
	 */
	@Override
	public InstanceListDataHandler getDataHandler() {
		return m_DataHandler;
	}
}
