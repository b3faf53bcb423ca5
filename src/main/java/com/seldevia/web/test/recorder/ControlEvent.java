package com.seldevia.web.test.recorder;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;

/**
 * Event class used for UserEvent that happen on a named form control.
 */
class ControlEvent extends Event implements IEventStore.ControlEvent
{

    /**
     * Constructor of ControlEvent.
     * 
     * @param component
     *            component containing the control
     * @param control
     *            control associated with the event
     * @param oldValue
     *            old value
     * @param newValue
     *            new value
     */
    ControlEvent(Form component, Control control, String oldValue, String newValue)
    {
        super(component, control, oldValue, newValue);
    }

    /**
     * Determine data binding of the control. If there is no control, set the info message.
     */
    @Override
    void prepare()
    {
        // Events with no control are marked not data bound; an info message set earlier is kept.
        if (getControl() == null)
        {
            setIsDataBound(false);
            if (getInfo() == null)
            {
                setInfo("There is no named control associated with the event.'");
            }
            return;
        }

        isDataBound();
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(super.toString());
        if (buf.length() > 0)
        {
            buf.append('\n');
        }
        buf.append("old value= ").append(getOldValue());
        buf.append('\n');
        buf.append("new value= ").append(getNewValue());
        return buf.toString();
    }
}
