/*
 * Collects edited values for one object from a form's controls. The form drives `visit` over its
 * controls. Each `DocbaseAttributeProxy` bound to the object id given to the constructor is read
 * through the control it represents. Its value is stored as a one-element list under the proxy's
 * attribute name in a single properties map, which `getValues` hands back once the traversal is
 * done. Checkbox, date and text controls are converted. Any other represented control type is
 * skipped.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.IVisitor;
import com.seldevia.web.form.control.BooleanInputControl;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.StringInputControl;

import java.util.Date;

/**
* Visitor class to iterate through controls and 
* set the values in the respective properties 
*/
public class DocbaseAttributeProxyVisitor implements IVisitor
{
    /**
     * Object control id that a proxy's `getObject()` must equal for its value to be collected.
     */
    private String m_strObject = null;   
    /**
     * Shared accumulator filled across all `visit` calls; created once in the constructor.
     */
    private IDfProperties m_properties = null; 

    /**
    * Visitor constructor    
    * @param strObject as String
    */
    public DocbaseAttributeProxyVisitor(String strObject)
    {
        m_properties = new DfProperties();
        m_strObject = strObject;
    }

    /**
    * Returns the populated dfproperties
    * @return IdfProperties
    */
    public IDfProperties getValues()
    {
        // Returns the live accumulator itself, so it only holds the values of controls visited
        // before this call.
        return m_properties;
    }

    /**
    * Implementation of Ivisitor visit method, which stores the 
    * property values 
    * @param IControl
    * @return boolean
    */
    public boolean visit(com.seldevia.web.form.Control control)
    {
        if (control instanceof DocbaseAttributeProxy)
        {
            DocbaseAttributeProxy ap = (DocbaseAttributeProxy) control;

            // Proxies for other objects on the same form pass through untouched, so one form can
            // feed several visitors, one per object id.
            if(ap.getObject().equals(m_strObject))
            {
                try
                {
                    // Get values of the control
                    String strAttribute = ap.getAttribute();

                    Control control_represented = ap.getControlToRepresent();

                    // Control is a BooleanInputControl
                    if (control_represented instanceof BooleanInputControl)
                    {
                        boolean bChecked = ((BooleanInputControl) control_represented).getValue();
                        String strValue;

                        // Boolean attributes are stored as the strings "T" or "F", not as a
                        // boolean.
                        if (bChecked)
                        {
                            strValue = "T";
                        }

                        else
                        {
                            strValue = "F";
                        }

                        IDfList values = new DfList(2);
                        values.appendString(strValue);
                        m_properties.putList(strAttribute, values);
                    }

                    // Control is a date input control
                    else if (control_represented instanceof DateInput)
                    {
                        DateInput date_input = (DateInput) control_represented;
                        Date date = date_input.toDate();
                        IDfList values = new DfList(2);
                        // The date is stored in its `DfTime` string form, not as a `Date`.
                        values.appendString(new DfTime(date).toString());
                        m_properties.putList(strAttribute, values);
                    }

                    // Control is a string input control
                    else if (control_represented instanceof StringInputControl)
                    {
                        StringInputControl stringInput = (StringInputControl) control_represented;
                        String strValue = stringInput.getValue();

                        IDfList values = new DfList(2);
                        values.appendString(strValue);
                        m_properties.putList(strAttribute, values);
                    }
                }
                catch (DfException dfe)
                {
                    // The checked `DfException` is rethrown unchecked so `visit` can keep the
                    // `IVisitor` signature.
                    throw new WrapperRuntimeException("Failed to get docbase attribute proxy values", dfe);
                }
            }
        }

        // Returns true for every control, whether or not it was collected.
        return true;
    }
}
