package com.seldevia.web.test.recorder;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.TestFrameworkBootstrapService;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fallback producer for events nothing else handles. Ignorable events become a comment line. Any
 * other event becomes a displayUnknownEventInfo() call, and a stub method returning
 * NoOpClientEvent, with the event's text in a block comment, is written to out.
 */
public class DefaultEventProducer
    implements IControlEventProducer, IClientUserEventProducer
{

    public DefaultEventProducer()
    {
    }

    /**
     * Always consumes the current event, whether ignored or not, and returns exactly one
     * statement. The store must not be empty.
     */
    public String[] produce(String form, PrintWriter out, IEventStore eventStore, String statementIndent)
    {
        StringBuffer buffer = new StringBuffer();
        if(!ignoreEvent(buffer, eventStore))
        {
            String statement = (new StringBuilder()).append(statementIndent).append("displayUnknownEventInfo()").toString();
            buffer.append(statement);
            IndentedPrintWriter pw = new IndentedPrintWriter(out);
            IEventStore.Event event = null;
            // The same head event is read again here, as a control event if it is one, otherwise
            // as a user event.
            if(eventStore.isControlEventCurrent())
                event = eventStore.getCurrentControlEvent(this);
            else
                event = eventStore.getCurrentUserEvent(this);
            if(event != null)
            {
                pw.println();
                pw.print("private ClientEvent ");
                pw.println(statement);
                pw.println("{");
                pw.println("/***");
                pw.println(event.toString());
                pw.println("***/");
                pw.incrementTab();
                pw.println("return new NoOpClientEvent();");
                pw.decrementTab();
                pw.println("}");
            }
        }
        eventStore.handleCurrentEvent();
        return (new String[] {
            buffer.toString()
        });
    }

    /**
     * True when the component id and control name pair is configured as ignorable, or the control
     * is an instance of a configured type. Both checks need a non-null control.
     */
    static boolean isIgnorableControlEvent(Form component, Control control)
    {
        if(component != null && control != null)
        {
            String componentName = component.getId();
            String controlName = control.getName();
            String entries[][] = getIgnorableControlEvents();
            for(int i = 0; i < entries.length; i++)
                if(entries[i][0].equals(componentName) && entries[i][1].equals(controlName))
                    return true;

        }
        if(control != null)
        {
            Class types[] = getIgnorableControlTypes();
            for(int i = 0; i < types.length; i++)
                if(types[i].isInstance(control))
                    return true;

        }
        return false;
    }

    private boolean ignoreEvent(StringBuffer buffer, IEventStore eventStore)
    {
        IEventStore.Event event = null;
        String eventType = null;
        // The head must be a control or a user event, otherwise event is null and dereferenced
        // below.
        if(eventStore.isControlEventCurrent())
        {
            event = eventStore.getCurrentControlEvent(this);
            eventType = "control";
        } else
        {
            event = eventStore.getCurrentUserEvent(this);
            eventType = "client user";
        }
        boolean ignore = isIgnorableControlEvent(event.getComponent(), event.getControl());
        if(ignore)
        {
            String componentName = event.getComponent().getId();
            String controlName = event.getControl().getName();
            buffer.append("// ignore ").append(eventType).append(" event '").append(event.getEventName()).append("' for component '").append(componentName).append("' and control '").append(controlName).append("'");
        }
        return ignore;
    }

    /**
     * Built from config on the first call and cached from then on. A missing config element gives
     * an empty table. Entry i pairs components[i] with names[i]. An empty component or control
     * value throws Error.
     */
    private static synchronized String[][] getIgnorableControlEvents()
    {
        if(g_IgnorableControlEvents == null)
        {
            List components = new ArrayList();
            List names = new ArrayList();
            IConfigElement configElement = TestFrameworkBootstrapService.getService().getConfigChildElement("ignorablecontrolevents");
            if(configElement != null)
            {
                for(Iterator iter = configElement.getChildElements("entry"); iter.hasNext();)
                {
                    IConfigElement entryElement = (IConfigElement)iter.next();
                    String component = entryElement.getChildValue("component");
                    String control = entryElement.getChildValue("control");
                    if(component == null || component.length() == 0)
                        throw new Error("ControlEventManager: testframeworkconfig.ignorablecontrolevents.component element can't be null or empty.");
                    if(control == null || control.length() == 0)
                        throw new Error("ControlEventManager: testframeworkconfig.ignorablecontrolevents.control element can't be null or empty.");
                    components.add(component);
                    names.add(control);
                }

            }
            g_IgnorableControlEvents = new String[components.size()][2];
            for(int i = 0; i < components.size(); i++)
            {
                g_IgnorableControlEvents[i][0] = (String)components.get(i);
                g_IgnorableControlEvents[i][1] = (String)names.get(i);
            }

        }
        return g_IgnorableControlEvents;
    }

    /**
     * Loaded once and cached. An empty class value or a class that cannot be loaded throws Error
     * rather than an Exception.
     */
    private static synchronized Class[] getIgnorableControlTypes()
    {
        if(g_IgnorableControlTypes == null)
        {
            List types = new ArrayList();
            IConfigElement configElement = TestFrameworkBootstrapService.getService().getConfigChildElement("ignorablecontroltypes");
            if(configElement != null)
            {
                for(Iterator iter = configElement.getChildElements("class"); iter.hasNext();)
                {
                    IConfigElement entryElement = (IConfigElement)iter.next();
                    String className = entryElement.getValue();
                    if(className == null || className.length() == 0)
                        throw new Error("ControlEventManager: testframeworkconfig.ignorablecontroltypes.class element can't be null or empty.");
                    try
                    {
                        Class ct = Class.forName(className);
                        types.add(ct);
                    }
                    catch(ClassNotFoundException e)
                    {
                        throw new Error((new StringBuilder()).append("ControlEventManager: class ").append(className).append(" can't be found").toString(), e);
                    }
                }

            }
            g_IgnorableControlTypes = (Class[])types.toArray(new Class[0]);
        }
        return g_IgnorableControlTypes;
    }

    /**
     * null means not loaded yet. These caches are never reset, so later config changes are not
     * seen.
     */
    private static String g_IgnorableControlEvents[][] = (String[][])null;
    private static Class g_IgnorableControlTypes[] = null;

}
