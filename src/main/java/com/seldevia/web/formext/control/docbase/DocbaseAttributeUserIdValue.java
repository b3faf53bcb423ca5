package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;

import java.util.Iterator;
import java.util.Vector;

/**
 * Control to render a Docbase userid attribute.
 * 
 */
public class DocbaseAttributeUserIdValue extends DocbaseAttributeValue
{

    /**
     * Constructor
     */
    public DocbaseAttributeUserIdValue()
    {
    }

    /**
     * Override to include the current selection.
     */
    protected ArgumentList getEditComponentArgs()
    {
        ArgumentList args = super.getEditComponentArgs();

        try
        {
            DocbaseObject dbobject = (DocbaseObject) getForm().getControl(getObject());
            String strSelectedUserIds = "";
            // Saved objects give the stored value; dirty or new objects give the values being
            // edited.
            if (dbobject.isADocbaseObjectInstance() && !dbobject.getDfObject().isDirty()) // get value from dmObject if available
            {
                if (isRepeating()) // repeating attr
                {
                    // Repeating values are joined with commas, e.g. "u1,u2".
                    strSelectedUserIds = dbobject.getDfObject().getAllRepeatingStrings(getAttribute(), ",");
                }
                else
                // single valued attr
                {
                    strSelectedUserIds = dbobject.getDfObject().getString(getAttribute());
                }
            }
            else
            // modified value when dmObject dirty
            {
                //Get userId list
                if (isRepeating()) // repeating attr
                {
                    // Example: values [a, b] produce "a,b," and the trailing comma is removed
                    // below.
                    Vector values = getValues();
                    StringBuffer buffer = new StringBuffer();
                    Iterator iter = values.iterator();    
                    while (iter.hasNext())
                    {
                        buffer.append(iter.next()).append(",");
                    }
                    strSelectedUserIds += buffer.toString();
                    if (strSelectedUserIds.length() > 0)
                    {
                        // Remove the separator after the last id
                        strSelectedUserIds = strSelectedUserIds.substring(0, strSelectedUserIds.length() - 1);
                    }
                }
            }
            // A single-valued attribute on a dirty or new object sends an empty selection.
            args.add("selectedobjectids", strSelectedUserIds);
        }
        catch (DfException e)
        {
            // Do nothing here.
        }

        return (args);
    }
}
