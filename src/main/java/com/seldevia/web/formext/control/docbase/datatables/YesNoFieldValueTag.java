/*
 * Tag that creates a YesNoFieldValue and fills its yes/no choice list before the base start-tag
 * steps run.
 */
package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag;

public class YesNoFieldValueTag extends DocbaseAttributeValueTag
{
    public YesNoFieldValueTag()
    {
    }

    @Override
    protected Class getControlClass()
    {
        return YesNoFieldValue.class;
    }

    @Override
    protected void preStartTag()
    {
        YesNoFieldValue control = (YesNoFieldValue)getControl();
        // The list is rebuilt on every start tag, since this call is unconditional.
        control.initDocbaseAttributeValueAssistance();
        super.preStartTag();
    }
}
