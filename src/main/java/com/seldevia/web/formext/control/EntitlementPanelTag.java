package com.seldevia.web.formext.control;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.TagException;
import com.seldevia.web.formext.config.EntitlementQualifier;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

public class EntitlementPanelTag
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

		m_strEntitlement = null;
		m_bReverseVisible = false;
	}

	/**
	 * Sets the name of the entitlement for which this panel should be
	 * visible (or invisible if revealvisible is true). If not set, this property
	 * is ignored.
	 * @param strEntitlement the entitlement
	 */
	public void setEntitlement( String strEntitlement )
	{
		m_strEntitlement = strEntitlement;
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
	 * @return SKIP_BODY or EVAL_BODY_TAG depending on whether this control is visible
	 *
	 * @throws JspTagException
	 */
	public int doStartTag()
		 throws JspTagException
	{
		int iReturn = SKIP_BODY;
		bodyContent = null;

		EntitlementPanel panel = (EntitlementPanel)getControl();
		if ( panel.isVisible() )
		{
			// Buffering lets after-body discard the content if the panel is hidden.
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
			renderBody( (Form)getForm(), (EntitlementPanel)getControl() );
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
			renderEnd( (Form)getForm(), (EntitlementPanel)getControl() );
			return EVAL_PAGE;
		}
		catch ( IOException io )
		{
			throw new TagException( io );
		}
	}

	protected Class getControlClass()
	{
		return EntitlementPanel.class;
	}

	protected void setControlProperties( Control control )
	{
		super.setControlProperties( control );

		EntitlementPanel panel = (EntitlementPanel)control;

		if ( m_strEntitlement != null )
		{
			// A null second argument is passed through unchanged; when no entitlement is set, the
			// inherited visibility is kept.
			panel.setVisible( EntitlementQualifier.hasEntitlement( m_strEntitlement, null, m_contextFriend ) );
		}

		// Inversion runs after the entitlement check, so with no entitlement set it flips the
		// default visibility.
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
	protected void renderBody( Form objForm, EntitlementPanel panel )
		 throws IOException
	{
		//
		// if not visible, then discard whatever was written
		//
		if ( !panel.isVisible() )
		{
			// Discards buffered output so a hidden panel renders nothing.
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
	protected void renderEnd( Form objForm, EntitlementPanel panel )
		 throws IOException
	{
		// Null when the body was skipped at start, so there is nothing to write.
		if ( bodyContent != null )
		{
			// write out to enclosing writer
			bodyContent.writeOut( bodyContent.getEnclosingWriter() );
		}
	}

	//
	// member data
	//
	private String m_strEntitlement = null;
	private boolean m_bReverseVisible = false;

	public static final class Friend
	{
		private Friend()
		{}
	}

	//
	// friend access
	//
	private Friend m_contextFriend = new EntitlementPanelTag.Friend();
}
