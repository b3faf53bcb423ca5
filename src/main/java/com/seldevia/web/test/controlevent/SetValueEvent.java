/*
 * Wraps a set-value client event for test playback and records value changes as SetValueEvent
 * constructor calls. Constructors resolve a control, either by name and index or as data bound to
 * item arguments, and take the ClientEvent from the first configured generator that accepts it.
 * produce takes the current control or user event and requires an enabled control with an
 * applicable generator. It then emits a data-bound, remote or local statement whose value argument
 * comes from handleNewValue.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class SetValueEvent extends ClientEvent
    implements IControlEventProducer, IClientUserEventProducer
{
    /**
     * The no-argument constructor leaves this null, so such instances cannot render script, though
     * produce does not need it.
     */
    private ClientEvent m_clientEvent = null;

    /**
     * Lazily loaded once from the 'setvalueeventgenerators' configuration and shared by all
     * instances.
     */
    private static List g_valueEventGenerators = null;

    private static final String BASE_VARIABLE_NAME = "value";
    private static final String EVENT_CLASS_NAME = " SetValueEvent";

    public SetValueEvent()
    {
    }

    /**
     * Targets the first control of that name by passing index 0.
     */
    public SetValueEvent(Component component, String control, String valueStr)
    {
        this(component, control, 0, valueStr);
    }

    /**
     * Throws TestCaseError if the indexed control is not found, or if no generator applies or the
     * applicable one returns null; the first applicable generator wins.
     */
    public SetValueEvent(Component component, String control, int controlIndex, String valueStr)
    {
        Control controlObj = ControlHelper.getControl(component, control, controlIndex);
        if(controlObj != null) {
            List generatorList = getGeneratorList();
            for(Iterator it = generatorList.iterator(); it.hasNext();)
            {
                ISetValueEventGenerator generator = (ISetValueEventGenerator)it.next();
                if(generator.isApplicable(controlObj))
                {
                    m_clientEvent = generator.generateEvent(controlObj, valueStr);
                    break;
                }
            }

            if(m_clientEvent == null)
                throw new TestCaseError("SetValueEvent: Fail to generate a set value client event for component =" +
                        ComponentHelper.getTraceIdentity(component) + ", control = " + control +
                        ", type = '" + controlObj.getClass() + "'");
        } else {
            throw new TestCaseError("SetValueEvent: Unable to find a control for component = " + 
				    ComponentHelper.getTraceIdentity(component) + ", control = " + control);
        }
    }

    /**
     * Same as the indexed constructor, but resolves the control bound to the given item arguments
     * and adds them to the error message.
     */
    public SetValueEvent(Component component, String control, ArgumentList itemArguments, String valueStr)
    {
        Control controlObj = ControlHelper.getDataBoundControl(component, control, itemArguments);
        if(controlObj != null)
        {
            List generatorList = getGeneratorList();
            for(Iterator it = generatorList.iterator(); it.hasNext();)
            {
                ISetValueEventGenerator generator = (ISetValueEventGenerator)it.next();
                if(generator.isApplicable(controlObj))
                {
                    m_clientEvent = generator.generateEvent(controlObj, valueStr);
                    break;
                }
            }

            if(m_clientEvent == null)
                throw new TestCaseError("SetValueEvent: Fail to generate a set value client event for component =" +
                        ComponentHelper.getTraceIdentity(component) + ", control = " + control +
                        ", type = '" + controlObj.getClass() + "'" +
                        ", item arguments = " + itemArguments.toString());
        } else {
            throw new TestCaseError("SetValueEvent: Unable to find a control for component = " + 
				    ComponentHelper.getTraceIdentity(component) + ", control = " + control);
        }
    }

    public String getJavaScript()
    {
        return m_clientEvent.getJavaScript();
    }

    public String[] produce(String sourceComponentId, PrintWriter script, IEventStore eventStore, String serverUrl)
    {
        // Returns null when there is no current event, the control is missing or disabled, or no
        // generator applies; in each such case the event is left unhandled.
        String[] retArr = null;
        IEventStore.Event event = null;
        // A pending control event is preferred over a user event.
        if(eventStore.isControlEventCurrent())
            event = eventStore.getCurrentControlEvent(this);
        else
            event = eventStore.getCurrentUserEvent(this);
        if(event == null)
            return retArr;
        Control control = event.getControl();
        if(control != null && control.isEnabled())
        {
            Component component = event.getComponent();
            List generatorList = getGeneratorList();
            for(Iterator it = generatorList.iterator(); it.hasNext();)
            {
                ISetValueEventGenerator generator = (ISetValueEventGenerator)it.next();
                if(generator.isApplicable(control))
                {
                    // Consumed only once a generator accepts the control, and before the statement
                    // is built.
                    eventStore.handleCurrentEvent();
                    boolean isRemote = !component.getId().equals(sourceComponentId);
                    String statement = null;
                    // Data-bound events take precedence; otherwise an event from a component other
                    // than the source is emitted remotely and the rest locally on 'component'.
                    if(event.isDataBound())
                        statement = produceDataBoundSetValueEvent(sourceComponentId, script, event, serverUrl);
                    else
                    if(isRemote)
                        statement = EventProducerHelper.wrapFrameClientEvent(event, produceRemoteSetValueEvent(script, control, event, serverUrl));
                    else
                        statement = produceNewSetValueEvent("component", control, event, null);
                    retArr = (new String[] {
                        statement
                    });
                    break;
                }
            }

        }
        return retArr;
    }

    /**
     * The argument text is the value statement, plus extraArgs after a comma when non-empty; both
     * callers here pass null, so only the value is emitted.
     */
    private String produceNewSetValueEvent(String componentName, Control control, IEventStore.Event event, String extraArgs)
    {
        StringBuffer argumentsBuff = new StringBuffer();
        argumentsBuff.append(handleNewValue(event));
        if(extraArgs != null && extraArgs.length() > 0)
            argumentsBuff.append(", ").append(extraArgs);
        return EventProducerHelper.produceNewEvent(" SetValueEvent", componentName, control, argumentsBuff.toString());
    }

    private String produceRemoteSetValueEvent(PrintWriter script, Control control, IEventStore.Event event, String serverUrl)
    {
        // The remote statement is built against 'remoteComponent', the variable name handed to
        // wrapRemoteNewEvent.
        String varName = "remoteComponent";
        String newSetValueEvent = produceNewSetValueEvent(varName, control, event, null);
        return EventProducerHelper.wrapRemoteNewEvent(script, newSetValueEvent, varName, event, serverUrl);
    }

    private String produceDataBoundSetValueEvent(String sourceComponentId, PrintWriter script, IEventStore.Event event, String serverUrl)
    {
        // The value statement is passed as the only extra argument alongside the event's argument
        // list.
        String newValue = handleNewValue(event);
        return EventProducerHelper.produceEvent(" SetValueEvent", sourceComponentId, event, 
				event.getArgumentList(), new String[] {
            newValue
        }, script, serverUrl);
    }

    /**
     * Example: a new value 'abc' outside recording configuration becomes the quoted literal of
     * 'abc'. While recording configuration, the escaped text is saved under a fresh variable
     * derived from 'value', and the statement becomes getVariable with that name quoted.
     */
    private String handleNewValue(IEventStore.Event event)
    {
        String newValue = event.getNewValue();
        // Only client user events fall back to their raw arguments; an empty value on a control
        // event stays empty and is quoted rather than replaced by the placeholder.
        if(newValue == null || newValue.length() == 0)
        {
            if(event instanceof IEventStore.ClientUserEvent)
            {
                IEventStore.ClientUserEvent clientUserEvent = (IEventStore.ClientUserEvent)event;
                newValue = clientUserEvent.getEventArgs();
            }
        }
        String newValueStatement;
        // With no value at all, a placeholder string literal is emitted, to be replaced by hand.
        if(newValue == null)
            newValueStatement = "'<fill in value here>'";
        else
        {
            // Escaping happens before the branch, so both the saved variable and the inline
            // literal hold the escaped text.
            newValue = EventProducerHelper.escapeReturnCharacters(newValue);
            if(TestStepRecorder.isRecordingConfig())
            {
                VariableManager varManager = TestStepRecorder.getInstance().getVariableManager();
                String newVar = varManager.getUniqueVariableName("value");
                String newVarQuoted = EventProducerHelper.quote(newVar);
                newValueStatement = "getVariable(" + newVarQuoted + ")";
                // Saved under the same unique name the statement references, so the emitted
                // getVariable call refers to a stored value.
                varManager.saveVariableValue(newVar, newValue);
            } else
            {
                newValueStatement = EventProducerHelper.quote(newValue);
            }
        }
        return newValueStatement;
    }

    /**
     * Synchronized so concurrent first calls load the generators once; later calls return the same
     * list.
     */
    private static synchronized List getGeneratorList() {
        if(g_valueEventGenerators == null)
            g_valueEventGenerators = ClassInstantiator.instantiateConfigurableClasses(com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator.class, "setvalueeventgenerators");
        return g_valueEventGenerators;
    }

}
