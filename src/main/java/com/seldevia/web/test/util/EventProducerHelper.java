/*
 * Generates Java source text for recorded test steps by writing small private methods that each
 * return a ClientEvent built from a recorded event. produceEvent is the main path: it prints a
 * method header, emits an ArgumentList block, optionally fetches a remote component, builds the
 * "new <event>(...)" expression, and returns a call string for the caller to embed.
 * produceRemoteEvent and wrapRemoteNewEvent produce the same kind of method for events that always
 * use a remote component. Whether a control index is appended depends on a class-name list read
 * once from framework config and cached in static state. When test-variable recording is on,
 * argument values are stored in the shared VariableManager instead of being written inline.
 */
package com.seldevia.web.test.util;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.IdIdentifierFunction;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.IndentedPrintWriter;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventProducerHelper
{
    /**
     * Holds the configured class names of events that take a control index; it is filled lazily by
     * getIndexedControlEvents and shared by all callers.
     */
    private static List g_indexedControlEvents = new ArrayList();

    public static String quote(String str)
    {
        // For example, abc becomes "abc"; null is returned as null rather than being quoted.
        return str == null ? null : "\"" + str + "\"";
    }

    public static String wrapFrameClientEvent(IEventStore.Event event, String expr)
    {
        String newExpr;

        String frame = event.getFrame();

        // Only events recorded in a frame are wrapped; for example, expression X with frame f
        // becomes new FrameClientEvent(X, "f").
        if (frame != null)
        {
            StringBuffer st = new StringBuffer();
            st.append("new FrameClientEvent(").append(expr);
            st.append(", ").append(quote(frame)).append(")");
            newExpr = st.toString();
        }
        else
        {
            newExpr = expr;
        }

        return newExpr;
    }

    public static String produceRemoteComponentGetter(PrintWriter out, String id)
    {
        // The variable name is fixed, so the emitted declaration and the returned name always
        // agree.
        String varName = "remoteComponent";
        _produceRemoteComponentGetter(out, id, varName);

        return varName;
    }

    private static String _produceRemoteComponentGetter(PrintWriter out, String id, final String varName)
    {
        IndentedPrintWriter pw = new IndentedPrintWriter(out);
        pw.println("Component " + varName + " = getRemoteComponent(\"" + id + "\");");
        return varName;
    }

    public static String produceArgumentListCreator(PrintWriter out, ArgumentList args)
    {
        String varName = "args";

        IndentedPrintWriter pw = new IndentedPrintWriter(out);
        // The generated code always declares a local named args, which matches the returned
        // varName.
        pw.println("ArgumentList args = new ArgumentList();");

        if (args == null)
        {
            // A null list still yields the declaration, followed by a placeholder comment.
            pw.println("// todo: <fill in the args here>");
        }
        else
        {
            // In config-recording mode each value is emitted as getVariable(key), and the real
            // value is saved under that key; otherwise the literal is inlined, e.g. name id and
            // value x give args.add("id", "x");
            boolean usingTestVars = TestStepRecorder.isRecordingConfig();
            VariableManager vm = TestStepRecorder.getInstance().getVariableManager();

            Iterator iter = args.nameIterator();
            while (iter.hasNext())
            {
                String name = (String) iter.next();
                String value = args.get(name);

                pw.print("args.add(");
                pw.print(quote(name));
                pw.print(", ");
                if (usingTestVars)
                {
                    // The key is requested from the VariableManager by argument name, and that
                    // same key both labels getVariable and stores the value.
                    String varKey = vm.getUniqueVariableName(name);
                    String varKeyVal = quote(varKey);
                    pw.print("getVariable(");
                    pw.print(varKeyVal);
                    pw.print(")");
                    // Object-id arguments store an IdIdentifierFunction declaration and record a
                    // name representation, instead of saving the raw value.
                    if (VariableManager.isObjectIdVariable(name))
                    {
                        // Store an id identifier function declaration for the
                        // value in place of the raw object id
                        String functionVal = IdIdentifierFunction.getFunctionDeclaration(value);
                        vm.saveVariableValue(varKey, functionVal);
                        vm.addVariableNameRepresentation(varKey, name, value);
                    }
                    else
                    {
                        vm.saveVariableValue(varKey, value);
                    }
                }
                else
                {
                    pw.print(quote(value));
                }
                pw.println(");");
            }
        }

        return varName;
    }

    public static String produceNewEvent(final String name, final String componentName, Control control, String args)
    {
        // The public overload always allows the control index to be appended.
        return produceNewEvent(name, componentName, control, args, true);
    }

    private static String produceNewEvent(final String name, final String componentName, Control control, String args, boolean emitIndex)
    {
        StringBuffer expr = new StringBuffer();
        expr.append("new ").append(name).append("(").append(componentName);
        expr.append(", ");

        // This placeholder is used when the control's name is null or empty.
        String controlName = "<fill in name here>";

        String originalControlName = control.getName();
        if (originalControlName != null && originalControlName.length() != 0)
        {
            controlName = originalControlName;
        }

        expr.append(quote(controlName));
        if (emitIndex)
        {
            // check if we need to specify an index
            if (isIndexedControlEvent(name))
            {
                int index = control.getIndex();
                if (index != 0)
                {
                    expr.append(", ").append(index);
                }
            }
        }

        if (args == null || args.length() == 0)
        {
            expr.append(")");
        }
        else
        {
            // The args text is inserted verbatim as trailing constructor arguments.
            expr.append(", ").append(args).append(")");
        }

        return expr.toString();
    }

    public static String produceDataBoundEvent(final String name, final String componentName, PrintWriter out, IEventStore.Event event, final String postfix)
    {
        // Data-bound events take their argument list from the event itself and add no extra
        // arguments.
        return produceEvent(name, componentName, event, event.getArgumentList(), null, out, postfix);
    }

    public static String produceEvent(final String name, final String componentName, IEventStore.Event event, ArgumentList args, String[] addArgs, PrintWriter out,
                                      final String postfix)
    {
        boolean remote = true;
        final String compName = event.getComponent().getId();
        // The event is treated as local only when its component id equals componentName; otherwise
        // the generated method takes no parameter and looks up the component by id.
        if (compName.equals(componentName))
            remote = false;

        IndentedPrintWriter pw = new IndentedPrintWriter(out);
        // For example, postfix step3 yields a method named step3generate.
        String eventGeneratorName = postfix + "generate";
        pw.println(" ");
        pw.print("private ClientEvent ");
        pw.print(eventGeneratorName);

        if (remote)
            pw.println("()");
        else
            pw.println("(Component component)");
        pw.println("{");
        pw.incrementTab();

        Control control = event.getControl();

        StringBuilder a = new StringBuilder();
        // This runs after the opening brace and incrementTab, so the arg-list code lands inside
        // the generated method body, and a then holds "args".
        if (args != null)
        {
            // emit a block of code for creating the arg list
            a.append(produceArgumentListCreator(pw, args));
        }

        if (addArgs != null)
        {
            // Extra arguments follow args, comma-separated; for example, args plus {"true"} gives
            // "args, true".
            for (String addArg : addArgs)
            {
                if (a.length() > 0)
                    a.append(", ");

                a.append(addArg);
            }
        }
        
        // Add control index for an indexable ClientEvent only when an arglist has
        // not been provided or the event is not data bound.
        boolean emitIndex = !event.isDataBound() || args == null;

        String clientEvent;
        if (remote)
        {
            // The getter line is printed before the return, so the variable is declared before
            // use; only remote events get the frame wrapper.
            String ref = produceRemoteComponentGetter(pw, event.getComponent().getId());

            String newEvent = produceNewEvent(name, ref, control, a.toString(), emitIndex);
            clientEvent = wrapFrameClientEvent(event, newEvent);
        }
        else
        {
            clientEvent = produceNewEvent(name, "component", control, a.toString(), emitIndex);
        }

        pw.println();
        pw.println("return " + clientEvent + ";");
        pw.decrementTab();
        pw.println("}");

        String call;
        // The caller embeds this call, and local events pass through the caller's component
        // variable.
        if (remote)
            call = eventGeneratorName + "()";
        else
            call = eventGeneratorName + "(component)";

        return call;
    }

    public static String produceRemoteEvent(final String eventClassName, PrintWriter out, IEventStore.Event event, final String postfix)
    {
        return produceRemoteEvent(eventClassName, out, event, postfix, null);
    }

    public static String produceRemoteEvent(final String eventClassName, PrintWriter out, IEventStore.Event event, final String postfix, String args)
    {
        Control control = event.getControl();

        String varName = "remoteComponent";
        // A raw args string is used here, and the index is always allowed.
        String clientEvent = produceNewEvent(eventClassName, varName, control, args);
        return wrapRemoteNewEvent(out, clientEvent, varName, event, postfix);
    }

    /**
     * Add the method boilerplate code to enclose the new client event code.
     * 
     * @param clientEvent
     *        is a string containing the Java code producing the event to be
     *        returned by the generated method.
     * @param varName
     *        is the name of the variable for the component that the event
     *        targets
     * @param event
     *        is the event being encapsulated
     * @param postfix
     *        is the string to prepend to the name of the generated method.
     * @return the name of the new event generation method with closing
     *         parentheses.
     */
    public static String wrapRemoteNewEvent(PrintWriter out, String clientEvent, final String varName, IEventStore.Event event, final String postfix)
    {
        IndentedPrintWriter pw = new IndentedPrintWriter(out);
        String eventGeneratorName = postfix + "generate";
        pw.println(" ");
        pw.print("private ClientEvent ");
        pw.print(eventGeneratorName);
        pw.println("()");
        pw.println("{");
        pw.incrementTab();
        // This always uses the remote form, so varName must match the component name that was used
        // when clientEvent was built.
        _produceRemoteComponentGetter(pw, event.getComponent().getId(), varName);
        pw.println();
        pw.println("return " + clientEvent + ";");

        pw.decrementTab();
        pw.println("}");

        String call = eventGeneratorName + "()";
        return call;
    }

    /**
     * Escapes carriage return (\r) and new line characters (\n).
     */
    public static String escapeReturnCharacters(final String strIn)
    {
        String newStr = strIn;
        // Null or empty input is returned unchanged.
        if (strIn != null && strIn.length() != 0)
        {
            // Each CR or LF grows the text by one character, so the extra 8 covers a few escapes;
            // for example, a, LF, b becomes a, backslash, n, b.
            StringBuffer sb = new StringBuffer(strIn.length() + 8);
            int strInLen = strIn.length();
            for (int i = 0; i < strInLen; i++)
            {
                char ch = strIn.charAt(i);
                switch (ch)
                {
                    case '\r':
                        {
                            sb.append("\\r");
                            break;
                        }

                    case '\n':
                        {
                            sb.append("\\n");
                            break;
                        }

                    default:
                        {
                            sb.append(ch);
                            break;
                        }
                }
            }

            newStr = sb.toString();
        }

        return newStr;
    }

    // Loaded once from config and cached; there is no code to reset it
    private static List getIndexedControlEvents()
    {
        // The config is read only while the list is empty, so when config yields no classes it is
        // re-read on every call.
        if (g_indexedControlEvents.isEmpty())
        {
            // The names come from the value of each "class" child under the "indexedcontrolevents"
            // config element.
            IConfigElement indexedControlEventsElem = TestFrameworkBootstrapService.getService().getConfigChildElement("indexedcontrolevents");
            if (indexedControlEventsElem != null)
            {
                Iterator classes = indexedControlEventsElem.getChildElements("class");
                while (classes.hasNext())
                {
                    IConfigElement classElem = (IConfigElement) classes.next();
                    String className = classElem.getValue();
                    g_indexedControlEvents.add(className);
                }
            }
            return g_indexedControlEvents;
        }
        return g_indexedControlEvents;
    }

    private static boolean isIndexedControlEvent(final String controlEvent)
    {
        boolean isIndexedEvent = false;
        if (controlEvent != null)
        {
            String event = controlEvent.trim();
            List eventListConfig = getIndexedControlEvents();

            for (int i = 0; i < eventListConfig.size(); i++)
            {
                String configEvent = (String) eventListConfig.get(i);
                // Suffix matching lets a short event name match a fully qualified configured name;
                // for example, configured a.b.ClickEvent matches ClickEvent.
                if (configEvent.trim().endsWith(event))
                {
                    isIndexedEvent = true;
                    break;
                }
            }
            return isIndexedEvent;
        }
        // A null event name is never treated as indexed.
        return false;
    }
}
