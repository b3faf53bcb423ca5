/*
 * A JSP tag that copies its attributes onto an Image control and renders that control as an img
 * element, optionally wrapped in a titled span and a clickable anchor. The setters only store raw
 * strings. setControlProperties later pushes the non-null ones onto the control. renderEnd then
 * reads everything back from the control, not from the fields. release clears every attribute so a
 * reused tag instance starts empty.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ImageTag extends ControlTag
{
	// begin <attributes>
	protected String m_strSrc = null;
	private String m_strAlttext = null;
	private String m_strLabel = null;
	private String m_strWidth = null;
	private String m_strHeight = null;
	private String m_strBorder = null;
	private String m_strHspace = null;
	private String m_strVspace = null;
	private String m_strOnclick = null;

	public void release()
	{
		super.release();
		m_strSrc = null;
		m_strAlttext = null;
		m_strLabel = null;
		m_strWidth = null;
		m_strHeight = null;
		m_strBorder = null;
		m_strHspace = null;
		m_strVspace = null;
		m_strOnclick = null;
	}

	public void setSrc(String strSrc)
	{
		m_strSrc = strSrc;
	}

	public void setAlttext(String strAlttext)
	{
		m_strAlttext = strAlttext;
	}
	
	public void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}

	public void setWidth(String strWidth)
	{
		m_strWidth = strWidth;
	}

	public void setHeight(String strHeight)
	{
		m_strHeight = strHeight;
	}

	public void setBorder(String strBorder)
	{
		m_strBorder = strBorder;
	}

	public void setHspace(String strHspace)
	{
		m_strHspace = strHspace;
	}

	public void setVspace(String strVspace)
	{
		m_strVspace = strVspace;
	}

	public void setOnclick(String strOnclick)
	{
		m_strOnclick = strOnclick;
	}

	// end <attributes>
	
	protected Class getControlClass()
	{
		return Image.class;
	}

	/**
	 * Both handler checks return true only for ImageTag itself. A subclass that overrides them to
	 * reject ImageTag.class switches off the nlsid and datafield branches in setControlProperties,
	 * which then fall back to the literal alttext and src attributes.
	 */
	protected boolean isNlsidHandlerClass(Class theClass)
	{
		return theClass.equals(ImageTag.class);
	}
	
	protected boolean isDatafieldHandlerClass(Class theClass)
	{
		return theClass.equals(ImageTag.class);
	}
	
	protected void setControlProperties(Control ctrl)
	{
		// An attribute left null is skipped rather than cleared, so any value already on the
		// control survives. For alt text, an nlsid lookup through the form wins over the alttext
		// attribute.
		super.setControlProperties(ctrl);

		Image image = (Image) ctrl;

		if (m_strLabel != null)
			image.setLabel(m_strLabel);

		if (m_strWidth != null)
			image.setWidth(m_strWidth);
		
		if (m_strHeight != null)
			image.setHeight(m_strHeight);
		
		if (m_strBorder != null)
			image.setBorder(m_strBorder);
		
		if (m_strHspace != null)
			image.setHspace(m_strHspace);

		if (m_strVspace != null)
			image.setVspace(m_strVspace);

		if (m_strOnclick != null)
			image.setEventHandler("onclick", m_strOnclick, null);

		// Localize the alt text
		if (getNlsid() != null && isNlsidHandlerClass(ImageTag.class))
			image.setAlttext(getForm().getString(getNlsid()));
		else if (m_strAlttext != null)
			image.setAlttext(m_strAlttext);
			
		// Localize the src
		if (getDatafield() != null && isDatafieldHandlerClass(ImageTag.class))
		{
			// A datafield takes precedence over src. If it resolves to null, the src attribute is
			// not tried and the control keeps whatever src it had.
			String newSrc = resolveDatafield(getDatafield());
			if (newSrc != null)
				image.setSrc(newSrc);
		}
		else if (m_strSrc != null)
			image.setSrc(m_strSrc);
	}
	
	protected void renderEnd(JspWriter out) throws IOException
	{
		Image image = (Image) getControl();

		// Nothing is written for a hidden image. Nothing is written either when the theme resolver
		// returns no path for the src.
		if (!image.isVisible())
			return;
			
		String tmpVar;

		StringBuffer outBuff = new StringBuffer(128);

		tmpVar = image.getSrc();

		// The resolved path, not the raw src, drives the ImageService alt lookup, the dimension
		// lookup and the emitted src attribute.
		String strResolvedPath = BrandingService.getThemeResolver().getResourcePath(tmpVar, getForm().getPageContext(), false);
		if (strResolvedPath != null)
		{
			Dimension dimensions;

			tmpVar = image.getAlttext();
			// Alt text falls back from the control's alt text to its label, then to ImageService
			// by resolved path. It can still end up null.
			if (tmpVar == null)
			{
				tmpVar = image.getLabel();
				if (tmpVar == null)
				{
					tmpVar = ImageService.getAltText(strResolvedPath, pageContext, getForm().getNlsClass());
				}
			}
			String strAltText = tmpVar;

			dimensions = ImageService.getDimensions(strResolvedPath, getForm().getPageContext());

			// With an onclick handler the img sits inside an anchor whose href and tab index come
			// from the base class. The closing tag at the end repeats the same test so the markup
			// stays balanced.
			if (image.getEventHandlerMethod("onclick") != null)
			{
				outBuff.append("<a");
				renderEventHREF(outBuff, "onclick");

				renderTabIndex(outBuff);

				outBuff.append('>');
			
			}
			if (strAltText != null)
				outBuff.append("<span title='").append(SafeHTMLString.escapeAttribute(strAltText)).append("'>");
				
			outBuff.append("<img ");
			outBuff.append(renderNameAndId());
			
			tmpVar = image.getWidth();
			// An explicit width such as "50%" is written as given. Measured dimensions fill in
			// only when the control has no width, and the same holds for height.
			if (tmpVar != null)
			{								
				outBuff.append(" width=").append(tmpVar);
			}
			else if (dimensions != null)
			{
				outBuff.append(" width=").append(Integer.toString(dimensions.width));
			}
			tmpVar = image.getHeight();
			if (tmpVar != null)
			{
				outBuff.append(" height=").append(tmpVar);
			}
			else if (dimensions != null)
			{
				outBuff.append(" height=").append(Integer.toString(dimensions.height));
			}

			tmpVar = image.getCssClass();
			if (tmpVar != null)
			{
				outBuff.append(" class=").append(tmpVar);
			}

			tmpVar = image.getCssStyle();
			if (tmpVar != null)
			{
				outBuff.append(" style='").append(tmpVar).append('\'');
			}

			tmpVar = image.getBorder();
			outBuff.append(" border=").append(tmpVar);

			tmpVar = image.getHspace();
			if (tmpVar != null)
			{
				outBuff.append(" hspace=").append(tmpVar);
			}
			tmpVar = image.getVspace();
			if (tmpVar != null)
			{
				outBuff.append(" vspace=").append(tmpVar);
			}

			// The alt attribute is always emitted and is empty ('') when no text was found.
			outBuff.append(" alt='");
			if (strAltText != null)
				outBuff.append(SafeHTMLString.escapeAttribute(strAltText));
			outBuff.append('\'');

			tmpVar = strResolvedPath;
			outBuff.append(" src='").append(SafeHTMLString.escapeAttribute(tmpVar)).append("'>");

			if (strAltText != null)
				outBuff.append("</span>");

			if (image.getEventHandlerMethod("onclick") != null)
			{
				outBuff.append("</a>");
			}

			// The markup is built entirely in the buffer and printed in one call.
			out.print(outBuff.toString());
		}
	}
}
