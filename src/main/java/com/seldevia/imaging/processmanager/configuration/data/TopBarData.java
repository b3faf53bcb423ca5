package com.seldevia.imaging.processmanager.configuration.data;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.awt.Dimension;
import java.io.Serializable;

import javax.servlet.jsp.PageContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains data for the top bar area of the application
 * 
 *
 */
public class TopBarData implements Cloneable, Serializable
{
	
	/**
	 * These initializers also apply to the element constructor. Tags that are absent leave
	 * logo-on-left true, autofit false, height zero, and both paths null rather than empty.
	 */
	protected boolean m_bLogoOnLeft = true;
	protected boolean m_bHeightAutofit;
	protected int m_logoHeight = 0;
	protected String m_logoPath;
	
	// The logo image used on the login page
	private String m_loginLogoPath;
		
	//Tag Names
	public static final String NLSID_ELEM = "nlsid";
	
	public static final String TAG_TOPBAR_SECTION = "topbarsection";
	public static final String TAG_TOPBAR = "topbardata";
	public static final String TAG_AUTOFIT = "autofit";
	public static final String TAG_HEIGHT = "height";
	public static final String TAG_LOGO_PATH = "logo-filepath";
	public static final String TAG_LOGO_ON_LEFT = "logo-onleft";
	public static final String TAG_LOGIN_LOGO_PATH = "login-logo-filepath";

	public static final int MAX_LOGO_HEIGHT = 80;
		
	
	/**
	 * Ctor (sets autofit to true, logo on left to true, height to zero, and logo
	 * file paths to empty)
	 */
	public TopBarData() 
	{
		m_bHeightAutofit = true;
		m_logoHeight = 0;            
		m_logoPath = "";  
		m_bLogoOnLeft = true;
		m_loginLogoPath = "";
		
	}

	
	/**
	 * Ctor
	 * @param rootElement
	 */
	public TopBarData(Element rootElement) 
	{
		// Only direct child elements are read, matched by tag name in any order. Unknown tags are
		// ignored and a repeated tag overwrites the earlier value. A boolean is true only for the
		// text "true" in any case.
		NodeList nl = rootElement.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i) 
		{
			Node n = nl.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE)
			{
				Element e = (Element) n;
				String nodeName = e.getNodeName();
				if (nodeName.equals(TAG_AUTOFIT))
					setIsHeightAutofit(Boolean.valueOf(TaskSpaceUtil.getValue(e)).booleanValue());
				else if (nodeName.equals(TAG_HEIGHT))
				{
					String height = TaskSpaceUtil.getValue(e);
					// Non-numeric text throws NumberFormatException. The value is not capped here,
					// unlike setHeight.
					if (height !=null && height.length()>0)
						m_logoHeight = Integer.parseInt(height);
				}
				else if (nodeName.equals(TAG_LOGIN_LOGO_PATH))
					setLoginLogoPath(TaskSpaceUtil.getValue(e));
				else if (nodeName.equals(TAG_LOGO_PATH))
					setLogoImageFilePath(TaskSpaceUtil.getValue(e));
				else if (nodeName.equals(TAG_LOGO_ON_LEFT))
					setLogoOnLeft(Boolean.valueOf(TaskSpaceUtil.getValue(e)).booleanValue());
			}
		}
	}


	/**
	 * Returns this as an XML string
	 * @return
	 */
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		
		buff.append("<").append(TAG_TOPBAR).append(">");
		buff.append("<").append(TAG_AUTOFIT).append(">").append(isHeightAutofit())
				.append("</").append(TAG_AUTOFIT).append(">");	
		buff.append("<").append(TAG_HEIGHT).append(">").append(getHeight())
				.append("</").append(TAG_HEIGHT).append(">");
		if (getLogoImageFilePath() != null)
			buff.append("<").append(TAG_LOGO_PATH).append(">").append(getLogoImageFilePath())
					.append("</").append(TAG_LOGO_PATH).append(">");
		buff.append("<").append(TAG_LOGO_ON_LEFT).append(">").append(isLogoOnLeft())
				.append("</").append(TAG_LOGO_ON_LEFT).append(">");
		if (getLoginLogoPath() != null)
			buff.append("<").append(TAG_LOGIN_LOGO_PATH).append(">").append(getLoginLogoPath())
					.append("</").append(TAG_LOGIN_LOGO_PATH).append(">");
		buff.append("</").append(TAG_TOPBAR).append(">");
		
		return buff.toString();
	}

	
	/**
	 * Returns the logo height: the image height, or the configured height when
	 * autofit is off, capped at MAX_LOGO_HEIGHT. Zero if there is no logo image.
	 */
	public int getLogoHeight(PageContext pageContext)
	{
		int logoHeight = 0;
		
		// get height from image based on this path
		if (pageContext != null && pageContext.getPage() != null && 
			m_logoPath != null && m_logoPath.length() > 0)
		{
       	    String path = BrandingService.getThemeResolver().getResourcePath(m_logoPath, pageContext, false);					
			if(path != null && path.length() > 0)
			{
				Dimension logoDim = ImageService.getDimensions(path, pageContext);
			
				if (logoDim != null)
				{ 
					logoHeight = (int)logoDim.getHeight();
				}
			}
		}
		
		// The configured height applies only when an image was found. For example, a 120 px image
		// with autofit gives 80, and with autofit off and a configured height of 50 gives 50. With
		// no image the result is 0 whatever the configured height.
		if (logoHeight > 0)
		{
			//without autofit, use the configured height
			if (!m_bHeightAutofit)
				logoHeight = getHeight();
			
			// enforce the max logo height
			logoHeight = logoHeight > MAX_LOGO_HEIGHT ? MAX_LOGO_HEIGHT : logoHeight;
		}
			
		return logoHeight;
	}
	

	/**
	 * Get the height needed by the top bar controls.
	 * @return
	 */
	public int getTopbarControlsHeight() 
	{
		// These fixed pixel heights do not depend on any configured value.
		return 31;
	}

	
	
	/**
	 * Get the height needed by the navigation bar.
	 * @return
	 */
	public int getNavigationBarHeight() 
	{
        return 25;
	}

	
	/**
	 * Get the logo image width, or zero if there is no logo image
	 */
	public int getLogoWidth(PageContext pageContext) 
	{
		int logoWidth = 0;
				
		// get width from image based on this path
		if (pageContext != null && pageContext.getPage() != null && 
			m_logoPath != null && m_logoPath.length() > 0)
		{
       	    String path = BrandingService.getThemeResolver().getResourcePath(m_logoPath, pageContext, false);
			if (path != null)
			{
				Dimension logoDim = ImageService.getDimensions(path, pageContext);	
				if (logoDim != null)
					logoWidth = (int)logoDim.getWidth();
			}
		}
		return logoWidth;
	}

	/**
	 * Configured logo height
	 * @return
	 */
	public int getHeight() 
	{
		return m_logoHeight;
	}

	/**
	 * Sets the logo height, capped at MAX_LOGO_HEIGHT
	 * @param height
	 */
	public void setHeight(int height) 
	{
		// For example, 120 is stored as 80. Values at or below the maximum, including negatives,
		// are stored as given.
		if(height <= MAX_LOGO_HEIGHT)
			m_logoHeight = height;
		else
			m_logoHeight = MAX_LOGO_HEIGHT;
	}
			
	/**
	 * Logo image file path
	 * @return
	 */
	public String getLogoImageFilePath() 
	{
		return m_logoPath;
	}

	/**
	 * Logo image file path
	 * @param filePath
	 */
	public void setLogoImageFilePath(String filePath) 
	{
		m_logoPath = filePath;
	}
	
	/**
	 * Return modules height autofit
	 * @return
	 */
	public boolean isHeightAutofit() 
	{
		return m_bHeightAutofit;
	}

	/**
	 * Sets modules height autofit
	 * @param bHeightAutofit
	 */
	public void setIsHeightAutofit(boolean bHeightAutofit) 
	{
		m_bHeightAutofit = bHeightAutofit;
	}
	
	/**
	 * Returns true if the logo is on the left hand side.
	 * Useful to render the top bar UI
	 * @return
	 */
	public boolean isLogoOnLeft()
	{
		return m_bLogoOnLeft;
	}

	
	/**
	 * Sets the logo on left flag appropriately
	 * Useful to render the top bar UI
	 * @param bLeft
	 */
	public void setLogoOnLeft(boolean bLeft) 
	{
		m_bLogoOnLeft = bLeft;	
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// This is a shallow copy. The fields are primitives and strings, so the copy is
		// independent.
		return super.clone();
	}


	/**
	 * The logo path to be used for the login page
	 * @return
	 */
	public String getLoginLogoPath() {
		return m_loginLogoPath;
	}


	/**
	 * The logo path to be used for the login page
	 * @param loginLogoPath
	 */
	public void setLoginLogoPath(String loginLogoPath) {
		m_loginLogoPath = loginLogoPath;
	}
	

}
