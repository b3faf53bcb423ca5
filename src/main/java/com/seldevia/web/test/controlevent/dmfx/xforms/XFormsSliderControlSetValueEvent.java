package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsSliderControl;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator;

/**
 * Client event setting the value of an XForms slider control.
 */
public class XFormsSliderControlSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{
    /**
     * The slider instance that this event is monitoring.
     */
    private XFormsSliderControl m_slider = null;

    /**
     * The new value that is sent to the slider when event is fired.
     */
    private String m_value = null;

    /**
     * Constructs a new XFormsSliderControlSetValueEvent.
     */
    public XFormsSliderControlSetValueEvent()
    {
        super();
    }

    /**
     * Constructs a new XFormsSliderControlSetValueEvent.
     * 
     * @param slider
     *            The slider control associated with this event.
     * @param value
     *            New value for the slider.
     */
    public XFormsSliderControlSetValueEvent(XFormsSliderControl slider, String value)
    {
        super();
        m_slider = slider;
        m_value = value;
    }

    public boolean isApplicable(Control control)
    {
        // Exact class match, so subclasses of the slider control are not handled by this
        // generator.
        return XFormsSliderControl.class.equals(control.getClass());
    }

    public ClientEvent generateEvent(Control control, String value)
    {
        return new XFormsSliderControlSetValueEvent((XFormsSliderControl) control, value);
    }

    /**
     * Returns the java script string to manually move the slider.
     * 
     * @return the java script string to manually move the slider.
     */
    @Override
    public String getJavaScript()
    {
        StringBuffer results = new StringBuffer();

        // The slider widget is looked up by the element name with "_slider" appended, e.g. element
        // "age" gives widget id "age_slider".
        final String name = m_slider.getElementName() + "_slider";
        // The value is appended unquoted, so it must already be a valid script literal such as a
        // number; a string value would need its own quotes.
        results.append("dijit.byId(\"").append(name).append("\")").append(".setValue(").append(m_value).append(");");

        return results.toString();
    }
}
