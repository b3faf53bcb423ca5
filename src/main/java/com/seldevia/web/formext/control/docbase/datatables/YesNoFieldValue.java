/*
 * Control for a yes/no attribute whose choices come from a value-assistance control named YesNoVA,
 * which is filled from the YesNo enum.
 */
package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.services.collaboration.YesNo;
import com.seldevia.web.formext.control.datatables.YesNoValueFormatter;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueAssistance;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueAssistanceValue;

public class YesNoFieldValue extends DocbaseAttributeValue
{
    @Override
    protected boolean useDocbaseAttributeValueAssistance()
    {
        return true;
    }

    @Override
    public String getActualValue(String strValue)
    {
        // An empty string maps to the name of YesNo.NONE; null and any other text go to the base
        // class.
        if (strValue != null && strValue.length() == 0)
            return YesNo.NONE.toString();
        else
            return super.getActualValue(strValue);
    }

    protected void initDocbaseAttributeValueAssistance()
    {
        setValueAssistance(null);
        setDocbaseattributevalueassistance("YesNoVA");

        DocbaseAttributeValueAssistance dvavac = (DocbaseAttributeValueAssistance)getForm().getControl(getDocbaseattributevalueassistance(), DocbaseAttributeValueAssistance.class);
        dvavac.setMutable(true);
        // Mutability is switched on to clear and refill the list and switched off again
        // afterwards, so repeated calls do not pile up values.
        dvavac.clearValues();

        for(YesNo yesNo : YesNo.values())
        {
            // NONE is left out of the choices; it only stands for empty input in getActualValue.
            if (yesNo != YesNo.NONE)
            {
                String value = yesNo.toString();
                String label = new YesNoValueFormatter().format(value);

                DocbaseAttributeValueAssistanceValue dvav = new DocbaseAttributeValueAssistanceValue();
                dvav.setLabel(label);
                dvav.setValue(value);

                dvavac.addValue(dvav);
            }
        }
        dvavac.setMutable(false);
    }
}
