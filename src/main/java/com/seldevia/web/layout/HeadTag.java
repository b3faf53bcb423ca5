/*
 * Renders an HTML head element with no attributes of its own; AbstractLayoutTag writes both tags
 * and consults the tag contract under the name head.
 */
package com.seldevia.web.layout;

/**
 * Copy of the HTML head tag.
 * 
 */
public class HeadTag extends AbstractLayoutTag
{
	public String getName()
	{
		return "head";
	}

	public static String DEFAULT_START_TAG_RENDITION = "<head>";

	public static String DEFAULT_END_TAG_RENDITION = "</head>";

	public String getDefaultStartTagRendition()
	{
		return DEFAULT_START_TAG_RENDITION;
	}

	public String getDefaultEndTagRendition()
	{
		return DEFAULT_END_TAG_RENDITION;
	}
}
