/*
 * Reads the logo height, width, side and image path from the top-bar configuration of the
 * application stored under session attribute "app", and caches them in fields for the page's
 * getters. Height and width are resolved against the current page context. Any exception during
 * this setup is rethrown as a WrapperRuntimeException carrying only its message.
 */
package com.seldevia.webcomponent.library.imaging.logo;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

import javax.servlet.jsp.PageContext;

public class LogoComponent extends Component
{
	/**
	 * These stay at zero, false and null until onInit has read the configuration.
	 */
	private int m_height = 0;
	private int m_width = 0;
	private boolean m_isLogoOnLeft = false;
	private String m_logoSource = null;

	public LogoComponent()
	{
	}

	public void onInit( ArgumentList args )
	{
		try
		{
			super.onInit( args );
			ITaskSpaceConfigService configService = TaskSpaceConfigService
					.getInstance( (String) SessionState
							.getAttribute( "app" ) );
			PageContext pageContext = getPageContext();
			Context aContext = getContext();

			// The top-bar configuration is fetched again for each of the four values rather than
			// held in a local.
			m_height = configService.getTopBarConfig( aContext ).getLogoHeight(
					pageContext );
			m_width = configService.getTopBarConfig( aContext ).getLogoWidth(
					pageContext );
			m_isLogoOnLeft = configService.getTopBarConfig( aContext )
					.isLogoOnLeft( );
			m_logoSource = configService.getTopBarConfig( aContext )
					.getLogoImageFilePath( );
		}
		catch ( ConfigServiceException e )
		{
			throw new WrapperRuntimeException( e.getMessage( ) );
		}
		catch ( Exception ex )
		{
			throw new WrapperRuntimeException( ex.getMessage( ) );
		}
	}

	public int getLogoHeight( )
	{
		return m_height;
	}

	public int getLogoWidth( )
	{
		return m_width;
	}

	public boolean isLogoOnLeft( )
	{
		return m_isLogoOnLeft;
	}

	public String getLogoSource( )
	{
		return m_logoSource;
	}

	public int getLogoFrameHeight( )
	{
		// The frame adds 10 to the configured logo height, so a 40-pixel logo gets a 50-pixel
		// frame.
		return getLogoHeight( ) + 10;
	}
}
