package com.seldevia.web.formext.control;

import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.component.Component;

/**
 * Action tag extension providing support for arguments that obtain there values
 * by simply getting them from the session context dictionary, rather than
 * actually evaluating, as in the superclass.
 */
public class ArgumentTag
	extends com.seldevia.web.form.control.ArgumentTag
{
	/**
	 * Releases all member variables
	 */
	public void release()
	{
		//
		// clear local members
		//
		super.release();

		// Tag handlers may be pooled and reused, so the context key must not carry over to the
		// next use.
		m_strContextValue = null;
	}

	/**
	 * @param strContextValue  The context dictionary key for this argument's value.
	 */
	public void setContextvalue( String strContextValue )
	{
		m_strContextValue = strContextValue;
	}

	/**
	 * Overrides superclass to get the event argument value directly from the session
	 * context dictionary if an context key has been provided.
	 * @param tag  the control tag instance.
	 * @return the actual value of the argument
	 */
	protected final String getEventArgValue( ControlTag tag )
	{
		String strEventArgValue = null;

		//
		// if value exists in session context dictionary, use it
		//
		if ( m_strContextValue != null )
		{
			// The form is cast to Component, so a context key only works inside a Component form;
			// otherwise this throws ClassCastException. A missing key yields whatever the context
			// returns, not the superclass evaluation.
			strEventArgValue = ( (Component)tag.getForm() ).getContext().get( m_strContextValue, new Friend() );
		}
		//
		// otherwise, let superclass do it's standard evaluatiion
		//
		else
		{
			strEventArgValue = super.getEventArgValue( tag );
		}

		return strEventArgValue;
	}

	/**
	 * The private constructor means only this class can create a Friend, which gates access to the
	 * context get call.
	 */
	public static final class Friend
	{
		private Friend()
		{}
	};

	//
	// member data
	//
	protected String m_strContextValue = null;
}
