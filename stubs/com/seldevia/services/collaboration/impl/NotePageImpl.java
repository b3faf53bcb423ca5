// Stand-in for the collaboration service library: a note page (dmc_notepage), a document with a rich text body.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.TypedObjectImpl;
import com.seldevia.services.richtext.IRichText;

public class NotePageImpl extends TypedObjectImpl
{
    public IRichText getBody() throws DfException
    {
        return Bodies.body((IDfSysObject) obj());
    }
}
