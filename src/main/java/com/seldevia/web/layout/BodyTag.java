/*
 * Renders the HTML body element. When showdialogevent is "true", it also turns the page into a
 * dialog: after the start tag is printed, it fills in the id and title from the request's form and
 * raises a ShowDialog client event carrying id, title, height, width and size preference. The
 * margin setters swap left and right in a right-to-left locale, and the title can be given as a
 * string id that is looked up through the form.
 */
package com.seldevia.web.layout;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Form;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

/**
 * Copy of the HTML body tag.
 * 
 */
public class BodyTag extends AbstractLayoutTag
{
	/**
	 * Attribute names as they appear in the HTML output; they are also the keys of the attribute
	 * set.
	 */
	public static String ALINK = "alink";

	public static String BACKGROUND = "background";

	public static String BGCOLOR = "bgcolor";

	public static String CSSCLASS = "class";

	public static String DIR = "dir";

	public static String ID = "id";

	public static String LANG = "lang";

	public static String LINK = "link";

	public static String STYLE = "style";

	public static String TEXT = "text";

	public static String VLINK = "vlink";

	public static String TITLE = "title";

	public static String ONLOAD = "onload";

	public static String ONUNLOAD = "onunload";

	public static String MARGINHEIGHT = "marginheight";

	public static String MARGINWIDTH = "marginwidth";

	public static String TOPMARGIN = "topmargin";

	public static String BOTTOMMARGIN = "bottommargin";

	public static String LEFTMARGIN = "leftmargin";

	public static String RIGHTMARGIN = "rightmargin";

	public static String TITLENLSID = "titlenlsid";

	public static String WIDTH = "width";

	public static String HEIGHT = "height";

	public static String SHOWDIALOGEVENT = "showdialogevent";

	public static String SIZEPREFERENCE = "sizepreference";

	/**
	 * Key of the form string used as the dialog title when no title is set.
	 */
	public static String MSG_TITLE = "MSG_TITLE";

	/**
	 * Name of the client event raised by fireShowDialogEvent.
	 */
	public static String SHOWDIALOG = "ShowDialog";

	public static String FALSE = "false";

	public static String TRUE = "true";

	public void setAlink(String value)
	{
		setTagAttribute(ALINK, value);
	}

	public void setBackground(String value)
	{
		setTagAttribute(BACKGROUND, value);
	}

	public void setBgcolor(String value)
	{
		setTagAttribute(BGCOLOR, value);
	}

	public void setCssclass(String value)
	{
		setTagAttribute(CSSCLASS, value);
	}

	public void setDir(String value)
	{
		setTagAttribute(DIR, value);
	}

	public void setLang(String value)
	{
		setTagAttribute(LANG, value);
	}

	public void setLink(String value)
	{
		setTagAttribute(LINK, value);
	}

	public void setStyle(String value)
	{
		setTagAttribute(STYLE, value);
	}

	public void setText(String value)
	{
		setTagAttribute(TEXT, value);
	}

	public void setMarginheight(String value)
	{
		setTagAttribute(MARGINHEIGHT, value);
	}

	public void setMarginwidth(String value)
	{
		setTagAttribute(MARGINWIDTH, value);
	}

	public void setTopmargin(String value)
	{
		setTagAttribute(TOPMARGIN, value);
	}

	public void setBottommargin(String value)
	{
		setTagAttribute(BOTTOMMARGIN, value);
	}

	/**
	 * In a right-to-left locale the sides swap, so setLeftmargin("5") stores rightmargin=5
	 * instead.
	 */
	public void setLeftmargin(String value)
	{
		if (LocaleService.isRightToLeftLocale())
			setTagAttribute(RIGHTMARGIN, value);
		else
			setTagAttribute(LEFTMARGIN, value);
	}

	public void setRightmargin(String value)
	{
		if (LocaleService.isRightToLeftLocale())
			setTagAttribute(LEFTMARGIN, value);
		else
			setTagAttribute(RIGHTMARGIN, value);
	}

	public void setid(String value)
	{
		setTagAttribute(ID, value);
	}

	/**
	 * Unlike setid, this also passes the value to the superclass setId as well as storing the
	 * attribute.
	 */
	public void setId(String value)
	{
		super.setId(value);
		setTagAttribute(ID, value);
	}

	public void setTitle(String value)
	{
		setTagAttribute(TITLE, value);
	}

	/**
	 * Looks the value up as a string id in the form held in the request attribute "__dmfForm" and
	 * stores the result as the title. That form must be present. A null or empty value leaves the
	 * title unchanged.
	 */
	public void settitlenlsid(String value)
	{
		if (value != null && value.length() > 0)
		{
			Form form = (Form) pageContext.getAttribute(
					"__dmfForm", PageContext.REQUEST_SCOPE);
			setTitle(form.getString(value));
		}
	}

	public void setTitlenlsid(String value)
	{
		settitlenlsid(value);
	}

	/**
	 * Each lower-case setter stores the same attribute as its capitalized twin.
	 */
	public void setheight(String value)
	{
		setTagAttribute(HEIGHT, value);
	}

	public void setHeight(String value)
	{
		setTagAttribute(HEIGHT, value);
	}

	public void setwidth(String value)
	{
		setTagAttribute(WIDTH, value);
	}

	public void setWidth(String value)
	{
		setTagAttribute(WIDTH, value);
	}

	public void setshowdialogevent(String value)
	{
		setTagAttribute(SHOWDIALOGEVENT, value);
	}

	public void setShowdialogevent(String value)
	{
		setTagAttribute(SHOWDIALOGEVENT, value);
	}

	public void setsizepreference(String value)
	{
		setTagAttribute(SIZEPREFERENCE, value);
	}

	public void setSizepreference(String value)
	{
		setTagAttribute(SIZEPREFERENCE, value);
	}

	public void setVlink(String value)
	{
		setTagAttribute(VLINK, value);
	}

	public void setOnload(String value)
	{
		setTagAttribute(ONLOAD, value);
	}

	public void setOnunload(String value)
	{
		setTagAttribute(ONUNLOAD, value);
	}

	public String getName()
	{
		return "body";
	}

	public static String DEFAULT_START_TAG_RENDITION = "<body>";

	public static String DEFAULT_END_TAG_RENDITION = "</body>";

	public String getDefaultStartTagRendition()
	{
		return DEFAULT_START_TAG_RENDITION;
	}

	public String getDefaultEndTagRendition()
	{
		return DEFAULT_END_TAG_RENDITION;
	}

	/**
	 * The start tag is printed before the dialog setup runs. Any id, title or sizepreference set
	 * below therefore reaches only the ShowDialog event and the end-tag contract, not the printed
	 * body element.
	 */
	public int doStartTag() throws JspTagException
	{
		super.doStartTag();
		String strShowDialog = getTagAttribute(SHOWDIALOGEVENT);
		// Only the exact string "true" enables the dialog.
		if (strShowDialog != null && strShowDialog.length() > 0
				&& strShowDialog.equals(TRUE))
		{
			Form form = (Form) pageContext.getAttribute(
					"__dmfForm", PageContext.REQUEST_SCOPE);
			String strId = form.getId();
			// Only the stored attribute changes here; the rest of this block still runs and fires
			// the event.
			if (strId == null || strId.length() <= 0)
				setTagAttribute(SHOWDIALOGEVENT, FALSE);
			// An explicit id wins; otherwise the form id is used, if the form has one.
			String strIndDlgID = getTagAttribute(ID);
			if (strIndDlgID == null || strIndDlgID.length() <= 0)
			{
				String strFormId = form.getId();
				if (strFormId != null && strFormId.length() > 0)
					setTagAttribute(ID, strFormId);
			}
			// An explicit title wins; otherwise the form's MSG_TITLE string is used when it is not
			// empty.
			String strTitle = getTagAttribute(TITLE);
			if (strTitle == null || strTitle.length() <= 0)
			{
				strTitle = form.getString(MSG_TITLE);
				if (strTitle != null && strTitle.length() > 0)
					setTagAttribute(TITLE, strTitle);
			}
			// Any size preference other than exactly "false", including none, becomes "true"; for
			// example, "False" becomes "true".
			String strSizePolicy = getTagAttribute(SIZEPREFERENCE);
			if (strSizePolicy == null || !strSizePolicy.equals(FALSE))
				strSizePolicy = TRUE;
			setTagAttribute(SIZEPREFERENCE, strSizePolicy);
			fireShowDialogEvent();
		}
		return javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * Adds the non-empty id, title, height, width and sizepreference attributes to the argument
	 * list, in that order. It then sets the list on the request's form as the ShowDialog client
	 * event, passing true through to setClientEvent.
	 */
	public void fireShowDialogEvent() throws JspTagException
	{
		Form form = (Form) pageContext.getAttribute(
				"__dmfForm", PageContext.REQUEST_SCOPE);
		ArgumentList argList = new ArgumentList();
		String strIndDlgID = getTagAttribute(ID);
		if (strIndDlgID != null && strIndDlgID.length() > 0)
			argList.add(ID, strIndDlgID);
		String strTitle = getTagAttribute(TITLE);
		if (strTitle != null && strTitle.length() > 0)
			argList.add(TITLE, strTitle);
		String strHeight = getTagAttribute(HEIGHT);
		if (strHeight != null && strHeight.length() > 0)
			argList.add(HEIGHT, getTagAttribute(HEIGHT));
		String strWidth = getTagAttribute(WIDTH);
		if (strWidth != null && strWidth.length() > 0)
			argList.add(WIDTH, getTagAttribute(WIDTH));
		String strSizePolicy = getTagAttribute(SIZEPREFERENCE);
		if (strSizePolicy != null && strSizePolicy.length() > 0)
			argList.add(SIZEPREFERENCE, getTagAttribute(SIZEPREFERENCE));
		form.setClientEvent(SHOWDIALOG, argList, true);
	}
}
