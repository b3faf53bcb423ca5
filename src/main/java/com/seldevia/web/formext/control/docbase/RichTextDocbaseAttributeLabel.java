package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;

public class RichTextDocbaseAttributeLabel extends DocbaseAttributeLabel
{

    protected String getAttributeLabel() throws DfException
    {
        DocbaseObject obj = (DocbaseObject)getForm().getControl(getObject());
        String sLabel = obj.getPseudoAttributeLabel(getAttribute());
        // Falls back to the raw attribute name when the object has no pseudo-attribute label, so
        // the label is never null.
        if(sLabel == null) sLabel = getAttribute();
        return sLabel;
    }
}
