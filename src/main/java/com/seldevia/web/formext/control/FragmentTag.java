/*
 * JSP tag that copies its src attribute onto a Fragment control. At the end tag, it resolves that
 * source through FragmentBundleService into a page path and includes that path through the form's
 * page context, but only while the control is visible.
 */
package com.seldevia.web.formext.control;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.common.FragmentBundleService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspWriter;

public class FragmentTag
	extends ControlTag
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

		m_strSrc = null;
	}

	/**
	 * @param strSrc See {@link Fragment#setSrc}.
	 */
	public void setSrc( String strSrc )
	{
		m_strSrc = strSrc;
	}

	//
	// overridden ControlTag methods
	//

	protected Class getControlClass()
	{
		return Fragment.class;
	}

	protected void setControlProperties( Control control )
	{
		super.setControlProperties( control );

		Fragment fragment = (Fragment)control;

		// A null src leaves the control's existing source as it was rather than clearing it.
		if ( m_strSrc != null )
		{
			fragment.setSrc( m_strSrc );
		}
	}

	protected void renderEnd( JspWriter writer )
		 throws IOException
	{
		Fragment fragment = (Fragment)getControl();

		if ( fragment.isVisible() )
		{
			// A null resolved path means nothing is included, though the trace comment below still
			// prints it.
			String strPath = FragmentBundleService.getInstance().getFragmentPath( fragment.getSrc(), getForm()
				.getPageContext(), false );

			// tag file insertion in debug
			if ( Trace.FRAGMENTBUNDLESERVICE )
			{
				StringBuffer sb = new StringBuffer( 128 );
				sb.append( "<!-- INCLUDE FRAGMENT - specified src: '" )
					.append( fragment.getSrc() )
					.append( "', resolved path: '" )
					.append( strPath )
					.append( "' -->" );
				writer.print( sb.toString() );
			}

			// include the resolved fragment
			if ( strPath != null )
			{
				try
				{
					getForm().getPageContext().include( strPath );
				}
				catch ( ServletException e )
				{
					// The IOException-only signature cannot pass a ServletException, so it is
					// rethrown wrapped in an unchecked exception.
					throw new WrapperRuntimeException( e );
				}
			}
		}
	}

	//
	// member data
	//
	protected String m_strSrc = null;
}
