/*
 * Replays and records clicks on action menu items that sit inside an ActionMultiselectCheckbox.
 * For replay, the constructor resolves the named control and wraps it in an
 * ActionMenuItemClickEvent, and getJavaScript returns that delegate's script. For recording,
 * produce takes the store's current user event and tests it with canProduceEvent. When the test
 * passes it marks the event handled and has EventProducerHelper write code that recreates a
 * ContextMenuClickEvent, returning the generated tag.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Menu;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMenuItem;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmfx.ActionMenuItemClickEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

/**
 * Pickup all the context menu click event and create
 * a named click event for it
 *
 */
public class ContextMenuClickEvent
    extends ClientEvent
    implements IClientUserEventProducer
{
    /**
     * The delegate event; it is null after the default constructor, so getJavaScript needs one of
     * the other constructors.
     */
    private ClientEvent m_clientEvent = null;


    /**
     * This event does not generate JS itself. It uses
     * other events such as, {@link ActionMenuItemClickEvent}.
     */
    public String getJavaScript()
    {
        return m_clientEvent.getJavaScript();
    }     // end getJavaScript()


    /**
     * default constructor
     */
    public ContextMenuClickEvent()
    {
    }


    /**
     * Only {@link ActionMenuItem} is supported now.
     */
    public ContextMenuClickEvent(Component component, String controlName)
    {
        // An unknown name, or any control other than an ActionMenuItem, leaves the delegate null
        // and ends in the error below.
        Control control = ControlHelper.getControl(component, controlName);
        if (control != null)
        {
            if (control instanceof ActionMenuItem)
            {
                m_clientEvent = new ActionMenuItemClickEvent((ActionMenuItem)control);
            }

        }
        if (m_clientEvent == null)
        {
            throw new TestCaseError("ContextMenuClickEvent: Fail to generate a "
                + "click client event for component =" + ComponentHelper.getTraceIdentity(component)
                + ", control = " + controlName);
        }
    }     // end ContextMenuClickEvent()


    /**
     * From IClientUserEventProducer
     */
    public String[] produce(
        String componentId,
        PrintWriter originalPage,
        IEventStore eventStore,
        String methodPrefix )
    {
        String tag = null;
        IEventStore.ClientUserEvent event = eventStore.getCurrentUserEvent(this);
        // canProduceEvent also accepts Menu controls, but only an ActionMenuItem gets a tag; a
        // Menu event is still marked handled and produce returns null.
        if (canProduceEvent(event))
        {
            Control control = event.getControl();
            eventStore.handleCurrentEvent();
            if (control instanceof ActionMenuItem)
            {
                // The producer's class name goes in as a string so that the generated code
                // constructs this class on replay.
                tag = EventProducerHelper.produceEvent(
                    "ContextMenuClickEvent",
                    componentId,
                    event,
                    null,
                    null,
                    originalPage,
                    methodPrefix);
            }
        }
        // Yields a one-element array, or null when no tag was produced.
        return (tag != null) ? new String[]{tag} : null;
    }     // end produce


    /**
     * Claims an "onclick" event whose control is a menu item or menu nested at any depth inside
     * an ActionMultiselectCheckbox.
     */
    private boolean canProduceEvent(IEventStore.Event event)
    {
        boolean produce = false;
        // The comparison is made on the literal, so an event whose name is null is rejected rather
        // than throwing.
        if (event != null && "onclick".equals(event.getEventName()))
        {
            Control ctrl = event.getControl();
            if (ctrl instanceof ActionMenuItem
                || ctrl instanceof Menu)
            {
                // Walks up through getContainer from the control's parent until null; an item in a
                // Menu in an ActionMultiselectCheckbox matches on the second step.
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
    }     // end canProduceEvent()

}     // end ContextMenuClickEvent
