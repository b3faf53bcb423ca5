/*
 * Renders an HTML span element: each setter stores one attribute under its HTML name, and
 * AbstractLayoutTag prints the start and end tags from that set, going through the tag contract
 * when one is present.
 */
package com.seldevia.web.layout;

/**
 * Copy of the HTML span tag.
 * 
 */
public class SpanTag extends AbstractLayoutTag
{
	public static String CSSCLASS = "class";

	public static String DATAFLD = "datafld";

	public static String DATAFORMATAS = "dataformatas";

	public static String DATASRC = "datasrc";

	public static String DIR = "dir";

	public static String ID = "id";

	public static String LANG = "lang";

	public static String STYLE = "style";

	public static String TITLE = "title";

	public void setCssclass(String value)
	{
		setTagAttribute(CSSCLASS, value);
	}

	public void setDatafld(String value)
	{
		setTagAttribute(DATAFLD, value);
	}

	public void setDataformatas(String value)
	{
		setTagAttribute(DATAFORMATAS, value);
	}

	public void setDatasrc(String value)
	{
		setTagAttribute(DATASRC, value);
	}

	public void setDir(String value)
	{
		setTagAttribute(DIR, value);
	}

	/**
	 * Stores the id only as a rendered attribute; the superclass setId is not called.
	 */
	public void setId(String value)
	{
		setTagAttribute(ID, value);
	}

	public void setLang(String value)
	{
		setTagAttribute(LANG, value);
	}

	public void setStyle(String value)
	{
		setTagAttribute(STYLE, value);
	}

	public void setTitle(String value)
	{
		setTagAttribute(TITLE, value);
	}

	/**
	 * Used for "<span" and as the tag name handed to the contract.
	 */
	public String getName()
	{
		return "span";
	}

	public static String DEFAULT_START_TAG_RENDITION = "<span>";

	public static String DEFAULT_END_TAG_RENDITION = "</span>";

	public String getDefaultStartTagRendition()
	{
		return DEFAULT_START_TAG_RENDITION;
	}

	public String getDefaultEndTagRendition()
	{
		return DEFAULT_END_TAG_RENDITION;
	}
}
