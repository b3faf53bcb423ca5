// Stand-in for the collaboration service library: a comment of a discussion (a repository object holding rich text).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;

public interface IComment extends IDfSysObject
{
    String getTitle() throws DfException;

    void setTitle(String title) throws DfException;

    IRichText getBody() throws DfException;
}
