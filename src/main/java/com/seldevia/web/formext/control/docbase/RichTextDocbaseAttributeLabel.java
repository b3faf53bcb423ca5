/*
 * Gets a rich-text attribute's label from the owning DocbaseObject control's pseudo-attribute
 * label, and uses the raw attribute name when that label is null.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;

public class RichTextDocbaseAttributeLabel extends DocbaseAttributeLabel
{

    protected String getAttributeLabel() throws DfException
    {
        DocbaseObject docbaseObject = (DocbaseObject)getForm().getControl(getObject());
        String sLabel = docbaseObject.getPseudoAttributeLabel(getAttribute());
        if(sLabel == null) sLabel = getAttribute();
        return sLabel;
    }
}
