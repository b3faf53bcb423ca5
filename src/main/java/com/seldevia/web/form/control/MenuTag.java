package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Menu tag has two modes, as a parent MenuTag in a MenuGroupTag or as a child MenuTag within another MenuTag.
 * <br>
 * Parent MenuTag:
 * <pre>
 * &lt;menu {@link Menu}&gt;
 *      ...
 * &lt;/menu&gt;
 * </pre>
 * Child MenuTag:
 * <pre>
 * &lt;menu {@link Menu}&gt;
 *      &lt;menu {@link Menu}&gt;
 *        ...
 *      &lt;/menu&gt;
 * &lt;/menu&gt;
 * </pre>
 *
 */
public class MenuTag extends ControlTag
{
   public static interface IConfigProcessor 
   {
      public void process(ControlTag ctl, PageContext ctx);
   }
   
	private final static String SPACE = "images/space.gif";
	private final static String IMAGE_LEFT = "left.gif";
	private final static String IMAGE_RIGHT = "right.gif";
	private final static String IMAGE_BG = "bg.gif";

	private final static String RENDER_BUTTON = "button";
	private final static String RENDER_TEXT = "text";

	private String m_strValue;
	private String m_strHeight;
	private String m_strWidth;
	private String m_strImageIcon;
	private String m_strHorizontal;
	private IConfigProcessor m_configProcessor;
	private boolean m_bMenuScriptRequired;
	
	public MenuTag()
	{
		m_strValue = null;
		m_strHeight = null;
		m_strWidth = null;
		m_strImageIcon = null;
		m_strHorizontal = null;
		m_configProcessor = null;
		m_bMenuScriptRequired = true;
	}

	public void release()
	{
		super.release();
		m_strImageIcon = null;
		m_strValue = null;
		m_strHeight = null;
		m_strWidth = null;
		m_strHorizontal = null;
		m_configProcessor = null;
	}

	/**
	 * Sets the menu item height, in pixels.
	 * @param height An integer representing pixel height of the menu item, e.g. "13".
	 */
	public void setHeight(String height)
	{
		m_strHeight = height;
	}

	/**
	 * Sets the menu item width, in pixels. The rendered width is at least as wide as the menu item display
	 * text.
	 * @param width An integer representing pixel width of the menu item, e.g. "80".
	 */
	public void setWidth(String width)
	{
		m_strWidth = width;
	}

	public void setHorizontal(String horizontal)
	{
		m_strHorizontal = horizontal;
	}

	/**
	 * Sets the URI of an image icon associated with this menu item.  This value is only rendered for child
	 * menu items shown within a pop-up menu.
	 * @param icon
	 *            The URI to the image, relative to the application root.
	 */
	public void setImageicon(String icon)
	{
		m_strImageIcon = icon;
	}

	/**
	 * Set the text value of the menu item. A datafield or nlsid takes precedence over this value.
	 * @param value
	 *            The desired text value for the menu item, e.g. "Download v2.3"
	 */
	public void setValue(String value)
	{
		m_strValue = value;
	}

	public void setConfigProcessor(IConfigProcessor configProcessor)
	{
		m_configProcessor = configProcessor;
	}

	protected Class getControlClass()
	{
		return Menu.class;
	}

	protected void setControlProperties(Control ctl)
	{
		Menu menu = (Menu) ctl;
		super.setControlProperties(ctl);

		// if it's a databound menu, set the value of the menu from the datafield
		// else
		//     if it's an NLS menu, get the value of the menu from it's resource bundle.
		//     else
		//         if a static value exists for the menu, use the static value.
		// otherwise leave the value property as is

		if (getDatafield() != null)
		{
			String val = this.resolveDatafield(getDatafield());
			if (val != null)
				menu.setValue(val);
			else
				menu.setValue("WARNING: Unable to bind field: " + getDatafield());
		}
		else if (getNlsid() != null)
		{
			menu.setValue(Menu.getMenuNlsString(getForm(), getNlsid()));
		}
		else if (m_strValue != null)
		{
			menu.setValue(m_strValue);
		}

		if (m_strImageIcon != null)
			menu.setImageIcon(m_strImageIcon);
		if (m_strHeight != null)
			menu.setHeight(Integer.parseInt(m_strHeight));
		if (m_strWidth != null)
			menu.setWidth(Integer.parseInt(m_strWidth));
		if (m_strHorizontal != null)
		{
			if (m_strHorizontal.equalsIgnoreCase("true")
					|| m_strHorizontal.equalsIgnoreCase("false"))
				menu.setHorizontal(Boolean.parseBoolean(m_strHorizontal));
			else
				menu.setHorizontal(false);
		}
	}

	protected void renderStart(JspWriter out) throws IOException
	{
		// A child menu emits addSubMenu script text and a top menu emits markup plus createMenu
		// script; both are buffered and printed in one write, then the config processor runs after
		// the output.
		Menu menu = (Menu) getControl();
		StringBuffer sb = new StringBuffer(200);

		//Looking for Parent menu tag
		Tag tag = findAncestorWithClass(this, MenuTag.class);
		// Any enclosing MenuTag makes this a child menu; only tags with no MenuTag ancestor are
		// treated as top menus and need a menu group.
		if (tag != null)
		{
			Menu parentMenu = (Menu) ((MenuTag)tag).getControl();

			if (parentMenu.getHorizontal())
			{
				//Horizontal menu cannot have sub menu
				throw new IllegalStateException("sub menu is not allowed in horizontal menu");
			}

			// Accessibility flows down only: an accessible parent forces the child accessible, but
			// a non-accessible parent never turns it off.
			if (parentMenu.isAccessible())
			{
				//Menu should have the same isAccessible as its parent
				setAccessible("true");
				menu.setAccessible(true);
			}

			// Accessible child menus emit nothing here; the parent's accessible rendering is the
			// only output for them.
			if(!menu.isAccessible())
			{
  			sb.append("addSubMenu('").append(menu.getElementName()).append("','");
  			sb.append(parentMenu.getElementName()).append("','");
  			renderJavaScriptString(sb, menu.getValue());
  			sb.append("',");
  			renderImageIcon(sb, menu);
  			sb.append(");\n");
        
  			if (TestStepRecorder.isRecording())
  			{
  			    sb.append("addMenuItemTestId('").append(menu.getElementName()).append("','");
  			    sb.append(menu.getTestId()).append("');\n");
  			}
			}
		}
		else //top menu, parent tag is MenuGroup tag
		{
			MenuGroup menuGroup = getMenuGroup();
			// Reset on every top menu because tag instances may be pooled and reused; a value left
			// false by an earlier menu would otherwise suppress this menu's script.
			m_bMenuScriptRequired = true;
			if (menuGroup == null)
			{
				throw new IllegalStateException("Menu tag must be within a menugroup tag");
			}

			if (menuGroup.isAccessible())
			{
				//Menu should have the same isAccessible as its container parent
				setAccessible("true");
				menu.setAccessible(true);
			}

			// If accessibility turned on, render a table line for each menu, with value
			// rendered as a label.
			if (menu.isAccessible())
			{
				//No special DHTML for accessible mode
				if (menu.isVisible())
				{
					sb.append("<tr><td width='5%'></td>");
					sb.append("<td scope='row'><b>").append(SafeHTMLString.escapeAttribute(menu.getValue())).append("</b></td><td>");
				}
			}
			else //volume mode
			{
				//Keep an existing id, otherwise assign one derived from the element name
				String id = menu.getId();
				// createMenu needs a non-empty HTML id, so one is derived from the element name
				// when none is set, e.g. element "file" gives "filehtml_id".
				if (id == null || id.length() == 0)
				{
					menu.setId(menu.getElementName() + "html_id");
				}

				if (menu.isVisible())
				{
					// Graphic rendering needs all three images present in the group's image
					// folder; if any one is missing it falls back to button or text rendering.
					if (ImageService.isExist(getImage(IMAGE_LEFT), pageContext)
						&& ImageService.isExist(getImage(IMAGE_RIGHT), pageContext)
						&& ImageService.isExist(getImage(IMAGE_BG), pageContext))
					{
						renderGraphicMenu(sb, menu, menuGroup);
					}
					else if (RENDER_BUTTON.equalsIgnoreCase(menuGroup.getRender()))
					{
						renderButtonMenu(sb, menu);
					}
					else //text
					{
						renderTextMenu(sb, menu, menuGroup);
					}
				}

				// All accessibility settings enabled and hidden text menu: no script
				if (AccessibilityService.isAllAccessibilitiesEnabled()
					&& !menu.isVisible()
					&& RENDER_TEXT.equalsIgnoreCase(menuGroup.getRender()))
				{
					m_bMenuScriptRequired = false;
				}

				if (m_bMenuScriptRequired)
				{
					// The script tag stays open across the body so child menus can append their
					// addSubMenu calls; renderEnd closes it for the top menu.
					sb.append("<script>");

					sb.append("createMenu('").append(menu.getElementName()).append("','");
					sb.append(menuGroup.getElementName()).append("','");
					sb.append(menu.getHorizontal()).append("','");
					sb.append(menu.getId()).append("');\n");
				}

			}

			if (TestStepRecorder.isRecording())
			{
				sb.append("addMenuItemTestId('").append(menu.getElementName()).append("','");
				sb.append(menu.getTestId()).append("');\n");
			}
		}

		out.print(sb.toString());

		// Runs after the start markup is written, so the processor can add output that follows it.
		if (m_configProcessor != null)
			m_configProcessor.process(this, pageContext);
	}

	protected void renderEnd(JspWriter out) throws IOException
	{
		Menu menu = (Menu) getControl();

		// Closing tags mirror renderStart: only a visible accessible top menu opened a cell, and
		// only a top menu in volume mode opened a script tag.
		if (menu.isAccessible())
		{
			if (menu.isVisible())
			{
				Tag tag = findAncestorWithClass(this, MenuTag.class);
				if (tag == null) //top menu tag
				{
					out.print("</td>");
				}
			}
		}
		else //volume mode
		{
		   // Must match the choice made in renderStart; printing a closing script tag with no
		   // opening one would break the page markup.
		   if (AccessibilityService.isAllAccessibilitiesEnabled()
		      && !m_bMenuScriptRequired)
			{
				return;
			}

			Tag tag = findAncestorWithClass(this, MenuTag.class);
			if (tag == null) //top menu tag
			{
				out.print("</script>");
			}
		}
	}

	/**
	 * Minimum width is estimated from the text length, wider for text whose first character is
	 * outside Latin-1: "File" gives (4+1)*8 = 40 px. An empty value is treated as Latin-1.
	 */
	private static int getMinTextWidth(String text)
	{
		if (text.length() == 0 || text.charAt(0) < 256)
			return (text.length() + 1) * 8;
		return (text.length() + 1) * 10;
	}

	private void renderTextMenu(StringBuffer sb, Menu menu, MenuGroup menuGroup)
	{
		String text = menu.getValue();
		int width = menu.getWidth();
		int height = menu.getHeight();
		int minWidth = getMinTextWidth(text);

		if (width < minWidth)
			width = minWidth;

		// Horizontal menus replace the id with "horizontal_" plus the element name, overwriting
		// any id set in renderStart; that id is the one later passed to createMenu.
		if (menu.getHorizontal())
		{
			String id = "horizontal_" + menu.getElementName();
			menu.setId(id);
			sb.append("<img id=").append(menu.getElementName()).append("_anchor ");
			sb.append("src='").append(BrandingService.getThemeResolver().getResourcePath(SPACE, getForm().getPageContext(), false)).append("' ");
			sb.append("width='0' height='0' alt=''/>");
			sb.append("<div ");
			sb.append("name='").append(menu.getElementName()).append("'");
			sb.append(" id='").append(id).append("' ");
		}
		else
		{
			sb.append("<div ").append(renderNameAndId());
		}
		sb.append(" class='");
		if (menu.isEnabled())
			sb.append(menuGroup.getMenubarClass());
		else
			sb.append(menuGroup.getMenubarDisabledClass());

		sb.append('\'');
		sb.append(" style='height:").append(height).append(";width:").append(width);
		sb.append(";cursor:pointer");
		sb.append(";text-align:center'");

		if (menu.isEnabled())
		{
		   //mouse click opens the menu unless keyboard navigation is enabled
   	   if (!AccessibilityService.isKeyboardNavigationEnabled())
	      {
			   sb.append(" onclick=\"popupMenu('").append(menu.getElementName()).append("')\"");
			}
			sb.append(" onmouseover=\"rolloverMenu('").append(menu.getElementName()).append("')\"");
			sb.append(" onmouseout=\"rolloffMenu('").append(menu.getElementName()).append("')\"");
		}
		sb.append('>');
		
     if (menu.isEnabled() && AccessibilityService.isKeyboardNavigationEnabled())
     {
        //setting javascript for accessible menu
        sb.append("<a id=\"").append(getControl().getElementName()).append("_aid\"");
        sb.append(" href=\"#\" onclick=\"onMenuKeyLink('").append(menu.getElementName()).append("')\"");
        sb.append(" onkeyup=\"setKeys(event);onMenuKeyUp('").append(menu.getElementName()).append("')\"");
        sb.append(" style='text-decoration:none'>");
        sb.append("<span class=accessiblemenustyle>").append(SafeHTMLString.escapeAttribute(text)).append("</span></a>");
     }
     else
     {
        sb.append(SafeHTMLString.escapeAttribute(text));
     }

		if (!menu.getHorizontal())
		{
			// The zero-size anchor image is moved left by half the width, e.g. -50 for a width of
			// 100, so the popup position is taken from the middle of the menu.
			sb.append("<div style='position:relative;left:").append(-width / 2).append(";top:0;width:0;height:0'>");
			sb.append("<img id=").append(menu.getElementName()).append("_anchor ");
			sb.append("src='").append(BrandingService.getThemeResolver().getResourcePath(SPACE, getForm().getPageContext(), false)).append("' ");
			sb.append("width=0 height=0 alt=''/>");
			sb.append("</div>");
		}

		sb.append("</div>");
	}

	private void renderGraphicMenu(StringBuffer sb, Menu menu, MenuGroup menuGroup)
	{
		String text = menu.getValue();
		String left = getImage(IMAGE_LEFT);
		String right = getImage(IMAGE_RIGHT);
		String bg = getImage(IMAGE_BG);
		// The row height follows the left image, so all three images are expected to share one
		// height.
		int sampleImageHeight = (int) ImageService.getDimensions(left, pageContext).getHeight();
		int width = menu.getWidth();
		int minWidth = getMinTextWidth(text);

		if (width < minWidth)
			width = minWidth;


		sb.append("<table border=0 cellspacing=0 cellpadding=0 ").append(renderNameAndId());

		if (menu.isEnabled())
		{
		   //mouse click opens the menu unless keyboard navigation is enabled
         if (!AccessibilityService.isKeyboardNavigationEnabled())
         {
   			sb.append(" onclick=\"popupMenu('").append(menu.getElementName()).append("')\"");
			}
	      sb.append(" onmouseover=\"rolloverMenu('").append(menu.getElementName()).append("')\"");
	      sb.append(" onmouseout=\"rolloffMenu('").append(menu.getElementName()).append("')\"");
		}
		sb.append(" style='cursor:");
		sb.append("pointer'");
		sb.append("'>");

		sb.append("<tr height=").append(sampleImageHeight).append('>');
		sb.append("<td valign=top>");
		sb.append("<img name='").append(menu.getElementName()).append("_anchor' src='").append(left).append("' border=0");
		sb.append(" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(left, getForm().getPageContext(), getForm().getNlsClass()))).append("'>");
		sb.append("</td>");

		sb.append("<td background='");
		sb.append(bg).append("' align='center'");
		// Width can only be positive here because it is raised to the text-based minimum.
		if (width > 0)
		{
			sb.append(" width='").append(width).append("'");
		}
		sb.append('>');
		sb.append("<nobr><font style='text-align:center;background-color:transparent' ");
		sb.append("class='");

		if (menu.isEnabled())
			sb.append(menuGroup.getMenubarClass());
		else
			sb.append(menuGroup.getMenubarDisabledClass());

		sb.append("'>");       
    
    if (menu.isEnabled() && AccessibilityService.isKeyboardNavigationEnabled())
    {
      	//setting javascript for accessible menu
      sb.append("<a id=\"").append(getControl().getElementName()).append("_aid\"");
      sb.append(" href=\"#\" onclick=\"onMenuKeyLink('").append(menu.getElementName()).append("')\"");
      sb.append(" onkeyup=\"setKeys(event);onMenuKeyUp('").append(menu.getElementName()).append("')\"");
      sb.append(" style='text-decoration:none'>");
      sb.append("<span class=accessiblemenustyle>").append(SafeHTMLString.escapeAttribute(text)).append("</span></a>");
    }
    else
    {
      sb.append(SafeHTMLString.escapeAttribute(text));
    }

		sb.append("</font></nobr></td>");

		sb.append("<td valign=top><img src='").append(right).append("' border=0");
		sb.append(" alt='").append(SafeHTMLString.escapeAttribute(ImageService.getAltText(left, getForm().getPageContext(), getForm().getNlsClass()))).append("'>");
		sb.append("</td>");

		sb.append("</tr></table>");
	}

	private void renderButtonMenu(StringBuffer sb, Menu menu)
	{
		int width = menu.getWidth();

		if (menu.getHorizontal())
		{
			String id = "horizontal_" + menu.getElementName();
			menu.setId(id);
			sb.append("<div>");
			sb.append("<img id=").append(menu.getElementName()).append("_anchor ");
			sb.append("src='").append(BrandingService.getThemeResolver().getResourcePath(SPACE, getForm().getPageContext(), false)).append("' ");
			sb.append("width='0' height='0' alt=''/>");
			sb.append("</div>");
			sb.append("<div");
			sb.append(" name='").append(menu.getElementName()).append("'");
			sb.append(" id='").append(id).append("' ");
		}
		else
		{
			sb.append("<div ").append(renderNameAndId());
		}

		if (menu.isEnabled())
		{
		   //mouse click opens the menu unless keyboard navigation is enabled
         if (!AccessibilityService.isKeyboardNavigationEnabled())
         {
      	   sb.append(" onclick=\"popupMenu('").append(menu.getElementName()).append("')\"");
      	}
			sb.append(" onmouseover=\"rolloverMenu('").append(menu.getElementName()).append("')\"");
			sb.append(" onmouseout=\"rolloffMenu('").append(menu.getElementName()).append("')\"");
		}
		// With keyboard navigation, the link is emitted in place of the button element, so the
		// menu shows no button.
		sb.append("'>");
    
    if (menu.isEnabled() && AccessibilityService.isKeyboardNavigationEnabled())
    {
      	//setting javascript for accessible menu
        sb.append("<a id=\"").append(getControl().getElementName()).append("_aid\"");
        sb.append(" href=\"#\" onclick=\"onMenuKeyLink('").append(menu.getElementName()).append("')\"");
        sb.append (" onkeyup=\"setKeys(event);onMenuKeyUp('").append(menu.getElementName()).append("')\"");
        sb.append(" style='text-decoration:none'>");
        sb.append("<span class=accessiblemenustyle>").append(SafeHTMLString.escapeAttribute(menu.getValue())).append("</span></a>");
    }
    else
    {
	    sb.append("<button type=\"button\" >").append(SafeHTMLString.escapeAttribute(menu.getValue())).append("</button>");
	  }

		if (!menu.getHorizontal())
		{
			sb.append("<div style='position:relative;left:").append(-width / 2).append(";top:0;width:0;height:0'>");
			sb.append("<img id=").append(menu.getElementName()).append("_anchor ");
			sb.append("src='").append(BrandingService.getThemeResolver().getResourcePath(SPACE, getForm().getPageContext(), false)).append("' ");
			sb.append("width='0' height='0' alt=''/>");
			sb.append("</div>");
		}
		sb.append("</div>");
	}
	
	private String getImage(String imageName)
	{
		MenuGroup menuGroup = getMenuGroup();
		String folder = menuGroup.getImageFolder();
		String imageURL = null;
		if (folder != null)
		{
			String path;
			// Adds a separator only when the folder lacks a trailing slash, e.g. "img" and "img/"
			// both give "img/left.gif". Returns null when the group has no image folder; an empty
			// folder string fails at charAt.
			if (folder.charAt(folder.length() - 1) == '/')
				path = folder + imageName;
			else
				path = folder + '/' + imageName;
			imageURL = BrandingService.getThemeResolver().getResourcePath(path, getForm().getPageContext(), false);
		}
		return imageURL;
	}

	private void renderImageIcon(StringBuffer sb, Menu menu)
	{
		String image = menu.getImageIcon();
		if (image != null)
		{
			// Values starting with "http" are passed through unchanged; others must exist under
			// the application and are made into request-relative URLs.
			if (!image.startsWith("http"))
			{
				if (!ImageService.isExist(image, pageContext))
				{
					Trace.println("Menu item image icon not found: " + image + " (do not include virtual root)");
					image = null;
				}
				else
					image = Form.makeUrl(pageContext.getRequest(), image);
			}
		}

		// Writes a quoted JavaScript string argument or the literal null for addSubMenu.
		if (image != null)
			sb.append('\'').append(image).append('\'');
		else
			sb.append("null");
	}

	public MenuGroup getMenuGroup()
	{
		MenuGroup menuGroup = null;

		// The nearest enclosing MenuGroupTag wins; the request-scope attribute is used only when
		// no such tag is found or its control is null. May still return null.
		Tag tag = findAncestorWithClass(this, MenuGroupTag.class);

		if (tag != null)
		{
			menuGroup = (MenuGroup) ((MenuGroupTag) tag).getControl();
		}

		if (menuGroup == null)
		{
			// look for a menugroup defined as request scope attribute
			menuGroup = (MenuGroup) getForm().getPageContext().getAttribute(MenuGroupTag.MENUGROUP_INSTANCE, PageContext.REQUEST_SCOPE);
		}

		return menuGroup;

	}
}
