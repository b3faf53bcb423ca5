/*
 * JSP tag that creates a DocbaseAttributeLifecycleStateValue control and renders its text through
 * the supplied attribute formatter, falling back to the control's default display value when there
 * is no formatter or the formatter returns null.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;

public class DocbaseAttributeLifecycleStateValueTag extends DocbaseAttributeValueTag
{
    public DocbaseAttributeLifecycleStateValueTag()
    {
    }

    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.docbase.DocbaseAttributeLifecycleStateValue.class;
    }

    /**
     * The single-object formatter overload needs the owning DocbaseObject, because it reads the
     * form and the session from it, rather than the raw attribute value passed in.
     */
    protected String getFormattedValue(String strAttrValue, IDocbaseAttributeValueFormatter idocbaseattributevalueformatter)
    {
        String strDisplayValue = null;
        DocbaseAttributeValue docbaseattributevalue = (DocbaseAttributeValue)getControl();
        // The owning object control is found on the form by the name stored in this control's
        // object property. A missing one is a hard error because the formatter cannot run without
        // it.
        DocbaseObject docbaseobject = (DocbaseObject)getForm().getControl(docbaseattributevalue.getObject());
        if(docbaseobject == null)
            throw new WrapperRuntimeException("Failed to find associated docbaseobject control:" + docbaseattributevalue.getObject());  
        String strAttributeName = docbaseattributevalue.getAttribute();
        if(idocbaseattributevalueformatter != null)
        {
            strDisplayValue = idocbaseattributevalueformatter.getAttributeDisplayValue(strAttributeName, docbaseobject);
            if(strDisplayValue == null)
            {
                if(Trace.DOCBASEATTR)
                    Trace.println("DocbaseAttributeLifecycleStateValueTag.getFormattedValue() returned null, using default value for attribute ", docbaseattributevalue.getAttribute());
                strDisplayValue = docbaseattributevalue.getDisplayValue(strAttrValue);
            }
        } else
        {
            strDisplayValue = docbaseattributevalue.getDisplayValue(strAttrValue);
        }
        return strDisplayValue;
    }
}
