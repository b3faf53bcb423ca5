/*
 * Renders an HTML table element from the attribute values its setters store, with
 * AbstractLayoutTag printing the start and end tags.
 */
package com.seldevia.web.layout;

/**
 * Copy of the HTML table tag.
 * 
 */
public class TableTag extends AbstractLayoutTag
{
	public static String ALIGN = "align";

	public static String BGCOLOR = "bgcolor";

	public static String BORDER = "border";

	public static String CELLPADING = "cellpadding";

	public static String CELLSPACING = "cellspacing";

	/**
	 * renderProperties compares every attribute key to this constant, ignoring case, to pick the
	 * value that goes through the theme's CSS class mapping. BodyTag, DivTag and SpanTag use the
	 * same string, so their class values are mapped too.
	 */
	public static String CSSCLASS = "class";

	public static String DATAPAGESIZE = "datapagesize";

	public static String DIR = "dir";

	public static String FRAME = "frame";

	public static String ID = "id";

	public static String LANG = "lang";

	public static String RULES = "rules";

	public static String STYLE = "style";

	public static String SUMMARY = "summary";

	public static String TITLE = "title";

	public static String WIDTH = "width";

	public void setAlign(String value)
	{
		setTagAttribute(ALIGN, value);
	}

	public void setBgcolor(String value)
	{
		setTagAttribute(BGCOLOR, value);
	}

	public void setBorder(String value)
	{
		setTagAttribute(BORDER, value);
	}

	/**
	 * Stored under the key "cellpadding", the value of CELLPADING.
	 */
	public void setCellpadding(String value)
	{
		setTagAttribute(CELLPADING, value);
	}

	public void setCellspacing(String value)
	{
		setTagAttribute(CELLSPACING, value);
	}

	public void setCssclass(String value)
	{
		setTagAttribute(CSSCLASS, value);
	}

	public void setDatapagesize(String value)
	{
		setTagAttribute(DATAPAGESIZE, value);
	}

	public void setDir(String value)
	{
		setTagAttribute(DIR, value);
	}

	public void setFrame(String value)
	{
		setTagAttribute(FRAME, value);
	}

	/**
	 * Stores the id only as an attribute, without calling the superclass setId.
	 */
	public void setId(String value)
	{
		setTagAttribute(ID, value);
	}

	public void setLang(String value)
	{
		setTagAttribute(LANG, value);
	}

	public void setRules(String value)
	{
		setTagAttribute(RULES, value);
	}

	public void setStyle(String value)
	{
		setTagAttribute(STYLE, value);
	}

	public void setSummary(String value)
	{
		setTagAttribute(SUMMARY, value);
	}

	public void setTitle(String value)
	{
		setTagAttribute(TITLE, value);
	}

	/**
	 * The width is stored as given, for example "100%" or "600", with no check on its form.
	 */
	public void setWidth(String value)
	{
		setTagAttribute(WIDTH, value);
	}

	public String getName()
	{
		return "table";
	}

	public static String DEFAULT_START_TAG_RENDITION = "<table>";

	public static String DEFAULT_END_TAG_RENDITION = "</table>";

	public String getDefaultStartTagRendition()
	{
		return DEFAULT_START_TAG_RENDITION;
	}

	public String getDefaultEndTagRendition()
	{
		return DEFAULT_END_TAG_RENDITION;
	}
}
