package com.seldevia.web.formext.control;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.formext.config.ClientEnvQualifier;
import com.seldevia.web.formext.config.Context;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

public class ClientEnvPanelTag
	extends BodyControlTag
{
	/**
	 * Releases all tag member variables
	 */
	public void release()
	{
		//
		// clear local members
		//
		super.release();

		m_strEnvironment = null;
		m_bReverseVisible = false;
	}

	/**
	 * Sets the name of the client environment for which this panel should be
	 * visible (or invisible if revealvisible is true). If not set, this property
	 * is ignored.
	 * @param strEnvironment the client environment
	 */
	public void setEnvironment( String strEnvironment )
	{
		m_strEnvironment = strEnvironment;
	}

	/**
	 * Sets wheter the visibility of the panel should be inverted
	 * If not set, this property is ignored.
	 * @param strReverseVisible a boolean string
	 */
	public void setReversevisible( String strReverseVisible )
	{
		m_bReverseVisible = Boolean.valueOf( strReverseVisible ).booleanValue();
	}

	/**
	 * @return SKIP_BODY or EVAL_BODY_TAG depending on the environment this control is needed in
	 *
	 * @throws JspTagException
	 */
	public int doStartTag()
		 throws JspTagException
	{
		// The body is buffered only when visible; a hidden panel never evaluates its body at all.
		int iReturn = SKIP_BODY;
		bodyContent = null;

		ClientEnvPanel panel = (ClientEnvPanel)getControl();
		if ( panel.isVisible() )
		{
			iReturn = EVAL_BODY_BUFFERED;
		}

		return iReturn;
	}

	/**
	 * @return SKIP_BODY
	 * @throws JspTagException
	 */
	public int doAfterBody()
		 throws JspTagException
	{
		try
		{
			renderBody( (Form)getForm(), (ClientEnvPanel)getControl() );
			return SKIP_BODY;
		}
		catch ( IOException io )
		{
			throw new TagException( io );
		}
	}

	/**
	 * @return EVAL_PAGE
	 * @throws JspTagException
	 */
	public int doEndTag()
		 throws JspTagException
	{
		try
		{
			renderEnd( (Form)getForm(), (ClientEnvPanel)getControl() );
			return EVAL_PAGE;
		}
		catch ( IOException io )
		{
			throw new TagException( io );
		}
	}

	protected Class getControlClass()
	{
		return ClientEnvPanel.class;
	}

	protected void setControlProperties( Control control )
	{
		super.setControlProperties( control );

		ClientEnvPanel panel = (ClientEnvPanel)control;

		if ( m_strEnvironment != null )
		{
			// Walks up from the session's client environment through its parents until it matches
			// the configured one or runs out. For example, a configured parent environment also
			// shows the panel for any of its child environments. No session environment leaves the
			// panel hidden.
			String strEnv = Context.getSessionContext().get( "clientenv", m_contextFriend );
			while ( ( strEnv != null ) && !m_strEnvironment.equals( strEnv ) )
			{
				strEnv = ClientEnvQualifier.getParentEnvironment( strEnv );
			}

			panel.setVisible( m_strEnvironment.equals( strEnv ) );
		}

		// Inversion is applied after the environment check, so with no environment set it simply
		// flips the default visibility.
		if ( m_bReverseVisible )
		{
			panel.setVisible( !panel.isVisible() );
		}
	}

	//
	// rendering
	//

	/**
	 * Overrides default rendering to implement the body rendering portion of this
	 * tag.
	 * @param objForm  the form
	 * @param panel  the control
	 * @throws IOException if there is an write error
	 */
	protected void renderBody( Form objForm, ClientEnvPanel panel )
		 throws IOException
	{
		//
		// if not visible, then discard whatever was written
		//
		if ( !panel.isVisible() )
		{
			// Visibility may change between start and after-body, so buffered output is dropped
			// here if the panel became hidden.
			bodyContent.clearBody();
		}
	}

	/**
	 * Overrides default rendering to implement the end rendering portion of this
	 * tag.
	 * @param objForm  the form
	 * @param panel  the control
	 * @throws IOException if there is an write error
	 */
	protected void renderEnd( Form objForm, ClientEnvPanel panel )
		 throws IOException
	{
		// The body content is null when the body was skipped, so nothing is written for a hidden
		// panel.
		if ( bodyContent != null )
		{
			// write out to enclosing writer
			bodyContent.writeOut( bodyContent.getEnclosingWriter() );
		}
	}

	//
	// member data
	//
	private String m_strEnvironment = null;
	private boolean m_bReverseVisible = false;

	public static final class Friend
	{
		private Friend()
		{}
	}

	//
	// friend access
	//
	private Friend m_contextFriend = new ClientEnvPanelTag.Friend();
}
