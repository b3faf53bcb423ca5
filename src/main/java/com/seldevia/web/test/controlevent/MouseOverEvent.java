/*
 * Wraps a mouseover client event for test playback and records user mouseovers as MouseOverEvent
 * constructor calls. Both paths consult one shared, lazily loaded list of configured generators
 * and use the first one whose isApplicable accepts the control. The constructors take that
 * generator's ClientEvent, while produce uses it only as a gate before emitting a data-bound,
 * remote or local statement through EventProducerHelper.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmf.IMouseOverEventGenerator;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class MouseOverEvent extends ClientEvent implements IClientUserEventProducer
{
    /**
     * Null for instances made with the no-argument constructor, which cannot render script.
     */
    private ClientEvent m_clientEvent = null;
    /**
     * Shared by all instances; loaded once by getGeneratorList and not reloaded afterwards.
     */
    private static List g_mouseOverEventGenerators = null;
    private static final String EVENT_CLASS_NAME = "MouseOverEvent";

    public MouseOverEvent()
    {

    }

    /**
     * Throws TestCaseError when the named control is missing or no generator yields an event,
     * since generateEvent returns null in both cases.
     */
    public MouseOverEvent(Component component, String control)
    {
        m_clientEvent = generateEvent(ControlHelper.getControl(component, control));
        if(m_clientEvent == null) {
            throw new TestCaseError("MouseOverEvent: Failed to generate a mouseover client event for the component =" +
                    ComponentHelper.getTraceIdentity(component) + ", control = " + control);
        }
    }

    public MouseOverEvent(Component component, String control, ArgumentList itemArguments)
    {
        m_clientEvent = generateEvent(ControlHelper.getDataBoundControl(component, control, itemArguments));
        if(m_clientEvent == null) {
            throw new TestCaseError("MouseOverEvent: Failed to generate a mouseover client event for the component =" +
                    ComponentHelper.getTraceIdentity(component) + ", control = " + control +
                    ", item arguments = " + itemArguments.toString());
        }
    }

    public String getJavaScript()
    {
        return m_clientEvent.getJavaScript();
    }

    public String[] produce(String sourceComponentId, PrintWriter script, IEventStore eventStore, String serverUrl)
    {
        String[] retArr = null;
        IEventStore.Event userEvent = eventStore.getCurrentUserEvent(this);
        if(userEvent == null)
            return retArr;
        Control control;
        // Only 'onmouseover' events are claimed; any other name leaves the event unhandled for
        // another producer.
        if(!((IEventStore.ClientUserEvent)userEvent).getEventName().equals("onmouseover"))
            return retArr;
        control = userEvent.getControl();
        if(control == null)
            return retArr;
        List generatorList = getGeneratorList();
        for(Iterator it = generatorList.iterator(); it.hasNext();)
        {
            IMouseOverEventGenerator generator = (IMouseOverEventGenerator)it.next();
            if(!generator.isApplicable(control))
                continue;
            // Marked handled only once a generator applies, so mouseovers on unsupported controls
            // stay current.
            eventStore.handleCurrentEvent();
            boolean isRemote = !userEvent.getComponent().getId().equals(sourceComponentId);
            String statement = null;
            // A data-bound event takes precedence over the remote check, and a local event refers
            // to the 'component' variable.
            if(userEvent.isDataBound())
                statement = EventProducerHelper.produceDataBoundEvent(EVENT_CLASS_NAME, sourceComponentId, script, userEvent, serverUrl);
            else
            if(isRemote)
                statement = EventProducerHelper.wrapFrameClientEvent(userEvent, EventProducerHelper.produceRemoteEvent(EVENT_CLASS_NAME, script, userEvent, serverUrl, null));
            else
                statement = EventProducerHelper.produceNewEvent(EVENT_CLASS_NAME, "component", control, null);
            retArr = (new String[] {
                statement
            });
            // The first applicable generator wins, so list order decides between overlapping
            // generators.
            break;
        }

        return retArr;
    }

    /**
     * Synchronized so concurrent first calls load the configured classes only once; the same list
     * instance is then returned to every caller.
     */
    private static synchronized List getGeneratorList()
    {
        if(g_mouseOverEventGenerators == null)
            g_mouseOverEventGenerators = ClassInstantiator.instantiateConfigurableClasses(com.seldevia.web.test.controlevent.dmf.IMouseOverEventGenerator.class, "mouseovereventgenerators");
        return g_mouseOverEventGenerators;
    }

    /**
     * Returns null for a null control, when no generator applies, or when the applicable generator
     * itself returns null.
     */
    private static ClientEvent generateEvent(Control control)
    {
        ClientEvent clientEvent = null;
        if(control != null)
        {
            List generatorList = getGeneratorList();
            for(Iterator it = generatorList.iterator(); it.hasNext();)
            {
                IMouseOverEventGenerator generator = (IMouseOverEventGenerator)it.next();
                if(!generator.isApplicable(control))
                    continue;
                clientEvent = generator.generateEvent(control);
                break;
            }

        }
        return clientEvent;
    }

}
