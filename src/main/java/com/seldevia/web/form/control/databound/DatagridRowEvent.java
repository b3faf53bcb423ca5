package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.test.util.DatagridHelper;

/**
 * An event of this event type runs in the context of a particular data grid row. It provides access to the
 * identifier of the corresponding row through the method
 * {@link #getContextIdentifierArgs getContextIdentifierArgs(DatagridHelper.Friend)}, which is disclosed only via a
 * {@link DatagridHelper.Friend} argument instance.
 */
public class DatagridRowEvent extends Control {

	public static final String DBLCLICK_EVENT = "dblclick";

	public static final String SELECT_EVENT = "select";

	public String[] getEventNames() {
		// Event names are "onaction", then select and dblclick, appended to the superclass names.
		return Util.concatarray(super.getEventNames(), EVENT_NAMES);
	}

	/**
	 * Returns true if the eventName argument is valid event name for the DatagridRow control. Returns false for all
	 * user defined event names.
	 */
	static boolean isValidEventName(String eventName) {
		// Only select and dblclick count; "onaction" and any user-defined name return false.
		for (int i = 0; i < NON_ACTION_EVENT_NAMES.length; i++) {
			if (NON_ACTION_EVENT_NAMES[i].equals(eventName)) {
				return true;
			}
		}
		return false;
	}

	final void storeContextIdentifierArgs(ArgumentList hackedTestIdentity) {
		// Stores a new ArgumentList built from the given one rather than the argument itself.
		m_rowIdArgs = new ArgumentList(hackedTestIdentity);
	}

	/**
	 * Returns the stored identifier arguments of the row this event belongs to.
	 * 
	 * @throws IllegalArgumentException if the argument is NULL
	 */
	public final ArgumentList getContextIdentifierArgs(DatagridHelper.Friend f) {
		// The only gate is a non-null Friend; any instance passes.
		if (f == null) {
			throw new IllegalArgumentException(
				"DatagridRowEvent.getContextIdentifierArgs can only be invoked by DatagridEventHelper.Friend");
		}
		// Null until storeContextIdentifierArgs has been called.
		return m_rowIdArgs;
	}

	/**
	 * Returns the client side method name or NULL if it is not defined.
	 */
	public String getEventName() {
		return m_eventName;
	}

	/**
	 * Defines a name of the client side handler method.
	 *
	 * @param value client side handler
	 */
	public void setEventName(String value) {
		m_eventName = value;
	}

	private ArgumentList m_rowIdArgs;

	private String m_eventName;

	private static final String[] NON_ACTION_EVENT_NAMES = { SELECT_EVENT, DBLCLICK_EVENT };

	private static final String[] EVENT_NAMES = Util.concatarray(new String[] { "onaction" }, NON_ACTION_EVENT_NAMES);
}
