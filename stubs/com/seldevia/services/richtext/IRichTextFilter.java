// Stand-in for the rich text service library: sees each tag and tag body of a rich text while it is read or written.
package com.seldevia.services.richtext;

import com.seldevia.fc.common.IDfProperties;

public interface IRichTextFilter
{
    IDfProperties onTag(IRichText richText, String tagName, IDfProperties attributes);

    String onBodyTag(IRichText richText, String tagName, String body);
}
