package com.seldevia.web.env;

import java.util.Properties;

/**
 * Tag contract of an environment: output for the page layout tags (html, head, title, body).
 */
public interface ITag
{
    /**
     * @param strTagName the tag name
     * @param propTag the attributes of the tag not handled by the tag itself
     * @param bufRendition the page output so far
     * @return the output to write in place of the start tag, or null for the tag's own
     */
    public StringBuffer renderStartTag(String strTagName, Properties propTag, StringBuffer bufRendition);

    /**
     * Same arguments as renderStartTag, but for the end tag.
     */
    public StringBuffer renderEndTag(String strTagName, Properties propTag, StringBuffer bufRendition);

    /**
     * Output for the tag's body; bufRendition holds the page output so far.
     */
    public StringBuffer renderTagBody(String strTagName, StringBuffer bufRendition);
}
