package com.seldevia.web.common;

/**
 * The HTML escaping helpers under their name in this package; they are those of
 * com.seldevia.web.util.SafeHTMLString.
 */
public class SafeHTMLString extends com.seldevia.web.util.SafeHTMLString
{
}
