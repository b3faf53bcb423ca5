package com.seldevia.web.formext.control.docbase;

/**
 * Tag for a Docbase userid attribute value.
 * 
 */
public class DocbaseAttributeUserIdValueTag extends DocbaseAttributeValueTag
{
    /**
     * Returns the type of control.
     */
    protected Class getControlClass()
    {
      // Makes this tag build a DocbaseAttributeUserIdValue instead of the plain value control.
      return(DocbaseAttributeUserIdValue.class);
    }
}
