/*
 * Formats r_object_id for display by returning the object's id; every other attribute name yields
 * null.
 */
package com.seldevia.web.formext.control.docbase;

public class DocbaseAttributeObjectIdValueFormatter implements IDocbaseAttributeValueFormatter
{

    public DocbaseAttributeObjectIdValueFormatter()
    {
    }

    public String getAttributeDisplayValue(String attrName, DocbaseObject docbaseObj)
    {
        String strAttrValue = null;
        if(attrName.equals("r_object_id"))
            strAttrValue = docbaseObj.getObjectId();
        return strAttrValue;
    }

    private static final String OBJECT_ID_ATTRIBUTE = "r_object_id";
}
