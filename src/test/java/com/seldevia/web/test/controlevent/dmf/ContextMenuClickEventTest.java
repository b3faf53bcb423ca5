/*
 * Calls ContextMenuClickEvent.produce with a hand-built event store whose current user event is a
 * mouse-over on a menu item inside a multiselect checkbox. It checks that nothing is produced and
 * the event is not consumed.
 */
package com.seldevia.web.test.controlevent.dmf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.action.ActionMenuItem;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** The context menu click producer of the test recorder: a row's menu item inside a multiselect checkbox. */
public class ContextMenuClickEventTest
{
    /** A mouse-over on the item is left for the mouse-over producer: no click step, the event stays current. */
    @Test
    public void aMouseOverOnTheRowsMenuItemIsNotTakenAsClick()
    {
        final ActionMultiselectCheckbox checkbox = new ActionMultiselectCheckbox();
        // The anonymous subclass overrides getContainer so that the item reports the checkbox as
        // its container without any page.
        final Control item = new ActionMenuItem()
        {
            public Control getContainer()
            {
                return checkbox;
            }
        };
        // The proxy answers only getControl and getEventName; every other method returns null.
        final IEventStore.ClientUserEvent mouseOver = (IEventStore.ClientUserEvent)Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {IEventStore.ClientUserEvent.class},
            (proxy, method, args) -> "getControl".equals(method.getName()) ? item
                : "getEventName".equals(method.getName()) ? "onmouseover" : null);
        // A one-element array lets the anonymous store, which can capture only effectively final
        // locals, record the call.
        final boolean[] handled = {false};
        IEventStore store = new IEventStore()
        {
            // The store holds one current user event and no control event, and it returns the
            // mouse-over for any producer.
            public boolean isEmpty() { return false; }
            public int size() { return 1; }
            public boolean isUserEventCurrent() { return true; }
            public boolean isControlEventCurrent() { return false; }
            public ClientUserEvent getCurrentUserEvent(IClientUserEventProducer producer) { return mouseOver; }
            public ControlEvent getCurrentControlEvent(IControlEventProducer producer) { return null; }
            public void handleCurrentEvent() { handled[0] = true; }
        };

        assertNull(new ContextMenuClickEvent().produce("component", null, store, "test"));
        // handleCurrentEvent was never called, so the event is still there for another producer.
        assertFalse(handled[0]);
    }
}
