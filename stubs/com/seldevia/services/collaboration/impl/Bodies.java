// Stand-in for the collaboration service library: the rich text bodies of comments and note pages.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.impl.RichTextManager;

final class Bodies
{
    static final String BODY = "body";

    private Bodies()
    {
    }

    /** The rich text body of an object (made when it has none yet). */
    static IRichText body(IDfSysObject o) throws DfException
    {
        RichTextManager m = new RichTextManager();
        m.initService(o.getSessionManager(), o.getSession().getDocbaseName());
        IRichText rt = m.getRichText(BODY, o.getObjectId());
        return (rt != null) ? rt : m.createRichText(BODY, o);
    }
}
