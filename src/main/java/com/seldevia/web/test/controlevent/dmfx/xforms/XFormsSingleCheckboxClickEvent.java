package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsSingleCheckboxControl;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Client event simulating a click on an XForms single checkbox control.
 */
public class XFormsSingleCheckboxClickEvent extends ClientEvent implements IClickEventGenerator
{
    /**
     * Stays null when built with the no-argument constructor, which only serves as a generator;
     * getJavaScript must not be called on such an instance.
     */
    private XFormsSingleCheckboxControl m_checkbox = null;

    /**
     * Constructor for the XFormsSingleCheckboxClickEvent object
     */
    public XFormsSingleCheckboxClickEvent()
    {
        super();
    }

    /**
     * Constructor for the XFormsSingleCheckboxClickEvent object
     * 
     * @param checkbox
     *            The checkbox control associated with this event.
     */
    public XFormsSingleCheckboxClickEvent(XFormsSingleCheckboxControl checkbox)
    {
        super();
        m_checkbox = checkbox;
        assertCheckboxId();
    }

    /**
     * Looks the checkbox up by name in the container and fails the test case at once if it is
     * absent, so later script generation never sees a null control.
     */
    public XFormsSingleCheckboxClickEvent(Component container, String controlName)
    {
        super();
        // The cast throws ClassCastException if the named control exists but is not an XForms
        // single checkbox.
        m_checkbox = (XFormsSingleCheckboxControl) ControlHelper.getControl(container, controlName);
        if (m_checkbox == null)
        {
            throw new TestCaseError("fail to retrieve checkbox " + controlName + " from "
                    + ComponentHelper.getTraceIdentity(container));
        }
        assertCheckboxId();
    }

    /**
     * Uses instanceof, so subclasses of the checkbox control also match, unlike the slider event,
     * which requires the exact class.
     */
    public boolean isApplicable(Control checkbox)
    {
        return (checkbox instanceof XFormsSingleCheckboxControl);
    }

    public ClientEvent generateEvent(Control checkbox)
    {
        return new XFormsSingleCheckboxClickEvent((XFormsSingleCheckboxControl) checkbox);
    }


    /**
     * Ensures that the checkbox has a name or an id by which it can be referenced.
     */
    private void assertCheckboxId()
    {
        // Fails only when both id and name are null or empty; either one alone is enough for
        // getJavaScript to reference the control.
        if ((m_checkbox.getId() == null || m_checkbox.getId().length() == 0)
                && (m_checkbox.getName() == null || m_checkbox.getName().length() == 0))
        {
            throw new TestCaseError("'name' or 'id' of checkbox " + m_checkbox.getName() + " in " + ComponentHelper.getTraceIdentity(m_checkbox.getForm()) + " must be defined");
        }
    }

    /**
     * Returns a java script string that will simulate the firing of the javascript click (mouse) event for the
     * associated <code>XFormsCheckbox</code> control. <br>
     * If the control has a name, the control is referenced by its element name; otherwise it is referenced by its id.
     * 
     * @return java script string that will simulate the firing of the javascript click (mouse) event for the associated
     *         <code>XFormsCheckbox</code> control.
     */
    @Override
    public String getJavaScript()
    {
        IControlVar controlVar;

        // The name is preferred, but the element name is what gets passed, so the check and the
        // value used differ on purpose.
        if (m_checkbox.getName() != null && m_checkbox.getName().length() > 0)
            controlVar = new ControlByName(m_checkbox.getElementName());
        else
            controlVar = new ControlById(m_checkbox.getId());

        return new ControlClickEvent(controlVar).getJavaScript();
    }
}
