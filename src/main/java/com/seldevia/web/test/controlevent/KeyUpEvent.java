/*
 * Wraps a key-up client event for test playback and, as a recorder producer, turns a recorded
 * keyup into the source text of a KeyUpEvent constructor call. getJavaScript delegates to a
 * ControlKeyUpEvent. produce parses the recorded event arguments and emits either a local call on
 * 'component' or a remote one wrapped by EventProducerHelper.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.Trace;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

public class KeyUpEvent extends ClientEvent implements IClientUserEventProducer
{
    /**
     * Left null by the no-argument constructor, so only instances built with the full constructor
     * can render script.
     */
    private ClientEvent m_clientEvent = null;

    public KeyUpEvent()
    {

    }

    public KeyUpEvent(Component component, boolean ctrl, boolean meta, boolean shift, boolean alt, int keyCode)
    {
        m_clientEvent = new ControlKeyUpEvent(ctrl, meta, shift, alt, keyCode);
    }

    public String getJavaScript()
    {
        return m_clientEvent.getJavaScript();
    }

    public String[] produce(String sourceComponentId, PrintWriter script, IEventStore eventStore, String serverUrl)
    {
        String[] retArr = null;
        IEventStore.Event event = eventStore.getCurrentUserEvent(this);
        if(event == null)
            return retArr;

        IEventStore.ClientUserEvent clientUserEvent = (IEventStore.ClientUserEvent)event;
        if(!"keyup".equals(clientUserEvent.getEventName()))
            return retArr;

        // The event is consumed only after its name matches, so other events stay current for
        // other producers.
        eventStore.handleCurrentEvent();
        // An event from a component other than the source is emitted through a remote wrapper
        // instead of on the local 'component' variable.
        boolean isRemote = !event.getComponent().getId().equals(sourceComponentId);
        String statement = null;
        if(isRemote)
            statement = EventProducerHelper.wrapFrameClientEvent(event, produceRemoteKeyUpEvent(script, clientUserEvent, serverUrl));
        else
            statement = produceNewKeyUpEvent("component", clientUserEvent);
        retArr = new String[] {
            statement
        };
        return retArr;
    }

    /**
     * Each flag is true when its marker appears in the arguments. Example:
     * 'ctrlKey;shiftKey;keyCode:65' yields 'new KeyUpEvent(component, true, false, true, false,
     * 65)'.
     */
    private String produceNewKeyUpEvent(String componentName, IEventStore.ClientUserEvent clientUserEvent)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("new KeyUpEvent(").append(componentName).append(", ");
        String eventArgs = clientUserEvent.getEventArgs();
        if(eventArgs == null)
        {
            sb.append("'<fill in value here>')");
        } else
        {
            sb.append(eventArgs.indexOf("ctrlKey;") != -1).append(", ");
            sb.append(eventArgs.indexOf("metaKey;") != -1).append(", ");
            sb.append(eventArgs.indexOf("shiftKey;") != -1).append(", ");
            sb.append(eventArgs.indexOf("altKey;") != -1).append(", ");
            // Stays -1 when the arguments hold no keyCode marker.
            int keyCode = -1;
            int pos = eventArgs.indexOf("keyCode:");
            if(pos != -1)
            {
                // Everything after the marker is parsed, so keyCode must come last; a tail such as
                // '65;' would fail to parse.
                String keyCodeStr = eventArgs.substring(pos + "keyCode:".length());
                try
                {
                    keyCode = Integer.parseInt(keyCodeStr);
                }
                catch(NumberFormatException nfe)
                {
                    if(Trace.TESTRECORDER)
                        Trace.error("KeyUpEvent: keyCode=" + keyCodeStr + " is not an integer.", nfe);
                    // Rethrown after tracing, so produce fails instead of emitting -1.
                    throw nfe;
                }
            }
            sb.append(keyCode).append(")");
        }
        return sb.toString();
    }

    private String produceRemoteKeyUpEvent(PrintWriter script, IEventStore.ClientUserEvent clientUserEvent, String serverUrl)
    {
        String varName = "remoteComponent";
        String newKeyUpEvent = produceNewKeyUpEvent(varName, clientUserEvent);
        return EventProducerHelper.wrapRemoteNewEvent(script, newKeyUpEvent, varName, clientUserEvent, serverUrl);
    }

}
