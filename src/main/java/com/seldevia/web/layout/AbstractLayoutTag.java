/*
 * Writes an HTML element's start and end markup around the JSP body. Subclass setters store
 * attribute values in one Properties set through setTagAttribute. doStartTag offers the tag name,
 * that set and a partial buffer to the environment's tag contract, and prints the contract's reply
 * if it returns one; otherwise it builds the start tag itself with renderProperties. doEndTag
 * works the same way for the closing tag and falls back to getDefaultEndTagRendition. release
 * clears the set, and the accessors recreate it lazily.
 */
package com.seldevia.web.layout;

import com.seldevia.web.env.ControlTagSupport;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ITag;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.form.TagException;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.jsp.JspTagException;

/**
 * Abstract base class for all HTML layout tags. This class also contains static
 * utility functions
 * 
 */
public abstract class AbstractLayoutTag extends ControlTagSupport implements ILayout
{
	public abstract String getName();

	public abstract String getDefaultStartTagRendition();

	public abstract String getDefaultEndTagRendition();

	/**
	 * Maps attribute name to value for the setters, both render methods and the contract calls. It
	 * is null before first use and after release.
	 */
	private Properties m_propTagAttributes = null;

	public int doStartTag() throws JspTagException
	{
		if (Trace.Tags)
			Trace.println("..." + getName() + "Tag.doStartTag()");
		if (m_propTagAttributes == null)
			m_propTagAttributes = new Properties();
		StringBuffer sbuHTML = new StringBuffer(32);
		sbuHTML.append("<");
		sbuHTML.append(this.getName());
		try
		{
			ITag iTag = EnvironmentService.getEnvironment().getTagContract();
			// A contract gets the partial "<name" buffer and may return a replacement. Null
			// means it supplied nothing.
			StringBuffer psbuOutputHTML = (iTag != null) ? iTag.renderStartTag(getName(),
					m_propTagAttributes, sbuHTML) : null;
			if (psbuOutputHTML != null)
				sbuHTML = psbuOutputHTML;
			else
			{
				// Without a replacement from a contract, attributes are rendered here, after a
				// fresh "<name", as a contract may have written into the buffer it was given. The
				// attribute loop adds its own leading spaces, so "<div" becomes "<div  id='x'>".
				sbuHTML = new StringBuffer(32);
				sbuHTML.append("<");
				sbuHTML.append(this.getName());
				sbuHTML.append(" ");
				sbuHTML = renderProperties(sbuHTML, m_propTagAttributes);
				sbuHTML.append(">");
			}
			pageContext.getOut().print(sbuHTML.toString());
		} catch (IOException ioe)
		{
			throw new TagException(ioe);
		}
		if (Trace.Tags)
			Trace.println("...after " + getName() + "Tag.doStartTag()");
		return javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE;
	}

	public synchronized int doEndTag() throws JspTagException
	{
		if (Trace.Tags)
			Trace.println("..." + getName() + "Tag.doStartTag()");
		StringBuffer sbuHTML = new StringBuffer(32);
		sbuHTML.append(getDefaultEndTagRendition());
		try
		{
			ITag iTag = EnvironmentService.getEnvironment().getTagContract();
			// With no contract, the default end rendition is printed as is. A contract that
			// returns null gets a fresh default rather than the buffer it was handed.
			if (iTag != null)
			{
				StringBuffer psbuOutputHTML = iTag.renderEndTag(getName(),
						m_propTagAttributes, sbuHTML);
				if (psbuOutputHTML != null)
					sbuHTML = psbuOutputHTML;
				else
				{
					sbuHTML = new StringBuffer(32);
					sbuHTML.append(getDefaultEndTagRendition());
				}
			}
			pageContext.getOut().print(sbuHTML.toString());
		} catch (IOException ioe)
		{
			throw new TagException(ioe);
		}
		if (Trace.Tags)
			Trace.println("...after " + getName() + "Tag.doStartTag()");
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}

	/**
	 * Drops every stored attribute, so the next use of this handler starts with an empty set.
	 */
	public void release()
	{
		m_propTagAttributes = null;
	}

	/**
	 * Properties rejects a null key or value with a NullPointerException. Setting the same name
	 * again replaces the earlier value.
	 */
	protected void setTagAttribute(String strAttribute, String strValue)
	{
		if (m_propTagAttributes == null)
			m_propTagAttributes = new Properties();
		m_propTagAttributes.setProperty(strAttribute, strValue);
	}

	/**
	 * Returns null for an attribute that was never set.
	 */
	public final String getTagAttribute(String strAttribute)
	{
		if (m_propTagAttributes == null)
			m_propTagAttributes = new Properties();
		return m_propTagAttributes.getProperty(strAttribute);
	}

	/**
	 * Appends a space and the name for each attribute, then ='escaped value' when the value is not
	 * null, and returns the buffer it was given. Keys come out in Hashtable order, not the order
	 * in which they were set; for example, id=x appends " id='" + escapeAttribute("x") + "'".
	 */
	public static StringBuffer renderProperties(StringBuffer sbuInputHTML,
			Properties propTagAttributes)
	{
		StringBuffer sbuHTML = sbuInputHTML;
		Enumeration attrKeys = propTagAttributes.keys();
		do
		{
			if (!attrKeys.hasMoreElements())
				break;
			String strKey = (String) attrKeys.nextElement();
			String strValue = propTagAttributes.getProperty(strKey);
			// A "class" key, matched ignoring case, has its value mapped through the theme
			// contract when one exists.
			if (strKey.equalsIgnoreCase(TableTag.CSSCLASS))
			{
				ITheme iTheme = EnvironmentService.getEnvironment()
						.getThemeContract();
				if (iTheme != null)
					strValue = iTheme.mapCssClass(strValue);
			}
			sbuHTML.append(" ");
			sbuHTML.append(strKey);
			if (strValue != null)
			{
				sbuHTML.append("='");
				sbuHTML.append(SafeHTMLString.escapeAttribute(strValue));
				sbuHTML.append("'");
			}
		} while (true);
		return sbuHTML;
	}
}
