package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * click a button
 * @see com.seldevia.web.form.control.Button
 */
public class ButtonClickEvent
    extends ClientEvent
    implements IClickEventGenerator
{
    /**
     * Set only by the value constructors. The default constructor leaves it null for use with
     * generateEvent.
     */
    private Button m_button = null;

    /**
     * constructor
     */
    public ButtonClickEvent()
    {
    }


   /**
     * constructor
     * @param button the button underlie this ButtonClickEvent
     */
    public ButtonClickEvent(Button button)
    {
        m_button = button;
        // Replay finds the button only by id, so a button without one is rejected when the event
        // is built, not when the script is generated.
        assertButtonId();
    }


    /**
     * constructor
     * @param component the component containing the button
     * @param name the name of button
     */
    public ButtonClickEvent(Component component, String name)
    {
        m_button = (Button)ControlHelper.getControl(component, name);
        if (m_button == null)
            throw new TestCaseError("fail to retrieve button " + name +
                                " from " + ComponentHelper.getTraceIdentity(component));
        assertButtonId();
    }  // end ButtonClickEvent


    /**
     * Rejects a null or empty id, naming the button and its form.
     */
    private void assertButtonId()
    {
        if (m_button.getId() == null || m_button.getId().length() == 0)
            throw new TestCaseError("'id' of button " + m_button.getName() + " in " +
                ComponentHelper.getTraceIdentity(m_button.getForm()) + " is not defined");
    }  // end assertButtonId()


    /**
     * From IClickEventGenerator
     */
    public boolean isApplicable(Control control)
    {
        if (control instanceof Button)
            return true;
        else
            return false;
    }  // end isApplicable()


    /**
     * From IClickEventGenerator
     */
    public ClientEvent generateEvent(Control control)
    {
        // The caller is expected to have passed isApplicable. Any other control type fails the
        // cast with ClassCastException.
        return new ButtonClickEvent((Button)control);
    }  // generateEvent


    public String getJavaScript()
    {
        // id must be defined
        ControlById buttonID = new ControlById(m_button.getId());
        // Clicking goes through the generic control click located by id.
        ControlClickEvent clickEvent = new ControlClickEvent(buttonID);
        return clickEvent.getJavaScript();
    }  // end getJavaScript

}  // end ButtonClickEvent
