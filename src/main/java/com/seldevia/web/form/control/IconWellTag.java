/*
 * Renders an IconWell control as an HTML table of clickable icons, each drawn over a background
 * image for its normal, highlighted, selected or disabled state. Tag attributes are copied onto
 * the control in setControlProperties. renderStart prints a background-swapping script and opens
 * the outer table. renderEnd fills it with icon cells and closes it, followed by a hidden input.
 * Clicking an icon runs a generated per-icon function that writes the icon's name into that hidden
 * input, stores the scroll position, and then submits the top form, calls a client handler, or
 * posts a server event.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspWriter;

public class IconWellTag extends ControlTag
{
	/**
	 * Compared case-insensitively with the well's render orientation; any other value, or null,
	 * keeps all icons in a single table row.
	 */
	private static final String ALIGN_VERTICAL = "vertical";

	private String m_strOnclick = null;
	private String m_strAlign = null;
	private String m_strOrientation = null;
	/**
	 * Starts as "0"; release() resets it to null, after which setControlProperties leaves the
	 * well's border untouched unless the tag sets it again.
	 */
	private String m_strBorder = "0";

	private String m_strSelectedBgImage = null;
	private String m_strNormalBgImage = null;
	private String m_strHighlightedBgImage = null;
	private String m_strDisabledBgImage = null;

	/**
	 * Clears every attribute after calling super, so a reused tag instance carries no values into
	 * its next use.
	 */
	public void release()
	{
		super.release();
		m_strOnclick = null;
		m_strAlign = null;
		m_strOrientation = null;
		m_strBorder = null;
		m_strSelectedBgImage = null;
		m_strNormalBgImage = null;
		m_strHighlightedBgImage = null;
		m_strDisabledBgImage = null;
	}

	public void setAlign(String strAlign)
	{
		m_strAlign = strAlign;
	}

	/**
	 * Passes the class name through the current environment's theme contract; when there is no
	 * theme, the name comes back unchanged.
	 */
	public String convertCssClass(String strClass)
	{
		ITheme theme = EnvironmentService.getEnvironment().getThemeContract();

		if (theme != null)
			strClass = theme.mapCssClass(strClass);

		return strClass;
	}

	public void setBorder(String strBorder)
	{
		m_strBorder = strBorder;
	}

	public void setOnclick(String strName)
	{
		m_strOnclick = strName;
	}

	public void setRenderorientation(String strOrientation)
	{
		m_strOrientation = strOrientation;
	}

	/**
	 * Set Image file to show when Icon is selected.
	 */
	public void setSelectedbgimage(String image)
	{
		m_strSelectedBgImage = image;
	}

	/**
	 * Set Image file to show with mouse out.
	 */
	public void setNormalbgimage(String image)
	{
		m_strNormalBgImage = image;
	}

	/**
	 * Set Image file to show when mouse in.
	 */
	public void setHighlightedbgimage(String image)
	{
		m_strHighlightedBgImage = image;
	}

	/**
	 * Set Image file to show when the icon well is disabled.
	 */
	public void setDisabledbgimage(String image)
	{
		m_strDisabledBgImage = image;
	}

	protected Class getControlClass()
	{
		return IconWell.class;
	}

	/**
	 * Only attributes that were set (non-null) are copied, so unset ones keep whatever the well
	 * already holds; the onclick attribute becomes the well's "onclick" event handler.
	 */
	protected void setControlProperties(Control ctrl)
	{
		super.setControlProperties(ctrl);

		IconWell well = (IconWell) ctrl;

		if (m_strOnclick != null)
			well.setEventHandler("onclick", m_strOnclick, null);

		if (m_strAlign != null)
			well.setAlign(m_strAlign);

		if (m_strOrientation != null)
			well.setRenderOrientation(m_strOrientation);

		if (m_strBorder != null)
			well.setBorder(m_strBorder);

		if (m_strSelectedBgImage != null)
			well.setSelectedBgImage(m_strSelectedBgImage);

		if (m_strNormalBgImage != null)
			well.setNormalBgImage(m_strNormalBgImage);

		if (m_strHighlightedBgImage != null)
			well.setHighlightedBgImage(m_strHighlightedBgImage);

		if (m_strDisabledBgImage != null)
			well.setDisabledBgImage(m_strDisabledBgImage);
	}

	/**
	 * Nothing is written for a hidden well, matching renderStart; otherwise the icons go in a row
	 * opened here, the row and outer table close, and the hidden field follows the table.
	 */
	protected void renderEnd(JspWriter out) throws IOException
	{
		IconWell well = (IconWell) getControl();
		if (well.isVisible())
		{
			StringBuffer outbuff = new StringBuffer(2048);

			outbuff.append("<tr>");
			renderIcons(outbuff, well);

			outbuff.append("</tr></table>");
			renderHiddenField(outbuff, well);
			out.print(outbuff.toString());
		}
	}

	protected void renderIcons(StringBuffer outBuff, IconWell well)
	{
		Iterator iter = well.getIconsFromWell();
		// Throws before any icon markup is appended if a background image is unset or does not
		// resolve.
		validateBackgroundImages(well);

		while (iter.hasNext())
		{
			IconWellIcon icon = (IconWellIcon) iter.next();

			renderIcon(outBuff, well, icon);

			// In vertical orientation each icon ends its row and opens a new one, so icons stack
			// one per row; the last icon leaves an empty row open, which renderEnd closes.
			if ((well.getRenderOrientation() != null)
					&& well.getRenderOrientation().equalsIgnoreCase(ALIGN_VERTICAL))
			{
				outBuff.append("</tr><tr>");
			}

			addControlByElement(icon);
		}
	}

	/**
	 * The script is printed before the visibility check, so it appears even for a hidden well.
	 */
	protected void renderStart(JspWriter out) throws IOException
	{
		out.print(generateJavascriptToChangeBackground());

		IconWell well = (IconWell) getControl();
		if (well.isVisible())
		{
			StringBuffer outBuff = new StringBuffer(128);

			// Border and class are written as unquoted attribute values.
			outBuff.append("<table border=").append(well.getBorder()).append(" cellspacing=0 cellpadding=0");
			String cssClass = convertCssClass(well.getCssClass());
			outBuff.append(" class=").append(cssClass);
			outBuff.append(">");
			out.print(outBuff.toString());
		}
	}

	/**
	 * Name and id both use the well's "hidden" element name, which getOnclickUrl targets when
	 * storing the clicked icon's name; the initial value is the well's current value,
	 * attribute-formatted.
	 */
	protected void renderHiddenField(StringBuffer outBuff, IconWell well)
	{
		String elementName = well.getElementName("hidden");
		outBuff.append("<input type='hidden' name='").append(elementName).append("' id='").append(elementName)
				.append("' value='" + formatAttribute(well.getValue()) + "'>");
	}

	/**
	 * Defines iconWellSetBackgroundImage(id, imageURL) for the icons' mouse-over and mouse-out
	 * handlers; the value 'none' clears the background instead of loading a URL, and the first of
	 * document.layers, getElementById and document.all that exists is used.
	 */
	protected String generateJavascriptToChangeBackground()
	{
		StringBuffer buf = new StringBuffer(300);
		buf.append("<script>");
		buf.append("function iconWellSetBackgroundImage (id, imageURL){");
		buf
				.append("if (document.layers) document[id].background.src = imageURL == 'none' ? null : imageURL;");
		buf
				.append("else if (document.getElementById) document.getElementById(id).style.backgroundImage = imageURL == 'none' ? 'none' : 'url(' + imageURL + ')';");
		buf
				.append("else if (document.all) document.all[id].style.backgroundImage = imageURL == 'none' ? 'none' : 'url(' + imageURL + ')';");
		buf.append("}</script>");

		return buf.toString();
	}

	/**
	 * The function name joins the form element name, "int_icon_click_" and the icon element name,
	 * so form "f1" and icon "i2" give f1int_icon_click_i2; renderIcon's onclick and onkeypress
	 * attributes call that same name.
	 */
	protected String getJavascriptEventFn(IconWell well, IconWellIcon icon)
	{
		StringBuffer buf = new StringBuffer(300);
		buf.append("<script>");
		buf.append("function " + getForm().getElementName() + "int_icon_click_");
		buf.append(icon.getElementName());
		buf.append("(){");
		buf.append(getOnclickUrl(well, icon));
		buf.append("}</script>");

		return buf.toString();
	}

	/**
	 * Builds the click function's body: set the hidden field to the icon's name, save the scroll
	 * position, then dispatch on the handler found for the icon or the well.
	 */
	protected String getOnclickUrl(IconWell well, IconWellIcon icon)
	{
		String value = icon.getName();

		Form outer = getForm().getTopForm();
		String outerName = outer.getElementName();
		String formElementName = well.getElementName("hidden");

		StringBuffer urlBuff = new StringBuffer(300);
		// The icon name is script-escaped because it sits inside a single-quoted JavaScript
		// string.
		urlBuff.append("var value='").append(escapeScriptString(value)).append("';").append("document.").append(outerName).append(".")
				.append(formElementName).append(".value=value;");

		// Hidden field names for the scroll coordinates, encoded by the top form so they match its
		// element naming.
		String X = outer.encodeElementName("__dmfHiddenX");
		String Y = outer.encodeElementName("__dmfHiddenY");

		// save the present scroll position
		urlBuff.append("storeScrollPosition('").append(outerName).append("', '").append(X).append("', '").append(Y)
				.append("');");

		// check if icon or well has an onclick event handler
		String fctn = icon.getEventHandlerMethod("onclick");
		// The icon's own handler wins; only when it is null or empty do the well's handler and the
		// well's run-at-client flag apply.
		boolean isClientOnClick = icon.isRunAtClient();
		if ((fctn == null) || (fctn.length() == 0))
		{
			fctn = well.getEventHandlerMethod("onclick");
			isClientOnClick = well.isRunAtClient();
		}

		// if we have a client side action and it is not the IconWell, then don't submit - let the
		// event handler do the submit. If no function is defined or it is call the well's which
		// is a server action, continue building the submit routine
		if ((fctn == null) || (fctn.length() <= 0))
		{
			// With no handler at all, the click only stores the value and submits the top form.
			urlBuff.append(getSubmitCode());
		}
		else if (isClientOnClick)
		{
			// During an active test recording, the client event is reported under the icon's test
			// id before the handler runs.
			if (TestStepRecorder.isRecording())
			{
				urlBuff.append("recordClientEvent(\"").append(icon.getTestId()).append("\", \"onclick\", null);");
			}
			// The client handler is called with this; the form is submitted unless it returns
			// exactly false, and an undefined return also submits.
			urlBuff.append("var fctnReturn = ");
			urlBuff.append(fctn);
			urlBuff.append("(this);");
			urlBuff.append("if (typeof fctnReturn != \"undefined\") { if (fctnReturn != false) {");
			urlBuff.append(getSubmitCode());
			urlBuff.append("}} else {");
			urlBuff.append(getSubmitCode());
			urlBuff.append("}");
		}
		else
		{
			// Server handler: emits safeCall(postServerEvent, top form name, icon element name,
			// handler control name, handler name) without submitting directly.
			AbstractEnvironment env = EnvironmentService.getEnvironment();

			// change the name for the dynamic case only when the render is the Skin's render and in pre process stage.
			String postServerEvent = "postServerEvent";
			// Only an IRender environment in its preprocess stage gets a namespaced function name;
			// otherwise the plain postServerEvent is used.
			if (env != null && env instanceof IRender)
			{
				IRender render = (IRender) env;
				if (render.preProcess())
				{
					postServerEvent = render.namespaceJsMethodName(postServerEvent);
				}
			}

			String pageContext = null;
			urlBuff.append("safeCall").append('(').append(postServerEvent).append(",\"").append(
					getForm().getTopForm().getElementName()).append("\", \"");
			// An unnamed icon passes the string null in place of its element name.
			if (icon.getName() != null)
				urlBuff.append(icon.getElementName());
			else
				urlBuff.append("null");
			urlBuff.append("\",");
			// call onclick method, feeding it the IconWell control's name
			// and the event handler name
			Control ctrl = icon.getEventHandler(fctn);
			urlBuff.append('"');
			urlBuff.append(ctrl.getElementName());
			urlBuff.append("\",");
			urlBuff.append('"');
			urlBuff.append(fctn);
			urlBuff.append('"');
			// Only a recording session with an unnamed icon gets the two extra arguments.
			if (TestStepRecorder.isRecording())
			{
				if (icon.getName() == null)
				{
					// indicate that we are passing in a control id
					urlBuff.append(",\"");
					urlBuff.append("unnamedControlEvent");
					urlBuff.append('"');
					// the flag indicating that this event should be recorded
					urlBuff.append(",\"");
					urlBuff.append("true");
					urlBuff.append('"');
				}
			}
			urlBuff.append(");");
		}

		return urlBuff.toString();
	}

	/**
	 * Each icon becomes a cell holding a one-row nested table. Enabled, unselected icons get a
	 * pointer cursor and the click call; a selected icon gets no click call, so clicking the
	 * current selection does nothing.
	 */
	protected void renderIcon(StringBuffer outBuff, IconWell well, IconWellIcon icon)
	{
		if (!well.isVisible())
			return;

		String border = "0";

		boolean bEnabled = well.isEnabled();

		outBuff.append("<td>");

		outBuff.append("<table border=").append(border).append(" cellspacing=0 cellpadding=0");

		// Clickable only when the well is enabled and this icon is not selected.
		if (bEnabled && !well.isIconSelected(icon))
		{
			outBuff.append(" style='cursor:pointer' onclick='javascript:" + getForm().getElementName()
					+ "int_icon_click_").append(icon.getElementName()).append("()'");
		}

		// Keyboard activation depends on accessibility and selection only, not on whether the well
		// is enabled.
		if (AccessibilityService.isAllAccessibilitiesEnabled() && !well.isIconSelected(icon))
		{
			outBuff.append(" onkeypress='javascript:" + getForm().getElementName() + "int_icon_click_").append(
					icon.getElementName()).append("()'");
		}

		outBuff.append(">");
		outBuff.append("<tr>");

		// The tool tip is attribute-escaped; align is written unquoted.
		outBuff.append("<td title='").append(escapeAttributeValue(getIconToolTip(icon))).append("' valign='middle' align=").append(
				well.getAlign());
		// Width and height are the normal background image's pixel dimensions, so every cell takes
		// that image's size.
		String width = getWidth(well);
		if (width != null)
			outBuff.append(" width=").append(width);
		String height = getHeight(well);
		if (height != null)
			outBuff.append(" height=").append(height);

		// The cell's id is the icon name so iconWellSetBackgroundImage can find it; hovering shows
		// the highlighted image and leaving restores the normal one, while a selected icon shows
		// the selected image for both.
		if (bEnabled)
			{
				outBuff.append(" id='").append(escapeAttributeValue(icon.getName()))
						.append("' ");
				outBuff
						.append(" background='")
						.append(
								BrandingService.getThemeResolver().getResourcePath(
										(well.isIconSelected(icon) ? well.getSelectedBgImage() : well.getNormalBgImage()),
										getForm().getPageContext(), false)).append("' ");
				// For disabled icons, don't allow pointer to display, use default instead
				outBuff.append((!well.isIconSelected(icon)) && well.isEnabled() ? "style=cursor:pointer"
						: "style=cursor:default");
				outBuff.append(" >");
				// The per-icon click function is emitted inside the cell, ahead of the hover div
				// that uses it.
				outBuff.append(getJavascriptEventFn(well, icon));
				// Script escaping runs first and attribute escaping second, because the name sits
				// in a JavaScript string inside a double-quoted HTML attribute.
				outBuff
						.append(" <div onMouseOver=\"iconWellSetBackgroundImage('")
						.append(escapeAttributeValue(escapeScriptString(icon.getName())))
						.append("','")
						.append(
								BrandingService
										.getThemeResolver()
										.getResourcePath(
												(well.isIconSelected(icon) ? well.getSelectedBgImage() : well.getHighlightedBgImage()),
												getForm().getPageContext(), false))
						.append("')\" onMouseOut=\"iconWellSetBackgroundImage('").append(escapeAttributeValue(escapeScriptString(icon.getName()))).append(
								"','").append(
								BrandingService.getThemeResolver().getResourcePath(
										(well.isIconSelected(icon) ? well.getSelectedBgImage() : well.getNormalBgImage()),
										getForm().getPageContext(), false)).append("')\">");
			} 
		else
			{
				// set the background image (in this case: disabledBgImage)
				renderDisabledIcon(outBuff, well, icon);
			}

		// The instance is used only to call renderEventHREF, which the inner class overrides so
		// this outer tag can reach it.
		IconWellIconTag tag = new IconWellIconTag();
		// With accessibility on, the icon is an image inside an anchor; otherwise it is an image
		// input. Both share the src and closing below.
		if (AccessibilityService.isAllAccessibilitiesEnabled())
		{
			outBuff
					.append("<a ")
					.append(renderNameAndId(icon));
			tag.renderEventHREF(outBuff, "onclick");
			outBuff.append('>');
			outBuff.append("<img name='").append(escapeAttributeValue(icon.getName())).append("' src='");
		}
		else
		{
			outBuff
					.append("<input type='image' ")
					.append(renderNameAndId(icon));

			tag.renderEventHREF(outBuff, "onclick");
			outBuff.append("src='");
		}
		outBuff
				.append(
						BrandingService.getThemeResolver().getResourcePath(icon.getIcon(), getForm().getPageContext(),
								false)).append("' valign='middle'/>");

		if (AccessibilityService.isAllAccessibilitiesEnabled())
		{
			outBuff.append("</a>");
		}

		// The label text is attribute-escaped before being placed in the div.
		outBuff.append("<div class='iconWellText'>").append(escapeAttributeValue(icon.getValue())).append("</div>");

		// end onMouseOver to go back to front div for enabled icon case.
		outBuff.append("</div>");

		outBuff.append("</td>");
		outBuff.append("</tr>");
		outBuff.append("</table>");

		outBuff.append("</td>");
	}

	/**
	 * Writes only the cell's id, the disabled background and a default cursor, then closes the
	 * cell's start tag; no click function or hover div is emitted.
	 */
	protected void renderDisabledIcon(StringBuffer outBuff, IconWell well, IconWellIcon icon)
	{
		outBuff.append(" id='").append(escapeAttributeValue(icon.getName())).append("' ");
		outBuff
				.append(" background='")
				.append(
						BrandingService.getThemeResolver().getResourcePath(well.getDisabledBgImage(),
								getForm().getPageContext(), false)).append("' ");
		outBuff.append("style=cursor:default");
		outBuff.append(" >");
	}

	/**
	 * Resolves the normal background image on each call and returns its width as a decimal string;
	 * getHeight does the same for the height.
	 */
	private String getWidth(IconWell well)
	{
		Dimension dim = ImageService.getDimensions(BrandingService.getThemeResolver().getResourcePath(well
				.getNormalBgImage(), getForm().getPageContext(), false), getForm().getPageContext());
		int width = dim.width;
		return Integer.toString(width);
	}

	private String getHeight(IconWell well)
	{
		Dimension dim = ImageService.getDimensions(BrandingService.getThemeResolver().getResourcePath(well
				.getNormalBgImage(), getForm().getPageContext(), false), getForm().getPageContext());
		int height = dim.height;
		return Integer.toString(height);
	}

	/**
	 * Submit statement for the top form, shared by the no-handler and client-handler branches.
	 */
	private String getSubmitCode()
	{
		return "document." + getForm().getTopForm().getElementName() + ".submit();";
	}

	private String getIconToolTip(IconWellIcon icon)
	{
		return icon.getToolTip();
	}

	/**
	 * Null passes through unchanged, so a null name or tool tip is appended as "null".
	 */
	private static String escapeAttributeValue(String str)
	{
		return str == null ? null : SafeHTMLString.escapeAttribute(str);
	}

	private static String escapeScriptString(String str)
	{
		if (str == null)
			return null;
		StringBuffer buf = new StringBuffer(str.length() + 16);
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '\\': buf.append("\\\\"); break;
				case '\'': buf.append("\\'"); break;
				case '"': buf.append("\\\""); break;
				case '<': buf.append("\\u003c"); break;
				case '>': buf.append("\\u003e"); break;
				case '&': buf.append("\\u0026"); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Checks that all four image names are set, then that each resolves through the theme; the
	 * first failure throws an IllegalArgumentException naming that image.
	 */
	private void validateBackgroundImages(IconWell well)
	{
		if (well.getNormalBgImage() == null)
			throw new IllegalArgumentException("IconWell must specify a normal background image in an xml element!");

		if (well.getHighlightedBgImage() == null)
			throw new IllegalArgumentException(
					"IconWell must specify a highlighted background image in an xml element!");

		if (well.getDisabledBgImage() == null)
			throw new IllegalArgumentException("IconWell must specify a disabled background image in an xml element!");

		if (well.getSelectedBgImage() == null)
			throw new IllegalArgumentException("IconWell must specify a selected background image in an xml element!");

		if (BrandingService.getThemeResolver().getResourcePath(well.getNormalBgImage(), getForm().getPageContext(),
				false) == null)
			throw new IllegalArgumentException("IconWell normal background image does not exist: "
					+ well.getNormalBgImage());

		if (BrandingService.getThemeResolver().getResourcePath(well.getHighlightedBgImage(),
				getForm().getPageContext(), false) == null)
			throw new IllegalArgumentException("IconWell highlighted background image does not exist: "
					+ well.getHighlightedBgImage());

		if (BrandingService.getThemeResolver().getResourcePath(well.getDisabledBgImage(), getForm().getPageContext(),
				false) == null)
			throw new IllegalArgumentException("IconWell disabled background image does not exist: "
					+ well.getDisabledBgImage());

		if (BrandingService.getThemeResolver().getResourcePath(well.getSelectedBgImage(), getForm().getPageContext(),
				false) == null)
			throw new IllegalArgumentException("IconWell selected background image does not exist: "
					+ well.getSelectedBgImage());
	}

	/**
	 * Stands in for an icon's tag so its renderEventHREF can write the icon's event attributes.
	 */
	private class IconWellIconTag extends ControlTag
	{

		protected Class getControlClass()
		{
			return IconWellIcon.class;
		}
		
		//@desc:Make this method accessible in subclass
		protected void renderEventHREF(StringBuffer outbuff, String strEventName)
		{
			super.renderEventHREF(outbuff, strEventName);
		}

	}
}
