/*
 * Records the events of one test-recorder step in order and hands them out as a queue. The static
 * methods hoard client-side user events in the client session under the "hoardedEvents" attribute.
 * processClientUserEventHoard then drains that hoard into this instance's combined list, alongside
 * control events built from change and action events. getEventStore copies the combined list into
 * an EventStore, whose callers check the type of the head and consume it with handleCurrentEvent.
 * getArchive and restoreArchive let a caller save the session's hoard wrapper and put it back.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class ControlEventManager
{

    ControlEventManager()
    {
        // Holds every recorded event in arrival order; EventStore later hands them out in this
        // same order from the head.
        m_combinedEvents = new ArrayList();
    }

    /**
     * Appends one client user event to the current session's hoard. When the session has no hoard
     * yet, an empty one is created and stored first, so events accumulate across calls until
     * retrieveClientUserEventHoard takes them.
     */
    static void hoardClientUserEvent(String formName, String componentName, String eventComponentName, String eventName)
    {
        TransientObjectWrapper hoardWrapper = (TransientObjectWrapper)ClientSessionState.getAttribute("hoardedEvents");
        List hoard = null;
        if(hoardWrapper != null)
            hoard = (List)hoardWrapper.get();
        if(hoard == null)
        {
            hoard = new ArrayList();
            ClientSessionState.setAttribute("hoardedEvents", new TransientObjectWrapper(hoard));
        }
        if(Trace.TESTRECORDER)
            Trace.println((new StringBuilder()).append("ControlEventManager.hoardClientUserEvent: form = ").append(formName).append(", testId = ").append(componentName).append(", eventName = ").append(eventComponentName).append(", eventArgs=").append(eventName).append(" for ").append(ClientSessionState.getClientId()).toString());
        hoard.add(com.seldevia.web.test.recorder.ClientUserEvent.makeEvent(formName, componentName, eventComponentName, eventName));
    }

    /**
     * Takes the current session's hoard and removes the attribute once it is read, so each hoarded
     * event is returned by only one call. With no hoard, it returns the immutable empty list and
     * removes nothing.
     */
    private static List retrieveClientUserEventHoard()
    {
        TransientObjectWrapper hoardWrapper = (TransientObjectWrapper)ClientSessionState.getAttribute("hoardedEvents");
        List hoard = null;
        if(hoardWrapper != null)
            hoard = (List)hoardWrapper.get();
        if(hoard == null)
            hoard = Collections.EMPTY_LIST;
        else
        {
            if(Trace.TESTRECORDER)
                Trace.println((new StringBuilder()).append("ControlEventManager.retrieveClientUserEventHoard: for ").append(ClientSessionState.getClientId()).toString());
            ClientSessionState.removeAttribute("hoardedEvents");
        }
        return hoard;
    }

    // Collects the trailing run of hoarded events of the given type, newest first
    static <T extends com.seldevia.web.test.recorder.ClientUserEvent> List<T> getLatestClientUserEvents(String ajaxClientId, Class<T> eventClass)
    {
        // Reads the given client's hoard without creating or removing it; the returned events stay
        // in the hoard until removeClientUserEvents is called.
        List hoard = getClientUserEventHoard(ajaxClientId, false);
        if(hoard == null)
            return Collections.emptyList();
        List<T> latestEvents = new ArrayList<T>();
        int currentCount = hoard.size();
        // Walking back from the newest entry, the loop stops at the first event not assignable to
        // eventClass. For example, a hoard [A, B1, B2] asked for B gives [B2, B1], and asked for A
        // gives an empty list.
        for(int idx = currentCount - 1; idx >= 0; idx--)
        {
            com.seldevia.web.test.recorder.ClientUserEvent cue = (com.seldevia.web.test.recorder.ClientUserEvent)hoard.get(idx);
            if(!eventClass.isAssignableFrom(cue.getClass()))
                break;
            latestEvents.add(eventClass.cast(cue));
        }

        return latestEvents;
    }

    /**
     * Removes the given events from the client's hoard by equals; does nothing when the client has
     * no hoard.
     */
    static void removeClientUserEvents(String ajaxClientId, List<? extends com.seldevia.web.test.recorder.ClientUserEvent> events)
    {
        List hoard = getClientUserEventHoard(ajaxClientId, false);
        if(hoard != null)
            hoard.removeAll(events);
    }

    static void addClientUserEvents(String ajaxClientId, List<? extends com.seldevia.web.test.recorder.ClientUserEvent> events)
    {
        List hoard = getClientUserEventHoard(ajaxClientId, true);
        hoard.addAll(events);
    }

    /**
     * Looks up the hoard stored under a client id, where a null or empty id means the current
     * client. Returns null when there is none and create is false.
     */
    private static List getClientUserEventHoard(String ajaxClientId, boolean create)
    {
        if(ajaxClientId == null || ajaxClientId.length() == 0)
            ajaxClientId = ClientSessionState.getClientId();
        TransientObjectWrapper hoarder = (TransientObjectWrapper)ClientSessionState.getAttribute(ajaxClientId, "hoardedEvents");
        List hoard = null;
        if(hoarder != null)
            hoard = (List)hoarder.get();
        if(hoard == null && create)
        {
            hoard = new ArrayList();
            ClientSessionState.setAttribute(ajaxClientId, "hoardedEvents", new TransientObjectWrapper(hoard));
        }
        return hoard;
    }

    /**
     * Returns the wrapper stored under the hoard attribute, or the EMPTY_HOARD sentinel when there
     * is none; restoreArchive accepts only values of this kind.
     */
    static final synchronized Object getArchive()
    {
        Object hoard = (TransientObjectWrapper)ClientSessionState.getAttribute("hoardedEvents");
        if(hoard == null)
            hoard = EMPTY_HOARD;
        return hoard;
    }

    /**
     * Puts an archived wrapper back as the session's hoard. The EMPTY_HOARD sentinel is accepted
     * but changes nothing, so restoring an archive taken with no hoard leaves any newer hoard in
     * place. Any non-wrapper throws IllegalStateException.
     */
    static final synchronized void restoreArchive(Object o)
    {
        if(o instanceof TransientObjectWrapper)
        {
            if(o != EMPTY_HOARD)
                ClientSessionState.setAttribute("hoardedEvents", o);
        } else
        {
            throw new IllegalStateException("ControlEventManager.restore can't restore with the specified archive");
        }
    }

    /**
     * A change is recorded as an onchange ControlEvent, prepared at once and appended.
     */
    void addChangeEvent(Form form, Control control)
    {
        com.seldevia.web.test.recorder.ControlEvent event = new com.seldevia.web.test.recorder.ControlEvent(form, control, getFrame(form), "onchange");
        event.prepare();
        m_combinedEvents.add(event);
    }

    void updateControlValues(Form myForm)
    {
        Event event;
        for(Iterator itor2 = m_combinedEvents.iterator(); itor2.hasNext(); event.updateValue())
            event = (Event)itor2.next();

    }

    /**
     * Drains the session hoard into the combined list in hoard order, preparing each event before
     * it is appended.
     */
    void processClientUserEventHoard()
    {
        com.seldevia.web.test.recorder.ClientUserEvent event;
        for(Iterator itor = retrieveClientUserEventHoard().iterator(); itor.hasNext(); m_combinedEvents.add(event))
        {
            event = (com.seldevia.web.test.recorder.ClientUserEvent)itor.next();
            event.prepare();
        }

    }

    /**
     * Returns false, recording nothing, only when there is no control and the unnamedControlEvent
     * argument is not "true". eventArgs must be non-null whenever control is null.
     */
    boolean processActionEvent(Form form, Control control, String processedEventName, ArgumentList eventArgs, Control renderedControl)
    {
        boolean toBeProcessed = true;
        if(control != null)
            processNamedControlActionEvent(form, control, processedEventName, eventArgs);
        else
        if("true".equals(eventArgs.get("unnamedControlEvent")))
        {
            // The flag is dropped from a copy, so the recorded arguments hold only the event's own
            // arguments and the caller's list is left unchanged.
            ArgumentList updEventArgs = new ArgumentList(eventArgs);
            updEventArgs.remove("unnamedControlEvent");
            com.seldevia.web.test.recorder.UnnamedControlEvent cnE = new com.seldevia.web.test.recorder.UnnamedControlEvent(form, getFrame(form), renderedControl, processedEventName, updEventArgs);
            cnE.prepare();
            m_combinedEvents.add(cnE);
            if(Trace.TESTRECORDER)
                Trace.println((new StringBuilder()).append("ControlEventManager.processActionEvent The server event '").append(processedEventName).append("' is triggerd by an unnamed control").toString());
        } else
        {
            toBeProcessed = false;
            if(Trace.TESTRECORDER)
                Trace.println((new StringBuilder()).append("ControlEventManager.processActionEvent The server event '").append(processedEventName).append("' is not triggerd by a control and therefore will be ignored").toString());
        }
        return toBeProcessed;
    }

    /**
     * Reuses the first ControlEvent whose form and control match by identity: it is moved to the
     * end and renamed, keeping its earlier arguments. For example, [ControlEvent(f, x, onchange),
     * U] followed by a click on x in f becomes [U, ControlEvent(f, x, click)].
     */
    private void processNamedControlActionEvent(Form form, Control control, String processedEventName, ArgumentList eventArgs)
    {
        boolean found = false;
        for(Iterator it = m_combinedEvents.iterator(); it.hasNext();)
        {
            Object o = it.next();
            if(!(o instanceof com.seldevia.web.test.recorder.ControlEvent))
                continue;
            com.seldevia.web.test.recorder.ControlEvent ce = (com.seldevia.web.test.recorder.ControlEvent)o;
            if(ce.getComponent() != form || ce.getControl() != control)
                continue;
            if(Trace.TESTRECORDER)
                Trace.println((new StringBuilder()).append("ControlEventManager.processNamedControlActionEvent move control event '").append(control.getName()).append("' in '").append(form.getId()).append("' to the bottom of the stack").toString());
            // Removing through the iterator avoids a ConcurrentModificationException, and the
            // break stops iteration once the list has changed.
            it.remove();
            ((com.seldevia.web.test.recorder.ControlEvent)o).setEventName(processedEventName);
            m_combinedEvents.add(o);
            found = true;
            break;
        }

        // With no earlier event for this control, a new one carries the action's arguments and is
        // prepared before it is queued.
        if(!found)
        {
            com.seldevia.web.test.recorder.ControlEvent cnE1 = new com.seldevia.web.test.recorder.ControlEvent(form, control, getFrame(form), processedEventName);
            cnE1.setArgumentList(eventArgs);
            cnE1.prepare();
            m_combinedEvents.add(cnE1);
        }
    }

    boolean isEmpty()
    {
        return m_combinedEvents.isEmpty();
    }

    void cleanup()
    {
        m_combinedEvents.clear();
    }

    /**
     * Returns a snapshot copy of the list, so later additions or cleanup here do not change the
     * store, and consuming the store does not shrink this list.
     */
    IEventStore getEventStore()
    {
        return new EventStore(m_combinedEvents);
    }

    /**
     * Collects the distinct ids of the forms owning recorded events, other than the local one;
     * events without a form are skipped.
     */
    Set<String> getRemoteComponents(String localComponetName)
    {
        Set compSet = new HashSet();
        Iterator itor = m_combinedEvents.iterator();
        do
        {
            if(!itor.hasNext())
                break;
            Event event = (Event)itor.next();
            if(event.getComponent() != null)
            {
                String compName = event.getComponent().getId();
                if(!compName.equals(localComponetName))
                    compSet.add(compName);
            }
        } while(true);
        return compSet;
    }

    /**
     * Builds one description per distinct form id, giving its id and runtime class, in the order
     * each form first appears.
     */
    List getEventOriginatorInfo()
    {
        List infoList = new ArrayList();
        Iterator itor = m_combinedEvents.iterator();
        Set uniqueIds = new HashSet();
        do
        {
            if(!itor.hasNext())
                break;
            Event event = (Event)itor.next();
            Form comp = event.getComponent();
            if(comp != null)
            {
                String compId = comp.getId();
                if(!uniqueIds.contains(compId))
                {
                    uniqueIds.add(compId);
                    infoList.add((new StringBuilder()).append("Component id: ").append(compId).append(", class: ").append(comp.getClass().getName()).toString());
                }
            }
        } while(true);
        return infoList;
    }

    /**
     * Returns null when ComponentManager has no data for the form.
     */
    private String getFrame(Form form)
    {
        String frame = null;
        com.seldevia.web.test.recorder.ComponentManager.ComponentData cd = com.seldevia.web.test.recorder.ComponentManager.getComponentData(form);
        if(cd != null)
            frame = cd.getFrame();
        return frame;
    }

    private List m_combinedEvents;
    private static final String CLIENT_EVENT_HOARD = "hoardedEvents";
    private static final String TRUE = "true";
    /**
     * Sentinel returned by getArchive when no hoard exists; restoreArchive recognises it by
     * identity.
     */
    private static final TransientObjectWrapper EMPTY_HOARD = new TransientObjectWrapper(new Object());

    /**
     * Queue over a copy of the combined events: the head is the current event, type checks look
     * only at the head, and handleCurrentEvent removes it.
     */
    private static class EventStore
        implements IEventStore
    {

        public com.seldevia.web.test.recorder.IEventStore.ClientUserEvent getCurrentUserEvent(IClientUserEventProducer cuep)
        {
            return (com.seldevia.web.test.recorder.IEventStore.ClientUserEvent)getCurrentEvent(IEventStore.ClientUserEvent.class);
        }

        public com.seldevia.web.test.recorder.IEventStore.ControlEvent getCurrentControlEvent(IControlEventProducer cep)
        {
            return (com.seldevia.web.test.recorder.IEventStore.ControlEvent)getCurrentEvent(IEventStore.ControlEvent.class);
        }

        /**
         * Removing the head makes the next event current; calling this on an empty store throws
         * IllegalStateException.
         */
        public void handleCurrentEvent()
        {
            if(m_events.isEmpty())
                throw new IllegalStateException("There is no control event to be handled");
            m_events.remove(0);
        }

        public boolean isUserEventCurrent()
        {
            return getCurrentEvent(IEventStore.ClientUserEvent.class) != null;
        }

        public boolean isControlEventCurrent()
        {
            return getCurrentEvent(IEventStore.ControlEvent.class) != null;
        }

        public boolean isEmpty()
        {
            return m_events.isEmpty();
        }

        public int size()
        {
            return m_events.size();
        }

        /**
         * Returns the head only if it is an instance of eventClass. An empty store and a head of
         * another type both give null, so a null result does not tell the two apart.
         */
        Object getCurrentEvent(Class eventClass)
        {
            Object event = null;
            if(!isEmpty())
            {
                event = m_events.get(0);
                if(!eventClass.isInstance(event))
                    event = null;
            }
            return event;
        }

        EventStore(List events)
        {
            m_events = null;
            m_events = new ArrayList(events);
        }

        private List m_events;
    }

}
