/*
 * Supplies the label for the topic attribute from the owning docbase object's pseudo-attribute
 * label, falling back to the raw attribute name when none is configured.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;

public class ShowTopicDocbaseAttributeLabel extends DocbaseAttributeLabel {
    protected String getAttributeLabel() throws DfException {
        String sLabel = ((DocbaseObject) getForm().getControl(getObject())).getPseudoAttributeLabel(getAttribute());
        if (sLabel == null) {
            sLabel = getAttribute();
        }
        return sLabel;
    }
}
