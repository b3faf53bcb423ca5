// Stand-in for the rich text service library: a rich text filter that keeps every tag and body as it is.
package com.seldevia.services.richtext;

import com.seldevia.fc.common.IDfProperties;

public abstract class RichTextFilter implements IRichTextFilter
{
    public IDfProperties onTag(IRichText richText, String tagName, IDfProperties attributes)
    {
        return attributes;
    }

    public String onBodyTag(IRichText richText, String tagName, String body)
    {
        return body;
    }
}
