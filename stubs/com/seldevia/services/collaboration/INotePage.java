// Stand-in for the collaboration service library: a note page (a rich text document).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;

public interface INotePage extends IDfSysObject
{
    IRichText getBody() throws DfException;
}
