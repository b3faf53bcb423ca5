package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;

/**
 * Dumb docbase attribute that just display calendar address of a calendar object.
 * This is not real attribute of a docbase object
 */
public class CalendarAddressDocbaseAttributeLabel extends DocbaseAttributeLabel
{
    @Override
    protected String getAttributeLabel() throws DfException
    {
        DocbaseObject dbObject = (DocbaseObject)getForm().getControl(getObject());

        String pseudoAttrLabel = dbObject.getPseudoAttributeLabel(getAttribute());

        // Falls back to the attribute name when the object has no pseudo label for it.
        if (pseudoAttrLabel == null)
            pseudoAttrLabel = getAttribute();

        return pseudoAttrLabel;
    }
}
