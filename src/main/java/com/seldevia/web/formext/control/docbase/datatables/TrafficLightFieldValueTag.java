/*
 * Renders a traffic-light attribute as one radio button, icon and label per TrafficLight value,
 * with each row ending in a line break. A "vavalue" drop-down on the form is refilled with one
 * option per light and set to the current value, so it holds the choice the radios display. Each
 * radio is named and grouped through TrafficLightFieldValue and wired to its
 * onChangeTrafficLightRadioValue handler, which writes a newly checked light back to that
 * drop-down. Nested radio, icon and label tags are built, given this tag's page context and
 * parent, and run in place.
 */
package com.seldevia.web.formext.control.docbase.datatables;

import com.seldevia.services.collaboration.TrafficLight;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.RadioTag;
import com.seldevia.web.formext.control.datatables.TrafficLightIcon;
import com.seldevia.web.formext.control.datatables.TrafficLightIconTag;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValueTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class TrafficLightFieldValueTag extends DocbaseAttributeValueTag
{
    @Override
    protected Class getControlClass()
    {
        return TrafficLightFieldValue.class;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void renderSingleAttribute(String strAttr, String strValue, boolean isReadOnly, boolean isEnabled, JspWriter out) throws IOException, JspTagException
    {
        DocbaseAttributeValue control = (DocbaseAttributeValue)getControl();
        control.setDirty();
        // The fourth argument is the value-assistance flag, so the control's own state decides.
        boolean radiosEnabled = control.isEnabled() && !isReadOnly;

        DropDownList dd = (DropDownList)getForm().getControl(control.getElementName("vavalue"), DropDownList.class);
        // Options are rebuilt from TrafficLight.values() on each render, so the list is emptied
        // first.
        dd.clearOptions();

        for(TrafficLight l : TrafficLight.values())
        {
            Option o = new Option();
            o.setValue(String.valueOf(l));
            dd.addOption(o);

            // The radio is written before the icon and its label, so each row reads radio, icon,
            // label.
            renderRadioButton(control, o, strValue, dd, radiosEnabled);
            renderTrafficLightIcon(o.getValue());
            out.print("<br>");
        }
    }

    private void renderRadioButton(DocbaseAttributeValue control, Option opt, String selection, DropDownList dd, boolean radiosEnabled) throws WrapperRuntimeException
    {
        RadioTag rtag = new RadioTag();
        rtag.setPageContext(pageContext);
        rtag.setTabindex(String.valueOf(getTabIndex()));
        rtag.setParent(this);
        // The casts rely on the control being a TrafficLightFieldValue, the class getControlClass
        // returns; the shared group name ties the radios of one attribute together.
        rtag.setName(((TrafficLightFieldValue)control).getTrafficLightRadioBtnName(opt.getValue()));
        rtag.setGroup(((TrafficLightFieldValue)control).getTrafficLightRadioBtnGrpName());
        rtag.setEnabled(String.valueOf(radiosEnabled));

        Radio radio = (Radio)rtag.getControl();
        // Links the radio to the handler that copies the checked light into the drop-down.
        radio.setEventHandler("onchange", "onChangeTrafficLightRadioValue", control);

        // A null or non-matching value leaves this radio unchecked and the drop-down value as it
        // was.
        if (selection != null && selection.equals(opt.getValue()))
        {
            dd.setValue(opt.getValue());
            radio.setValue(true);
        }

        try
        {
            // A JspTagException is wrapped in the unchecked WrapperRuntimeException, so these
            // helpers need no checked throws clause.
            rtag.doStartTag();
            rtag.doEndTag();
        }
        catch(JspTagException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    private void renderTrafficLightIcon(String value) throws WrapperRuntimeException
    {
        TrafficLightIconTag itag = new TrafficLightIconTag();
        itag.setPageContext(pageContext);
        itag.setParent(this);

        TrafficLightIcon icon = (TrafficLightIcon)itag.getControl();
        icon.setValue(value);

        try
        {
            itag.doStartTag();
            itag.doEndTag();
        }
        catch(JspTagException ex)
        {
            throw new WrapperRuntimeException(ex);
        }

        // The icon's alt text doubles as the visible label beside it.
        renderLabelTag(icon.getAlttext());
    }
    
    private void renderLabelTag(String label) throws WrapperRuntimeException{
    	LabelTag ltag  = new LabelTag();
    	ltag.setPageContext(pageContext);
        ltag.setParent(this);
        Label lbl = (Label)ltag.getControl();
        lbl.setLabel(label);
        
        try
        {
        	ltag.doStartTag();
            ltag.doEndTag();
        }
        catch(JspTagException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }
}
