/*
 * Replays and records mouse-over events on action menu items and menus placed inside an
 * ActionMultiselectCheckbox. The constructor resolves the control and wraps a MouseOverEvent built
 * from the component and the control's name, and getJavaScript returns that delegate's script.
 * produce tests the store's current user event with canProduceEvent; when it passes, produce marks
 * the event handled and has EventProducerHelper write code that recreates a
 * ContextMenuMouseOverEvent.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Menu;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMenuItem;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.MouseOverEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

/**
 * Pickup all the context menu mouse over event and
 * create a named mouse over event for it
 *
 */
public class ContextMenuMouseOverEvent
    extends ClientEvent
    implements IClientUserEventProducer
{
    /**
     * The delegate event; it is null after the default constructor, and getJavaScript dereferences
     * it.
     */
    private ClientEvent m_clientEvent = null;

    /**
     * This event does not generate JS itself. It uses
     * other events such as, {@link MouseOverEvent}.
     */
    public String getJavaScript()
    {
        return m_clientEvent.getJavaScript();
    }    // end getJavaScript()


    /**
     * default constructor
     */
    public ContextMenuMouseOverEvent()
    {
    }


    /**
     * Only {@link ActionMenuItem} and {@link Menu} are supported now.
     */
    public ContextMenuMouseOverEvent(Component component, String controlName)
    {
        Control control = ControlHelper.getControl(component, controlName);
        if (control != null)
        {
            if (control instanceof ActionMenuItem
                || control instanceof Menu)
            {
                // The delegate is built from control.getName(), the resolved control's own name,
                // rather than the name passed in.
                m_clientEvent = new MouseOverEvent(component, control.getName());
            }
        }
        // An unknown name, or a control that is neither an ActionMenuItem nor a Menu, leaves the
        // delegate null and ends here.
        if (m_clientEvent == null)
        {
            throw new TestCaseError("ContextMenuMouseOverEvent: Fail to generate a "
                + "mouse over event for component =" + ComponentHelper.getTraceIdentity(component)
                + ", control = " + controlName);
        }
    }     // end constructor


    /**
     * From IClientUserEventProducer
     */
    public String[] produce(
        String componentId,
        PrintWriter originalPage,
        IEventStore eventStore,
        String methodPrefix)
    {
        String tag = null;
        IEventStore.ClientUserEvent event = eventStore.getCurrentUserEvent(this);
        if (canProduceEvent(event))
        {
            eventStore.handleCurrentEvent();
            // Unlike the click producer, this one writes a tag for menu items and for menus alike
            // once the event is accepted.
            tag = EventProducerHelper.produceEvent(
                "ContextMenuMouseOverEvent",
                componentId,
                event,
                null,
                null,
                originalPage,
                methodPrefix);
        }
        return (tag != null) ? new String[]{tag} : null;
    }     // end produce()


    private boolean canProduceEvent(IEventStore.Event event)
    {
        boolean produce = false;
        // Accepts only onmouseover events, using the same container test as the click producer.
        if (event != null && event.getEventName().equals("onmouseover"))
        {
            Control ctrl = event.getControl();
            if (ctrl instanceof ActionMenuItem
                || ctrl instanceof Menu)
            {
                // Starts from the parent and walks up until an ActionMultiselectCheckbox is found
                // or the chain ends at null.
                ctrl = event.getControl().getContainer();
                while (ctrl != null)
                {
                    if (ctrl instanceof ActionMultiselectCheckbox)
                    {
                        produce = true;
                        break;
                    }
                    ctrl = ctrl.getContainer();
                }
            }
        }
        return produce;
    }     // end canProduceEvent

}     // end ContextMenuMouseOverEvent
