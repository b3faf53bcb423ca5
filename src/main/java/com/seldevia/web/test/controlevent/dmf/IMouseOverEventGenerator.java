package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.test.clientevent.ClientEvent;

/**
 * Each control that supports the mouse over event must implement this interface.<br>
 * Therefore the control must implements the {@link com.seldevia.web.test.recorder.IControlEventProducer}<br>
 * and/or the {@link com.seldevia.web.test.recorder.IClientUserEventProducer}.<br>
 * <p/>
 * E.g.<br>
 * {@link com.seldevia.web.test.recorder.IControlEventProducer} implemented objects are the controls that
 * can produce events (e.g. onClick, onChange ...).<br>
 * {@link com.seldevia.web.test.recorder.IClientUserEventProducer} implemented objects are the controls that can produce user events like
 * MousePopupMenu click or NestedList folders expansions.
 *
 */
public interface IMouseOverEventGenerator
{
    /**
     * Returns true if this control can generate this event.
     *
     * @param control
     */
    public boolean isApplicable(Control control);

    /**
     * Generates the event.
     *
     * @param control
     */
    public ClientEvent generateEvent(Control control);
}
