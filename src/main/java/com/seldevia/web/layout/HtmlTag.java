/*
 * Renders the html root element preceded by a DOCTYPE line: the strict HTML 4.01 one when the
 * doctype attribute is "strict", the transitional one otherwise. Both tags go through the
 * environment's tag contract as AbstractLayoutTag does. This class does not extend that base, so
 * it keeps its own attribute set and calls the shared renderProperties directly. Through
 * TryCatchFinally it also receives failures thrown from the page body.
 */
package com.seldevia.web.layout;

import com.seldevia.web.env.ControlTagSupport;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ITag;
import com.seldevia.web.form.IParams;
import com.seldevia.web.form.TagException;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Copy of the HTML html tag.
 * 
 */
public class HtmlTag extends ControlTagSupport implements TryCatchFinally,
		IParams, ILayout
{
	/**
	 * Created empty in the constructor and handed to the contract and to renderProperties.
	 */
	private Properties m_propTagAttributes = null;

	private boolean m_renderStdDoctype = false;

	public HtmlTag()
	{
		m_propTagAttributes = new Properties();
	}

	/**
	 * Only the exact string "strict" selects the strict DOCTYPE; a null argument throws a
	 * NullPointerException.
	 */
	public void setDoctype(String strDoctype)
	{
		m_renderStdDoctype = strDoctype.equals("strict");
	}

	protected static final String STR_DEFAULT_STARTTAG_RENDITION = "<html>";

	protected static final String STR_DEFAULT_ENDTAG_RENDITION = "</html>";

	static final String STD_DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n";

	static final String QUIRKS_DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n";

	public int doStartTag() throws JspTagException
	{
		if (Trace.Tags)
			Trace.println("...HtmlTag.doStartTag()");
		boolean fWriteOutHTML = false;
		StringBuffer sbuHTML = new StringBuffer(32);
		// The DOCTYPE goes first in the buffer offered to the contract.
		sbuHTML.append(m_renderStdDoctype ? STD_DOCTYPE : QUIRKS_DOCTYPE);
		sbuHTML.append(STR_DEFAULT_STARTTAG_RENDITION);
		try
		{
			ITag iTag = EnvironmentService.getEnvironment().getTagContract();
			StringBuffer psbuOutputHTML;
			// With no contract, fWriteOutHTML stays false and the DOCTYPE plus "<html>" is printed
			// as built. When a contract returns null, the tag is rebuilt as "<html", the
			// attributes and ">", without the DOCTYPE.
			if (iTag != null)
			{
				psbuOutputHTML = iTag.renderStartTag("html", m_propTagAttributes,
						sbuHTML);
				if (psbuOutputHTML != null)
					sbuHTML = psbuOutputHTML;
				else
					fWriteOutHTML = true;
			}
			if (fWriteOutHTML)
			{
				StringBuffer sbuFinalHTML = new StringBuffer(32);
				sbuFinalHTML.append("<");
				sbuFinalHTML.append("html");
				sbuHTML = AbstractLayoutTag.renderProperties(sbuFinalHTML,
						m_propTagAttributes);
				sbuHTML.append(">");
			}
			JspWriter out = pageContext.getOut();
			out.print(sbuHTML.toString());
		} catch (IOException ioe)
		{
			throw new TagException(ioe);
		}
		if (Trace.Tags)
			Trace.println("after HtmlTag.doStartTag");
		return javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE;
	}

	public synchronized int doEndTag() throws JspTagException
	{
		if (Trace.Tags)
			Trace.println("...HtmlTag.doEndTag");
		// Unlike the start tag, here both a missing contract and a null reply lead to the plain
		// "</html>".
		boolean fWriteOutHTML = false;
		StringBuffer sbuHTML = new StringBuffer(32);
		sbuHTML.append(STR_DEFAULT_ENDTAG_RENDITION);
		try
		{
			ITag iTag = EnvironmentService.getEnvironment().getTagContract();
			if (iTag != null)
			{
				StringBuffer psbuOutputHTML = iTag.renderEndTag("html",
						m_propTagAttributes, sbuHTML);
				if (psbuOutputHTML != null)
					sbuHTML = psbuOutputHTML;
				else
					fWriteOutHTML = true;
			} else
			{
				fWriteOutHTML = true;
			}
			if (fWriteOutHTML)
			{
				sbuHTML = new StringBuffer(32);
				sbuHTML.append(STR_DEFAULT_ENDTAG_RENDITION);
			}
			JspWriter out = pageContext.getOut();
			out.print(sbuHTML.toString());
		} catch (IOException ioe)
		{
			throw new TagException(ioe);
		}
		if (Trace.Tags)
			Trace.println("after FormTag.doEndTag");
		return javax.servlet.jsp.tagext.Tag.EVAL_PAGE;
	}

	/**
	 * Outside a portal the failure propagates. In a portal it is parked in the request attribute
	 * "com.seldevia.web.env.throwable" and the page continues.
	 */
	public void doCatch(Throwable throwable) throws Throwable
	{
		if (!EnvironmentService.getEnvironment().isPortalEnvironment())
			throw throwable;
		else
		{
			pageContext
					.getRequest()
					.setAttribute(
							"com.seldevia.web.env.throwable",
							throwable);
			return;
		}
	}

	/**
	 * Nothing to release; the method is part of the TryCatchFinally interface.
	 */
	public void doFinally()
	{
	}

}
