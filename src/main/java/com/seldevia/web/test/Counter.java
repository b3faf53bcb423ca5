package com.seldevia.web.test;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.common.ClientSessionState;

import java.util.Hashtable;
import java.util.Map;

/**
 * Singleton class whose instance is available per session of the client. It serves a set of
 * "mutually exclusive" counters whose values can be increment, decrement, or cleared.
 */
class Counter {
	/*
	 * The counter is created per session and is stored in a ClientSessionState. Since all client
	 * session state data is stored into a session object, which may not be Serializable, we need
	 * to wrap this object with the TransientObjectWrapper.
	 */
	static synchronized Counter getInstance() {
		// The counter is kept per client session under a fixed key. A missing or emptied wrapper
		// yields a fresh counter.
		TransientObjectWrapper counterWrapper = (TransientObjectWrapper) ClientSessionState.getAttribute(COUNTER);
		Counter counter = null;

		if (counterWrapper != null) {
			counter = (Counter) counterWrapper.get();
		}

		if (counter == null) {
			counter = new Counter();
			ClientSessionState.setAttribute(COUNTER, new TransientObjectWrapper(counter));
		}

		return counter;
	}
	
	static synchronized Object getArchive()
	{
		return getInstance();
	}
	
	static synchronized void restoreArchive(Object archive)
	{
		// Only a Counter is accepted as an archive. Anything else, including null, throws.
		if (archive instanceof Counter)
			ClientSessionState.setAttribute(COUNTER, new TransientObjectWrapper(archive));
		else throw new IllegalStateException("Counter.restore can't restore with the specified archive");
	}

	void increment(String variableName) {
		getVariable(variableName).increment();
	}

	void decrement(String variableName) {
		getVariable(variableName).decrement();
	}

	void clear(String variableName) {
		getVariable(variableName).clear();
	}

	int value(String variableName) {
		return getVariable(variableName).value();
	}

	/**
	 * Unknown names are created on first use with value 0, so value() on a new name returns 0.
	 */
	private synchronized Variable getVariable(String variableName) {
		Variable variable = (Variable) m_namedVariables.get(variableName);

		if (variable == null) {
			variable = new Variable();
			m_namedVariables.put(variableName, variable);
		}

		return variable;
	}

	/**
	 * A Hashtable, so each map call is synchronized on its own.
	 */
	private Map m_namedVariables = new Hashtable();

	private static final String COUNTER = "testfrwk.counter";

	private static class Variable {
		synchronized void increment() {
			// Wraps around silently at the int limits.
			++m_value;
		}

		synchronized void decrement() {
			--m_value;
		}

		synchronized void clear() {
			m_value = 0;
		}

		synchronized int value() {
			return m_value;
		}

		private int m_value = 0;
	}

	private Counter() {
	}
}
