/*
 * Produces a client event that clicks a checkbox, built from the checkbox itself, from a component
 * and a control name, or through generateEvent for any Checkbox. Each building constructor checks
 * that the checkbox has a name or an id. getJavaScript then finds the checkbox by element name
 * when it has a name, and by id otherwise, and leaves the script to ControlClickEvent.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * click a checkbox.
 * @see com.seldevia.web.form.control.Checkbox
 */
public class CheckboxClickEvent
    extends ClientEvent
    implements IClickEventGenerator
{
    /**
     * Null only after the default constructor; getJavaScript dereferences it.
     */
    private Checkbox m_checkbox = null;


    /**
     * constructor
     */
    public CheckboxClickEvent()
    {
    }


    /**
     * constructor
     * @param checkbox the checkbox to be clicked
     */
    public CheckboxClickEvent(Checkbox checkbox)
    {
        m_checkbox = checkbox;
        assertCheckboxId();
    }


    /**
     * constructor
     * @param component the component on which the checkbox is located
     * @param name the 'name' property of {@link Checkbox}
     */
    public CheckboxClickEvent(Component component, String name)
    {
        // An unknown name yields null and the error below; a control of another type fails at the
        // cast.
        m_checkbox = (Checkbox)ControlHelper.getControl(component, name);
        if (m_checkbox == null)
            throw new TestCaseError("fail to retrieve checkbox " + name +
                                " from " + ComponentHelper.getTraceIdentity(component));
        assertCheckboxId();
    }  // end CheckboxClickEvent


    /**
     * From IClickEventGenerator
     */
    public boolean isApplicable(Control control)
    {
        return (control instanceof Checkbox)
            ? true
            : false;
    }


    /**
     * From IClickEventGenerator
     */
    public ClientEvent generateEvent(Control control)
    {
        return new CheckboxClickEvent((Checkbox)control);
    }


    private void assertCheckboxId()
    {
        // Fails only when both the id and the name are null or empty, because getJavaScript can
        // work from either one.
        if (
               (m_checkbox.getId() == null || m_checkbox.getId().length() == 0)
            && (m_checkbox.getName() == null || m_checkbox.getName().length() == 0)   
        )
            throw new TestCaseError("'name' or 'id' of checkbox " + m_checkbox.getName() + " in " +
                ComponentHelper.getTraceIdentity(m_checkbox.getForm()) + " must be defined");
    }  // end assertCheckboxId


    public String getJavaScript()
    {
        IControlVar ctrlVar;
        // A name takes precedence over the id, but the script locates the control through its
        // element name rather than its plain name.
        if (m_checkbox.getName() != null && m_checkbox.getName().length() > 0)
        {
            ctrlVar = new ControlByName(m_checkbox.getElementName());
        }
        else
        {
            ctrlVar = new ControlById(m_checkbox.getId());
        }
        ControlClickEvent clickEvent = new ControlClickEvent(ctrlVar);

        return clickEvent.getJavaScript();
    }  // end getJavaScript

}  // end CheckboxClickEvent
